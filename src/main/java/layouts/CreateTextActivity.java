/*
 * Lets the user build or edit a text object's look (font, fill color, border color, border width,
 * text) with a live preview, and hands the edited parameters back to the caller. onCreate reads
 * the TextParams and object id from the launching intent, wires every control, and only at the end
 * creates the TextObject and the preview ImageView. After that, each control handler writes its
 * value into the shared textParams, pushes it to textObject with updateParams, and redraws the
 * preview from getBitmap. Confirm returns params and objid with RESULT_OK. Undo returns
 * RESULT_CANCELED with no data. textParams also survives recreation through the saved instance
 * state.
 */
package layouts;

import DataHelpers.FontHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import pritanor.FontListAdapter;
import pritanor.TextObject;
import pritanor.TextParams;

import interfaces.ITouchCallBack;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import tortevan.es.R;

import tools.GAnalyticsHelper;

public class CreateTextActivity extends Activity
{
	
		/**
		 * Shared mutable state: every handler edits this one instance, and the same object is
		 * passed to TextObject and to the result intent.
		 */
		private TextParams textParams;
		private ImageView viewPort;
		private TextObject textObject;
		/**
		 * Holds only the most recently opened font dialog, so onDestroy can dismiss it if it is
		 * still showing.
		 */
		private Dialog fontDialog = null;
		/**
		 * Id passed back unchanged in the result; -1 when the intent carried no "objid".
		 */
		private int objectID = -1;
		
		/**
		 * Colors the status and navigation bars from R.color.status_color; the version check keeps
		 * these Lollipop-only Window calls off older devices.
		 */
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
			setContentView(R.layout.create_text_activity);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				setStatusColor();
			
			Tracker t=GAnalyticsHelper.getInstance(CreateTextActivity.this).getTracker();
			
			t.setScreenName(this.getClass().getName());
			t.send(new HitBuilders.AppViewBuilder().build());
			
			// A missing "params" extra means a new text is being created, so fresh defaults are
			// used; otherwise an existing text is being edited.
			textParams=getIntent().getParcelableExtra("params");
			
			if(textParams==null)
			{
				textParams=new TextParams();
				Core.getInstance().sendAction(5);
			}
			else
				Core.getInstance().sendAction(6);
			
			objectID=getIntent().getIntExtra("objid",-1);
			

