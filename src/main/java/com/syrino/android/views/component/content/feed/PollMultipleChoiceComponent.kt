/*
 * Shows a multiple-choice poll in a LinearLayout whose children are up to MAX_CHOICES_COUNT
 * FrameLayout rows, one per choice. onPopulateView fills the row for each choice and wires its
 * click to the vote listener, skipping clicks while the model is busy. Everything else is posted
 * to run after layout, so the progress bar can be sized from the row's width. Rows past the last
 * choice are hidden and lose their click listener.
 */
package com.syrino.android.views.component.content.feed

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.feed.PollMultipleChoiceModel
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.ChoiceData
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncCircularImageView
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.utils.ViewHelper

class PollMultipleChoiceComponent(model: PollMultipleChoiceModel)
    : BaseComponent<PollMultipleChoiceComponent, PollMultipleChoiceModel>(model)
{
    private var choiceClickListener: MNBiConsumer<PollMultipleChoiceComponent, ChoiceData>? = null

    /**
     * Replaces any earlier listener and returns this for chaining.
     */
    fun setOnVoteListener(
        choiceClickListener: MNBiConsumer<PollMultipleChoiceComponent, ChoiceData>
    ): PollMultipleChoiceComponent {
        this.choiceClickListener = choiceClickListener
        return this
    }

    override fun onPopulateView() {
        model.choicesList.forEachIndexed { index, choice ->
            val choiceLayout = getChoiceLayout(index)
            choiceLayout.visible(true)
            choiceLayout.setOnClickListener {
                // Clicks while the model is busy are dropped rather than queued.
                if (model.isBusy) {
                    return@setOnClickListener
                }
                choiceClickListener?.accept(this, choice)
            }

            // Do all other things after layout, to get width
            choiceLayout.post {
                // Read inside post, after the pending layout pass has given the row its width;
                // before that the width can still be zero.
                val viewWidth = choiceLayout.width
                val progressBar = choiceLayout.findViewById<View>(R.id.poll_vote_progress_bar)

                if (model.shouldShowDetail()) {
                    progressBar.setBackgroundColor(
                        ViewHelper.darkerColor(model.backgroundColor, CHOICE_PROGRESS_COLOR_FACTOR)
                    )

                    val params = progressBar.layoutParams
                    // A 400px row at 25% votes gets a 100px bar.
                    params.width =
                        (viewWidth * (model.getVotePercentage(choice) / 100.0)).toInt()
                    progressBar.layoutParams = params

                    progressBar.visible(true)
                } else {
                    progressBar.visible(false)
                }

                val avatarView = choiceLayout.findViewById<AsyncCircularImageView>(R.id.poll_image_view)
                // The avatar appears only on rows for which the model reports true for the choice
                // id.
                val checkImageViewVisible: Boolean = model.shouldShowAvatar(choice.id)
                if (!checkImageViewVisible) {
                    avatarView.visible(false)
                } else {
                    avatarView.visible(true)
                    avatarView.load(User.current().avatarUrl)
                }

                choiceLayout.findViewById<CustomTextView>(R.id.poll_title)
                    .setTextAsHtml(choice.text)

                if (model.shouldShowDetail()) {
                    val detailLayout = choiceLayout.findViewById<LinearLayout>(R.id.poll_detail_layout)
                    detailLayout.visible(true)

                    choiceLayout.findViewById<CustomTextView>(R.id.poll_percent_count)
                        .setText(getStringTemplate(R.string.symbol_percent_template, model.getVotePercentage(choice)))
                    choiceLayout.findViewById<CustomTextView>(R.id.poll_vote_count)
                        .setText(choice.tally.toString())
                } else {
                    val detailLayout = choiceLayout.findViewById<LinearLayout>(R.id.poll_detail_layout)
                    detailLayout.visible(false)
                }
            }
        }

        // With 3 choices, rows 3 and 4 are hidden. With 5 or more choices the range is empty and
        // nothing is hidden.
        for (index in model.choicesList.size..<MAX_CHOICES_COUNT) {
            val choiceLayout = getChoiceLayout(index)

            choiceLayout.visible(false)
            choiceLayout.setOnClickListener(null)
        }
    }

    /**
     * The index is clamped into 0..4, so any index above 4 returns the fifth row.
     */
    private fun getChoiceLayout(index: Int): FrameLayout =
        (rootView as LinearLayout).getChildAt(index.coerceIn(0 until MAX_CHOICES_COUNT))
            as FrameLayout

    override fun getLayoutResource() = R.layout.component_poll_multiple_choice

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {}

    companion object {
        const val MAX_CHOICES_COUNT = 5

        /**
         * Factor passed to ViewHelper.darkerColor to derive the progress bar colour from the card
         * background.
         */
        const val CHOICE_PROGRESS_COLOR_FACTOR = 0.7f
    }
}
