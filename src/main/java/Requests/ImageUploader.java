package Requests;

import android.content.Context;
import android.widget.ProgressBar;

import data.UPicture;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import worker.UploadATask;

/**
 * Uploads a photo file with the session token (worker.UploadATask shows the progress) and answers
 * the stored picture as a UPicture; the answer is read like every other XML answer.
 */
public class ImageUploader extends BaseXmlRequest
{
    public void Upload(Context ctx, String localFilePath, ProgressBar progress)
    {
        requestType = 6;
        UploadATask task = new UploadATask(ctx, requestType, progress);
        task.addOkCallback(this);
        task.addErrorCallback(this);
        task.execute(localFilePath);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response)
    {
        return UPicture.ParsePhotos(response.requestType, response.answerData).get(0);
    }
}
