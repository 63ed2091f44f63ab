/*
 * Shows a shop list of purchasable goods and promoted apps, built by updateOwned from GoodsHelper
 * and PackageInfoHolder data. The progress bar shown in onCreate stays up until updateOwned builds
 * the adapter and hides it. The adapter's three tap callbacks buy an item, open a session and
 * refresh purchases, or open an app's market page. Some items need a signed session before
 * purchase, so the purchase is deferred into openSession's completion callback. Returning from a
 * market page (request 628) reloads package info so the app list stays current.
 */
package layouts;

import Adapters.GoodsAdapter;

import DataHelpers.GoodsHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;

import pritanor.GoodsInfo;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;
import interfaces.ITouchCallBack;

import tortevan.es.R;

import tools.GAnalyticsHelper;
import tools.PackageInfoHolder;
import tools.PkgInfo;

public class StoreActivity extends BillingV3Activity implements IRequestCallback {

	private static final String TAG = "photoframes-hd-StoreActivity";
	private GoodsAdapter adapter;

	/**
	 * Guards against adding the empty header twice when updateOwned runs more than once on the
	 * same list.
	 */
	private boolean isHeaderAdded;

	public void setStatusColor() {
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
	        Window window = getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(getResources().getColor(R.color.status_color));
	        window.setNavigationBarColor(getResources().getColor(R.color.status_color));
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.shop_activity);
		// Reset on every create, so a recreated activity adds its header to the new ListView.
		isHeaderAdded = false;
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			setStatusColor();
		}
		// Get tracker.
	    Tracker t = GAnalyticsHelper.getInstance(this).getTracker();

	    // Set screen name.
	    t.setScreenName(getClass().getName());

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
		
		final ImageButton undo = (ImageButton) findViewById(R.id.undo_btn);
		undo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final ProgressBar progr = (ProgressBar)findViewById(R.id.progressBar1);
		// Stays visible until updateOwned has built and attached the adapter.
		progr.setVisibility(View.VISIBLE);
	}
	


	@Override
	protected boolean updateOwned() {
		// Package info is refreshed before the adapter is built, so the adapter gets the current
		// app data.
		PackageInfoHolder.getInstance(StoreActivity.this).Update(this); // request other apps packageinfo
		Core.getInstance().HideAds(GoodsHelper.getInstance(this).isAdsRemoved());
		
		adapter = new GoodsAdapter(this, R.layout.goods_preview, GoodsHelper.getInstance(this).getGoodsArray(), 
				new ITouchCallBack() {
					@Override
					public void onTouch(int pos) {
						final GoodsInfo ginfo = GoodsHelper.getInstance(StoreActivity.this).getGoods(pos);
						if(ginfo != null) {
							if(ginfo.myPhotoframesID >= 20000) { // despite that we want to pay for this item first we have to wait for sign...
								// With no session, the purchase waits: openSession runs first, and
								// purchases are refreshed and the item bought only in its
								// completion callback.
								if(!Core.getInstance().isSigned()) {
									Core.getInstance().openSession(new ICommandDoneCallback() {
										@Override
										public void onCommandDone() {
											refreshPurchases();
											// Each purchase path shows the same short toast when
											// purchareItem returns false.
											if(!purchareItem(ginfo.goodsKey)) {
												Toast.makeText(StoreActivity.this, "purchase error", Toast.LENGTH_SHORT).show();
											}									
										}
									});
								}
								else {
									if(!purchareItem(ginfo.goodsKey)) {
										Toast.makeText(StoreActivity.this, "purchase error", Toast.LENGTH_SHORT).show();
									}									
								}
							}
							else {
								if(!purchareItem(ginfo.goodsKey)) {
									Toast.makeText(StoreActivity.this, "purchase error", Toast.LENGTH_SHORT).show();
								}									
							}
						}
					}
				},
				new ITouchCallBack() {
					@Override
					public void onTouch(int idx) {
						if(!Core.getInstance().isSigned()) {
							   Core.getInstance().openSession(new ICommandDoneCallback() {
								@Override
								public void onCommandDone() {
									refreshPurchases();
								}
							});
						}																										
					}
				},
				new ITouchCallBack() {
					@Override
					public void onTouch(int pos) {
						// pos indexes PackageInfoHolder's app list; the package namespace becomes
						// the analytics label before the market link opens.
						PkgInfo pkg = PackageInfoHolder.getInstance(StoreActivity.this).getPkgInfo(pos);
						
						GAnalyticsHelper.getInstance(StoreActivity.this).getTracker().send(new HitBuilders.EventBuilder()
					    .setCategory(StoreActivity.this.getResources().getString(R.string.ga_event_category_Home_ads))
					    .setAction(StoreActivity.this.getResources().getString(R.string.ga_event_action_click_ads))
					    .setLabel(pkg.namespace)
					    .build());
						
						openMarketLink(pkg.marketLink);
					}		
				});
		
		final ListView view = (ListView) findViewById(R.id.list);
		if(view != null) {
			// Before KitKat a header can only be added before the first setAdapter.
			if (isHeaderAdded == false) {
				isHeaderAdded = true;
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view.addHeaderView(inflater.inflate(R.layout.empty_header, null));
			}
			// Each call replaces the previous adapter, so the list always reflects the latest
			// goods array.
			view.setAdapter(adapter);
		}
		final ProgressBar progr = (ProgressBar)findViewById(R.id.progressBar1);
		progr.setVisibility(View.INVISIBLE);
		return true;
	}
	private void openMarketLink(String marketURL) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketURL));
		// Request code 628 marks the return from a market page in onActivityResult.
		startActivityForResult(intent, 628);
	}

	@Override
	protected void setBillingSupported(boolean isSupported) {
		// Without billing support the shop cannot work, so the activity closes at once.
		if (!isSupported)
			finish();
	}

	@Override
	public void onRequestOk(BaseRequestData data) {
		super.onRequestOk(data);
		if(this.adapter != null) { // simple stupid updating of all fields...
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNewItems(BaseRequestData data) {
		super.onNewItems(data);
	}

	@Override
	public void onRequestFail(ErrorResponse code) {
		super.onRequestFail(code);
		
		// Runs after the base class has handled the failure.
		Toast.makeText(this, getString(R.string.wrong_auth_serv_error), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The user may have installed an app from the market page, so package info is reloaded and
		// handed to the adapter as the new app list.
		if(requestCode == 628) {
			PackageInfoHolder.getInstance(StoreActivity.this).Update(this);
			if(adapter != null) {
				adapter.setApps(PackageInfoHolder.getInstance(StoreActivity.this).getAppsToStore());
				adapter.notifyDataSetChanged();
			}
		}
	}

}
