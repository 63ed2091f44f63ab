/*
 * The JSON is read on the first getInstance call into two parallel lists, names and types, indexed
 * by category position. Later calls return at once because types is no longer null. Parsing fills
 * local lists and assigns the fields only after the whole file has been read. A failure therefore
 * leaves types null, and the next getInstance call tries again.
 */
package DataHelpers;

import SerializableCore.stickerInfo;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton over the sticker catalogue in assets (stickers/stickers.json): a list of categories
 * (types), each with a name and its stickers, oldest first. It is read once, from the first
 * Context.
 */
public class StickersHelper {
    public static final String CATALOGUE = "stickers/stickers.json";

    private static class SingletonHolder
    {
        private static final StickersHelper instance = new StickersHelper();
    }
    private StickersHelper(){}
    public static StickersHelper getInstance(Context context) {
        SingletonHolder.instance.load(context);
        return SingletonHolder.instance;
    }
    //*** SINGLETON

    private ArrayList<String> names;
    private ArrayList<ArrayList<stickerInfo>> types;

    private synchronized void load(Context context) {
        if (types != null) return;
        ArrayList<String> n = new ArrayList<String>();
        ArrayList<ArrayList<stickerInfo>> t = new ArrayList<ArrayList<stickerInfo>>();
        try {
            InputStream in = context.getAssets().open(CATALOGUE);
            // The delimiter "\\A" makes the whole stream one token. An empty file makes next()
            // throw, which ends in the catch below.
            JSONArray cats = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            for (int i = 0; i < cats.length(); i++) {
                JSONObject cat = cats.getJSONObject(i);
                JSONArray st = cat.getJSONArray("stickers");
                ArrayList<stickerInfo> list = new ArrayList<stickerInfo>();
                for (int j = 0; j < st.length(); j++) {
                    stickerInfo info = new stickerInfo();
                    info.path = st.getJSONObject(j).getString("path");
                    // A missing "paid" means 0 (free). A missing "path" or "name" throws a
                    // JSONException instead.
                    info.paid = st.getJSONObject(j).optInt("paid", 0);
                    list.add(info);
                }
                // The name is added next to its sticker list, so both lists keep the same length
                // and index.
                n.add(cat.getString("name"));
                t.add(list);
            }
        } catch (Exception e) {
            // A missing asset, bad JSON or a missing key all reach the caller of getInstance as
            // this unchecked exception.
            throw new IllegalStateException("sticker catalogue " + CATALOGUE + " unreadable", e);
        }
        names = n;
        types = t;
    }

    public int getStickTypesCount() {
        return types.size();
    }

    public String getTypeName(int type) {
        // Unlike the methods below, there is no range check here: a bad type throws
        // IndexOutOfBoundsException.
        return names.get(type);
    }

    /**
     * 0 for an unknown type.
     */
    public int getStickersCount(int type) {
        return type >= 0 && type < types.size() ? types.get(type).size() : 0;
    }

    /**
     * null when the type or the index is out of range.
     */
    public stickerInfo getSticker(int type, int index) {
        // An unknown type has a count of 0, so this test also rejects it. Example: type -1 and
        // index 0 gives 0 >= 0, so the result is null.
        if (index < 0 || index >= getStickersCount(type)) return null;
        return types.get(type).get(index);
    }
}
