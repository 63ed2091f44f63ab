/*
 * Reports a touch with its parameters in a CVarContainer.
 */
package interfaces;

import tools.CVarContainer;

public interface ITouchObjCallBack
{
    void onTouch(CVarContainer param);
}
