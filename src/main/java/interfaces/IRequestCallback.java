/*
 * Listener for a request's success, a paged request's new items, or failure.
 */
package interfaces;

import data.ErrorResponse;

public interface IRequestCallback
{
    void onRequestOk(BaseRequestData data);
    void onNewItems(BaseRequestData data);
    void onRequestFail(ErrorResponse error);
}
