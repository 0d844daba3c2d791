/*
 * Runnable that calls setScaleTypeCropTop(true) on its component, so the call can be posted.
 */
package com.syrino.android.views.component.generic

internal class CropTopRunnable(private val component: ImageComponent) : Runnable
{
    override fun run()
    {
        component.setScaleTypeCropTop(true)
    }
}
