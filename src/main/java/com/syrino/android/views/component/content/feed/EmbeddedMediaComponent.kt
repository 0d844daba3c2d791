/*
 * Lays out and fills the media preview inside a feed card, switching between a link layout with an
 * image on top, a full-size image, and a file row with an icon on the left. onRenderLayout resets
 * one shared ConstraintSet to a base state, applies the arrangement for model.type, then applies
 * the set to the root ConstraintLayout. onPopulateView loads the image and texts and sets
 * visibility through that same set. Small helpers derive scale type, line limits, ellipsizing,
 * colours and visibility from the model, so layout and populate agree on which views show.
 */
package com.syrino.android.views.component.content.feed

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.matchHeight
import com.syrino.android.extensions.matchWidth
import com.syrino.android.extensions.setLeftRightMargins
import com.syrino.android.extensions.toBottomLeft
import com.syrino.android.extensions.toRightOf
import com.syrino.android.extensions.toggleShowRemove
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.feed.EmbeddedMediaModel
import com.syrino.android.models.data.Community
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncImageView
import com.syrino.android.views.ui.AsyncRoundedImageView
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.IconView

/**
 * Component displaying the embedded media for a card in the feed
 *
 * @param model data model representing the component
 */
class EmbeddedMediaComponent(
    model : EmbeddedMediaModel
) : BaseComponent<EmbeddedMediaComponent, EmbeddedMediaModel>(model) {
    /**
     * Read at click time by the listener attached in onInitializeLayout, so it can be set before
     * or after the view exists; while null, clicks do nothing.
     */
    private var onCloseButtonClickListener: MNConsumer<EmbeddedMediaComponent>? = null

    // Cloned lazily from the root layout on first use
    private val constraintSet : ConstraintSet by lazy {
        ConstraintSet().apply {
            // Cloning needs rootView to be inflated, so the first access must come after the
            // layout is created; all later layout and visibility edits go to this one set.
            this.clone(this@EmbeddedMediaComponent.rootLayout())
        }
    }

    override fun getLayoutResource(): Int =
        R.layout.component_embedded_media

    //region Lifecycle
    override fun onInitializeLayout(view: View) {
        // The image view's background is tinted grey_1 once here, not on each render.
        val imageView = view.findViewById<AsyncRoundedImageView>(R.id.image_view)
        imageView.background.paint(R.color.grey_1)

        view.findViewById<IconView>(R.id.close_button).setOnClickListener {
            onCloseButtonClickListener?.accept(this)
        }
    }

    override fun onRenderLayout() {
        applyDefaultLayout()
        // Types 0 and 1 share the top-image layout, 2 is the full image and 3 the file row; any
        // other value keeps only the default layout.
        when (model.type) {
            0,
            1 -> applyImageLayout()
            2 -> applyFullImageLayout()
            3 -> applyFileLayout()
        }
        // The edits above reach the views only when the set is applied here.
        rootLayout().setConstraintSet(constraintSet)
    }

    override fun onPopulateView() {
        rootView.apply {

            findViewById<AsyncRoundedImageView>(R.id.image_view).apply {
                // Images use CENTER_INSIDE with bounds adjusted to the bitmap; other types crop to
                // fill.
                scaleType = scaleType()
                adjustViewBounds = adjustBounds()
                load(model.imageUrl, R.color.grey_7)
            }

            findViewById<IconView>(R.id.info_icon).apply {
                // The info icon is wanted only for video links and files: a white play button for
                // video, a file icon in the community secondary colour for files. Video is checked
                // first, so a model matching both gets the play button.
                visible(model.isVideoLink() || model.isFile(), constraintSet)

                when {
                    model.isVideoLink() -> {
                        setImageResource(R.drawable.play_button_40)
                        findViewById<IconView>(R.id.info_icon).paint(R.color.white)
                    }
                    model.isFile() -> {
                        setImageResource(R.drawable.file_default_32)
                        findViewById<IconView>(R.id.info_icon).paintColor(Community.current().secondaryColor)
                    }
                }
            }

            // File titles take one line ellipsized in the middle; others take two lines ellipsized
            // at the end. Descriptions allow one line for files and three otherwise.
            findViewById<CustomTextView>(R.id.title_textview).apply {
                ellipsize = ellipsize()
                maxLines = maxLines()
                text = model.title
            }

            findViewById<CustomTextView>(R.id.description_textview).apply {
                visible(showDescription(), constraintSet)
                ellipsize = ellipsize()
                maxLines = descriptionMaxLines()
                text = model.description
            }

            findViewById<AsyncImageView>(R.id.favicon_imageview).apply {
                visible(showFavicon(), constraintSet)
                // The favicon is loaded only when it will be shown, that is for links or images
                // with a non-blank favicon URL.
                if (showFavicon()) load(model.faviconUrl)
            }

            findViewById<CustomTextView>(R.id.favicon_textview).apply {
                visible(showFaviconTitle(), constraintSet)
                text = model.faviconTitle
                // White text for images, grey_5 for every other type.
                setTextColor(faviconTextColor())
            }
        }
    }
    //endregion Lifecycle

    //region Click Listeners
    fun toggleCloseButton(toggled: Boolean): EmbeddedMediaComponent {
        // Returns this so the call can be chained with setCloseButtonClickListener.
        rootView.findViewById<IconView>(R.id.close_button).visible(toggled, constraintSet)
        return this
    }

    fun setCloseButtonClickListener(onClick: MNConsumer<EmbeddedMediaComponent>): EmbeddedMediaComponent {
        onCloseButtonClickListener = onClick
        return this
    }
    //endregion Click Listeners

    //region Layout Logic
    private fun rootLayout() = rootView as ConstraintLayout

    /**
     * Set the default layout that should get applied no matter the model type
     */
    private fun applyDefaultLayout() {
        // Every layout starts at a fixed 310dp height; applyFileLayout later sets 115dp, which
        // sticks only because this method runs first.
        rootLayout().apply {
            minHeight = getDp(R.dimen.pixel_310dp)
            maxHeight = getDp(R.dimen.pixel_310dp)
        }
        constraintSet.apply {
            // All optional views are switched off first, so each type layout turns on only what it
            // uses and nothing from an earlier type carries over; the title is off only for
            // images.
            toggleShowRemove(
                false,
                R.id.image_view, R.id.info_icon, R.id.description_textview,
                R.id.favicon_bg, R.id.favicon_imageview, R.id.favicon_textview
            )
            toggleShowRemove(!model.isImage(), R.id.title_textview)
        }
    }

    /**
     * Apply the layout to models with a top-aligned image
     */
    private fun applyImageLayout() {
        constraintSet.apply {
            // Update the image
            clear(R.id.image_view)
            // The image spans the width at a fixed 165dp height, with only its first two corners
            // rounded by 3dp.
            toggleShowRemove(true, R.id.image_view)
            matchWidth(R.id.image_view, 0)
            constrainHeight(R.id.image_view, getDp(R.dimen.pixel_165dp))

            rootView.findViewById<AsyncRoundedImageView>(R.id.image_view)
                .setCornerRadius(cornerRadius(), cornerRadius(), 0.0f, 0.0f)

            // Update the play button/file icon
            clear(R.id.info_icon)
            // The size-40 icon sits at the bottom-left of the image, inset by the 10dp default
            // margin on start and bottom.
            toBottomLeft(R.id.info_icon, R.id.image_view)

            rootView.findViewById<IconView>(R.id.info_icon)
                .iconSize = 40
            setMargin(R.id.info_icon, ConstraintSet.START, defaultMargin())
            setMargin(R.id.info_icon, ConstraintSet.BOTTOM, defaultMargin())

            // Update the text views
            connect(R.id.title_textview, ConstraintSet.TOP, R.id.image_view, ConstraintSet.BOTTOM)
            setLeftRightMargins(R.id.title_textview, defaultMargin(), true, 0.0f)
            setMargin(R.id.title_textview, ConstraintSet.TOP, getDp(R.dimen.pixel_7dp))

            connect(R.id.description_textview, ConstraintSet.TOP, R.id.title_textview, ConstraintSet.BOTTOM)
            // The description's bottom hangs on the favicon image when it is shown, otherwise on
            // the favicon text; vertical bias 0 keeps it under the title when there is spare
            // space.
            if (showFavicon()) {
                connect(R.id.description_textview, ConstraintSet.BOTTOM, R.id.favicon_imageview, ConstraintSet.TOP, defaultMargin())
            } else {
                connect(R.id.description_textview, ConstraintSet.BOTTOM, R.id.favicon_textview, ConstraintSet.TOP, defaultMargin())
            }
            setLeftRightMargins(R.id.description_textview, defaultMargin(), true, 0.0f)
            setVerticalBias(R.id.description_textview, 0.0f)

            applyFaviconLayout()
        }
    }

    /**
     * Apply the layout to models with a full-length image
     */
    private fun applyFullImageLayout() {
        constraintSet.apply {
            // Update the image
            clear(R.id.image_view)
            toggleShowRemove(true, R.id.image_view)
            matchWidth(R.id.image_view, 0)
            // The image fills the root in both directions and is rounded on all four corners; no
            // text anchors are set here, only the favicon layout.
            matchHeight(R.id.image_view, 0)

            rootView.findViewById<AsyncRoundedImageView>(R.id.image_view)
                .setCornerRadius(cornerRadius(), cornerRadius(), cornerRadius(), cornerRadius())

            applyFaviconLayout()
        }
    }

    /**
     * Apply the layout to models with an icon on the left
     */
    private fun applyFileLayout() {
        // File rows use 115dp, replacing the 310dp from applyDefaultLayout.
        rootLayout().apply {
            minHeight = getDp(R.dimen.pixel_115dp)
            maxHeight = getDp(R.dimen.pixel_115dp)
        }
        constraintSet.apply {
            toggleShowRemove(true, R.id.info_icon)
            // The icon is centred vertically with a 20dp start inset; the title starts 20dp after
            // it with horizontal bias 0, so it stays left-aligned.
            centerVertically(R.id.info_icon, ConstraintSet.PARENT_ID)
            connect(R.id.info_icon, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getDp(R.dimen.pixel_20dp))

            connect(R.id.title_textview, ConstraintSet.START, R.id.info_icon, ConstraintSet.END, getDp(R.dimen.pixel_20dp))
            setHorizontalBias(R.id.title_textview, 0.0f)
            connect(R.id.title_textview, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getDp(R.dimen.pixel_20dp))
            setMargin(R.id.title_textview, ConstraintSet.TOP, 0)

            // The description shares the title's start edge.
            connect(R.id.description_textview, ConstraintSet.START, R.id.title_textview, ConstraintSet.START, 0)
            connect(R.id.description_textview, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            // A packed vertical chain keeps title and description together as one block centred
            // between the parent's top and bottom.
            createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                intArrayOf(R.id.title_textview, R.id.description_textview), null, ConstraintSet.CHAIN_PACKED)
        }
    }

    /**
     * Default layout for favicon
     */
    private fun applyFaviconLayout() {
        constraintSet.apply {
            // The favicon background is turned on only for images.
            toggleShowRemove(model.isImage(), R.id.favicon_bg)

            // Update the favicon
            toBottomLeft(R.id.favicon_imageview, 0)
            setMargin(R.id.favicon_imageview, ConstraintSet.START, defaultMargin())
            setMargin(R.id.favicon_imageview, ConstraintSet.BOTTOM, defaultMargin())

            // Update the favicon text anchors
            if (showFavicon()) {
                // With a favicon, the text sits to its right with no bottom margin; without one,
                // the text takes the favicon's bottom-left spot with the 10dp margin.
                toRightOf(R.id.favicon_textview, R.id.favicon_imageview, 1)
                setMargin(R.id.favicon_textview, ConstraintSet.BOTTOM, 0)
            } else {
                clear(R.id.favicon_textview, ConstraintSet.TOP)
                toBottomLeft(R.id.favicon_textview, 0)
                setMargin(R.id.favicon_textview, ConstraintSet.BOTTOM, defaultMargin())
            }
            // The start margin applies in both cases.
            setMargin(R.id.favicon_textview, ConstraintSet.START, defaultMargin())
        }
    }
    //endregion Layout Logic

    //region Setting Attributes
    private fun defaultMargin(): Int {
        // All default insets are 10dp, converted through getDp.
        return getDp(R.dimen.pixel_10dp)
    }

    private fun scaleType(): ImageView.ScaleType {
        return if (model.isImage()) ImageView.ScaleType.CENTER_INSIDE else ImageView.ScaleType.CENTER_CROP
    }

    private fun adjustBounds(): Boolean {
        return model.isImage()
    }

    private fun cornerRadius(): Float {
        return getDp(R.dimen.pixel_3dp).toFloat()
    }

    private fun maxLines(): Int {
        return if (model.isFile()) 1 else 2
    }

    private fun descriptionMaxLines(): Int {
        return if (model.isFile()) 1 else 3
    }

    private fun ellipsize(): TextUtils.TruncateAt {
        return if (model.isFile()) TextUtils.TruncateAt.MIDDLE else TextUtils.TruncateAt.END
    }
    //endregion Setting Attributes

    //region Attribute Visibility
    private fun showDescription(): Boolean {
        // We never show a description for an image
        return !model.isImage() && model.description.isNotBlank()
    }

    /**
     * Shared gate for showFavicon and showFaviconTitle: only link or image models qualify, and
     * each then also needs its own non-blank field.
     */
    private fun hasLinkOrImage(): Boolean {
        return model.isAnyLink() || model.isImage()
    }

    private fun showFavicon(): Boolean {
        return hasLinkOrImage() && model.faviconUrl.isNotBlank()
    }

    private fun showFaviconTitle(): Boolean {
        // Shown for links and images that have a non-blank favicon title
        return hasLinkOrImage() && model.faviconTitle.isNotBlank()
    }

    @ColorInt
    private fun faviconTextColor(): Int {
        return getColor(if (model.isImage()) R.color.white else R.color.grey_5)
    }
    //endregion Attribute Visibility
}
