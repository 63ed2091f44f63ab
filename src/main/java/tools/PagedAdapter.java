/*
 * Connects a paged request to a ListView. The constructor registers itself for the request's
 * callbacks, starts the first load, adds a loading footer and asks for the next page when the last
 * row scrolls into view. Each callback refreshes the adapter, and a finished request also removes
 * the footer.
 */
package tools;

import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import data.ErrorResponse;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

public class PagedAdapter implements IRequestCallback
{
	private ArrayAdapter adapter;
	private BasePagedRequest request;
	private ListView view;
	private LinearLayout footer;

	public PagedAdapter(BasePagedRequest request, ArrayAdapter adapter, ListView list, LinearLayout footer)
	{
		this.request = request;
		this.adapter = adapter;
		this.view = list;
		this.footer = footer;

		this.request.addOnOkCallback(this);
		this.request.addOnNewCallback(this);

		this.request.start();
		// The footer is added before setAdapter, which older Android versions require.
		this.view.addFooterView(this.footer);
		this.view.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount)
			{
				if (visibleItemCount > 0)
				{
					// The footer counts in totalItemCount, e.g. first 10 plus 5 visible equals 15
					// total requests the next page.
					if (((firstVisibleItem + visibleItemCount) == totalItemCount))
					{
						if (PagedAdapter.this.request.hasNext())
						{
							PagedAdapter.this.request.getNext();
						}
					}
				}
			}
		});

		this.view.setAdapter(this.adapter);
	}

	@Override
	public void onRequestOk(BaseRequestData response)
	{
		// The footer count check keeps a removal from repeating on later callbacks.
		if (!request.hasNext() && (view.getFooterViewsCount() > 0))
		{
			view.removeFooterView(footer);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNewItems(BaseRequestData response)
	{
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestFail(ErrorResponse error)
	{

	}
}
