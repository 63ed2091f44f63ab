/*
 * Animates falling flakes in a view. Each size change rebuilds 50 flakes over the new area, and
 * each touch adds one flake at the touch point. Each onDraw moves and paints all flakes and then
 * posts an invalidate 5 ms later, which keeps the redraw loop going. The context is held weakly
 * and handed to SnowFlake.create for loading the shared bitmap.
 */
package tortevan.es.summer.snow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SnowView extends View {

  private static final int NUM_SNOWFLAKES = 50;
  private static final int DELAY = 5;

  private ArrayList<SnowFlake> snowflakes;
  private WeakReference<Context> contextRef;

  public SnowView( Context context ) {
    super( context );
    contextRef = new WeakReference<Context>(context);
  }
  public SnowView( Context context, AttributeSet attrs ) {
    super( context, attrs );
    contextRef = new WeakReference<Context>(context);
  }
  public SnowView( Context context, AttributeSet attrs, int defStyle ) {
    super( context, attrs, defStyle );
    contextRef = new WeakReference<Context>(context);
  }

  private Runnable runnable = new Runnable() {
    public void run() {
      invalidate();
    }
  };

  protected void resize( int width, int height )  {
    // One white anti-aliased Paint is shared by every flake in the new batch, and any previous
    // list is replaced.
    Paint customPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    customPaint.setColor( Color.WHITE );
    customPaint.setStyle( Paint.Style.FILL );
    snowflakes = new ArrayList<SnowFlake>();
    for( int i = 0; i < NUM_SNOWFLAKES; i++ ) {
      snowflakes.add( SnowFlake.create( width, height, customPaint, contextRef.get()) );
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    super.onTouchEvent(event);
    Paint customPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    customPaint.setColor( Color.WHITE );
    customPaint.setStyle( Paint.Style.FILL );
    snowflakes.add(SnowFlake.create( x, y, customPaint, contextRef.get()));
    // Returning false declines the gesture, so later move and up events are not delivered here and
    // each touch-down adds exactly one flake.
    return false;
  }

  @Override
  protected void onSizeChanged( int width, int height, int oldWidth, int oldHeight ) {
    super.onSizeChanged( width, height, oldWidth, oldHeight );
    if( width != oldWidth || height != oldHeight ) {
      resize( width, height );
    }
  }

  @Override
  protected void onDraw( Canvas canvas ) {
    super.onDraw( canvas );
    for( SnowFlake s : snowflakes ) {
      s.draw( canvas );
    }
    getHandler().postDelayed( runnable, DELAY );
  }
}
