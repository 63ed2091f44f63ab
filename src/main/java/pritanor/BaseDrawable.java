/*
 * Holds the shared state of an editable object on a canvas: size, scale, rotation and centre
 * point, which Update compiles into a Matrix mapping local coordinates (0..width, 0..height) to
 * canvas coordinates. onTouch maps each touch back through the inverted matrix to decide whether
 * it hits the delete or lock icon at the top-left corner, the rotate icon at the bottom-right, or
 * the body, and it drives drag-rotate and drag-scale from the rotate icon. The gesture callbacks
 * onScale, onRotate and onMove change the same fields. DrawBundle paints the selection frame and
 * icons only for the object whose ID DrawableManager reports as selected.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ProgressBar;

import gesturedetectors.MoveGestureDetector;
import gesturedetectors.RotateGestureDetector;

import interfaces.ITouchCallBack;

import tortevan.es.R;

public class BaseDrawable
{
	/**
	 * Degrees per radian, that is 180/π.
	 */
	public static final double DEG_IN_RAD = 57.2957795;
	public enum DrawableType
	{
		INVALID,
		FRAME_PIC,
		FRAME_PIC_LOCK, 
		TEXT,
		TEXT_LOCK,
		STICKER,
		STICKER_LOCK
	}
	
	/**
	 * Unique per instance, taken from the static nextID counter in the constructor; compared with
	 * DrawableManager's selected ID to decide whether this object is selected.
	 */
	protected int ID;	
	protected static int nextID = 0;
	
	protected int height;
	protected int width;


	protected Context contex;
	protected Bitmap delBtn;
	/**
	 * Half the icon's height divided by the screen scale; used both as the hit half-size around
	 * the top-left corner and as the draw offset that centres the icon there.
	 */
	protected int delBtnSize;
	protected Bitmap rotBtn;
	protected int rotBtnSize;


	protected ITouchCallBack selectCallBack;
	protected ITouchCallBack closeCallBack;
	
	protected Matrix mtrx = new Matrix();
	
	protected Paint mainPaint = new Paint();
	protected Paint bundlePaint = new Paint();
	protected Paint bundlePaint2 = new Paint();
	protected Paint blackPaint = new Paint();
	
	protected float scale = 1;
	protected float rotation = 0;
	/**
	 * Canvas position of the object's centre; Update translates the scaled centre onto this point.
	 */
	protected float focusX = 0;
	protected float focusY = 0;
	
	protected RectF bundleRect = new RectF();
	/**
	 * Canvas positions of local corners (0,0) and (width,height) after the matrix, refreshed by
	 * Update and onTouch; the delete and rotate icons are centred on them.
	 */
	protected float[] leftTopProjection = new float[]
	{ 0f, 0f };
	protected float[] rightBottomProjection = new float[]
	{ 0f, 0f };
	public DrawableType objType = DrawableType.INVALID;
	
	protected boolean isLocked	 = false;
	
	protected String cacheName = null;
	
	protected int effectID = 1700;
	
	/**
	 * True while the rotate icon is being dragged; onMove ignores finger movement then, so the
	 * object rotates and scales without also sliding.
	 */
	protected boolean inFakeMultiTouchProcess = false;
	/**
	 * Set on a DOWN for the selected object and cleared on UP or CANCEL; DrawBundle fills the
	 * frame while either this or the rotate flag is set.
	 */
	protected boolean inMotionProcess = false;
	/**
	 * Local-coordinate point where the rotate-icon drag started; it stays fixed for the whole
	 * drag.
	 */
	protected PointF downPointFake = new PointF();
	
	private float frameScale;
	
	public void setScale(float scale)
	{
		this.scale = scale;
		Update();
	}
	public float getScale()
	{
		return scale;
	}
	public void setRotation(float rotation)
	{
		this.rotation = rotation;
		Update();
	}
	public float getRotation()
	{
		return rotation;
	}
	/**
	 * Moves the centre without rebuilding the matrix; call Update or use setPosOfCenter when the
	 * new position must take effect at once.
	 */
	public void setFocusPoint(float x, float y)
	{
		focusX = x;
		focusY = y;
	}
	
	/**
	 * Swaps the top-left icon between the lock and delete images, recomputes its half-size with
	 * the stored frame scale as the constructor does, and moves objType between the plain and
	 * _LOCK variant; INVALID is left unchanged.
	 */
	public void setLocked(boolean isLocked)
	{
		this.isLocked = isLocked;
		if(this.isLocked)
		{
			delBtn = loadFromRes(R.drawable.lockobj,contex);
		}
		else
		{
			delBtn = loadFromRes(R.drawable.delobj,contex);
		}
		
		delBtnSize = (int) (delBtn.getHeight() / 2 / frameScale);
		
		if(this.isLocked)
		{
			if(objType == DrawableType.FRAME_PIC)
			{
				objType = DrawableType.FRAME_PIC_LOCK;
			}
			if(objType == DrawableType.TEXT)
			{
				objType = DrawableType.TEXT_LOCK;
			}
			if(objType == DrawableType.STICKER)
			{
				objType = DrawableType.STICKER_LOCK;
			}
		}
		else
		{
			if(objType == DrawableType.FRAME_PIC_LOCK)
			{
				objType = DrawableType.FRAME_PIC;
			}
			if(objType == DrawableType.TEXT_LOCK)
			{
				objType = DrawableType.TEXT;
			}
			if(objType == DrawableType.STICKER_LOCK)
			{
				objType = DrawableType.STICKER;
			}
		}
		


	}
	
	/**
	 * Registers itself with DrawableManager during construction. screeenScale divides the icon
	 * sizes; e.g. an 80-pixel-tall icon with scale 2 gives a half-size of 20.
	 */
	public BaseDrawable(Context contex,DrawableType dType,float screeenScale)
	{
	        
		objType = dType;
	
		ID = nextID;
		nextID++;
		
		this.contex = contex;
		
		//add to manager
		DrawableManager.getInstance().pushObject(this);
		
		//set main paint up
		mainPaint.setStyle(Paint.Style.FILL);   
		mainPaint.setAntiAlias(true);
		mainPaint.setFilterBitmap(true);

		// scale is still 1 here, so the matrix stays identity until Update or onTouch runs.
		mtrx.postScale(scale, scale);

		delBtn = loadFromRes(R.drawable.delobj,this.contex);


		
		delBtnSize = delBtn.getHeight() / 2;
		delBtnSize = (int) (delBtnSize / screeenScale);
		
		rotBtn = loadFromRes(R.drawable.rotate,this.contex);
		rotBtnSize = rotBtn.getHeight() / 2;
		rotBtnSize = (int) (rotBtnSize / screeenScale);
		frameScale = screeenScale;
		
		
		bundlePaint.setStyle(Paint.Style.STROKE);   
		bundlePaint.setStrokeWidth(2f);
		bundlePaint.setColor(Color.rgb(255, 200, 0));
		
		
		// Dashes of 10 units separated by gaps of 2.
		bundlePaint.setPathEffect(new DashPathEffect(new float[]{10,2},0));
		bundlePaint.setAntiAlias(true);
		bundlePaint.setFilterBitmap(true);
		
		
		bundlePaint2.setStyle(Paint.Style.FILL);
		bundlePaint2.setColor(Color.rgb(255, 200, 0));
		// Translucent fill, drawn only while the object is being dragged.
		bundlePaint2.setAlpha(50);
		bundlePaint2.setAntiAlias(true);
		bundlePaint2.setFilterBitmap(true);
		
		blackPaint.setStyle(Paint.Style.STROKE);
		blackPaint.setStrokeWidth(1);
		blackPaint.setColor(Color.rgb(0, 0, 0));
		blackPaint.setAntiAlias(true);
		blackPaint.setFilterBitmap(true);

	}
	

	public void setCloseCallBack(ITouchCallBack callBack)
	{
		this.closeCallBack = callBack;
	}
	
	public void setSelectCallBack(ITouchCallBack callBack)
	{
		this.selectCallBack = callBack;
	}
	
	public DrawableType getType()
	{
		return objType;
	}
	
	/**
	 * Releases both icon bitmaps; the frame cannot be drawn afterwards, since recycled bitmaps
	 * cannot be drawn.
	 */
	public void Recycle()
	{
		this.delBtn.recycle();
		this.rotBtn.recycle();
	}
	
	/**
	 * Maps the point through the inverse matrix into local coordinates and checks it against
	 * 0..width by 0..height, so the test follows rotation and scale.
	 */
	public boolean testFocus(float x,float y)
	{
	        
		  Matrix invMatrix = new Matrix();

		  mtrx.invert(invMatrix);

		  float[] ft = new float[2];
		  ft[0] = x;
		  ft[1] = y;

		  invMatrix.mapPoints(ft);

		  RectF rt = new RectF(0,0,width,height);

		  if (rt.contains(ft[0],ft[1]))
		  {
	                  return true;
		  }
		  else
		  {
	                  return false;
		  }
	}
	
	/**
	 * Returns true when this object is selected after handling the event, having rebuilt the
	 * matrix exactly as Update does; an ACTION_DOWN that misses the icons and body returns false
	 * early, without that rebuild.
	 */
	public boolean onTouch(MotionEvent ev,float x,float y,boolean fromChildBitmap)
	{
	        
		  Matrix invMatrix = new Matrix();

		  mtrx.invert(invMatrix);

		  float[] ft = new float[2];

		  ft[0] = x;
		  ft[1] = y;

		  invMatrix.mapPoints(ft);
		  
		  
		  
		  switch(ev.getAction())
		  {
		        case MotionEvent.ACTION_DOWN:
		      
		        	// Hit rectangles are in local units, which the matrix scales; dividing by
		        	// scale when fromChildBitmap keeps the icon hit area at delBtnSize on the
		        	// canvas, e.g. half-size 20 at scale 2 becomes 10 local units.
		        	float invRatio = 1.0f;
		        	if(fromChildBitmap)
		        		invRatio = scale;
		        	
		        		    		
		        	
		            RectF rt = new RectF(-delBtnSize/invRatio,-delBtnSize/invRatio,delBtnSize/invRatio,delBtnSize/invRatio);
		            
		            // A tap on the lock icon of a locked object does nothing, and it is never
		            // treated as a rotate or body hit. The button is only shown, and only acts, on
		            // the selected object.
		            if(rt.contains(ft[0],ft[1]) && (DrawableManager.getInstance().getSelectedID() == ID))
		            {
		            	
		            	if(!isLocked)
		            	{
			            	if(closeCallBack != null)
			            	{
			                	closeCallBack.onTouch(ID);
			            	}
		            	}
		            }
		            else
		            {
			            // Rotate icon hit area, centred on the local bottom-right corner; the MOVE
			            // branch acts on it only for the selected, unlocked object.
			            RectF rt3 = new RectF(width - rotBtnSize/invRatio,height - rotBtnSize/invRatio,width + rotBtnSize/invRatio,height + rotBtnSize/invRatio);
			            
			            
			            if(rt3.contains(ft[0],ft[1]))
			            {
				            inFakeMultiTouchProcess = true;
				            
				            downPointFake.x = ft[0];
				            downPointFake.y = ft[1];
			            }
			            else
			            {
				            RectF mainRt = new RectF(0,0,width,height);
	
				            // A body hit only counts for the object that is already selected.
				            if(mainRt.contains(ft[0],ft[1])  && (DrawableManager.getInstance().getSelectedID() == ID))
				            {
		                    	if(selectCallBack != null)
		                    	{
		                    		selectCallBack.onTouch(ID);
		                    	}
				            	DrawableManager.getInstance().setSelectedID(ID);
				            	inMotionProcess = true;
				            }
				            else
				            {
				            	   // A miss still starts a drag for the selected object before
				            	   // reporting that the touch was not taken.
				            	   if(DrawableManager.getInstance().getSelectedID() == ID)
				            	   {
				            		   inMotionProcess = true;
				            	   }
				            	   return false;
				            }
			            }
		            }
		            
		            
		            
		            
		        	break;
		        case MotionEvent.ACTION_MOVE:
		        	
		        	if(inFakeMultiTouchProcess && (DrawableManager.getInstance().getSelectedID() == ID))
		        	{
			    	    // Compares the angle and length of the vector from the local centre to the
			    	    // finger with the vector to the drag start. E.g. 100×100 object, start
			    	    // (100,100) gives (50,50) at 45°; finger at (100,50) gives (50,0) at 0°,
			    	    // so rotation drops by 45 and scale is multiplied by 50/70.7 ≈ 0.71.
			    	    float center_x = width / 2f;
			    	    float center_y = height / 2f;
			    	    float ox = downPointFake.x - center_x;
			    	    float oy = downPointFake.y - center_y;
			    	    float new_x = ft[0] - ((width / 2.0f));

			    	    float new_y = ft[1] - ((height / 2.0f));
				            
		
					    double a2 = Math.atan2(oy, ox);
					    double a1 = Math.atan2(new_y, new_x);
		
					    double deltaAngle = a2 - a1;
			            
			          if(!isLocked)
			          {
			        	  rotation = rotation - (float) ((deltaAngle * 180 / Math.PI));

			
			            double d = Math.sqrt(Math.abs(new_x * new_x + new_y * new_y)) / Math.sqrt(Math.abs(ox * ox + oy * oy));
		
			            scale = (float) (scale * d);
			
				            // Only a lower bound here; onScale also clamps the upper end at 10.
				            if (scale < 0.2f)
				            {
				                  scale = 0.2f;
				            }
			            Update();
			          }
		        	}
		        	break;
		        case MotionEvent.ACTION_CANCEL:
		        case MotionEvent.ACTION_UP:
		        	
		        	if(inFakeMultiTouchProcess)
		        	{
		        		inFakeMultiTouchProcess = false;
		        	}
		        	
		        	if(inMotionProcess)
		        	{
		        		inMotionProcess = false;
		        	}
		        	
		        	break;
		  }     
		  
		  if(DrawableManager.getInstance().getSelectedID() == ID)
		  {
	          // Same rebuild as Update, repeated so the selected object's matrix reflects any
	          // change made during this event.
	          float center_x = width *scale / 2f;
	          float center_y = height * scale / 2f;
			  
			  mtrx.reset();
		
			  mtrx.postScale(scale,scale);
			  mtrx.postRotate(rotation, center_x, center_y);
			  mtrx.postTranslate(focusX - center_x, focusY - center_y );
			  
			  bundleRect.set(focusX - center_x, focusY - center_y, focusX + center_x, focusY + center_y);
			  
			  
			  
			  leftTopProjection = new float[] { 0f, 0f };
			  mtrx.mapPoints(leftTopProjection);
			  rightBottomProjection = new float[] { width, height };
			  mtrx.mapPoints(rightBottomProjection);
			  return true;
		  }
		  return false;
		 
	}
	
	public void Update()
	{
		
        // Builds the matrix in three steps: scale, rotate around the scaled centre, then translate
        // so the scaled centre lands on (focusX, focusY). E.g. width 100, scale 2, focus
        // (300,300): centre (100,100), translate (200,200), so local (50,50) maps to (300,300).
        float center_x = width *scale / 2f;
        float center_y = height * scale / 2f;
      
        mtrx.reset();
        mtrx.postScale(scale,scale);
        mtrx.postRotate(rotation, center_x, center_y);
        mtrx.postTranslate(focusX - center_x , focusY - center_y  );
		  
		// Axis-aligned box of the scaled object around the focus, before rotation; DrawBundle
		// rotates the canvas to match.
		bundleRect.set(focusX - center_x, focusY - center_y, focusX + center_x, focusY + center_y);
			  
			  
			  
			  // Fresh input arrays each call, because mapPoints replaces the array contents with
			  // the mapped coordinates.
			  leftTopProjection = new float[] { 0f, 0f };
			  mtrx.mapPoints(leftTopProjection);
			  rightBottomProjection = new float[] { width, height };
			  mtrx.mapPoints(rightBottomProjection);
		
	}
	
	/**
	 * Draws only the selection frame, only for the selected object, with no offset.
	 */
	public void Draw(Canvas c)
	{
		
		if(DrawableManager.getInstance().getSelectedID() == ID)
		{
			PointF offset = new PointF();
			
			DrawBundle(c,offset);
		}
		
	}
	
	
	public void applyEffect(ProgressBar bar,int effType,ITouchCallBack callBck)
	{
	}
	
	public void clearEffect(ProgressBar bar,ITouchCallBack callBck)
	{
		
	}
	
	/**
	 * Canvas changes are undone in reverse order, so the canvas is left as it came in. The frame
	 * is drawn under a rotation around the focus, which matches the matrix because the scaled
	 * centre maps to the focus.
	 */
	public void DrawBundle(Canvas c,PointF offset)
	{
	        
		if(DrawableManager.getInstance().getSelectedID() == ID)
		{
			c.translate(offset.x, offset.y);
			c.rotate(rotation,focusX,focusY );
			
			if(inFakeMultiTouchProcess || inMotionProcess)
			{
				c.drawRect(bundleRect, bundlePaint2);
			}
			c.drawRect(bundleRect, bundlePaint);
			c.rotate(-rotation,focusX,focusY );
			// In a canvas scaled by 1/frameScale each icon appears at bitmap size / frameScale,
			// i.e. 2×delBtnSize; multiplying the position by frameScale and subtracting the
			// half-size centres it on the projected corner.
			c.scale(1.0f/frameScale,1.0f/frameScale);
			c.drawBitmap(delBtn, (leftTopProjection[0] - delBtnSize)*frameScale,(leftTopProjection[1] - delBtnSize)*frameScale, mainPaint);
			// Locked objects show no rotate icon.
			if(!isLocked)
			c.drawBitmap(rotBtn, (rightBottomProjection[0] - rotBtnSize)*frameScale,(rightBottomProjection[1] - rotBtnSize)*frameScale, mainPaint);		
			c.scale(this.frameScale,this.frameScale);

			c.translate(-offset.x,-offset.y);
		}
	}
	
	/**
	 * Only the field changes; the matrix follows on the next Update, setter or onTouch on the
	 * selected object. E.g. scale 8 with factor 1.5 gives 12, clamped to 10.
	 */
	public boolean onScale(ScaleGestureDetector detector)
	{
		scale = scale * detector.getScaleFactor();
		// Don't let the object get too small or too large.
		
		scale = Math.max(0.2f, Math.min(scale, 10.0f));
		
		return true;
	}
	
	/**
	 * Subtracts, so the sign is opposite to the detector's delta; the matrix is not rebuilt here.
	 */
	public boolean onRotate(RotateGestureDetector detector)
	{
		rotation -= detector.getRotationDegreesDelta();
		return true;
	}
	
	/**
	 * The scale argument converts finger movement into canvas units; e.g. a 30-pixel drag at scale
	 * 2 moves the centre by 15.
	 */
	public boolean onMove(MoveGestureDetector detector,float scale)
	{
	 if(!this.inFakeMultiTouchProcess)
	 {
	            PointF deltaPos =  detector.getFocusDelta();
	            
	            focusX = focusX + deltaPos.x / scale;
	            focusY = focusY + deltaPos.y / scale;
	 }
	 
	 return true;
	}
	
	public Bitmap getBitmap()
	{
		return null;
	}
	
	public Bitmap getPreview(int size)
	{
		return null;
		
	}
	
	public int getID()
	{
		return ID;
	}
	
	/**
	 * Unlike setFocusPoint, this rebuilds the matrix at once.
	 */
	public void setPosOfCenter(float x, float y)
	{
	    focusX = x;
	    focusY = y;
	    Update();
	}
	
	/**
	 * Reads only the bounds first, then decodes with a power-of-two inSampleSize chosen by
	 * rounding log2(largest side / 1050). E.g. 4200 gives 4, 2100 gives 2, 1500 gives 2 (log2 1.43
	 * ≈ 0.51 rounds to 1), 1200 gives 1; sides at or under 1050 decode at full size.
	 */
	public static Bitmap loadFromRes(int resourceID,Context context)
	{
		int scale = 1;
		final int REQUIRED_SIZE = 1050;
		BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(context.getResources(), resourceID, o);

	    if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
	        scale = (int) Math.pow(2, (int) Math.round(Math.log(REQUIRED_SIZE / 
	           (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	    }

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
		
		return BitmapFactory.decodeResource(context.getResources(), resourceID,o2);
	}
	
	public void flip()
	{
		
	}
	
}
