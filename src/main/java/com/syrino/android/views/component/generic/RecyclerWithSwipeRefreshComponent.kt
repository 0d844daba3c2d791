/*
 * Extends the recycler component with a pull-to-refresh root that forwards the refresh gesture to
 * a stored listener and lets callers set or read the spinner state. The base initialization runs
 * first, so the adapter and layout manager are attached before the refresh hook is wired. The
 * listener is read only when the gesture fires, so it can be set after initialization.
 */
package com.syrino.android.views.component.generic

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrino.android.R
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.presenters.callbacks.MNConsumer

class RecyclerWithSwipeRefreshComponent(model: RecyclerModel) : RecyclerComponent(model)
{
    private var onRefreshListener: MNConsumer<RecyclerWithSwipeRefreshComponent>? = null

    fun setOnRefreshListener(listener: MNConsumer<RecyclerWithSwipeRefreshComponent>) : RecyclerWithSwipeRefreshComponent
    {
        this.onRefreshListener = listener
        return this
    }

    override fun onInitializeLayout(view: View)
    {
        super.onInitializeLayout(view)
        // Passes this subclass to the listener, not the base component.
        getSwipeLayout().setOnRefreshListener { onRefreshListener?.accept(this) }
    }

    fun setIsRefreshing(isRefreshing: Boolean) : RecyclerWithSwipeRefreshComponent
    {
        // Ignored before the layout exists, and isRefreshing reports false in that case, so
        // refresh state set early is not remembered.
        if (isLayoutInitialized())
        {
            getSwipeLayout().isRefreshing = isRefreshing
        }

        return this
    }

    fun isRefreshing(): Boolean
    {
        return isLayoutInitialized() && getSwipeLayout().isRefreshing
    }

    override fun getLayoutResource(): Int = R.layout.component_recycler_with_swiperefresh

    /**
     * Always looks inside the swipe layout, skipping the base class's root-type check.
     */
    override fun getRecycler(): RecyclerView
    {
        return getSwipeLayout().findViewById(R.id.recyclerView)
    }

    override fun setMinimumHeight(minimumHeight: Int) : RecyclerWithSwipeRefreshComponent
    {
        getSwipeLayout().minimumHeight = minimumHeight
        return this
    }

    private fun getSwipeLayout(): SwipeRefreshLayout
    {
        return rootView as SwipeRefreshLayout
    }
}
