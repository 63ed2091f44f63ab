package interfaces;

import android.graphics.Bitmap;

public interface IEffectCallBack
{
    /**
     * result is null when the work failed.
     */
    void onApply(Bitmap result);
}
