/*
 * Holds a 3×3 kernel with a divisor (Factor) and a bias (Offset) and applies it to a bitmap pixel
 * by pixel. computeConvolution3x3 weights each 3×3 neighbourhood by Matrix, divides by Factor,
 * adds Offset and clamps to 0..255, writing the centre pixel with its original alpha.
 */
package pritanor;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionMatrix {

	public static  final int SIZE = 3;
	
	public double[][] Matrix;
	public double Factor = 1;
	public double Offset = 1;
	
	/**
	 * setAll, applyConfig and computeConvolution3x3 work on the fixed SIZE×SIZE block, so size
	 * must be at least 3.
	 */
	public ConvolutionMatrix(int size)
	{
		Matrix = new double[size][size];
	}
	
	public void setAll(double value)
	{
	    for (int x = 0; x < SIZE; ++x)
	    {
	        for (int y = 0; y < SIZE; ++y)
	        {
	            Matrix[x][y] = value;
	        }
	    }
	}
	
	public void applyConfig(double[][] config)
	{
	    for (int x = 0; x < SIZE; ++x)
	    {
	        for (int y = 0; y < SIZE; ++y)
	        {
	            Matrix[x][y] = config[x][y];
	        }
	    }
	}
	
    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());

        int A, R, G, B;
        int sumR, sumG, sumB;

               int[][] pixels = new int[SIZE][SIZE];

        // The loops stop two short of each edge, so only interior pixels (x+1, y+1) are written;
        // the one-pixel border of result stays as created.
        for (int y = 0; y < height - 2; ++y) {
            for (int x = 0; x < width - 2; ++x) {

                         // get pixel matrix
                         for (int i = 0; i < SIZE; ++i) {
                                 for (int j = 0; j < SIZE; ++j) {
                                         // pixels[i][j] is the pixel at column offset i and row
                                         // offset j, so Matrix[i][j] weights column i, row j.
                                         pixels[i][j] = src.getPixel(x +i, y + j);
                                 }
                         }

                         // get alpha of center pixel
                A = Color.alpha(pixels[1][1]);

                // init color sum
                sumR = sumG = sumB = 0;

                // get sum of RGB on matrix
                for (int i = 0; i < SIZE; ++i) 
                {
                    for (int j = 0; j < SIZE; ++j) 
                    {
                        // sumR is an int, so each compound addition truncates the running total to
                        // an int.
                        sumR += (Color.red(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumG += (Color.green(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumB += (Color.blue(pixels[i][j]) * matrix.Matrix[i][j]);
                    }
                }

                // get final Red
                R = (int)(sumR / matrix.Factor + matrix.Offset);
                // E.g. a sum of 900 with Factor 9 and the default Offset 1 gives R = 101; results
                // below 0 or above 255 are clamped.
                if (R < 0)
                { R = 0; }
                else if (R > 255)
                { R = 255; }

                // get final Green
                G = (int)(sumG / matrix.Factor + matrix.Offset);
                if (G < 0)
                { G = 0; }
                else if (G > 255)
                { G = 255; }

                // get final Blue
                B = (int)(sumB / matrix.Factor + matrix.Offset);
                if (B < 0)
                { B = 0; }
                else if (B > 255)
                { B = 255; }

                // apply new pixel
                result.setPixel(x + 1, y + 1, Color.argb(A, R, G, B)); 
            }
        }
        
        return result;
    }
	
}
