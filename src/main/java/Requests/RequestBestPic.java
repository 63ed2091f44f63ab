/*
 * Builds the paged list of startup pictures from the get_startup_pages script: parseResponse
 * appends each page to dataArray and findNew prepends fresh pictures, both skipping any id already
 * in the shared ids set.
 */
package Requests;

import data.PhotonArray;
import data.RequestParam;
import data.UPicture;
import data.XmlResponse;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;

import java.util.ArrayList;
import java.util.Iterator;

public class RequestBestPic extends BasePagedRequest
{

	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		int type = response.requestType;
		ArrayList<UPicture> array = UPicture.ParsePhotos(response.requestType, response.answerData);
		// logging ids
		for(UPicture pic : array)
		{
			if (ids.add((int) pic.id)) // a picture that an earlier page or refresh brought is not added again
				dataArray.add(pic);
		}
		return new PhotonArray<UPicture>(type, array);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void findNew(BaseRequestData answerData) 
	{
		// Changes the passed array in place, leaving only pictures whose ids were not seen before.
		PhotonArray<UPicture> array = (PhotonArray<UPicture>)answerData;
		for(Iterator<UPicture> it = array.array.iterator(); it.hasNext();)
		{
			UPicture pic = it.next();
			if (ids.contains((int)pic.id))
				it.remove();
			else ids.add((int)pic.id);
		}
		// Backward insertion at index 0 keeps server order: new [A, B] before [C] gives [B, C],
		// then [A, B, C].
		for(int i = array.array.size() - 1; i >= 0; --i)
			dataArray.add(0, array.array.get(i));
	}

	@Override
	public void Init(ArrayList<RequestParam> array) 
	{
		this.phpName = "get_startup_pages";
		this.requestType = 3;
		this.dataArray.clear();
		this.itemsCount = 0;
		this.curPage = 0;
		this.params.clear();
		// With null, params stays the cleared list.
		if(array!=null)
			this.params = array;		
	}

}
