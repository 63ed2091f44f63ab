/*
 * Positions fall into three bands: the goods, then the sign-in slot (one row or none), then the
 * apps. getItem turns a position into its band's item, and getView picks the binding by the item's
 * type, with null meaning the sign-in row. The adapter caches no counts: the sign-in slot is read
 * from Core on every call, and setApps swaps the list reference. A sign-in or a new app list
 * therefore changes the rows the next time the list asks for its count and views.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import core.Core;

import interfaces.ITouchCallBack;

import java.util.ArrayList;

import pritanor.GoodsInfo;

import tortevan.es.R;

import tools.PackageInfoHolder;
import tools.PkgInfo;

/**
 * The store's list: a row per good (name, description, price or owned, buy), a sign-in row while
 * signed out, then the other apps to get. Buy reports the goods index, sign-in 0, an app its id.
 */
public class GoodsAdapter extends BaseAdapter {
    private Context ctx;
    private int layoutRes;
    private ArrayList<GoodsInfo> goods;
    private ArrayList<PkgInfo> apps;
    private ITouchCallBack onBuy, onSignIn, onOtherApp;

    public GoodsAdapter(Context ctx, int layoutRes, ArrayList<GoodsInfo> goods, ITouchCallBack onBuy,
                        ITouchCallBack onSignIn, ITouchCallBack onOtherApp) {
        this.ctx = ctx;
        this.layoutRes = layoutRes;
        this.goods = goods;
        this.onBuy = onBuy;
        this.onSignIn = onSignIn;
        this.onOtherApp = onOtherApp;
        // The starting app list comes from PackageInfoHolder. setApps later replaces this
        // reference as it is.
        this.apps = PackageInfoHolder.getInstance(ctx).getAppsToStore();
    }

    public void setApps(ArrayList<PkgInfo> apps) {
        this.apps = apps;
    }

    private int signInRows() {
        // The state is read on each call, so signing in removes this row and moves every app up by
        // one position.
        return Core.getInstance().isSigned() ? 0 : 1;
    }

    @Override
    public int getCount() {
        // Example: 3 goods, signed out, 2 apps gives 3 + 1 + 2 = 6 rows.
        return goods.size() + signInRows() + apps.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < goods.size()) return goods.get(position);
        // Example with 3 goods, signed out: position 3 becomes -1, which is the sign-in row
        // (null). Position 4 becomes 0, the first app. When signed in, position 3 is already the
        // first app.
        position -= goods.size() + signInRows();
        return position >= 0 ? apps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views may come from any of the three row kinds, so each branch below sets every
        // field again.
        View v = convertView != null ? convertView : LayoutInflater.from(ctx).inflate(layoutRes, parent, false);
        ImageView img = (ImageView) v.findViewById(R.id.goods_img);
        TextView name = (TextView) v.findViewById(R.id.goods_name);
        TextView desc = (TextView) v.findViewById(R.id.goods_desc);
        TextView price = (TextView) v.findViewById(R.id.goods_price);
        Button buy = (Button) v.findViewById(R.id.buy_btn);
        // This resets the button, which an owned good's row hides. The app and sign-in branches
        // rely on this reset to show it again.
        buy.setVisibility(View.VISIBLE);

        Object item = getItem(position);
        if (item instanceof GoodsInfo) {
            GoodsInfo g = (GoodsInfo) item;
            img.setImageResource(g.iconRes);
            name.setText(g.goodsName);
            desc.setText(g.goodsDesc);
            price.setText(g.purchased ? ctx.getString(R.string.owned_txt) : g.goodsPrice);
            buy.setText(R.string.buy_btn);
            buy.setVisibility(g.purchased ? View.GONE : View.VISIBLE);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goods come first, so the row position is also the goods index.
                    onBuy.onTouch(position);
                }
            });
        } else if (item instanceof PkgInfo) {
            final PkgInfo p = (PkgInfo) item;
            img.setImageResource(p.iconRes);
            name.setText(p.aName);
            desc.setText(p.aDesc);
            // Clearing the price keeps a recycled goods row from leaving its price on this row.
            price.setText("");
            buy.setText(R.string.get_app_btn);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOtherApp.onTouch(p.id);
                }
            });
        } else {
            // Resource 0 clears the image left by a recycled row.
            img.setImageResource(0);
            name.setText(R.string.signin_row_name);
            desc.setText(R.string.signin_row_desc);
            price.setText("");
            buy.setText(R.string.signin_btn);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSignIn.onTouch(0);
                }
            });
        }
        return v;
    }
}
