package DataHelpers;

import BillingUtils.SkuDetails;

import android.content.Context;

import data.PPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pritanor.GoodsInfo;

import tortevan.es.R;

/**
 * Singleton over the goods of the store (pritanor.GoodsInfo, one per goods resource index). A good
 * is owned when the store (billing) or the server's purchase list says so; the sticker pack and
 * the premium account unlock the paid stickers, no-ads and premium remove the ads.
 */
public class GoodsHelper {
    /**
     * Server ids (integer good_<i>_id) of the goods with an effect in the app.
     */
    public static final int GOOD_STICKERS = 10001;
    public static final int GOOD_NO_ADS = 10002;
    public static final int GOOD_PREMIUM = 20001;

    private static class SingletonHolder
    {
        private static final GoodsHelper instance = new GoodsHelper();
    }
    private GoodsHelper(){}
    public static GoodsHelper getInstance(Context context) {
        SingletonHolder.instance.init(context);
        return SingletonHolder.instance;
    }
    //*** SINGLETON

    private ArrayList<GoodsInfo> goods;
    private boolean isolated;
    /**
     * SKUs the store reports owned.
     */
    private HashSet<String> ownedInStore = new HashSet<String>();
    /**
     * Server ids of the unexpired purchases of the signed-in account.
     */
    private HashSet<Integer> ownedOnServer = new HashSet<Integer>();

    private synchronized void init(Context context) {
        if (goods != null) return;
        Context app = context.getApplicationContext();
        isolated = app.getResources().getBoolean(R.bool.isolated);
        ArrayList<GoodsInfo> list = new ArrayList<GoodsInfo>();
        int count = app.getResources().getInteger(R.integer.goods_count);
        for (int i = 0; i < count; i++)
            list.add(new GoodsInfo(app, i, false));
        goods = list;
    }

    public boolean isIsolated() {
        return isolated;
    }

    public ArrayList<GoodsInfo> getGoodsArray() {
        return goods;
    }

    /**
     * null when pos is not a goods index.
     */
    public GoodsInfo getGoods(int pos) {
        return pos >= 0 && pos < goods.size() ? goods.get(pos) : null;
    }

    /**
     * Prices from the store's listing, by SKU; a good without a listing shows no price.
     */
    public synchronized void setGoodsInfo(HashMap<String, SkuDetails> pricesBySku) {
        for (GoodsInfo g : goods) {
            SkuDetails d = pricesBySku.get(g.goodsKey);
            g.goodsPrice = d == null ? "" : d.getPrice();
        }
    }

    /**
     * The store's owned SKUs (with their order ids), replacing the ones known before.
     */
    public synchronized void setOwned(HashMap<String, String> orderIdBySku) {
        ownedInStore = new HashSet<String>(orderIdBySku.keySet());
        updatePurchased();
    }

    /**
     * No billing: nothing is owned in the store and nothing has a price.
     */
    public synchronized void setNoBilling() {
        ownedInStore.clear();
        for (GoodsInfo g : goods)
            g.goodsPrice = "";
        updatePurchased();
    }

    /**
     * The server's purchase list (data.PPurchase items) of the signed-in account.
     */
    public synchronized void setOwnedByServr(ArrayList purchases) {
        ownedOnServer.clear();
        for (Object o : purchases) {
            PPurchase p = (PPurchase) o;
            if (!p.expired)
                ownedOnServer.add(p.goodid);
        }
        updatePurchased();
    }

    /**
     * Signed out: the server owns nothing for us.
     */
    public synchronized void clearServerInfo() {
        ownedOnServer.clear();
        updatePurchased();
    }

    /**
     * Owned in the store; goodsID is the goods index.
     */
    public synchronized boolean isPurchasedGood(int goodsID) {
        GoodsInfo g = getGoods(goodsID);
        return g != null && ownedInStore.contains(g.goodsKey);
    }

    public synchronized boolean isGoodOnServer(int goodsID) {
        GoodsInfo g = getGoods(goodsID);
        return g != null && ownedOnServer.contains(g.myPhotoframesID);
    }

    public boolean isPurchasedStickers() {
        return owns(GOOD_STICKERS) || owns(GOOD_PREMIUM);
    }

    public boolean isAdsRemoved() {
        return owns(GOOD_NO_ADS) || owns(GOOD_PREMIUM);
    }

    private synchronized boolean owns(int serverId) {
        for (GoodsInfo g : goods)
            if (g.myPhotoframesID == serverId && g.purchased)
                return true;
        return false;
    }

    private void updatePurchased() {
        for (GoodsInfo g : goods)
            g.purchased = ownedInStore.contains(g.goodsKey) || ownedOnServer.contains(g.myPhotoframesID);
    }
}
