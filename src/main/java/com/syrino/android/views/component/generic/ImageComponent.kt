/*
 * Shows an image from a placeholder resource, a remote URL or a local resource, with an optional
 * overlay icon. When a URL load completes, it notifies a listener. The fluent setter stores that
 * listener, and only the load callback reads it, so the listener can be set any time before the
 * load finishes. setScaleTypeCropTop switches the image between fit-center and a matrix fitted to
 * the view's width and anchored at the top-left.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.widget.ImageView
import com.syrino.android.R
import com.syrino.android.models.component.generic.ImageModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncImageView
import com.syrino.android.views.ui.IconView

class ImageComponent(model: ImageModel) : BaseComponent<ImageComponent, ImageModel>(model)
{
    override fun getLayoutResource() = R.layout.component_image

    private var onImageLoaded: MNConsumer<ImageComponent>? = null

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {}

    override fun onPopulateView()
    {
        if (model.hasPlaceholderImage())
        {
            rootView.findViewById<AsyncImageView>(R.id.image).setImageResource(model.placeholderImageResId!!)
        }

        if (model.hasImage())
        {
            if ( model.hasImageUrl() )
            {
                rootView.findViewById<AsyncImageView>(R.id.image).load(model.imageUrl, object : MNAction
                {
                    override fun runThrows()
                    {
                        onImageLoaded?.accept(this@ImageComponent)
                    }
                })
            }
            else
            {
                rootView.findViewById<AsyncImageView>(R.id.image).setImageResource(model.imageResId!!)
            }

            // The icon is set only inside the hasImage branch, so a model with an icon but no
            // image leaves the icon view untouched.
            if (model.hasIcon()) rootView.findViewById<IconView>(R.id.icon).setImageResource(model.iconResId!!)
        }
    }

    fun setOnImageLoadedListener(onImageLoadedListener: MNConsumer<ImageComponent>) : ImageComponent
    {
        onImageLoaded = onImageLoadedListener
        return this
    }

    fun setScaleTypeCropTop(enabled: Boolean)
    {
        // Returns quietly if the layout has not been inflated.
        if (!hasRootView()) return

        rootView.findViewById<AsyncImageView>(R.id.image).apply {
            if (enabled)
            {
                // Scales uniformly so the drawable's intrinsic width fills the view's width. The
                // scale pivots at the origin, so the top edge stays pinned and any overflow falls
                // off the bottom. For example, a 1080px view with a 540px drawable gives a scale
                // of 2.
                val matrix = this.matrix
                val width = this.width.toFloat()
                val bitmapWidth = this.drawable.intrinsicWidth.toFloat()
                val scale = width / bitmapWidth
                matrix.postScale(scale, scale, 0f, 0f)

                this.scaleType = ImageView.ScaleType.MATRIX
                this.imageMatrix = matrix

            } else
            {
                this.scaleType = ImageView.ScaleType.FIT_CENTER
            }
        }
    }
}
