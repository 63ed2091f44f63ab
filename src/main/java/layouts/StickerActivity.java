/*
 * Lets the user pick a sticker and hands the pick back to the calling screen as a result with
 * "type" and "num" extras. The category list's adapter reports taps through two callbacks. A plain
 * category tap opens a full-screen grid dialog of that category's stickers. A tap that already
 * carries both type and frame selects the sticker at once. Every pick passes through
 * processScicker, which either shows a locked-sticker alert or finishes with RESULT_OK. Each store
 * launch uses request code 2004, and onActivityResult answers it with updateOwned so purchase
 * state is redrawn after the store closes.
 */
package layouts;

import Adapters.OverlayLazyAdapter;
import Adapters.StickerRecycleAdapter;

import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import SerializableCore.stickerInfo;

import UIwidgets.GridViewWithHeaderAndFooter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import interfaces.ITouchCallBack;
import interfaces.ITouchObjCallBack;

import java.util.ArrayList;

import tortevan.es.R;

import tools.CVarContainer;
import tools.GAnalyticsHelper;

public class StickerActivity extends BillingV3Activity implements OnItemClickListener {
	private RecyclerView 			categoryList = null;
	private RecyclerView.Adapter 	mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private ArrayList<OverlayLazyAdapter> adapts = new ArrayList<OverlayLazyAdapter>();

