/*
 * Holds one process-wide loader that decodes bitmaps from the app's bundled assets into
 * ImageViews. A context must reach the singleton through getInstance(Context) or setContext before
 * loadImage(ImageView,String) runs, because that method reads assets through it. The no-argument
 * getInstance returns null until a context has been set.
 */
package tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class AssetLoader {

    PhotosQueue photosQueue = new PhotosQueue();
    private AssetLoader() {
    }
    ;

    /**
     * Each call replaces the stored context, so the instance uses whichever context was passed
     * last.
     */
    public static AssetLoader getInstance(Context context) {
        SingletonHolder.instance.setContext(context);
        return SingletonHolder.instance;
    }

    public static AssetLoader getInstance()
    {
        if(SingletonHolder.instance.contex != null)
            return SingletonHolder.instance;
        return  null;
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder
    {
        private static final AssetLoader instance = new AssetLoader();
    }
    //*** singleton


    public void setContext(Context contex)
    {
        this.contex = contex;
    }

    private Context contex;

    public void loadImage(ImageView iv,String file,int minsize){
    }

    public class LoadingWork{
        public ImageView iv = null;
        String path;
        int minSize = -1;
   }

    class PhotosQueue{
        private Stack<LoadingWork> photosToLoad=new Stack<LoadingWork>();

        public void Clean(ImageView iv){
            for(int j=0 ;j<photosToLoad.size();){
                if(photosToLoad.get(j).iv==iv)
                    photosToLoad.remove(j);
                else ++j;
            }
        }
    }


    /**
     * An IOException while opening or reading the asset clears the view's image and returns,
     * instead of propagating.
     */
    public void loadImage(ImageView imageView,String filePath){
        AssetManager manager = contex.getAssets();
        Bitmap bitmap;
        try {
            InputStream is = manager.open(filePath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            imageView.setImageBitmap(null);
            return;
        }
        imageView.setImageBitmap(bitmap);
    }
}
