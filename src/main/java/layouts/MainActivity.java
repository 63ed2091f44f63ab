package layouts;

import DataHelpers.StickersHelper;

import SerializableCore.stickerInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import core.Core;

import gesturedetectors.MoveGestureDetector;
import gesturedetectors.RotateGestureDetector;

import interfaces.ICommandDoneCallback;
import interfaces.IDrawableCreationCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pritanor.BaseDrawable;
import pritanor.Draw2d;
import pritanor.DrawableManager;
import pritanor.PhotoObject;
import pritanor.TextObject;
import pritanor.TextParams;
import pritanor.UIController;

import tortevan.es.R;

/**
 * The editor: the photo of the Intent's data Uri on the canvas dw, with the objects added over
 * it, and the buttons that open the other screens on them.
 */
public class MainActivity extends Activity
{
	private static final int EFFECTS_REQUEST = 1;
	private static final int TEXT_REQUEST = 2;
	private static final int STICKER_REQUEST = 3;

	/**
	 * Long side of the frame in frame pixels, the size photos are loaded at. The frame takes the
	 * shape of the space the canvas has on the screen.
	 */
	private static final int FRAME_SIZE = 1024;

	public static Draw2d dw;

	private int frameWidth, frameHeight;
	private ScaleGestureDetector scaleDetector;
	private MoveGestureDetector moveDetector;
	private RotateGestureDetector rotateDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		final FrameLayout holder = (FrameLayout) findViewById(R.id.canvas_holder);
		// Nothing is selected until the photo is on the new canvas.
		DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
		dw = new Draw2d(this);
		holder.addView(dw, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		View effects = findViewById(R.id.effects_btn);
		effects.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.this, EffectsActivity.class);
				intent.putExtra("DRID", DrawableManager.getInstance().getSelectedID());
				startActivityForResult(intent, EFFECTS_REQUEST);
			}
		});
		UIController.getInstance().addButton(effects, BaseDrawable.DrawableType.FRAME_PIC);

		View text = findViewById(R.id.text_btn);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A selected text is edited, otherwise a new one is made.
				Intent intent = new Intent(MainActivity.this, CreateTextActivity.class);
				BaseDrawable selected = DrawableManager.getInstance().getSelectedObj();
				if (selected instanceof TextObject)
				{
					intent.putExtra("params", ((TextObject) selected).getParams());
					intent.putExtra("objid", selected.getID());
				}
				startActivityForResult(intent, TEXT_REQUEST);
			}
		});
		UIController.getInstance().addButton(text);

		View sticker = findViewById(R.id.sticker_btn);
		sticker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(MainActivity.this, StickerActivity.class), STICKER_REQUEST);
			}
		});
		UIController.getInstance().addButton(sticker);

		findViewById(R.id.upload_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				upload();
			}
		});

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				BaseDrawable selected = DrawableManager.getInstance().getSelectedObj();
				if (selected != null)
					selected.onScale(detector);
				return changed(selected);
			}
		});
		rotateDetector = new RotateGestureDetector(new RotateGestureDetector.OnRotateGestureListener() {
			@Override
			public boolean onRotate(RotateGestureDetector detector)
			{
				BaseDrawable selected = DrawableManager.getInstance().getSelectedObj();
				if (selected != null)
					selected.onRotate(detector);
				return changed(selected);
			}
		});
		moveDetector = new MoveGestureDetector(new MoveGestureDetector.OnMoveGestureListener() {
			@Override
			public boolean onMove(MoveGestureDetector detector)
			{
				BaseDrawable selected = DrawableManager.getInstance().getSelectedObj();
				if (selected != null)
					selected.onMove(detector, dw.getFScale());
				return changed(selected);
			}
		});

		dw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The canvas gets the event in frame pixels, the detectors in screen pixels.
				dw.onTouch(event);
				MotionEvent onScreen = MotionEvent.obtain(event);
				onScreen.transform(dw.getMatrix());
				scaleDetector.onTouchEvent(onScreen);
				rotateDetector.onTouchEvent(onScreen);
				moveDetector.onTouchEvent(onScreen);
				onScreen.recycle();
				return true;
			}
		});

		// Once the holder has its size, the frame takes its shape and the photo is loaded into it.
		holder.post(new Runnable() {
			@Override
			public void run()
			{
				float k = (float) FRAME_SIZE / Math.max(holder.getWidth(), holder.getHeight());
				frameWidth = Math.round(holder.getWidth() * k);
				frameHeight = Math.round(holder.getHeight() * k);
				dw.Init(frameWidth, frameHeight);
				DrawableManager.getInstance().loadPhotoObj(MainActivity.this, (ProgressBar) findViewById(R.id.photo_progress),
						getIntent().getData(), FRAME_SIZE, new IDrawableCreationCallBack() {
					@Override
					public void onCreate(BaseDrawable photo)
					{
						photo.setScale(Math.min((float) frameWidth / photo.getBitmap().getWidth(),
								(float) frameHeight / photo.getBitmap().getHeight()));
						addObject(photo);
					}
				}, dw.getFScale());
			}
		});
	}

	private boolean changed(BaseDrawable selected)
	{
		if (selected != null)
		{
			selected.Update();
			dw.invalidate();
		}
		return true;
	}

	/**
	 * Puts the object in the middle of the frame, on top and selected. The photo, added first, is
	 * not raised when it is tapped, so it stays below the texts and stickers.
	 */
	public void addObject(BaseDrawable obj)
	{
		obj.setPosOfCenter(frameWidth / 2f, frameHeight / 2f);
		dw.AddObj(obj);
		if (obj instanceof PhotoObject)
			obj.setSelectCallBack(null);
		dw.invalidate();
	}

	/**
	 * Saves the composition, without the selection marks, as a JPEG and opens UploadPhoto on it,
	 * after the sign-in when no one is signed in.
	 */
	private void upload()
	{
		int selected = DrawableManager.getInstance().getSelectedID();
		DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
		Bitmap picture = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		dw.draw(new Canvas(picture));
		DrawableManager.getInstance().setSelectedID(selected);
		final File file = new File(getExternalCacheDir(), "upload.jpg");
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		catch (IOException e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		Core.getInstance().setContext(this);
		Core.getInstance().openSession(new ICommandDoneCallback() {
			@Override
			public void onCommandDone()
			{
				startActivity(new Intent(MainActivity.this, UploadPhoto.class).putExtra("path", file.getPath()));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TEXT_REQUEST && resultCode == RESULT_OK)
		{
			TextParams params = data.getParcelableExtra("params");
			BaseDrawable old = DrawableManager.getInstance().getObject(data.getIntExtra("objid", -1));
			if (old instanceof TextObject)
				((TextObject) old).updateParams(params);
			else
				addObject(new TextObject(params, this, dw.getFScale()));
		}
		if (requestCode == STICKER_REQUEST && resultCode == RESULT_OK)
		{
			stickerInfo sticker = StickersHelper.getInstance(this).getSticker(data.getIntExtra("type", -1), data.getIntExtra("num", -1));
			if (sticker != null)
				DrawableManager.getInstance().createSticker(this, (ProgressBar) findViewById(R.id.photo_progress), sticker,
						new IDrawableCreationCallBack() {
					@Override
					public void onCreate(BaseDrawable obj)
					{
						addObject(obj);
					}
				}, dw.getFScale());
		}
		// An effect changes the photo's bitmap in place.
		dw.invalidate();
	}
}
