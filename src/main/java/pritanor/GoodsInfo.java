/*
 * Describes one purchasable item and fills in its key, frame ID, name, description and icon from
 * resources named by a numbered pattern. The first constructor call loads every item's ID and key
 * into static arrays that all later instances share. Each instance then uses its item number both
 * as the index into those arrays and inside the resource names.
 */
package pritanor;

import android.content.Context;

import tortevan.es.R;

public class GoodsInfo {
	
	/**
	 * Set once the static tables are filled, so later constructors skip the loading pass.
	 */
	public static boolean isInited = false;
	
	private Context contex;
	
	public int goodsID;
	public String goodsName;
	public String goodsDesc;
	public int iconRes;
	public int myPhotoframesID;

	public String goodsPrice = "";
	public boolean purchased = false;
	public static String[] goods_keys;
	public String goodsKey;
	
	public static Integer[] myPhotoframesIDs;
	/**
	 * Assigned only during the loading pass, so instances built afterwards keep 0 here.
	 */
	int goodsCount = 0;
	
	public GoodsInfo(Context c, int id, boolean purch){
		
		if (!isInited){
			goodsCount = c.getResources().getInteger(R.integer.goods_count);
			
			myPhotoframesIDs 	= new Integer[goodsCount];
			goods_keys			= new String[goodsCount];
			
			String tmp;
			// For item 2 this reads the integer resource good_2_id and the string resource
			// goods_2_id.
			for (int i=0; i<goodsCount; i++){
				tmp = "good_" + String.valueOf(i) + "_id";
				int tmp_id_res = c.getResources().getIdentifier(tmp, "integer", c.getPackageName());
				
				tmp = "goods_" + String.valueOf(i) + "_id";
				int goods_key_res = c.getResources().getIdentifier(tmp, "string", c.getPackageName());
				
				goods_keys[i] = c.getResources().getString(goods_key_res);
				
				myPhotoframesIDs[i] = c.getResources().getInteger(tmp_id_res);
			}

			
			isInited = true; 
		}
		
		contex = c;
		goodsID = id;
		purchased = purch;
		
		// id must lie in 0 to goods_count minus 1, or these array reads throw.
		myPhotoframesID	= myPhotoframesIDs[goodsID];
		goodsKey		= goods_keys[goodsID];
		goodsName 		= getGoodsName(goodsID);
		goodsDesc 		= getGoodsDesc(goodsID);
		iconRes			= getGoodsImgRes(goodsID);
	}
	
	private int getGoodsImgRes(int id){
		String res_goods_img = "goods_" + String.valueOf(id) + "_img";
		// getIdentifier yields 0 when no drawable has that name, so a missing image leaves iconRes
		// at 0.
		int res_id_img = contex.getResources().getIdentifier(res_goods_img, "drawable", contex.getPackageName());
		
		return res_id_img;
	}
	
	private String getGoodsName(int id){
		String res_goods_name = "goods_" + String.valueOf(id) + "_name";
		int res_id_name = contex.getResources().getIdentifier(res_goods_name, "string", contex.getPackageName());

		// A name with no matching resource gives ID 0, whose lookup throws, so the text falls back
		// to "N/A".
		try {
			return contex.getResources().getString(res_id_name);
		} catch (Exception e){
			return "N/A";
		}
	}
	
	private String getGoodsDesc(int id){
		String res_goods_desc = "goods_" + String.valueOf(id) + "_desc";
		int res_id_desc = contex.getResources().getIdentifier(res_goods_desc, "string", contex.getPackageName());

		try {
			return contex.getResources().getString(res_id_desc);
		} catch (Exception e){
			return "N/A";
		}
	}

}
