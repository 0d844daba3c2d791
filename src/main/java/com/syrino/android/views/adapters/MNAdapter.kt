/*
 * Lays out a RecyclerView list as an optional header row, then the body items, then at most one
 * trailing row, which is either a loading row or a footer. Positions become item indices by
 * dropping the header offset. Body rows are created and bound by bodyManager's delegates, while
 * the header and footer use their own adapters. Binding the loading row asks the provider for the
 * next page. isLoadingMore keeps only one request in flight and keeps the loading row shown until
 * that request ends.
 */
package com.syrino.android.views.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager
import com.syrino.android.extensions.isNotNull
import com.syrino.android.extensions.orFalse
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.providers.InfiniteLoadingProvider

/**
 * Negative view types keep these rows clear of delegate view types, which the delegates manager
 * assigns counting up from zero.
 */
internal const val HEADER_VIEW = RecyclerView.INVALID_TYPE               // -1
internal const val LOADING_VIEW = HEADER_VIEW - 1                        // -2
internal const val FOOTER_VIEW = HEADER_VIEW - 2                         // -3

open class MNAdapter<T, U>
    @JvmOverloads constructor(private val loadingProvider: InfiniteLoadingProvider<U>? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /** Public Properties **/

    val items = mutableListOf<T>()
    var header: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    var bodyManager = AdapterDelegatesManager<List<T>>()
    var footer: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    var itemClickListener: MNConsumer<T>? = null

    /** Private Properties **/

    private var isLoadingMore = false

    /** Interface **/

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        return when (viewType)
        {
            HEADER_VIEW -> header!!.onCreateViewHolder(parent, viewType)
            // The loading row exists only while hasMoreToLoad is true, and that needs a non-null
            // provider.
            LOADING_VIEW -> loadingProvider?.getViewHolder()!!
            FOOTER_VIEW -> footer!!.onCreateViewHolder(parent, viewType)
            else -> bodyManager.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        when (getItemViewType(position))
        {
            // The header adapter gets position 0 and the view type HEADER_VIEW rather than a type
            // of its own.
            HEADER_VIEW -> header!!.onBindViewHolder(holder, position)
            LOADING_VIEW ->
            {
                // Every bind of the loading row gets here. The flag stops a second loadMore until
                // the success or failure callback clears it, and the next bind after that can
                // request another page.
                if (!isLoadingMore)
                {
                    isLoadingMore = true
                    loadingProvider?.loadMore(MNConsumer {
                       isLoadingMore = false
                       loadingProvider.onLoadSuccess(it)
                    }, MNConsumer { handleLoadFailure(it) })
                }
                // onRender runs on every bind of the loading row, whether or not a request was
                // started.
                loadingProvider?.onRender()
            }
            // The footer adapter gets the full list position, for example 11 with a header and 10
            // items.
            FOOTER_VIEW -> footer!!.onBindViewHolder(holder, position)
            else ->
            {
                if (itemClickListener.isNotNull())
                {
                    // The listener reads the holder's current position when clicked, and a later
                    // rebind replaces it.
                    holder.itemView.setOnClickListener(ItemClickListener(itemClickListener!!, this, holder))
                }
                // Delegates index into items, so the header offset is removed: with a header,
                // position 3 binds items[2].
                bodyManager.onBindViewHolder(items, toItemIndex(position), holder)
            }
        }
    }

    override fun getItemViewType(position: Int): Int
    {
        return when {
            position == 0 && hasHeader() -> HEADER_VIEW
            // Example: with a header and 5 items the last body position is 5, so position 6 is the
            // trailing row. It shows loading while more can load, and the footer otherwise.
            position > getLastPosition()-> when {
                hasMoreToLoad() -> LOADING_VIEW
                hasFooter() -> FOOTER_VIEW
                else -> bodyManager.getItemViewType(items, toItemIndex(position))
            }
            else -> bodyManager.getItemViewType(items, toItemIndex(position))
        }
    }

    override fun getItemCount(): Int
    {
        // Example: a header, 5 items and more to load gives 5 + 1 + 1 = 7. Loading and footer
        // share one slot, and loading wins.
        val count = if (hasHeader()) items.size + 1 else items.size
        return if (hasMoreToLoad() || hasFooter()) count + 1 else count
    }

    /** Public Methods **/

    fun getItemPosition(item: T): Int
    {
        // Compares with equals and returns the first match's index in items, not its adapter
        // position. With a header, the row position is one more.
        items.forEachIndexed { index, it -> if (it == item) return index }
        return RecyclerView.NO_POSITION
    }

    private fun hasHeader() = header.isNotNull()

    /**
     * isLoadingMore keeps the loading row present while a request runs, even if hasMore turns
     * false in the meantime.
     */
    private fun hasMoreToLoad() = loadingProvider?.hasMore().orFalse() || isLoadingMore

    private fun hasFooter() = footer.isNotNull()

    /** Private Methods **/

    internal fun toItemIndex(position: Int) = if (hasHeader()) position - 1 else position

    /**
     * Example: with no header and 5 items this is 4, and with a header it is 5. With no header and
     * no items it is -1, so position 0 falls to the trailing row.
     */
    private fun getLastPosition() = if (hasHeader()) items.size else items.size - 1

    private fun handleLoadFailure(failure: CommandError)
    {
        // Clearing the flag lets the next bind of the loading row retry.
        isLoadingMore = false
        loadingProvider?.onLoadFailed(failure)
    }
}
