/*
 * Renders a percentage poll in one of two modes that the model chooses. One mode shows result rows
 * with the user's vote and the community average as filled bars. The other shows a SeekBar the
 * user drags to vote. In voting mode a touch listener follows each gesture from down to up through
 * shared fields (down time, cancel flag, bounds), which ACTION_DOWN resets, so every gesture must
 * start there. A valid release shows a loading dialog and sends a ChoiceData holding the bar's
 * value to the listener set by setOnVoteListener.
 */
package com.syrino.android.views.component.content.feed

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar

import com.syrino.android.R
import com.syrino.android.models.component.content.feed.PollPercentageModel
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.ChoiceData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.ui.AsyncCircularImageView
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.utils.ViewHelper

class PollPercentageComponent(
    model: PollPercentageModel
) : BaseComponent<PollPercentageComponent, PollPercentageModel>(model) {
    /**
     * Stays null until setOnVoteListener is called, so a completed drag before then reaches no
     * listener.
     */
    private var onChoiceClickedListener : MNBiConsumer<PollPercentageComponent, ChoiceData>? = null
    /**
     * Server time captured at ACTION_DOWN and compared on ACTION_UP to tell a quick tap from a
     * drag.
     */
    private var touchDownTime: Long = 0
    /**
     * Set once the finger leaves the bar during a move, and cleared only by the next ACTION_DOWN,
     * so every later move in that gesture keeps resetting the bar.
     */
    private var gestureCancelled = false
    /**
     * The bar's edges in its parent's coordinates, captured at ACTION_DOWN for the drift check
     * during moves.
     */
    private var bounds = Rect()

    override fun onRenderLayout() {
    }

    override fun getLayoutResource(): Int {
        return R.layout.component_poll_percentage_layout
    }

    override fun onInitializeLayout(view: View) {
    }

    override fun onPopulateView() {
        // Each branch shows one pair of views and removes the other pair, so only one mode is ever
        // visible.
        if (model.shouldShowDetail()) {
            ViewHelper.showViews(
                rootView.findViewById(R.id.self_result_layout),
                rootView.findViewById(R.id.community_result_layout))
            ViewHelper.removeViews(
                rootView.findViewById(R.id.percent_num_layout),
                rootView.findViewById(R.id.percentage_bar))

            populateResultRow(
                rootView.findViewById(R.id.self_result_layout),
                R.string.your_vote,
                model.userChoiceValue,
                true)

            populateResultRow(
                rootView.findViewById(R.id.community_result_layout),
                R.string.community_average,
                model.communityAveragePercentage,
                false)
        } else {
            ViewHelper.showViews(
                rootView.findViewById(R.id.percent_num_layout),
                rootView.findViewById(R.id.percentage_bar))
            ViewHelper.removeViews(
                rootView.findViewById(R.id.self_result_layout),
                rootView.findViewById(R.id.community_result_layout))

            val percentTextView : CustomTextView =
                rootView.findViewById(R.id.percentage_textview)
            // The counter starts at zero each time the view is populated, matching an untouched
            // bar.
            percentTextView.text = 0.toString()
            val map: SeekBar = rootView.findViewById(R.id.percentage_bar)

            map.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // A scrolling parent would otherwise take over the drag as a scroll.
                            // Interception stays off until ACTION_UP or ACTION_CANCEL turns it back on.
                            model.cardModel.getContext().enableScrollParentInterceptTouchEvent(false)
                            gestureCancelled = false
                            touchDownTime = TimeKeeper.getInstance().serverTimeMillis
                            bounds = Rect(v.left, v.top, v.right, v.bottom)
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // The listener runs before the SeekBar's own handling of this move, so
                            // this reads the position from the previous event.
                            val progress = map.progress
                            val percentTextView: CustomTextView =
                                rootView.findViewById(R.id.percentage_textview)
                            percentTextView.text = progress.toString()

                            // check if user moved out of the container. If so, cancel gesture
                            if(!bounds.contains(v.left, v.top + event.y.toInt()) || gestureCancelled){
                                // Only vertical drift counts because x is fixed to v.left. event.y
                                // is relative to the view, so with top 100 and bottom 140, y
                                // values 0 to 39 stay inside and y 40 cancels.
                                gestureCancelled = true
                                percentTextView.text = 0.toString()
                                map.progress = 0
                                // Returning true keeps the SeekBar from handling the move, so the
                                // thumb stays at zero.
                                return true
                            }
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            // Gives scroll interception back to the parent and clears the bar, but
                            // leaves gestureCancelled for the next ACTION_DOWN to reset.
                            model.cardModel.getContext().enableScrollParentInterceptTouchEvent(true)
                            map.progress = 0
                        }
                        MotionEvent.ACTION_UP -> {
                            model.cardModel.getContext().enableScrollParentInterceptTouchEvent(true)
                            // A release shortly after the touch-down is treated as a tap, not a vote
                            if (TimeKeeper.getInstance().serverTimeMillis - touchDownTime <= 300L) {
                                // For example, a down at 1000 ms and an up at 1250 ms give 250,
                                // which is at most 300, so the bar resets and no vote is sent.
                                map.progress = 0
                                return true
                            }

                            if(gestureCancelled) {
                                map.progress = 0
                                return true
                            }

                            // The dialog appears before the listener is called, while the vote is
                            // handed off.
                            LoadingDialog.showDark()
                            val choiceData = ChoiceData()
                            // No option id is set; the vote travels only in value, taken from the
                            // bar's final progress.
                            choiceData.id = null
                            choiceData.value = map.progress
                            onChoiceClickedListener?.accept(this@PollPercentageComponent, choiceData)
                        }
                    }
                    // Returning false lets the SeekBar process the event itself, so the thumb
                    // follows the finger.
                    return false
                }
            })
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setOnVoteListener(choiceClickListener: MNBiConsumer<PollPercentageComponent, ChoiceData>) : PollPercentageComponent {
        onChoiceClickedListener = choiceClickListener
        return this
    }

    /**
     * Fills one result row. showImage decides whether the current user's avatar is shown or the
     * image view is removed.
     */
    private fun populateResultRow(resultRow: LinearLayout, textId : Int, percent : Int, showImage : Boolean) {
        val title = StringUtil.getString(textId).toUpperCase()

        val imageView : AsyncCircularImageView =
            resultRow.findViewById(R.id.indicator_imageview)
        if (showImage) {
            ViewHelper.showViews(imageView)
            imageView.load(User.current().avatarUrl)
        } else ViewHelper.removeViews(imageView)

        val contentTextView : CustomTextView =
            resultRow.findViewById(R.id.content_textview)
        contentTextView.text = title

        val progressBar : ProgressBar =
            resultRow.findViewById(R.id.progress_bar)
        // mutate gives this bar its own drawable state, so recoloring it does not change other
        // bars that share the resource. The cast throws if the drawable is not a GradientDrawable.
        val progressDrawable = progressBar.progressDrawable.mutate() as GradientDrawable
        progressDrawable.setColor(ViewHelper.getColor(R.color.white))
        progressBar.progress = percent

        val percentTextView : CustomTextView =
            resultRow.findViewById(R.id.percent_textview)
        percentTextView.text = percent.toString()
    }

    companion object
}
