/*
 * Callback that receives a frameInfo when its download finishes.
 */
package interfaces;

import SerializableCore.frameInfo;

public interface IFrameDownloadCallBack
{
    void onDownload(frameInfo info);
}
