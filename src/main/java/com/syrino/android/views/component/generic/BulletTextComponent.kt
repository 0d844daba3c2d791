/*
 * Shows a line of text with an optional bullet in front of it; the bullet is either a text
 * character or an icon. onPopulateView handles the text, which can be plain or HTML with an
 * optional link colour. onRenderLayout chooses which bullet to show and applies one of five text
 * styles to the text, the bullet character and the icon together. setStyle re-runs both passes at
 * once, so the factory methods return components that already carry their style.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.widget.ImageView
import androidx.annotation.IntDef
import androidx.annotation.LayoutRes

import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.BulletTextModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.generic.BulletTextComponent.Style.Companion.TEXT_STYLE_3_C17
import com.syrino.android.views.component.generic.BulletTextComponent.Style.Companion.TEXT_STYLE_3_G1
import com.syrino.android.views.component.generic.BulletTextComponent.Style.Companion.TEXT_STYLE_3_G1_BULLET_SPACE
import com.syrino.android.views.component.generic.BulletTextComponent.Style.Companion.TEXT_STYLE_3_G3_ITALIC
import com.syrino.android.views.component.generic.BulletTextComponent.Style.Companion.TEXT_STYLE_3_WHITE_ALPHA_50
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.utils.ViewHelper

class BulletTextComponent(model: BulletTextModel) :
    BaseComponent<BulletTextComponent, BulletTextModel>(model) {

    @IntDef(
        TEXT_STYLE_3_WHITE_ALPHA_50,
        TEXT_STYLE_3_G1,
        TEXT_STYLE_3_G1_BULLET_SPACE,
        TEXT_STYLE_3_G3_ITALIC,
        TEXT_STYLE_3_C17)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Style {

        companion object {
            const val TEXT_STYLE_3_WHITE_ALPHA_50 = 0
            const val TEXT_STYLE_3_G1 = 1
            const val TEXT_STYLE_3_G1_BULLET_SPACE = 2
            const val TEXT_STYLE_3_G3_ITALIC = 3
            const val TEXT_STYLE_3_C17 = 4
        }
    }

    /**
     * Grey 1 text is used until setStyle picks another style.
     */
    private var style = TEXT_STYLE_3_G1

    @LayoutRes
    override fun getLayoutResource() = R.layout.component_bullet_text

    override fun onInitializeLayout(view: View) {}

    override fun onPopulateView() {
        // The text view is hidden when there is no text; in that case its previous content is left
        // in place and not cleared.
        rootView.findViewById<CustomTextView>(R.id.text).visible(model.hasText())

        if (model.hasText()) {
            if (model.isHtmlText) {
                if (model.hasLinkColor()) {
                    // The !! relies on hasLinkColor being true only when linkColor is set.
                    rootView.findViewById<CustomTextView>(R.id.text).setLinkColorOverride(model.linkColor!!)
                }

                rootView.findViewById<CustomTextView>(R.id.text).setTextAsHtml(model.text)
            }
            else {
                rootView.findViewById<CustomTextView>(R.id.text).text = model.text
            }
        }
    }

    override fun onRenderLayout() {
        // A character bullet takes priority when both flags are set. When neither flag is set,
        // both bullet views are hidden.
        if (model.isCharacterBullet) {
            rootView.findViewById<ImageView>(R.id.icon_bullet).visible(false)
            rootView.findViewById<CustomTextView>(R.id.text_bullet).visible(true)
            rootView.findViewById<CustomTextView>(R.id.text_bullet).text = model.bulletCharacter
        }
        else if (model.isIconBullet) {
            rootView.findViewById<ImageView>(R.id.icon_bullet).visible(true)
            rootView.findViewById<CustomTextView>(R.id.text_bullet).visible(false)
            rootView.findViewById<ImageView>(R.id.icon_bullet).setImageResource(model.bulletIconResId!!)
        }
        else {
            rootView.findViewById<ImageView>(R.id.icon_bullet).visible(false)
            rootView.findViewById<CustomTextView>(R.id.text_bullet).visible(false)
        }

        // A value outside the five constants matches no branch and leaves the current appearance
        // unchanged.
        when (style) {
            TEXT_STYLE_3_WHITE_ALPHA_50 -> {
                rootView.findViewById<CustomTextView>(R.id.text).setTextAppearance(R.style.TextStyle3_White_Alpha50)
                rootView.findViewById<CustomTextView>(R.id.text_bullet).setTextAppearance(R.style.TextStyle3_White_Alpha50)
                rootView.findViewById<ImageView>(R.id.icon_bullet).paint(R.color.white_alpha50)
            }
            TEXT_STYLE_3_G1 -> {
                rootView.findViewById<CustomTextView>(R.id.text).setTextAppearance(R.style.TextStyle3_Grey1)
                rootView.findViewById<CustomTextView>(R.id.text_bullet).setTextAppearance(R.style.TextStyle3_Grey1)
                rootView.findViewById<ImageView>(R.id.icon_bullet).paint(R.color.grey_1)
            }
            // Only this style colours the bullet differently from the text. The body text stays
            // grey 1, while the bullet text and icon take customColor.
            TEXT_STYLE_3_G1_BULLET_SPACE -> {
                rootView.findViewById<CustomTextView>(R.id.text).setTextAppearance(R.style.TextStyle3_Grey1)
                rootView.findViewById<CustomTextView>(R.id.text_bullet).setTextAppearance(R.style.TextStyle3)
                // The colour is set after setTextAppearance so that the appearance does not
                // replace it.
                rootView.findViewById<CustomTextView>(R.id.text_bullet).setTextColor(customColor)
                rootView.findViewById<ImageView>(R.id.icon_bullet).paintColor(customColor)
            }
            TEXT_STYLE_3_G3_ITALIC -> {
                rootView.findViewById<CustomTextView>(R.id.text).setTextAppearance(R.style.TextStyle3_Grey3_Italic)
                rootView.findViewById<CustomTextView>(R.id.text_bullet).setTextAppearance(R.style.TextStyle3_Grey3_Italic)
                rootView.findViewById<ImageView>(R.id.icon_bullet).paint(R.color.grey_3)
            }
            TEXT_STYLE_3_C17 -> {
                rootView.findViewById<CustomTextView>(R.id.text).setTextAppearance(R.style.TextStyle3_Color17)
                rootView.findViewById<CustomTextView>(R.id.text_bullet).setTextAppearance(R.style.TextStyle3_Color17)
                // This branch applies a resolved colour filter directly instead of using the paint
                // extension.
                rootView.findViewById<ImageView>(R.id.icon_bullet).setColorFilter(ViewHelper.getColor(R.color.color_17))
            }
        }
    }

    /**
     * Unlike a plain setter, this re-renders and re-populates at once, so a style change shows
     * without another call.
     */
    fun setStyle(@Style style: Int): BulletTextComponent {
        this.style = style
        renderAndPopulate()
        return this
    }

    companion object {
        /**
         * Builds a component with a dot character as the bullet.
         */
        fun createTextBullet(text: String, @Style style: Int): BulletTextComponent {
            return BulletTextComponent(BulletTextModel().setText(text).setBulletAsDot())
                .setStyle(style)
        }

        /**
         * Builds a component with a checkmark icon as the bullet.
         */
        fun createIconBullet(text: String, @Style style: Int): BulletTextComponent {
            return BulletTextComponent(BulletTextModel().setText(text).setBulletAsCheckmark())
                .setStyle(style)
        }
    }
}
