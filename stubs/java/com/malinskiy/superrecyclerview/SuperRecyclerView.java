/*
 * Stand-in for com.malinskiy.superrecyclerview.SuperRecyclerView (superrecyclerview 1.1.4 is built
 * on the pre-AndroidX support library): an androidx RecyclerView with a progress spinner shown
 * until the adapter is set, and a "more" spinner at the bottom while the next page is asked for.
 * The more listener is asked when the list scrolls to within `max` items of its end; any change
 * of the adapter's data ends that wait.
 */
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Each scroll casts the layout manager to LinearLayoutManager, so with a
 * StaggeredGridLayoutManager this stub throws ClassCastException on scroll, unlike the library,
 * which checks the layout manager's type and also handles staggered grids.
 */
public class SuperRecyclerView extends FrameLayout {

    private final RecyclerView recycler;
    private final ProgressBar progress;
    private final ProgressBar moreProgress;
    private OnMoreListener onMoreListener;
    private int itemLeftMoreThreshold;
    private boolean isLoadingMore;

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recycler = new RecyclerView(context);
        addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                processOnMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recycler.setAdapter(adapter);
        progress.setVisibility(GONE);
        recycler.setVisibility(VISIBLE);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                update();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                update();
            }
        });
    }

    public void setupMoreListener(OnMoreListener onMoreListener, int max) {
        this.onMoreListener = onMoreListener;
        itemLeftMoreThreshold = max;
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public void hideMoreProgress() {
        moreProgress.setVisibility(GONE);
    }

    private void update() {
        isLoadingMore = false;
        progress.setVisibility(GONE);
        moreProgress.setVisibility(GONE);
    }

    private void processOnMore() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount - lastVisibleItemPosition <= itemLeftMoreThreshold && !isLoadingMore && onMoreListener != null) {
            isLoadingMore = true;
            moreProgress.setVisibility(VISIBLE);
            onMoreListener.onMoreAsked(recycler.getAdapter().getItemCount(), itemLeftMoreThreshold, lastVisibleItemPosition);
        }
    }
}
