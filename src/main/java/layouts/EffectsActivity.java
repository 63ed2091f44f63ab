/*
 * Lets the user try image effects on a drawable chosen by id, showing a zoomable preview of it.
 * onCreate looks the object up in DrawableManager and finishes with result -2 if the id is missing
 * or unknown. Otherwise it asks the PhotoObject to save its bitmap and reveals the effect toolbox
 * and buttons only when that callback reports 0; any other value finishes with -3. fillPreviews
 * builds one preview button per effect: swipeable pages in portrait, a scroll list in landscape.
 * Every button reports to the single onClick, which applies the effect, keeps it (OK), or clears
 * it and finishes (undo, back). A banner ad follows the activity's pause, resume and destroy.
 */
package layouts;

import DataHelpers.GoodsHelper;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import pritanor.BaseDrawable;
import pritanor.DrawableManager;
import pritanor.EffectInfo;
import pritanor.EffectManager;
import pritanor.PhotoObject;
import pritanor.SamplePagerAdapter;

import interfaces.ITouchCallBack;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

import tortevan.es.R;

import tools.GAnalyticsHelper;

public class EffectsActivity extends Activity implements View.OnClickListener
{
	/**
	 * Negative view tags that select the two service commands in onClick; any other tag is read as
	 * an effect id.
	 */
	private static final int UI_SERVICE_COMMAND_OK = -104;
	private static final int UI_SERVICE_COMMAND_UNDO = -103;
	private boolean isPortrait=true;
	private ImageViewTouch imgView;
	private RelativeLayout topPanel;
	private RelativeLayout progressPanel;
	private RelativeLayout toolBox;
	private ProgressBar progressBar,rotateProgressBar;
	private LayoutInflater inflator;
	private BaseDrawable curObject=null;
	private Animation horizHideAnimation,horizShowAnimation;
	private boolean isChanged=false;
	private AdView avEffect;
	/**
	 * Last effect id sent to applyEffect; each effect button click overwrites it.
	 */
	private int curEffect=1700;

