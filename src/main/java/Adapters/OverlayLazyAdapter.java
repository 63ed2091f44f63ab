/*
 * Grid adapter that shows every sticker of one type as a square OverlayStickerImageView, in
 * reverse index order. Paid stickers are marked locked until stickers are purchased. The sticker
 * count is read once in the constructor, and images are loaded through imageLoader.
 */
package Adapters;

import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import SerializableCore.stickerInfo;

import UIwidgets.OverlayStickerImageView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class OverlayLazyAdapter  extends BaseAdapter {

    private Activity activity;
    public ImageLoader imageLoader;
    private Context mContext;


    int nWhide=100;
    int type=1;
    int count=0;
    int minNew=0;
    int maxNew=0;

    public OverlayLazyAdapter(Context context,int type) {

        mContext=context;
        activity=(Activity)context;
        imageLoader=new ImageLoader(activity.getApplicationContext());
        OverlayStickerImageView.Init(mContext);
        this.type=type;
        // The cell side is half the smaller screen dimension minus 15 pixels; on a 1080x1920
        // screen that is 540 - 15 = 525.
        nWhide=Math.min(mContext.getResources().getDisplayMetrics().widthPixels,mContext.getResources().getDisplayMetrics().heightPixels);
        nWhide=nWhide/2;

        nWhide-=15;
        count=StickersHelper.getInstance(mContext).getStickersCount(type);

    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return type;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        OverlayStickerImageView overlayvImg = null;
        if (convertView == null) {

            overlayvImg=new OverlayStickerImageView(mContext,null);
            overlayvImg.setLayoutParams(new AbsListView.LayoutParams(nWhide, nWhide));
            overlayvImg.setPadding(10, 10, 10, 10);
        }
        else {
            overlayvImg = (OverlayStickerImageView) convertView;
        }

        // Positions are reversed: with 10 stickers, position 0 shows index 9 and position 9 shows
        // index 0.
        stickerInfo info=StickersHelper.getInstance(mContext).getSticker(type,count-position-1);
        // When no sticker is returned, the view comes back unchanged, so a recycled view keeps its
        // previous image.
        if(info!=null) {
            overlayvImg.setLocked(info.paid!=0&&!GoodsHelper.getInstance(mContext).isPurchasedStickers());
            imageLoader.DisplayImage(info.path, activity, overlayvImg);
        }
        return overlayvImg;

    }

}