			Button font_btn=(Button)findViewById(R.id.font_btn);
			// Each tap builds a new non-cancelable dialog, so the user can leave it only by
			// picking an entry. The adapter callback receives the chosen font as an int and
			// applies it.
			font_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					fontDialog = new Dialog(CreateTextActivity.this);
					fontDialog.setContentView(R.layout.listview_activity);
					fontDialog.setTitle(getString(R.string.choose_font));
					fontDialog.setCancelable(false);
					ListView list = (ListView) fontDialog.findViewById(R.id.list);
				    FontListAdapter dialogAdapter = new FontListAdapter(CreateTextActivity.this, R.layout.font_preview,FontHelper.getInstance(CreateTextActivity.this).getFonts(),new ITouchCallBack()
					{
						@Override
						public void onTouch(int type)
						{
							fontDialog.dismiss();
							textParams.font=type;
							textObject.updateParams(textParams);
							viewPort.setImageBitmap(textObject.getBitmap());
						}
					});
			        list.setAdapter(dialogAdapter);
			        // Item clicks only close the dialog; the font itself is applied by the
			        // adapter's touch callback.
			        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		            {
						@Override
						public void onItemClick(AdapterView<?> parent,View view,int position,long id)
						{
							fontDialog.dismiss();
						}});
			        fontDialog.show();
				}
			});
			
			ImageView color_btn=(ImageView)findViewById(R.id.color_fake_btn);
			// The swatch starts with the current color, and the picker opens on that same value,
			// so the two stay in step.
			color_btn.setBackgroundColor(textParams.textColor);
			color_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					ColorPickerDialog cpd=new ColorPickerDialog(CreateTextActivity.this, textParams.textColor);
					cpd.setAlphaSliderVisible(true);
					cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
						
						@Override
						public void onColorChanged(int color)
						{
							ImageView v=(ImageView)findViewById(R.id.color_fake_btn);
							v.setBackgroundColor(color);
							
							textParams.textColor=color;
							textObject.updateParams(textParams);
							viewPort.setImageBitmap(textObject.getBitmap());
						}
					});
					cpd.show();
				}
			});
			
			ImageView border_color_btn=(ImageView)findViewById(R.id.border_color_fake_btn);
			border_color_btn.setBackgroundColor(textParams.borderColor);
			border_color_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					ColorPickerDialog cpd=new ColorPickerDialog(CreateTextActivity.this, textParams.borderColor);
					cpd.setAlphaSliderVisible(true);
					cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
						
						@Override
						public void onColorChanged(int color)
						{
							ImageView v=(ImageView)findViewById(R.id.border_color_fake_btn);
							v.setBackgroundColor(color);
							
							textParams.borderColor=color;
							textObject.updateParams(textParams);
							viewPort.setImageBitmap(textObject.getBitmap());
						}
					});
					cpd.show();
				}
			});
			
			SeekBar sbar=(SeekBar)findViewById(R.id.seekBar1);
			// Border width range is 0..15. setProgress runs before the listener is attached, so
			// setting the starting value does not trigger a redraw.
			sbar.setMax(15);
			sbar.setProgress(textParams.borderWidth);
			sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar){}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}
				
				@Override
				public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser)
				{
					// Fires on programmatic setProgress as well as on user drags, so
					// onRestoreInstanceState's setProgress also lands here.
					textParams.borderWidth=progress;
					textObject.updateParams(textParams);
					viewPort.setImageBitmap(textObject.getBitmap());
				}
			});
			
			EditText textExit=(EditText)findViewById(R.id.editText1);
			
			// The field is filled before the TextWatcher is attached. If these steps were swapped,
			// setText would call onTextChanged while textObject and viewPort are still null.
			if(textParams.text.length()>0)
			{
				textExit.setText(textParams.text);
				textExit.setSelection(textExit.getText().length());
			}
			
			textExit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s,int start,int before,int count)
				{
					textParams.text=s.toString();
					textObject.updateParams(textParams);
					viewPort.setImageBitmap(textObject.getBitmap());
				}
				
				@Override
				public void beforeTextChanged(CharSequence s,int start,int count,int after){}
				
				@Override
				public void afterTextChanged(Editable s){}
			});
			
			// Only the preview model gets the sample string; the EditText was already left empty
			// above. Unless the user types, this sample is what confirm returns.
			if(textParams.text.length()<=0)
				textParams.text=getString(R.string.text_sample);
			
			// Every listener above dereferences textObject and viewPort, so this must run before
			// any of them can fire. It works because Android delivers clicks and text changes only
			// after onCreate returns.
			textObject=new TextObject(textParams, CreateTextActivity.this, MainActivity.dw.getFScale());
			// The object is locked and marked as a preview because it exists only to render the
			// bitmap shown here; onDestroy turns preview off again.
			textObject.setLocked(true);
			textObject.setPreview(true);
			textObject.REDRAWUpdate();
			viewPort=(ImageView)findViewById(R.id.imageView2);
			viewPort.setImageBitmap(textObject.getBitmap());
			
			ImageButton confirm_btn=(ImageButton)findViewById(R.id.confirm_btn);
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.putExtra("params", textParams);
					intent.putExtra("objid", objectID);
					setResult(RESULT_OK,intent);
					finish();
				}
			});
			
			ImageButton undo_btn=(ImageButton)findViewById(R.id.undo_btn);
			undo_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
			super.onRestoreInstanceState(savedInstanceState);
			// Runs after onCreate, so textObject and viewPort already exist. The saved params
			// replace the fresh ones built from the intent.
			textParams = savedInstanceState.getParcelable("text_param");
			textObject.updateParams(textParams);
			viewPort.setImageBitmap(textObject.getBitmap());
			ImageView color_btn=(ImageView)findViewById(R.id.color_fake_btn);
			color_btn.setBackgroundColor(textParams.textColor);
			ImageView border_color_btn=(ImageView)findViewById(R.id.border_color_fake_btn);
			border_color_btn.setBackgroundColor(textParams.borderColor);
			((SeekBar)findViewById(R.id.seekBar1)).setProgress(textParams.borderWidth);
			EditText textExit = (EditText) findViewById(R.id.editText1);
			if(textParams.text.length()>0)
			{
				// Unlike in onCreate, the TextWatcher is attached by now, so this setText also
				// triggers onTextChanged and a redraw with the same text.
				textExit.setText(textParams.text);
				textExit.setSelection(textExit.getText().length());
			}
		}
		
		@Override
		protected void onSaveInstanceState(Bundle savedInstanceState)
		{
			super.onSaveInstanceState(savedInstanceState);
			savedInstanceState.putParcelable("text_param", textParams);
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
			super.onPause();
		}
		
		@Override
		public void onResume()
		{
			super.onResume();
		}
		
		@Override
		protected void onDestroy()
		{
			if(fontDialog!=null)
			{
				fontDialog.dismiss();
				fontDialog=null;
			}
			// Clears the preview flag set in onCreate before the activity goes away.
			textObject.setPreview(false);
			super.onDestroy();
		}
}
