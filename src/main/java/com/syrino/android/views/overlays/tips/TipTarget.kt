/*
 * Records a screen rectangle that a tip points at, optionally with the id of the view it was
 * measured from, and is Serializable so it can travel in dialog arguments. Instances come only
 * from the companion factories; fromView reads the view's on-screen position and delegates to
 * fromRect. bringTargetViewFront and resetTargetViewBack are meant to be called in that order,
 * since the first saves the view's translationZ that the second restores.
 */
package com.syrino.android.views.overlays.tips

import android.graphics.Rect
import android.view.View

import androidx.core.view.ViewCompat

import com.syrino.android.extensions.isNotNull
import com.syrino.android.views.utils.ViewHelper

import java.io.Serializable

class TipTarget private constructor() : Serializable
{
    var x: Int = 0
        private set
    var y: Int = 0
        private set
    var width: Int = 0
        private set
    var height: Int = 0
        private set

    // Integer division rounds down: x 10 and width 25 give 10 + 12 = 22.
    val targetCenterX: Int
        get() = x + width / 2

    val targetCenterY: Int
        get() = y + height / 2

    var targetViewId: Int? = null
        private set
    private var targetZOrder: Float = 0.toFloat()

    fun hasTargetView() = isNotNull(targetViewId)

    fun bringTargetViewFront()
    {
        if (hasTargetView())
        {
            val view = ViewHelper.findViewOnScreen<View>(targetViewId!!)
            targetZOrder = ViewCompat.getTranslationZ(view)
            ViewCompat.setTranslationZ(view, HIGH_Z_ORDER)
        }
    }

    fun resetTargetViewBack()
    {
        if (hasTargetView())
        {
            val view = ViewHelper.findViewOnScreen<View>(targetViewId!!)
            ViewCompat.setTranslationZ(view, targetZOrder)
        }
    }

    companion object
    {
        private val HIGH_Z_ORDER = 9999f

        @JvmStatic
        fun fromView(view: View): TipTarget
        {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            // Builds the Rect from the screen position so fromRect's width() and height() return
            // the view's own size.
            val rect = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
            val target = fromRect(rect)
            target.targetViewId = view.id
            return target
        }

        @JvmStatic
        fun fromRect(rect: Rect): TipTarget
        {
            val target = TipTarget()
            target.x = rect.left
            target.y = rect.top
            target.width = rect.width()
            target.height = rect.height()
            return target
        }

        @JvmStatic
        fun empty(): TipTarget
        {
            return TipTarget()
        }
    }


}
