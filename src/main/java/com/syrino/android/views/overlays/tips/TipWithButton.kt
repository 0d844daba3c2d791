/*
 * Shows a tip overlay with a text and a dismiss button, placed directly above a TipTarget and
 * pointing at its centre. create stores the texts and target as dialog arguments,
 * onInitializeLayout reads them back, and after layout it moves the overlay and lifts the target
 * view above the others. Dismissal restores the target view's earlier elevation.
 */
package com.syrino.android.views.overlays.tips

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout

import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getString
import com.syrino.android.models.view.ButtonViewModel
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.overlays.BaseOverlay
import com.syrino.android.views.ui.ButtonView
import com.syrino.android.views.ui.CustomTextView

class TipWithButton : BaseOverlay() {

    /**
     * Starts empty so onDismiss can call resetTargetViewBack even if layout never ran; an empty
     * target has no view id, so that call does nothing.
     */
    private var target: TipTarget = TipTarget.empty()

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        target.resetTargetViewBack()
    }

    override val layoutResource: Int
        get() = R.layout.overlay_tip_with_button

    override fun onInitializeLayout(view: View) {
        val tipLayout = view.findViewById<LinearLayout>(R.id.tip_layout)
        tipLayout.background.paintColor(getColor(R.color.grey_2))

        val tipTextView = view.findViewById<CustomTextView>(R.id.tip_text)
        tipTextView.text = getArgumentSafe("tip_text", "")

        val tipButton = view.findViewById<ButtonView>(R.id.tip_button)
        val button = ButtonViewModel.asTipButton(getArgumentSafe("button_text", ""))
        tipButton.setButtonModel(button)
        view.findViewById<ButtonView>(R.id.tip_button).setOnClickListener { _ -> dismiss() }

        target = getArgumentSafe("tip_target", TipTarget.empty())

        // Posted so that view.height is already measured; for example, target.y 500 and height 200
        // put the overlay's top at 300, so its bottom meets the target's top edge.
        view.post {
            setOverlayY((target.y - view.height).toFloat())
            val pointerView = view.findViewById<View>(R.id.tip_pointer)
            // Places the pointer's left edge pixel_24dp to the left of the target's horizontal
            // centre.
            pointerView.x = (target.targetCenterX - getDimen(R.dimen.pixel_24dp)).toFloat()

            target.bringTargetViewFront()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun create(tip: String, target: TipTarget): TipWithButton {
            // Falls back to the got_it string as the button label.
            return create(tip, getString(R.string.got_it), target)
        }

        @JvmStatic
        fun create(tip: String, buttonText: String, target: TipTarget): TipWithButton {
            val overlay = TipWithButton()

            HackUtil.attachDialogArgs(overlay, mapOf(
                    "tip_text" to tip,
                    "button_text" to buttonText,
                    "tip_target" to target))
            return overlay
        }
    }

}
