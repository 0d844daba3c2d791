/*
 * Builds a settings row with an optional title, a label and an optional icon, and picks the label
 * colour from a small set of style codes. Companion factories fill a SettingsLabelModel from
 * literal text or resource ids, and the createMore variants also set a chevron icon. withStyle
 * stores a code that onRenderLayout turns into a text colour, while onPopulateView copies the
 * title, label and icon from the model into the views.
 */
package com.syrino.android.views.component.settings

import android.view.View
import android.widget.ImageView

import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.settings.SettingsLabelModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.CustomTextView

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class SettingsLabelComponent(model: SettingsLabelModel) :
    BaseComponent<SettingsLabelComponent, SettingsLabelModel>(model) {
    /**
     * Holds one of the Style codes. It starts as GREY_1 and is read only by onRenderLayout.
     */
    @Style
    var style = Style.GREY_1

    //region CONSTRUCTION
    companion object {
        fun create(labelId: Int): SettingsLabelComponent {
            return SettingsLabelComponent(
                SettingsLabelModel()
                    .setLabel(labelId)
            )
        }

        fun create(label: String): SettingsLabelComponent {
            return SettingsLabelComponent(
                SettingsLabelModel()
                    .setLabel(label)
            )
        }

        /**
         * In the two-argument forms the first argument fills the title and the second the label.
         * The one-argument forms leave the title unset, so onPopulateView hides it.
         */
        fun create(titleId: Int, labelId: Int): SettingsLabelComponent {
            return SettingsLabelComponent(
                SettingsLabelModel()
                    .setTitle(titleId)
                    .setLabel(labelId)
            )
        }

        fun create(title: String, label: String): SettingsLabelComponent {
            return SettingsLabelComponent(
                SettingsLabelModel()
                    .setTitle(title)
                    .setLabel(label)
            )
        }

        /**
         * Same as the matching create, plus setIconChevron on the model, which gives the row its
         * chevron icon.
         */
        fun createMore(labelId: Int): SettingsLabelComponent {
            return SettingsLabelComponent(
                SettingsLabelModel()
                    .setLabel(labelId)
                    .setIconChevron()
            )
        }

        fun createMore(label: String): SettingsLabelComponent {
            return SettingsLabelComponent(
                SettingsLabelModel()
                    .setLabel(label)
                    .setIconChevron()
            )
        }

        fun createMore(titleId: Int, labelId: Int): SettingsLabelComponent {
            return SettingsLabelComponent(
                SettingsLabelModel()
                    .setTitle(titleId)
                    .setLabel(labelId)
                    .setIconChevron()
            )
        }

        fun createMore(title: String, label: String): SettingsLabelComponent {
            return SettingsLabelComponent(
                SettingsLabelModel()
                    .setTitle(title)
                    .setLabel(label)
                    .setIconChevron()
            )
        }
    }

    /**
     * SOURCE retention keeps the annotation out of the compiled class. The codes are plain Int
     * constants, so nothing stops other Int values from reaching style.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Style {
        companion object {
            const val GREY_1 = 1
            const val GREY_5 = 5
            const val COLOR_5 = 105
            const val COLOR_16 = 115
            const val COLOR_19 = 119
        }
    }

    /**
     * Returns the same instance so it can be chained after a factory, e.g.
     * create(labelId).withStyle(Style.COLOR_5).
     */
    fun withStyle(@Style style: Int): SettingsLabelComponent {
        this.style = style
        return this
    }
    //endregion

    //region LIFECYCLE
    override fun onInitializeLayout(view: View) {
        rootView.findViewById<ImageView>(R.id.icon).paint(R.color.grey_5)
    }

    override fun getLayoutResource(): Int = R.layout.component_settings_label

    /**
     * Each known code maps to the colour resource of the same name. Any other Int, such as 7,
     * falls to the else branch and gets grey_1, the same as the default.
     */
    override fun onRenderLayout() {
        val labelView = rootView.findViewById<CustomTextView>(R.id.label)
        when (style) {
            Style.GREY_1 -> labelView.setTextColor(getColor(R.color.grey_1))
            Style.GREY_5 -> labelView.setTextColor(getColor(R.color.grey_5))
            Style.COLOR_5 -> labelView.setTextColor(getColor(R.color.color_5))
            Style.COLOR_16 -> labelView.setTextColor(getColor(R.color.color_16))
            Style.COLOR_19 -> labelView.setTextColor(getColor(R.color.color_19))
            else -> labelView.setTextColor(getColor(R.color.grey_1))
        }
    }

    override fun onPopulateView() {
        // Title visibility follows hasTitle(), and the text is written only when a title exists.
        rootView.findViewById<CustomTextView>(R.id.title).visible(model.hasTitle())
        if (model.hasTitle()) {
            val view = rootView.findViewById<CustomTextView>(R.id.title)
            view.text = model.getTitle()
        }

        // The label view is never hidden; with no label it keeps its earlier text.
        if (model.hasLabel()) {
            val view = rootView.findViewById<CustomTextView>(R.id.label)
            view.text = model.getLabel()
        }

        rootView.findViewById<ImageView>(R.id.icon).visible(model.hasIcon())
        if (model.hasIcon()) {
            val view = rootView.findViewById<ImageView>(R.id.icon)
            // The !! requires getIconResId() to be non-null whenever hasIcon() is true; otherwise
            // this line throws a NullPointerException.
            view.setImageResource(model.getIconResId()!!)
        }
    }
    //endregion
}
