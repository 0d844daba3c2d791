/*
 * Base class for adapters that load items page by page. While more pages may exist, one extra row
 * is added at the end; binding that row shows the holder's loading view and starts the next fetch.
 * Subclasses supply fetchMoreItems and the page size, then report back through onFetchSuccess or
 * onFetchFail, which clear the loading flag and decide whether more pages remain. The loading flag
 * stops repeated binds of the trailing row from sending a second request while one is in flight.
 */
package com.syrino.android.views.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginatedRecyclerViewAdapter<T, VH extends PaginatedRecyclerViewAdapter.ViewHolder> extends RecyclerView.Adapter<VH>
{
    private boolean hasMore = true;
    private boolean loading = false;
    private boolean showSpinnerFlag = true;
    private int page = 0;

    protected List<T> mItems = new ArrayList<>();

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        // For example, 10 items with hasMore gives a count of 11, and position 10 is the loading
        // row.
        if (hasMore && position == getItemCount() - 1)
        {
            ViewHelper.removeViews(holder.getContentView());

            if (showSpinnerFlag)
            {
                ViewHelper.showViews(holder.getLoadingView());
            }
            else
            {
                ViewHelper.removeViews(holder.getLoadingView());
            }

            // The row may be bound several times before results arrive; this check allows only one
            // request at a time.
            if (!loading)
            {
                fetch();
            }
        }
        else
        {
            ViewHelper.removeViews(holder.getLoadingView());
            ViewHelper.showViews(holder.getContentView());

            onBindPaginatedViewHolder(holder, position);
        }
    }

    public abstract void onBindPaginatedViewHolder(VH holder, int position);

    @Override
    public int getItemCount()
    {
        // The extra row exists only while more pages may exist.
        return hasMore ? mItems.size() + 1 : mItems.size();
    }

    public boolean isLoading()
    {
        return loading;
    }

    /**
     * reset does not notify the adapter; refresh, or a caller such as setKeywords, must notify
     * after calling it.
     */
    public void reset()
    {
        hasMore = true;
        loading = false;
        mItems.clear();
        resetPage();
    }

    public void refresh()
    {
        reset();
        notifyDataSetChanged();
    }

    public void showSpinner(boolean showIt)
    {
        showSpinnerFlag = showIt;
    }

    public List<T> getItems()
    {
        return mItems;
    }

    public void setItems(List<T> items)
    {
        // Swaps in the given list by reference without notifying and without changing hasMore or
        // the page.
        mItems = items;
    }

    public void removeItem(T item)
    {
        int index = mItems.indexOf(item);

        if (index != -1)
        {
            mItems.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void markNoMore()
    {
        this.hasMore = false;
    }

    protected void fetch()
    {
        // The page is incremented before the request, so the first fetch after a reset reads page
        // 1, and setInitialPage(n) makes the next fetch read n + 1.
        page++;
        loading = true;
        fetchMoreItems();
    }

    protected abstract void fetchMoreItems();

    protected abstract int getNumberPerPageForFetch();

    protected void onFetchSuccess(List<T> items)
    {
        onFetchSuccess(items, true);
    }

    protected void onFetchSuccess(List<T> items, boolean notifyChange)
    {
        loading = false;

        if (items != null)
        {
            // A full page means more may follow. With a page size of 10, a page of 10 keeps the
            // loading row and a page of 7 ends paging. A null list ends paging without a notify.
            hasMore = items.size() >= getNumberPerPageForFetch();
            mItems.addAll(items);

            if (notifyChange)
            {
                notifyDataSetChanged();
            }
        }
        else
        {
            hasMore = false;
        }
    }

    protected void onFetchFail(CommandError error)
    {
        loading = false;
        // After a failure, paging stays off until reset, and the loading row disappears on the
        // next layout.
        hasMore = false;
        notifyDataSetChanged();
    }

    protected void setInitialPage(int page)
    {
        this.page = page;
    }

    protected int getPage()
    {
        return this.page;
    }

    private void resetPage()
    {
        this.page = 0;
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View view)
        {
            super(view);
        }

        public abstract View getLoadingView();

        public abstract View getContentView();
    }
}
