/*
 * Keeps a paged list of pictures from getphotosbyauth, using the ids collection to skip pictures
 * it has already seen. Init resets dataArray, the page counters and params. parseResponse appends
 * a page's unseen pictures to the end of dataArray, and findNew puts unseen pictures at its front.
 */
package Requests;

import data.PhotonArray;
import data.RequestParam;
import data.UPicture;
import data.XmlResponse;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class RequestPicByOwnerPaged extends BasePagedRequest {

    public RequestPicByOwnerPaged() {

    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {

        final ArrayList<UPicture> parsedArray = UPicture.ParsePhotos(response.requestType, response.answerData);
        for (UPicture pic : parsedArray) {
            if (ids.add((int) pic.id)) // a picture that an earlier page or refresh brought is not added again
                dataArray.add(pic);
        }
        // The returned PhotonArray holds the whole parsed page, including pictures that were
        // skipped above as already known.
        return new PhotonArray(response.requestType, parsedArray);
    }

    @Override
    public void findNew(BaseRequestData response) {

        final PhotonArray newRange = (PhotonArray) response;
        // Drop pictures that are already known, remember the rest
        for (Iterator iterator = newRange.array.iterator(); iterator.hasNext();) {
            final UPicture p = (UPicture) iterator.next();
            if (this.ids.contains((int) p.id)) {
                iterator.remove();
                continue;
            }
            this.ids.add((int) p.id);
        }
        // Walking backwards and inserting each item at index 0 keeps the response order: for [5,
        // 4], 4 is inserted first and then 5, giving [5, 4, ...older items].
        for (int i = newRange.array.size() - 1; i >= 0; i--){
            ((ArrayList) dataArray).add(0, newRange.array.get(i));
        }
    }

    @Override
    public void Init(ArrayList<RequestParam> params) {
        phpName = "getphotosbyauth";

        requestType = 11;
        dataArray.clear();
        this.itemsCount = 0;
        this.curPage = 0;
        this.params.clear();
        // A null params leaves the just-cleared list in place; otherwise the caller's list object
        // itself replaces it.
        if (params != null)
            this.params = params;
    }

    /**
     * Orders pictures by ascending time: for times 10 and 7 the result is 3, so the picture with
     * time 7 sorts first.
     */
    public class CustomComparator implements Comparator<UPicture> {
        @Override
        public int compare(UPicture o1, UPicture o2) {
            return (int) (o1.time - o2.time);
        }
    }
}
