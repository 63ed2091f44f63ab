/*
 * Uploads one local image, shows its preview, and after success lets the user share the returned
 * link as plain text. The image path comes from the "path" intent extra, and the upload starts as
 * soon as the screen is created. This activity receives both outcomes. On success it caches the
 * server path against the local file, sets RESULT_OK, runs and clears Core's pending upload
 * callback, and swaps the progress bar for the share button. On failure it sets RESULT_CANCELED,
 * finishes and shows a toast.
 */
package layouts;

import Requests.ImageUploader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;
import tools.ImageStorage;

public class UploadPhoto extends Activity implements IRequestCallback {

	private  String pathToImg = "";
	/**
	 * Static, so the value is kept on the class and shared by every instance of this activity; it
	 * is set only in onRequestOk.
	 */
	private static String link;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_layout);

		// Core is pointed at this activity before the upload starts.
		Core.getInstance().setContext(this);		
				
		// Get tracker.
	    Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
	
	    // Set screen name.
	    t.setScreenName(getClass().getName());
	
	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());	    

		// The path is read from the intent only while the field is still empty.
		if (pathToImg.length() == 0) {
			final Bundle extras = getIntent().getExtras();

			if (extras != null) {
				pathToImg = extras.getString("path");
			}
		}
		
		final ImageView imv = (ImageView)this.findViewById(R.id.previewImgView);
	    // decodeFile returns null when the file cannot be decoded, which leaves the preview empty.
	    final Bitmap bit = BitmapFactory.decodeFile(pathToImg);
	    imv.setImageBitmap(bit);
		
		// make upload to server and show progressbar...
		ImageUploader iu = new ImageUploader();
		
		// The same activity is registered for both outcomes, so onRequestOk or onRequestFail below
		// handles the result.
		iu.addOnOkCallback(this);
		iu.addOnFailCallback(this);
		
		final ProgressBar mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);					
		// The progress bar is handed to the uploader so it can show progress; it is hidden in
		// onRequestOk.
		iu.Upload(this, pathToImg, mProgressBar);							
		
		final Button share = (Button)this.findViewById(R.id.share_btn);
		if(share != null) {
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sharing does nothing until a link has been stored.
					if(link.length() > 0) {
						GAnalyticsHelper.getInstance(UploadPhoto.this).getTracker().send(new HitBuilders.EventBuilder()
					    .setCategory(UploadPhoto.this.getResources().getString(R.string.ga_event_category_social_engine))
					    .setAction(UploadPhoto.this.getResources().getString(R.string.ga_event_action_click_social))
					    .setLabel(UploadPhoto.this.getResources().getString(R.string.ga_event_label_social_share_posted))
					    .build());
				
						Intent intent = new Intent(Intent.ACTION_SEND);

						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, link);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// Wrapping the intent in a chooser lets the user pick the target app under
						// the share_title caption.
						intent = Intent
								.createChooser(intent, getString(R.string.share_title));
						
						if(!intent.getClass().equals(ViewPicLayout.class)) {
							startActivity(intent);
						}
					}
				}
			});
		}
	}

	@Override
	public void onRequestOk(BaseRequestData data) {
		final UPicture up = (UPicture) data;
		if (up != null) {
			// Maps the uploaded picture's server path to the local file.
			ImageStorage.addToCache(up.path, pathToImg);			
			
			this.setResult(Activity.RESULT_OK);
			// Core's upload callback is one-shot: it runs once if set, then is cleared.
			if(Core.getInstance().getUploadFCallback() != null) {
				Core.getInstance().getUploadFCallback().onCommandDone();							
			}
			Core.getInstance().clearUploadFCallback();
			
			// Storing the link enables the share button's handler; the button is then made
			// visible.
			link = up.link;
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			findViewById(R.id.share_btn).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNewItems(BaseRequestData data) {

	}

	@Override
	public void onRequestFail(ErrorResponse code) {
		// The caller sees RESULT_CANCELED; the toast is shown after finish is requested.
		this.setResult(Activity.RESULT_CANCELED);
		finish();
		
		Toast.makeText(this, getString(R.string.wrong_auth_serv_error), Toast.LENGTH_SHORT).show();
	}
}
