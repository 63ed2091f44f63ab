/*
 * Binds a list of UPicture items to film-frame views, using a horizontal or vertical layout chosen
 * once in the constructor. Each bound view starts an ImageStorage task for the item's thumbnail.
 * The item is stored as the image's tag, so the one shared click listener can tell which picture
 * was tapped.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import data.UPicture;

import java.util.ArrayList;

import tortevan.es.core.R;

import tools.ImageStorage;

public class FilmAdapter extends ArrayAdapter {
    private boolean horizontal = true;
    private android.view.LayoutInflater my_Inflater;
    private ArrayList<UPicture> all_items;
    private Context context;
    private View.OnClickListener listner;
    public FilmAdapter(Context context, int resource, ArrayList<UPicture> objects, boolean horizontal, View.OnClickListener listner) {
        super(context, resource, objects);
        this.context = context ;
        this.horizontal = horizontal;
        this.listner = listner;
        this.my_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.all_items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // convertView is not reused: each call inflates a fresh frame and starts a new thumbnail
        // load.
        if(horizontal)
            view = this.my_Inflater.inflate(R.layout.film_frame_h, null);
        else
            view = this.my_Inflater.inflate(R.layout.film_frame_v, null);

        UPicture current_item = all_items.get(position);
        if(current_item!=null) {
            ImageView img =  ((ImageView) view.findViewById(R.id.pictute));

            ImageStorage imgos = new ImageStorage(context, img, null, true);
            imgos.execute(current_item.thumb);
            // The click listener reads the UPicture back from the view's tag.
            img.setTag(current_item);
            img.setOnClickListener(listner);
        }

        return view;
    }

    /**
     * all_items is the same list given to the ArrayAdapter constructor, so adding here changes the
     * adapter's data, and the notify call refreshes the list.
     */
    public void add_Item(UPicture item) {
        all_items.add(item);
        notifyDataSetChanged();
    }
}
