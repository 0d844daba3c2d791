/*
 * Wraps a RecyclerView whose adapter, layout manager and one item decoration may be supplied
 * before or after the layout exists. Each setter stores its value in a field and also applies it
 * at once if the layout is initialized, while onInitializeLayout applies whatever was stored.
 * Render sets the minimum height and a height mode from the model, then refreshes the adapter.
 * getRecycler finds the RecyclerView either as the root itself or as a child of a
 * SwipeRefreshLayout root, so subclasses that use a swipe layout can reuse the same logic.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrino.android.R
import com.syrino.android.extensions.isNull
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.utils.AnimationHelper
import com.syrino.android.views.utils.ViewHelper

open class RecyclerComponent(model: RecyclerModel) : BaseComponent<RecyclerComponent, RecyclerModel>(model)
{
    private var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = null

    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Only the latest decoration is kept for the initial apply. Calling addItemDecoration again
     * after initialization adds another decoration without removing the earlier ones.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    override fun onInitializeLayout(view: View)
    {
        getRecycler().adapter = adapter
        getRecycler().layoutManager = layoutManager

        itemDecoration?.let { getRecycler().addItemDecoration(it) }
    }

    override fun onRenderLayout()
    {
        if (model.hasMinimumHeight())
        {
            rootView.minimumHeight = model.getMinimumHeight()!!
        }
        else
        {
            // Resetting to 0 stops a minimum set by an earlier render from lingering when the
            // model no longer has one.
            rootView.minimumHeight = 0
        }

        // Match-parent wins over a fixed height, and wrap-content is the fallback. The width is
        // always match-parent.
        var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        if (model.getMatchParentHeight())
        {
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        else if (model.hasFixedHeight())
        {
            height = model.getFixedHeight()!!
        }

        ViewHelper.alterViewDimensions(rootView, ViewGroup.LayoutParams.MATCH_PARENT, height)

        // Rebinds every item so rows pick up the new dimensions. This does nothing if no adapter
        // has been set.
        adapter?.notifyDataSetChanged()
    }

    override fun onPopulateView() {}

    fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) : RecyclerComponent
    {
        this.adapter = adapter

        if (isLayoutInitialized())
        {
            getRecycler().adapter = adapter

        }

        return this
    }

    fun getAdapter() : RecyclerView.Adapter<out RecyclerView.ViewHolder>?
    {
        return adapter
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) : RecyclerComponent
    {
        this.layoutManager = layoutManager

        if (isLayoutInitialized())
        {
            getRecycler().layoutManager = layoutManager
        }

        return this
    }

    /**
     * Unlike the other setters, this one needs the layout to exist already, because nothing is
     * stored for later.
     */
    fun addScrollListener(listener: RecyclerView.OnScrollListener)
    {
        getRecycler().addOnScrollListener(listener)
    }

    fun addItemDecoration(itemDecoration: RecyclerView.ItemDecoration) : RecyclerComponent
    {
        this.itemDecoration = itemDecoration

        if (isLayoutInitialized())
        {
            getRecycler().addItemDecoration(itemDecoration)
        }

        return this
    }

    fun applySunkEdges(edgesToSink : Int, animatedSuckEdge : Boolean = false, reverseLayout : Boolean = false)
    {
        // Does nothing until an adapter is set. The edge effect is applied once right away and
        // again from a posted runnable, which runs on a later turn of the main loop, after the
        // recycler has had a chance to lay out its items.
        if (adapter.isNull()) return

        AnimationHelper.sinkingEdges(getRecycler(), edgesToSink, animatedSuckEdge, reverseLayout)
        getRecycler().post(object : Runnable
        {
            override fun run()
            {
                AnimationHelper.applySunkEdges(getRecycler(), edgesToSink, animatedSuckEdge, reverseLayout)
            }
        })
    }

    /**
     * With a SwipeRefreshLayout root, the RecyclerView is looked up as the child with id
     * recyclerView. Otherwise the root itself must be a RecyclerView, or the cast throws.
     */
    open fun getRecycler(): RecyclerView = if (registerHandlers()) getSwipeLayout().findViewById(R.id.recyclerView) else rootView as RecyclerView

    open fun setMinimumHeight(minimumHeight: Int) : RecyclerComponent
    {
        getRecycler().minimumHeight = minimumHeight
        return this
    }

    override fun getLayoutResource(): Int = R.layout.component_recycler

    fun enableInterceptTouchEvent(enable: Boolean) : RecyclerComponent
    {
        // The flag is inverted because the platform call takes "disallow": enabling interception
        // tells the parents they may intercept again.
        getRecycler().requestDisallowInterceptTouchEvent(!enable)
        return this
    }

    private fun registerHandlers() = hasRootView() && rootView is SwipeRefreshLayout

    private fun getSwipeLayout(): SwipeRefreshLayout
    {
        return rootView as SwipeRefreshLayout
    }
}
