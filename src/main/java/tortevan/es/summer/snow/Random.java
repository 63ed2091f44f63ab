/*
 * Draws random floats and ints from one shared java.util.Random; the two-bound float version
 * accepts its bounds in either order and returns a value in [lower, upper).
 */
package tortevan.es.summer.snow;

class Random {

  private static final java.util.Random RANDOM = new java.util.Random();

  public float getRandom( float min, float max ) {
    float lower = Math.min( min, max );
    float upper = Math.max( min, max );
    float range = upper - lower;
    return lower + getRandom( range );
  }

  public float getRandom( float upper ) {
    return RANDOM.nextFloat() * upper;
  }

  public int getRandom( int upper ) {
    return RANDOM.nextInt( upper );
  }
}
