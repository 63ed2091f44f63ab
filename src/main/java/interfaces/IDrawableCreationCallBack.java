/*
 * Receives a BaseDrawable once it is made, such as a loaded sticker.
 */
package interfaces;

import pritanor.BaseDrawable;

public interface IDrawableCreationCallBack
{
    void onCreate(BaseDrawable obj);
}
