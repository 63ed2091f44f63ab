/*
 * Checks the 3x3 convolution on a small grey bitmap. A sharpen kernel and a box blur are worked
 * out by hand for inner pixels. Every border pixel of the output is expected to be 0, fully
 * transparent.
 */
package pritanor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvolutionMatrixTest {

    private static Bitmap grid(int[][] grey) {
        // The array is indexed [y][x], so its row count is the height. Each value sets red, green
        // and blue alike, fully opaque.
        Bitmap b = Bitmap.createBitmap(grey[0].length, grey.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < grey.length; y++)
            for (int x = 0; x < grey[0].length; x++)
                b.setPixel(x, y, Color.rgb(grey[y][x], grey[y][x], grey[y][x]));
        return b;
    }

    @Test
    public void sharpenAndBlurComputeInnerPixelsAndLeaveTheBorderTransparent() {
        Bitmap src = grid(new int[][] {
                {10, 10, 10, 10},
                {10, 50, 20, 10},
                {10, 20, 10, 10},
                {10, 10, 10, 10}});

        ConvolutionMatrix sharpen = new ConvolutionMatrix(3);
        sharpen.applyConfig(new double[][] {{0, -1, 0}, {-1, 5, -1}, {0, -1, 0}});
        Bitmap out = ConvolutionMatrix.computeConvolution3x3(src, sharpen);
        // 5*50 - (10+20+10+20) = 190, plus the default offset of 1
        assertEquals(Color.rgb(191, 191, 191), out.getPixel(1, 1));
        // 5*10 - (20+20+10+10) + 1 = -9, clamped to 0; alpha comes from the centre pixel
        assertEquals(Color.rgb(0, 0, 0), out.getPixel(2, 2));
        // All four edges are checked, because the 3x3 window does not fit there.
        for (int i = 0; i < 4; i++) {
            assertEquals(0, out.getPixel(i, 0));
            assertEquals(0, out.getPixel(0, i));
            assertEquals(0, out.getPixel(i, 3));
            assertEquals(0, out.getPixel(3, i));
        }

        ConvolutionMatrix blur = new ConvolutionMatrix(3);
        // With every weight 1, a Factor of 9 and no offset, the result is the mean of the nine
        // neighbours.
        blur.setAll(1);
        blur.Factor = 9;
        blur.Offset = 0;
        // around (1,1): 10+10+10 + 10+50+20 + 10+20+10 = 150, 150/9 = 16
        assertEquals(Color.rgb(16, 16, 16), ConvolutionMatrix.computeConvolution3x3(src, blur).getPixel(1, 1));
    }
}
