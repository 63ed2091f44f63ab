/*
 * Builds one horizontal row per sticker type, showing the type's name and a category image looked
 * up by resource name. Each row then holds up to six free sticker thumbnails, a plus tile and
 * three empty tiles. Clicking a row reports its position through the ITouchCallBack. Clicking a
 * tile reports a CVarContainer with the type and frame index through the ITouchObjCallBack, using
 * frame -1 for the plus tile and the empty tiles. Positions are used directly as sticker type
 * indices in StickersHelper.
 */
package Adapters;

import DataHelpers.StickersHelper;

import SerializableCore.stickerInfo;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import interfaces.ITouchCallBack;
import interfaces.ITouchObjCallBack;

import java.util.ArrayList;

import tortevan.es.R;

import tools.CVarContainer;

public class StickerRecycleAdapter extends RecyclerView.Adapter<StickerRecycleAdapter.MyViewHolder> implements View.OnClickListener {

    private ImageLoader imageLoader = null;

    /**
     * Holder for one category row. Its click listener reads the row position from the view tag,
     * which onBindViewHolder sets as an Integer.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView catName;
        public ImageView catImg;
        public View categoryView;
        public ITouchCallBack callb;
        public LinearLayout linearis;

        public MyViewHolder(View itemView, ITouchCallBack callback) {

            super(itemView);
            categoryView = itemView;
            this.callb = callback;

            catName = (TextView) categoryView.findViewById(R.id.cat_name);
            catImg = (ImageView) categoryView.findViewById(R.id.cat_img);
            linearis = (LinearLayout) categoryView.findViewById(R.id.linearis_frames);

            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callb.onTouch((Integer) v.getTag());
                }
            });

        }
    }

    private Context cont;
    private LinearLayout.LayoutParams params;
    private ITouchCallBack callback;
    private ITouchObjCallBack favCallBack;

    public StickerRecycleAdapter(Context cont, ITouchCallBack cyllb, ITouchObjCallBack favCallBack) {
        this.cont = cont;
        this.callback = cyllb;
        this.favCallBack = favCallBack;

        // Tiles are 55dp squares with 1dp left and right margins; at density 2.0 that is 110 px
        // and 2 px. One LayoutParams object is shared by every tile.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, cont.getResources().getDisplayMetrics());
        int mx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, cont.getResources().getDisplayMetrics());
        params = new LinearLayout.LayoutParams(px, px);

        params.rightMargin = mx;
        params.leftMargin = mx;

        imageLoader = new ImageLoader(cont);
    }

    @Override
    public StickerRecycleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_category, parent, false);

        StickerRecycleAdapter.MyViewHolder vh = new StickerRecycleAdapter.MyViewHolder(v, callback);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A recycled holder still holds the tiles of its previous category, so they are cleared
        // before new ones are added.
        holder.linearis.removeAllViews();

        holder.catName.setText(StickersHelper.getInstance(cont).getTypeName(position));

        // Category image names follow stckr_cat_<position>_img, so type 3 looks for the drawable
        // stckr_cat_3_img.
        String imagename = "stckr_cat_" + String.valueOf(position) + "_img";

        holder.catImg.setImageResource(cont.getResources().getIdentifier(imagename, "drawable", cont.getPackageName()));

        ArrayList<Pair<Integer, Integer>> ints = new ArrayList<Pair<Integer, Integer>>();

        int maxnumi = 6;
        int minnumi = 0;
        // Walks down from the last index, skipping paid stickers, and stops at the first sticker
        // when the category has fewer than six free ones.
        int jk = StickersHelper.getInstance(cont).getStickersCount(position) - 1;

        // Show the six newest free stickers of this category
        while (maxnumi > 0 && jk >= 0) {
            stickerInfo info = StickersHelper.getInstance(cont).getSticker(position, jk);
            // Example: with 10 stickers where 9 and 7 are paid, indices 8, 6, 5, 4, 3 and 2 are
            // shown, and the loop ends with jk at 1.
            if (info.paid == 0) {

                ImageView nevi = new ImageView(cont);
                nevi.setLayoutParams(params);
                nevi.setBackgroundColor(0x88000000);
                nevi.setScaleType(ImageView.ScaleType.CENTER_CROP);
                nevi.setOnClickListener(this);
                imageLoader.DisplayImage(info.path, (Activity) cont, nevi);
                // The tag carries the type and sticker index so onClick can report which thumbnail
                // was tapped.
                CVarContainer bundle = new CVarContainer();
                bundle.push("type", position);
                bundle.push("frame", jk);

                nevi.setTag(bundle);

                ints.add(new Pair<Integer, Integer>(position, jk));
                holder.linearis.addView(nevi);
                maxnumi--;
            }
            jk--;
        }

        int type = position;
        int frame = -1;

        // The plus tile is added after the thumbnails, with frame -1 in place of a sticker index.
        ImageView nevi = new ImageView(cont);
        nevi.setLayoutParams(params);
        nevi.setBackgroundColor(0x88000000);
        nevi.setScaleType(ImageView.ScaleType.CENTER_CROP);
        nevi.setImageResource(R.drawable.plus);
        nevi.setOnClickListener(this);

        CVarContainer bundle = new CVarContainer();
        bundle.push("type", type);
        bundle.push("frame", frame);

        nevi.setTag(bundle);
        ints.add(new Pair<Integer, Integer>(type, frame));
        holder.linearis.addView(nevi);


        // Three blank tiles follow. They reuse the plus tile's bundle, so tapping one reports the
        // same type and frame -1.
        while (minnumi < 3) {
            nevi = new ImageView(cont);
            nevi.setLayoutParams(params);
            nevi.setBackgroundColor(0x88000000);
            nevi.setScaleType(ImageView.ScaleType.CENTER_CROP);
            nevi.setOnClickListener(this);
            nevi.setTag(bundle);
            holder.linearis.addView(nevi);
            minnumi++;
        }


        // Row position read by MyViewHolder's click listener.
        holder.categoryView.setTag(position);



    }

    @Override
    public int getItemCount() {
        // The row count is the number of sticker types.
        return StickersHelper.getInstance(cont).getStickTypesCount();
    }

    @Override
    public void onClick(View v) {
        // Every tile created in onBindViewHolder is tagged with a CVarContainer, so this cast
        // holds for each of them.
        CVarContainer bundle = (CVarContainer) v.getTag();
        favCallBack.onTouch(bundle);
    }
}