    public void setStatusColor()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.status_color));
            window.setNavigationBarColor(this.getResources().getColor(R.color.status_color));
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.effect_activity);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setStatusColor();

		Tracker t=GAnalyticsHelper.getInstance(this).getTracker();
		 
		t.setScreenName(this.getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Assigned before the early-exit checks below, so onPause, onResume and onDestroy can
		// still use it when the activity finishes right away.
		avEffect=(AdView)findViewById(R.id.adViewEffect);
		
		if(GoodsHelper.getInstance(this).isAdsRemoved())
		{
			avEffect.setVisibility(View.GONE);
		}
		else
		{
			AdRequest ar = new AdRequest.Builder().build();
			avEffect.loadAd(ar);
		}
		
		imgView=(ImageViewTouch)findViewById(R.id.previewImgView);
		topPanel=(RelativeLayout)findViewById(R.id.topPanel);
		progressPanel=(RelativeLayout)findViewById(R.id.progressPanel);
		progressBar=(ProgressBar)findViewById(R.id.progressBar2);
		rotateProgressBar=(ProgressBar)findViewById(R.id.progressBar1);
		
		toolBox=(RelativeLayout)findViewById(R.id.toolbox);
		
		horizHideAnimation=new TranslateAnimation(0, 0, 0, -100);
		horizHideAnimation.setDuration(200);
		horizHideAnimation.setFillAfter(true);
		horizShowAnimation=new TranslateAnimation(0, 0, -100, 0);
		horizShowAnimation.setDuration(200);
		horizShowAnimation.setFillAfter(true);
		
		// The caller must pass the drawable's id as "DRID"; -1 here means it was not supplied.
		int OBJID = getIntent().getIntExtra("DRID",-1);
		
		if(OBJID==-1)
		{
			setResult(-2);
			finish();
			return;
		}
		
		curObject=DrawableManager.getInstance().getObject(OBJID);
		
		if(curObject==null)
		{
			setResult(-2);
			finish();
			return;
		}
		
		BaseDrawable bd=DrawableManager.getInstance().getObject(OBJID);
		
		imgView.setImageBitmap(bd.getBitmap());

		isPortrait=getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
		
		inflator=LayoutInflater.from(this);
		
		ImageButton undo_btn=(ImageButton)findViewById(R.id.undo_btn);
		undo_btn.setTag(UI_SERVICE_COMMAND_UNDO);
		undo_btn.setOnClickListener(this);
		// Both command buttons stay disabled, and the toolbox hidden, until saveBitmap's callback
		// reports success.
		undo_btn.setEnabled(false);
		
		ImageButton confirm_btn=(ImageButton)findViewById(R.id.confirm_btn);
		confirm_btn.setTag(UI_SERVICE_COMMAND_OK);
		confirm_btn.setOnClickListener(this);
		confirm_btn.setEnabled(false);
		
		toolBox.setVisibility(View.INVISIBLE);

		((PhotoObject)curObject).saveBitmap(rotateProgressBar, new ITouchCallBack(){
			@Override
			public void onTouch(int type){
				if(type==0)
		          {
		    		  toolBox.setVisibility(View.VISIBLE);
		    		  
		    	      Animation showAnimation=new TranslateAnimation(0, 0, 100, 0);
		    	      showAnimation.setDuration(200);
		    	      showAnimation.setFillAfter(true);
		    	      toolBox.setAnimation(showAnimation);
		    	      findViewById(R.id.confirm_btn).setEnabled(true);
		    	      findViewById(R.id.undo_btn).setEnabled(true);
		    	      
		    	      fillPreviews();
		          }
				else
				{
					setResult(-3);
					finish();
				}
	       }
		});
		
	}
	
	/**
	 * Rebuilds the toolbox from scratch, one button per EffectInfo. Sizes are dp converted to
	 * pixels and rounded by adding 0.5 before truncation: at density 2.0 a button is (int)140.5 =
	 * 140 px and a margin is (int)4.5 = 4 px.
	 */
	private void fillPreviews()
	{
		toolBox.removeAllViews();
        Resources r = getResources();
        float px;
	    px=70.0f*r.getDisplayMetrics().density+0.5f;
	    int bsize=(int)px;
	    
        px=2.0f*r.getDisplayMetrics().density+0.5f;
        int bmargin=(int)px;

	    LinearLayout.LayoutParams lpv=new LinearLayout.LayoutParams(bsize, bsize);
	    lpv.leftMargin=bmargin;
	    lpv.topMargin=bmargin;
	    lpv.rightMargin=bmargin;
	    lpv.bottomMargin=bmargin;
	    
	    // Preview thumbnail size handed to createPreview: 55 dp, truncated without rounding (110
	    // px at density 2.0).
	    px=55.0f*r.getDisplayMetrics().density;
	    
	    ArrayList<EffectInfo> ali=EffectManager.getInstance(this).getEffectsList();
	    
		if(isPortrait)
		{
		      	 List<View> dataSet = new ArrayList<View>();
		      	 
		      	 RelativeLayout rll=new RelativeLayout(EffectsActivity.this);
		       	 RelativeLayout.LayoutParams rlps=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			     rll.setLayoutParams(rlps);
			     
			     LinearLayout rl=new LinearLayout(EffectsActivity.this);
			     RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			     rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			     rl.setLayoutParams(rlp);
			     
			     rll.addView(rl);
			     
				   // Finds the most buttons that fit across the screen, with at least one. With
				   // width 1080 and slot 140+2*4 = 148, the loop stops at 7, since 8*148 = 1184 is
				   // not below 1080.
				   int sw=r.getDisplayMetrics().widthPixels;
			       int btnCount=1;
			       while((btnCount+1)*(bmargin*2+bsize)<sw)
			    	   btnCount++;
			       
				    for(int i=0;i<ali.size();++i)
				    {
				    	// Starts a new page each time i reaches a multiple of btnCount: with 10
				    	// effects and 7 per page, i = 7 closes page one, and page two gets the
				    	// remaining 3.
				    	if((i%btnCount)==0&&i>0)
				    	{
				    		dataSet.add(rll);
				    		rll=new RelativeLayout(EffectsActivity.this);
				    		rll.setLayoutParams(rlps);
				    		rl=new LinearLayout(EffectsActivity.this);
				    		rl.setLayoutParams(rlp);
				    		rll.addView(rl);
				    	}
				    	
					    Button bi=(Button)inflator.inflate(R.layout.tool_button, null);
					    bi.setLayoutParams(lpv);
					    // Each button starts invisible and is then passed to createPreview
					    // together with the target object and the preview size.
					    bi.setVisibility(View.INVISIBLE);
					    EffectManager.getInstance(this).createPreview(bi,curObject, (int)px, ali.get(i).effect_id);
					    bi.setText(getText(ali.get(i).text_id));
					    bi.setTag(ali.get(i).effect_id);
					    bi.setOnClickListener(this);
					    rl.addView(bi);  
				    }
					
				    // Adds the last, possibly partial, page. With an empty effect list this is a
				    // single empty page.
				    dataSet.add(rll);
				    
					SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(dataSet);
					
					RelativeLayout main_rl=(RelativeLayout)inflator.inflate(R.layout.effect_pager,null);
					ViewPager viewPager = (ViewPager) main_rl.findViewById(R.id.pager);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(0);
					
					CirclePageIndicator pageIndicator = (CirclePageIndicator)main_rl.findViewById(R.id.indicator);
					pageIndicator.setViewPager(viewPager);
					pageIndicator.setCurrentItem(0);
					
					toolBox.addView(main_rl);
		}
		else
		{
			// Landscape skips paging and stacks every effect button in one scrollable container.
			ScrollView sv=(ScrollView)inflator.inflate(R.layout.tool_scroller, null);
	        LinearLayout ll=(LinearLayout)sv.findViewById(R.id.btn_container);
	        
		    for(int i=0;i<ali.size();++i)
		    {
			    Button bi=(Button)inflator.inflate(R.layout.tool_button, null);
			    bi.setLayoutParams(lpv);
			    bi.setVisibility(View.INVISIBLE);
			    EffectManager.getInstance(this).createPreview(bi,curObject, (int)px, ali.get(i).effect_id);
			    bi.setText(getText(ali.get(i).text_id));
			    bi.setTag(ali.get(i).effect_id);
			    bi.setOnClickListener(this);
			    ll.addView(bi);
		    }
		    
		    toolBox.addView(sv);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onPause()
	{
	    // The ad is paused before super.onPause and resumed after super.onResume, so it runs only
	    // while the activity is in the foreground.
	    avEffect.pause();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		avEffect.resume();
	}
	
	@Override
	protected void onDestroy()
	{
		avEffect.destroy();
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed (returns true) so the activity does not close before clearEffect
		// finishes; finish runs from its callback. Other keys return false without calling super.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			curObject.clearEffect(progressBar, new ITouchCallBack() {
				
				@Override
				public void onTouch(int type) {
					finish();
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch((Integer)v.getTag())
		{
		case UI_SERVICE_COMMAND_OK:
			// Finishes without clearing, so the applied effect stays on the drawable.
			finish();
			break;
		case UI_SERVICE_COMMAND_UNDO:
			// Undo behaves like back: it clears the effect, then finishes once clearing completes.
			curObject.clearEffect(progressBar, new ITouchCallBack() {
				
				@Override
				public void onTouch(int type) {
					finish();
				}
			});
			break;
		default:
			curEffect=(Integer)v.getTag();
			// The preview is refreshed from curObject's bitmap only in the completion callback,
			// after applyEffect finishes.
			curObject.applyEffect(progressBar, curEffect, new ITouchCallBack() {
				
				@Override
				public void onTouch(int type) {
					imgView.setImageBitmap(curObject.getBitmap());
				}
			});
			break;
		}
	}
}
