/*
 * Describes a recycler's height as one of three modes: a fixed height, a minimum height or
 * match-parent. Each setter clears the other two, so at most one mode is active at a time. The
 * clear methods only null their own value and do not turn any other mode on, so all three can be
 * off at once.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.BaseComponentModel

class RecyclerModel : BaseComponentModel<RecyclerModel>()
{
    private var fixedHeight: Int? = null
    private var minimumHeight: Int? = null
    private var matchParentHeight: Boolean = false

    fun getFixedHeight(): Int? = fixedHeight
    fun getMinimumHeight(): Int? = minimumHeight
    fun getMatchParentHeight(): Boolean = matchParentHeight

    fun hasFixedHeight(): Boolean = fixedHeight.isNotNull()
    fun setFixedHeight(fixedHeight: Int) = apply {
        this.fixedHeight = fixedHeight
        clearMinimumHeight()
        this.matchParentHeight = false
    }

    fun clearFixedHeight() = apply {
        this.fixedHeight = null
    }

    fun hasMinimumHeight(): Boolean = minimumHeight.isNotNull()
    fun setMinimumHeight(minimumHeight: Int) = apply {
        this.minimumHeight = minimumHeight
        this.matchParentHeight = false
        clearFixedHeight()
    }

    fun clearMinimumHeight() = apply {
        this.minimumHeight = null
    }

    /**
     * Passing false only lowers the flag and leaves any fixed or minimum height unchanged. Passing
     * true clears both of them.
     */
    fun setMatchParentHeight(match: Boolean) = apply {
        this.matchParentHeight = match
        if (matchParentHeight)
        {
            clearFixedHeight()
            clearMinimumHeight()
        }
    }
}