	/**
	 * Holds the most recently built category dialog. Both touch callbacks replace it, and
	 * onItemClick and the dialog's back button dismiss it, so onItemClick relies on a dialog built
	 * here still being set.
	 */
	private Dialog categoryDialog = null;
	/**
	 * The translucent-status flag must be cleared and the bar-background flag added, or
	 * setStatusBarColor has no visible effect; these window calls exist only from Lollipop (API
	 * 21), hence the version check.
	 */
	public void setStatusColor() {
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
	        Window window = getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(getResources().getColor(R.color.status_color));
	        window.setNavigationBarColor(getResources().getColor(R.color.status_color));
	    }
	}
	
	/**
	 * Same bar coloring, but applied to the dialog's own window, which keeps its flags apart from
	 * the activity window.
	 */
	public void setDialogStatusColor(Dialog dialog) {
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
	        Window window = dialog.getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(getResources().getColor(R.color.status_color));
	        window.setNavigationBarColor(getResources().getColor(R.color.status_color));
	    }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_sticker);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			setStatusColor();
		}
		// Get tracker.
	    Tracker t = GAnalyticsHelper.getInstance(this).getTracker();

	    // Set screen name.
	    t.setScreenName(getClass().getName());

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
		LayoutInflater.from(this);
		
		final ImageButton undo = (ImageButton)this.findViewById(R.id.back_b);
		undo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no extras, so the caller receives no sticker.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		final ImageButton store = (ImageButton)this.findViewById(R.id.store_btn);
		// In isolated mode the store button is removed from the layout; otherwise it opens
		// StoreActivity under request code 2004.
		if(GoodsHelper.getInstance(this).isIsolated()) {
			store.setVisibility(View.GONE);
		}
		else {
			store.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(StickerActivity.this, StoreActivity.class);
					startActivityForResult(intent, 2004);
				}
			});
		}

		categoryList = (RecyclerView) findViewById(R.id.list);
				
		if(categoryList != null) {
			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			categoryList.setHasFixedSize(true);
			
			// The layout manager is chosen once, when the activity is created: two grid columns in
			// landscape, a single list in portrait.
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);
            	categoryList.setLayoutManager(mGridLayoutManager);
            }
            else {
				// use a linear layout manager
				mLayoutManager = new LinearLayoutManager(this);
				categoryList.setLayoutManager(mLayoutManager);
            }
			// create our adapter and pass our data over to it
			mAdapter = new StickerRecycleAdapter(this, new ITouchCallBack() {
				@Override
				public void onTouch(int idx) {
					categoryDialog = new Dialog(StickerActivity.this,
			                android.R.style.Theme_Black_NoTitleBar);
			        categoryDialog.setContentView(R.layout.choose_frame);
			        categoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    	    public void onCancel(DialogInterface dialog) {
			 			}
			        });
			        categoryDialog.setCancelable(true);
			        final GridViewWithHeaderAndFooter dialogView2 = (GridViewWithHeaderAndFooter) categoryDialog.findViewById(R.id.gridview);
			        		
					OverlayLazyAdapter ad = new OverlayLazyAdapter(StickerActivity.this, idx);
					
					dialogView2.setAdapter(ad);
					// Grid clicks go to this activity's onItemClick, which reads the clicked
					// item's id as the sticker type.
					dialogView2.setOnItemClickListener(StickerActivity.this);

					final ImageButton store2 = (ImageButton)categoryDialog.findViewById(R.id.store_btn);
					// The dialog's store button stays only when the app is not isolated and
					// stickers are not yet purchased; otherwise it is removed with GONE.
					if((GoodsHelper.getInstance(StickerActivity.this).isIsolated()==false)&&
					   (GoodsHelper.getInstance(StickerActivity.this).isPurchasedStickers()==false)) {
						store2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								final Intent intent = new Intent(StickerActivity.this, StoreActivity.class);
								startActivityForResult(intent, 2004);
								// The dialog is dismissed before the store opens.
								categoryDialog.dismiss();
							}
						});
					}
					else {
						store2.setVisibility(View.GONE);
					}
					
					final ImageButton b = (ImageButton)categoryDialog.findViewById(R.id.b_btn);
					b.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							{
								categoryDialog.dismiss();								
							}
						}
					});
			        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			        	setDialogStatusColor(categoryDialog);
				    }
					categoryDialog.show();
				}
            }, new ITouchObjCallBack() {
				@Override
				public void onTouch(CVarContainer param) {
					int type  = param.getInt("type",-1);
					int frame = param.getInt("frame", -1);
					if((type == -1)||(frame == -1)) {
						
					
						categoryDialog = new Dialog(StickerActivity.this,
				                android.R.style.Theme_Black_NoTitleBar);
				        categoryDialog.setContentView(R.layout.choose_frame);
				        categoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				    	    public void onCancel(DialogInterface dialog) {
				 			}
				        });
				        categoryDialog.setCancelable(true);
				        final GridViewWithHeaderAndFooter dialogView2 = (GridViewWithHeaderAndFooter) categoryDialog.findViewById(R.id.gridview);
				        		
						OverlayLazyAdapter ad = new OverlayLazyAdapter(StickerActivity.this, type);
						
						dialogView2.setAdapter(ad);
						dialogView2.setOnItemClickListener(StickerActivity.this);

						final ImageButton store2 = (ImageButton)categoryDialog.findViewById(R.id.store_btn);
						if(store2 != null) {
							// Here the button is toggled between VISIBLE and INVISIBLE, not GONE,
							// so it keeps its place in the dialog layout.
							if((GoodsHelper.getInstance(StickerActivity.this).isPurchasedStickers()==false)&&
							   (GoodsHelper.getInstance(StickerActivity.this).isIsolated()==false)){							
								store2.setVisibility(View.VISIBLE);
							}
							else {
								store2.setVisibility(View.INVISIBLE);
							}
						}
						store2.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									final Intent intent = new Intent(StickerActivity.this, StoreActivity.class);
									startActivityForResult(intent, 2004);
									categoryDialog.dismiss();
								}
							}
						);
						
						final ImageButton b = (ImageButton)categoryDialog.findViewById(R.id.b_btn);
						b.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								{
									categoryDialog.dismiss();								
								}
							}
						});
				        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				        	setDialogStatusColor(categoryDialog);
					    }
						categoryDialog.show();
					}
					else {
						processScicker(type, frame);
					}
				}
            });
			 
			 // set the adapter on the list
			categoryList.setAdapter(mAdapter);

			// The header is attached after the adapter is set, so it sits above the list's rows.
			final RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);
			header.attachTo(categoryList);

		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	public void onItemClick(AdapterView <?> adapter, View view, int position, long id) {
		// Turns a grid click into a sticker pick, closes the category dialog, then runs the same
		// selection path as a direct pick.
		final StickersHelper sh = StickersHelper.getInstance(StickerActivity.this);
		int type = (int)id;
		// The grid shows stickers in reverse order, so the position is counted from the end.
		// Example: with 10 stickers in the type, position 0 gives frame 9 and position 9 gives
		// frame 0.
		int frame = sh.getStickersCount(type) - position - 1;
		categoryDialog.dismiss();
		processScicker(type, frame);
	}
	
	/**
	 * Looks up the sticker for the given type and frame, then either blocks it behind a purchase
	 * prompt or returns it to the caller and finishes.
	 */
	private void processScicker(int type, int frame) {
		final StickersHelper sh = StickersHelper.getInstance(StickerActivity.this);

		stickerInfo sticker = sh.getSticker(type, frame);
		
		// Action 7 is sent before the null check, so it goes out even when no sticker matches.
		Core.getInstance().sendAction(7);
		// With no matching sticker nothing else happens, and the activity stays open.
		if(sticker != null) {
			// A sticker is locked when its paid field is nonzero and the sticker pack has not been
			// bought; confirming the alert opens the store under request 2004.
			if((sticker.paid != 0)&&(!GoodsHelper.getInstance(this).isPurchasedStickers())) {
				new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
				.setTitleText(getString(R.string.locked_title))
				.setCustomImage(R.drawable.ic_unlock)
				.setContentText(getString(R.string.locked_desc))
				.setConfirmText(getString(R.string.buy_unlock))
				.setConfirmClickListener(new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
						final Intent intent = new Intent(StickerActivity.this, StoreActivity.class);
						startActivityForResult(intent, 2004);
					}
				})
				.setCancelText(getString(R.string.later_btn))
				.showCancelButton(true)
				.setCancelClickListener(new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
					}
				})
				.show();
			}
			else {
				// The event label joins type and frame. Example: type 3, frame 5 gives
				// "sticker_3_5".
				GAnalyticsHelper.getInstance(StickerActivity.this).getTracker().send(new HitBuilders.EventBuilder()
			    .setCategory(StickerActivity.this.getResources().getString(R.string.ga_event_category_frame_engine))
			    .setAction(StickerActivity.this.getResources().getString(R.string.ga_event_action_user_choose_sticker))
			    .setLabel("sticker_"+String.valueOf(type)+"_"+String.valueOf(frame))
			    .build());
				
				// The caller reads the chosen sticker from the "type" and "num" extras.
				Intent data = new Intent();
				data.putExtra("type", type);
				data.putExtra("num", frame);
				
				this.setResult(RESULT_OK, data);
				this.finish();
			}
		}
	}
			
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the store refreshes the screen, whatever the result code, so leaving the
		// store with back also updates purchase state.
		if(requestCode == 2004) {
			updateOwned();
		}
	}

	@Override
	protected void setBillingSupported(boolean isSupported) {
	}
	
	/**
	 * This syncs ad hiding, redraws every sticker adapter in adapts, and, unless isolated, toggles
	 * the store button by purchase state. It always returns false.
	 */
	@Override
    protected boolean updateOwned() {		
		Core.getInstance().HideAds(GoodsHelper.getInstance(this).isAdsRemoved());
		
	    final int sz = adapts.size();
	    for(int i = 0; i < sz; i++) {
	    	final OverlayLazyAdapter ad = adapts.get(i);
			ad.notifyDataSetChanged();	    		
	    }
		// Looks in the activity's own layout, so a store button inside an open category dialog is
		// not changed here.
		final ImageButton store2 = (ImageButton)findViewById(R.id.store_btn);
		if((store2 != null)&&(GoodsHelper.getInstance(this).isIsolated()==false)) {
			if(GoodsHelper.getInstance(this).isPurchasedStickers()){							
				store2.setVisibility(View.INVISIBLE);
			}
			else {
				store2.setVisibility(View.VISIBLE);					
			}
		}
		return false;
	}
}
