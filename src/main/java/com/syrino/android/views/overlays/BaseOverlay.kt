/*
 * Provides a base dialog overlay that inflates a shared container layout, places the subclass's
 * own layout inside it, binds views with ButterKnife and then hands the inner view to
 * onInitializeLayout. A companion-held activeInstance lets show() display one overlay at a time:
 * show() sets it before showing on the main activity's fragment manager, and dismiss() clears it.
 * Subclasses supply layoutResource and can move the inner view or tint the container through the
 * protected helpers.
 */
package com.syrino.android.views.overlays

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import butterknife.ButterKnife

import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.extensions.isNotNull
import com.syrino.android.views.dialogs.MBDialog

abstract class BaseOverlay : MBDialog()
{
    protected var overlayContainer: View? = null
        private set

    protected var overlayView: View? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NORMAL, R.style.DimlessDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        overlayContainer = inflater.inflate(R.layout.overlay_container, container, false)

        val layoutResource = this.layoutResource
        overlayView = inflater.inflate(layoutResource, overlayContainer as ViewGroup, false)

        // Inflating with attachToRoot false normally leaves no parent; if one is set anyway, it is
        // detached here, because addView throws for a child that already has a parent.
        if (overlayView!!.parent != null) {
            (overlayView!!.parent as ViewGroup).removeView(overlayView)
        }
        (overlayContainer as ViewGroup).addView(overlayView)

        // Binding against the container lets ButterKnife find views in both the container and the
        // inner layout.
        mUnbinder = ButterKnife.bind(this, overlayContainer!!)

        onInitializeLayout(overlayView!!)

        return overlayContainer
    }

    override fun onBackPressed()
    {
        dismiss()
    }

    override fun isViewAvailable(): Boolean
    {
        return overlayView != null
    }

    abstract val layoutResource: Int

    abstract fun onInitializeLayout(view: View)

    override fun dismiss()
    {
        super.dismiss()
        activeInstance = null
    }

    fun show()
    {
        // A second overlay shown while one is active is ignored until dismiss clears
        // activeInstance.
        if (activeInstance == null)
        {
            activeInstance = this
            show((MBApplication.getMainActivity() as FragmentActivity).supportFragmentManager)
        }
    }

    protected fun setBackgroundColor(@ColorInt color: Int)
    {
        overlayContainer?.setBackgroundColor(color)
    }

    protected fun setOverlayX(xPosition: Float)
    {
        overlayView?.x = xPosition
    }

    protected fun setOverlayY(yPosition: Float)
    {
        overlayView?.y = yPosition
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    companion object
    {
        var activeInstance: MBDialog? = null

        @JvmStatic
        fun isShowing(): Boolean
        {
            return isNotNull(activeInstance)
        }
    }
}
