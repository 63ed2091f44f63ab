// Stand-in for Bartosz Lipinski's RecyclerViewHeader (com.bartoszlipinski.recyclerviewheader2),
// served only for the old support RecyclerView. A small working header layout (a RelativeLayout)
// for an androidx RecyclerView: place it in the RecyclerView's parent over the list's top edge,
// after the RecyclerView so that it draws on top. attachTo makes room for it above the list's
// first row and moves it with that row, so it stays above the list and scrolls away with it.
package com.bartoszlipinski.recyclerviewheader2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHeader extends RelativeLayout {
    private RecyclerView recycler;

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(final RecyclerView recycler) {
        this.recycler = recycler;
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (isFirstRow(parent, parent.getChildAdapterPosition(view)))
                    outRect.top = getHeight();
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                follow();
            }
        });
        recycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                follow();
            }
        });
        recycler.invalidateItemDecorations();
    }

    private static boolean isFirstRow(RecyclerView parent, int position) {
        if (position == RecyclerView.NO_POSITION)
            return false;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            return grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount()) == 0;
        }
        return position == 0;
    }

    /** Sits right above the first row while it is laid out; hidden once it has scrolled away. */
    private void follow() {
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
        if (first == null || recycler.getLayoutManager() == null) {
            setVisibility(recycler.getAdapter() == null || recycler.getAdapter().getItemCount() == 0 ? VISIBLE : INVISIBLE);
            setTranslationY(0);
            return;
        }
        setVisibility(VISIBLE);
        setTranslationY(recycler.getLayoutManager().getDecoratedTop(first.itemView) - recycler.getPaddingTop());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (recycler != null)
            recycler.post(new Runnable() {
                public void run() {
                    recycler.invalidateItemDecorations();
                }
            });
    }
}
