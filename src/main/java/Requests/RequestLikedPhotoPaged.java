/*
 * Keeps the paged list of liked photos fetched through the getlikedphotos_paged script.
 * parseResponse appends each page to dataArray and findNew puts newly found pictures at its front;
 * both consult the shared ids set so no picture id enters dataArray twice. Init resets paging and
 * parameters.
 */
package Requests;

import android.content.Context;

import data.PhotonArray;
import data.RequestParam;
import data.UPicture;
import data.XmlResponse;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class RequestLikedPhotoPaged extends BasePagedRequest
{
	Context context;

	public class CustomComparator implements Comparator<UPicture>
	{
		@Override
		public int compare(UPicture object1, UPicture object2)
		{
			// Orders pictures by time, earlier first: times 50 and 80 give -30, so the picture at
			// 50 comes first.
			return (int)(object1.time - object2.time);
		}
	}
	
	@Override
	public void Init(ArrayList<RequestParam> params)
	{
		phpName = "getlikedphotos_paged";
		requestType = 12;
		dataArray.clear();
		itemsCount = 0;
		curPage = 0;
		this.params.clear();
		if(params!=null)
			this.params = params;		
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse response)
	{
		int type = response.requestType;
		ArrayList<UPicture> array = UPicture.ParsePhotos(response.requestType, response.answerData);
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
		// Pictures already in ids are removed from the passed array itself, so the caller is left
		// holding only the new ones.
		PhotonArray<UPicture> array = (PhotonArray<UPicture>)answerData;
		for(Iterator<UPicture> it = array.array.iterator(); it.hasNext();)
		{
			UPicture pic = it.next();
			if(ids.contains((int)pic.id))
				it.remove();
			else ids.add((int)pic.id);
		}
		for(int i = array.array.size() - 1; i >= 0; --i)
			dataArray.add(0, array.array.get(i));
	}

}
