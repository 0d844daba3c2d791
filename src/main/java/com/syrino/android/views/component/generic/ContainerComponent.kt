/*
 * Builds a view component that hosts child components inside a LinearLayout and, on each render,
 * gives that layout a background drawable chosen by a style code and tinted with the model's
 * colors. The factory methods build it from an empty ContainerModel with a preset style, and
 * setStyle returns the component so calls can chain. onInitializeLayout attaches the child
 * container. onRenderLayout then reads the model to set the background, minimum height, height and
 * an optional background image. A style change is stored in a private field and is only applied
 * when onRenderLayout next runs.
 */
package com.syrino.android.views.component.generic

import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.IntDef
import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.paintStrokeColor
import com.syrino.android.extensions.getDrawable
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.views.component.ChildrenHostComponent
import com.syrino.android.views.ui.AsyncImageView
import com.syrino.android.views.utils.ViewHelper
import kotlinx.android.synthetic.main.component_container.view.*

class ContainerComponent(model : ContainerModel) : ChildrenHostComponent<ContainerComponent, ContainerModel>(model)
{
    companion object
    {
        @JvmStatic
        fun create() : ContainerComponent
        {
            // The style stays NONE, so rendering clears the container's background.
            return ContainerComponent(ContainerModel())
        }

        // JvmOverloads also gives Java callers a no-argument overload; bottomLine true picks
        // BOX_BOTTOM_BORDER, false picks BOX.
        @JvmStatic
        @JvmOverloads
        fun createBox(bottomLine : Boolean = false) : ContainerComponent
        {
            return ContainerComponent(ContainerModel())
            .setStyle(if( bottomLine ) Style.BOX_BOTTOM_BORDER else Style.BOX)
        }

        // Unlike the other factories this one lacks JvmStatic, so Java callers must reach it
        // through Companion.
        fun createCard() : ContainerComponent
        {
            return ContainerComponent(ContainerModel())
            .setStyle(Style.CARD)
        }
    }

    // Source-retained IntDef lets lint check that Int values passed as a Style are one of the four
    // constants below.
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(Style.NONE, Style.BOX, Style.BOX_BOTTOM_BORDER, Style.CARD)
    annotation class Style
    {
        companion object
        {
            const val NONE = 0
            const val BOX = 10
            const val BOX_BOTTOM_BORDER = 11
            const val CARD = 20
        }
    }

    // Defaults to NONE, so a container built with the constructor or create gets no background.
    @Style
    private var style = Style.NONE

    override fun getLayoutResource(): Int =
        R.layout.component_container

    override fun onPopulateView()
    {

    }

    // apply returns this component, which is what lets createBox and createCard chain setStyle
    // after construction.
    fun setStyle(@Style style: Int) = apply {
        this.style=  style
    }

    override fun onInitializeLayout(view : View)
    {
        // Child components are added to this LinearLayout from the inflated layout.
        this.attachChildContainer(this.rootView.findViewById(R.id.component_container) as LinearLayout)
    }

    override fun onRenderLayout()
    {
        // Any value other than the three styled constants falls to else, which removes the
        // background.
        when (this.style)
        {
            Style.BOX_BOTTOM_BORDER ->
            {
                rootView.container.background = getDrawable(R.drawable.white_rectangle_bottom_border)
                // The bottom-border drawable is cast to a layer list here, and its background and
                // border layers are painted with the background and border colors.
                val background = rootView.container.background as LayerDrawable
                background.findDrawableByLayerId(R.id.layer_background).paintColor(this.model.backgroundColor)
                background.findDrawableByLayerId(R.id.layer_border).paintColor(this.model.borderColor)
            }

            Style.BOX ->
            {
                // BOX and CARD differ only in the drawable; both stroke the border at the width
                // held in the pixel_1dp resource.
                rootView.container.background = getDrawable(R.drawable.rectangle_fill_border)
                rootView.container.background.paintColor(this.model.backgroundColor)
                rootView.container.background.paintStrokeColor(R.dimen.pixel_1dp, this.model.borderColor)
            }

            Style.CARD ->
            {
                rootView.container.background = getDrawable(R.drawable.rounded_rectangle_4dp_fill_border)
                rootView.container.background.paintColor(this.model.backgroundColor)
                rootView.container.background.paintStrokeColor(R.dimen.pixel_1dp, this.model.borderColor)
            }

            else -> rootView.container.background = null
        }

        if(this.model.hasMinimumHeight())
        {
            rootView.container.minimumHeight = this.model.minimumHeight!!
        }
        else
        {
            // Writing 0 here means the view never keeps a minimum height the model no longer
            // defines.
            rootView.container.minimumHeight = 0
        }

        // matchParentHeight is checked first, so if a fixed height is also set, MATCH_PARENT wins;
        // width is always MATCH_PARENT.
        val height = when
        {
            this.model.matchParentHeight -> MATCH_PARENT
            this.model.hasFixedHeight() -> this.model.fixedHeight!!
            else -> WRAP_CONTENT
        }

       ViewHelper.alterViewDimensions(
            rootView.container,
            MATCH_PARENT,
            height
        )


        // The background image is only shown for styled containers
        if (this.model.hasBackgroundImage() && this.style != Style.NONE)
        {
            // The tint is set before the deferred load, so the loaded image is drawn with it.
            rootView.container_image.setColorFilter(this.model.backgroundImageTint)
            ViewHelper.viewPost(rootView.container, object: MNAction
            {
                override fun runThrows()
                {
                    rootView.container_image.load(model.backgroundImageUrl)
                }
            })
        }
        else
        {
            // Resource 0 clears the image, so an earlier image does not remain once the condition
            // fails.
            rootView.container_image.setImageResource(0)
        }
    }
}
