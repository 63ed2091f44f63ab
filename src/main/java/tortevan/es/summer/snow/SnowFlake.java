/*
 * Models one falling flake drawn from a bitmap that all instances share, decoded on the first
 * create call given a non-null context. create picks a random position, a near-downward heading, a
 * speed of 1 to 2 pixels per frame, a scale and a spin. Each draw call moves the flake one step
 * and then paints it, and a flake that leaves the canvas restarts just above the top edge at a
 * random x.
 */
package tortevan.es.summer.snow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import tortevan.es.summer.R;

class SnowFlake {

  private static final float ANGLE_SEED = 25.f;
  private static final float ANGLE_DIVISOR = 10000.f;
  private static final float INCREMENT_LOWER = 1.f;
  private static final float INCREMENT_UPPER = 2.f;
  private static final float HALF_PI = ( float )Math.PI *.5f;
  private static final float ANGE_RANGE = .1f;
  private static final float HALF_ANGLE_RANGE = ANGE_RANGE *.5f;
  private static Bitmap snowFlake;

  private final float increment;
  private final float flakeSize;
  private final Random random;
  private final Paint paint;
  private final Point position;
  private final float flakeScale;
  private float angle;
  private float rotAngle;
  private float rotSpeed;


  public static SnowFlake create( int canvasWidth, int canvasHeight,
                                  Paint paint, Context context ) {
    Random random = new Random();
    if(snowFlake == null && context != null)
      snowFlake = BitmapFactory.decodeResource(context.getResources(), R.drawable.sflake1);
    int x = random.getRandom( canvasWidth );
    int y=  random.getRandom( canvasHeight );
    Point position = new Point( x, y);
    // A draw in [0, 25) divided by 25 gives [0, 1), scaled to 0.1 and shifted to [π/2 − 0.05, π/2
    // + 0.05), around straight down since screen y grows downward; a draw of 12.5 gives exactly
    // π/2.
    float angle =    random.getRandom( ANGLE_SEED )
                      / ANGLE_SEED * ANGE_RANGE + HALF_PI - HALF_ANGLE_RANGE;
    float increment = random.getRandom( INCREMENT_LOWER, INCREMENT_UPPER );
    // Scale lies in [0.2, 0.7), so a 100-pixel-wide bitmap gives flakeSize 20 to 70. The next line
    // requires the shared bitmap to be loaded, so the first create call needs a non-null context.
    // Spin starts at 0 to 30 degrees and changes by −0.5 to 0.5 degrees per frame.
    float flakeScale = random.getRandom(20.f, 70.f) / 100.f;
    float flakeSize = snowFlake.getWidth() * flakeScale;
    float flakeAngle = random.getRandom(0.f, 30.f);
    float flakeRotSpeed = random.getRandom(0.f, 30.f) / 30.f - 0.5f;
    return new SnowFlake(random, position, angle, increment, flakeSize, flakeScale, paint, flakeAngle, flakeRotSpeed);
  }

  public static SnowFlake create( float x, float y,
                                  Paint paint, Context context ) {
    Random random = new Random();
    if(snowFlake == null && context != null)
      snowFlake = BitmapFactory.decodeResource(context.getResources(), R.drawable.sflake1);
    Point position = new Point( (int)x, (int)y);
    float angle =    random.getRandom( ANGLE_SEED )
            / ANGLE_SEED * ANGE_RANGE + HALF_PI - HALF_ANGLE_RANGE;
    float increment = random.getRandom( INCREMENT_LOWER, INCREMENT_UPPER );
    float flakeScale = random.getRandom(20.f, 70.f) / 100.f;
    float flakeSize = snowFlake.getWidth() * flakeScale;
    float flakeAngle = random.getRandom(0.f, 30.f);
    float flakeRotSpeed = random.getRandom(0.f, 30.f) / 30.f - 0.5f;
    return new SnowFlake(random, position, angle, increment, flakeSize, flakeScale, paint, flakeAngle, flakeRotSpeed);
  }

  SnowFlake( Random random, Point position,
             float angle, float increment, float size, float scale, Paint paint, float rotAngle, float rotSpeed ) {
    this.random = random;
    this.position = position;
    this.angle = angle;
    this.increment = increment;
    this.flakeSize = size;
    this.paint = paint;
    this.rotAngle = rotAngle;
    this.rotSpeed = rotSpeed;
    this.flakeScale = scale;
  }

  /**
   * Point stores ints, so fractions are lost each frame. At heading π/2 and speed 1.6, a
   * non-negative y grows by 1. x uses floor, so an xInc of −0.05 shifts x left by 1 while +0.05
   * leaves it unchanged. The heading drifts by at most ±0.0025 radians per frame.
   */
  private void move( int canvasWidth, int canvasHeight ) {
    double xInc = increment * Math.cos( angle );
    double yInc = increment * Math.sin( angle );
    float randomAngle = random.getRandom( -ANGLE_SEED, ANGLE_SEED )
                             / ANGLE_DIVISOR;
    angle = angle + randomAngle;
    int posX = ( int )Math.floor( position.x + xInc );
    int posY = ( int )( position.y + yInc );
    position.set( posX, posY );
    rotAngle += rotSpeed;
    if( !isInside( canvasWidth, canvasHeight ) ) {
      reset( canvasWidth );
    }
  }

  /**
   * The lower y bound of −flakeSize − 1 matches the reset position, so a freshly reset flake
   * counts as inside.
   */
  private boolean isInside( int width, int height ) {
    int x = position.x;
    int y = position.y;
    return   x >= -flakeSize - 1
          && x + flakeSize <= width
          && y >= -flakeSize - 1
          && y - flakeSize < height;
  }

  private void reset( int canvasWidth ) {
    position.x = random.getRandom( canvasWidth );
    // The int cast applies to −flakeSize before subtracting 1, so a size of 35.7 gives y = −36.
    position.y = ( int )-flakeSize -1;
    angle =  random.getRandom( ANGLE_SEED )
              / ANGLE_SEED * ANGE_RANGE + HALF_PI - HALF_ANGLE_RANGE;
  }

  public void draw(Canvas canvas) {
    move( canvas.getWidth(), canvas.getHeight() );
    Matrix matrix = new Matrix();
    // The post-concatenation order rotates in bitmap space, then scales, then translates, so
    // position becomes the top-left of the scaled image.
    matrix.postRotate(rotAngle, snowFlake.getWidth() / 2.f, snowFlake.getWidth() / 2.f);
    matrix.postScale(flakeScale, flakeScale);
    matrix.postTranslate(position.x, position.y);
    canvas.drawBitmap(snowFlake, matrix, paint);
  }

}
