/*
 * Renders a grey rounded box with an image sized to a 16:9 frame that spans the available width,
 * and shows a play icon for video models. Layout setup paints the background once. Render posts
 * the sizing pass to the root view's queue. Populate loads the image URL and toggles the play
 * icon.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.widget.FrameLayout
import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.extensions.getTotalHorizontalPadding
import com.syrino.android.extensions.totalHorizontalMargins
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.ImageBoxModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncRoundedImageView
import com.syrino.android.views.ui.IconView
import com.syrino.android.views.utils.ViewHelper
import kotlin.math.roundToInt

class ImageBoxComponent(model: ImageBoxModel): BaseComponent<ImageBoxComponent, ImageBoxModel>(model)
{
    override fun getLayoutResource(): Int = R.layout.component_image_box

    override fun onInitializeLayout(view: View)
    {
        view.background = ViewHelper.getDrawable(R.drawable.rounded_rectangle_4dp_fill)
        view.background.paint(R.color.grey_7)
    }

    override fun onRenderLayout()
    {
        // Posted instead of run at once, because the parent's width reads as zero until a layout
        // pass has happened. A root with no View parent measures against itself.
        rootView.post(object : Runnable
        {
            override fun run()
            {
                val parent = rootView.parent as? View ?: rootView

                var width = parent.width - rootView.totalHorizontalMargins() - rootView.getTotalHorizontalPadding()
                // Height follows a 16:9 ratio. For example, a width of 320 gives 320 / (16 / 9) =
                // 180.
                val height = (width / (16 / 9f)).roundToInt()
                val layout = rootView.findViewById<FrameLayout>(R.id.image_box)
                val layoutParams = rootView.findViewById<FrameLayout>(R.id.image_box).layoutParams
                layoutParams.width = width
                layoutParams.height = height
                layout.layoutParams = layoutParams
            }
        })

    }

    override fun onPopulateView()
    {
        if ( model.hasImage() ) rootView.findViewById<AsyncRoundedImageView>(R.id.image).load(model.imageUrl)

        val playButton = rootView.findViewById<IconView>(R.id.play_icon)
        playButton.visible(model.isVideo)
    }
}
