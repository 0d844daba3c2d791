/*
 * Renders a hot–cold poll in one of two modes chosen by the model. In results mode it shows a
 * ChartView of choice tallies, a marker line and the current user's avatar. In voting mode the
 * user drags across a gradient strip. A touch listener moves and tints a balloon through
 * updateBalloon, notes whether the finger strays vertically out of a padded band, and on release
 * turns the horizontal position into a value from 0 to MAXIMUM_VALUE for the vote listener. All
 * layout edits go through one lazily cloned ConstraintSet that is applied to the root after each
 * change, so edits made at different times accumulate.
 */
package com.syrino.android.views.component.content.feed

import android.graphics.LinearGradient
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.toArrayOf
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.feed.PollHotColdModel
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.ChoiceData
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncCircularImageView
import com.syrino.android.views.ui.ChartView
import com.syrino.android.views.utils.ViewHelper
import kotlin.math.roundToInt

class PollHotColdComponent(model: PollHotColdModel)
    : BaseComponent<PollHotColdComponent, PollHotColdModel>(model)
{
    private val constraintLayout get() = rootView as ConstraintLayout
    /**
     * Cloned from the root on first use and then reused, so each later bias or visibility edit
     * builds on the earlier ones.
     */
    private val constraintSet by lazy {
        ConstraintSet().apply { clone(constraintLayout) }
    }
    private var voteListener: MNBiConsumer<PollHotColdComponent, ChoiceData>? = null

    /**
     * Vertical band around the strip, padded 20dp above and below, captured at ACTION_DOWN and
     * tested on each ACTION_MOVE.
     */
    private var touchBounds = Rect()
    /**
     * Set once a move leaves touchBounds, reset only at the next ACTION_DOWN, and while set the
     * release does not vote.
     */
    private var dragLeftBounds = false
    /**
     * Server time of the latest ACTION_DOWN, compared at ACTION_UP to ignore quick taps.
     */
    private var lastTouchDownTime = 0L

    /**
     * Replaces any earlier listener and returns this so the call can be chained.
     */
    fun setOnVoteListener(
        voteListener: MNBiConsumer<PollHotColdComponent, ChoiceData>
    ): PollHotColdComponent {
        this.voteListener = voteListener
        return this
    }

    override fun onPopulateView() {
        if (model.shouldShowDetail()) {
            setResultsVisible(true)

            // Each choice becomes a Point with x as the choice value and y as its tally, the form
            // ChartView.initialize takes.
            var choiceCopy = model.choicesList.toArrayOf { choice ->
                Point(choice.value, choice.tally)
            }
            val chartView = rootView.findViewById<ChartView>(R.id.chart_view)
            chartView.initialize(choiceCopy, model.userChoiceValue, model.maxValue)
            chartView.setMarkerRenderEventListener(object : ChartView.OnMarkerRenderEventListener {
                    override fun onRenderMarker(color: Int, position: Int) {
                        constraintLayout
                            .findViewById<View>(R.id.marker_line)
                            .setBackgroundColor(color)
                        // Centres the marker in its slot. Position 3 of 10 gives a bias of 3.5 /
                        // 10 = 0.35.
                        constraintSet.setHorizontalBias(R.id.marker_line, (position + 0.5f) / DISCRETE_POINT_COUNT)
                        constraintSet.applyTo(constraintLayout)
                    }
                })
            rootView.findViewById<AsyncCircularImageView>(R.id.marker_avatar)
                .load(User.current().avatarUrl)
        } else {
            setResultsVisible(false)

            // Drops the marker callback, so a chart left over from results mode no longer moves
            // the marker line.
            rootView.findViewById<ChartView>(R.id.chart_view)
                .setMarkerRenderEventListener(null)

            val noVoteView = rootView.findViewById<View>(R.id.no_vote_view)
            val paint = PaintDrawable()
            paint.shape = RectShape()
            // The shader is rebuilt from the drawable's size on each resize, so the gradient
            // always spans the strip's current width.
            paint.shaderFactory = object : ShapeDrawable.ShaderFactory() {
                override fun resize(width: Int, height: Int): Shader = getHotColdGradient(width)
            }
            noVoteView.background = paint

            val touchListener = object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Stops the scrolling parent from taking over the drag. It is turned
                            // back on at ACTION_UP or ACTION_CANCEL.
                            model.cardModel.getContext().enableScrollParentInterceptTouchEvent(false)

                            updateBalloon(event.x)
                            dragLeftBounds = false

                            val padding = getDp(R.dimen.pixel_20dp)
                            // The band keeps the strip's own left and right but extends 20dp
                            // beyond its top and bottom.
                            touchBounds = Rect(
                                noVoteView.left,
                                noVoteView.top - padding,
                                noVoteView.right,
                                noVoteView.bottom + padding,
                            )
                            lastTouchDownTime = TimeKeeper.getInstance().serverTimeMillis
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // Runs for both UP and CANCEL, so the scrolling parent regains touches
                            // however the gesture ends.
                            model.cardModel.getContext().enableScrollParentInterceptTouchEvent(true)

                            noVoteView.rootView.findViewById<ImageView>(R.id.balloon_imageview)
                                .visible(false, constraintSet)
                            constraintSet.applyTo(constraintLayout)

                            // A cancelled gesture hides the balloon but never votes.
                            if (event.action == MotionEvent.ACTION_CANCEL)
                                return true

                            // Touches released within 300 ms of going down don't vote.
                            if (TimeKeeper.getInstance().serverTimeMillis - lastTouchDownTime <= 300)
                                return true

                            if (dragLeftBounds) {
                                // don't vote
                            } else {
                                // round to nearest value (percentage * max)
                                val value = (MAXIMUM_VALUE * (event.x / noVoteView.measuredWidth)).roundToInt()
                                    .coerceIn(0, MAXIMUM_VALUE)
                                val choice = ChoiceData()
                                choice.id = null
                                choice.value = value
                                voteListener?.accept(this@PollHotColdComponent, choice)
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            updateBalloon(event.x)

                            // Only the vertical position is tested, because the x passed is the
                            // strip's own left edge. A sideways drag therefore never counts as
                            // leaving the band.
                            if (touchBounds.contains(
                                    noVoteView.left, noVoteView.top + event.y.toInt())
                            ) {
                                // still in bounds, do nothing
                            } else {
                                dragLeftBounds = true
                                noVoteView.rootView.findViewById<ImageView>(R.id.balloon_imageview)
                                    .visible(false, constraintSet)
                                constraintSet.applyTo(constraintLayout)
                            }
                        }
                        else -> return false
                    }

                    // Returning true for the handled actions keeps the rest of the gesture coming
                    // to this listener.
                    return true
                }
            }
            noVoteView.setOnTouchListener(touchListener)
        }
    }

    /**
     * When visible is true this shows the chart, marker line and avatar and hides the voting
     * strip; when false it does the reverse. The set is applied once for all four.
     */
    private fun setResultsVisible(visible: Boolean) {
        val constraintLayout = constraintLayout
        constraintLayout.apply {
            findViewById<ChartView>(R.id.chart_view).visible(visible, constraintSet)
            findViewById<View>(R.id.marker_line).visible(visible, constraintSet)
            findViewById<AsyncCircularImageView>(R.id.marker_avatar).visible(visible, constraintSet)
            findViewById<View>(R.id.no_vote_view).visible(!visible, constraintSet)
        }
        constraintSet.applyTo(constraintLayout)
    }

    private fun updateBalloon(touchX: Float) {
        val noVoteView = rootView.findViewById<View>(R.id.no_vote_view)
        // Clamped to 0..1 because the finger can move past either end of the strip.
        val percentage = (touchX / noVoteView.width).coerceIn(0f, 1f)

        val balloonImageView = rootView.findViewById<ImageView>(R.id.balloon_imageview)
        balloonImageView.visible(true, constraintSet)
        // Percentage 0.5 maps to value 4.5 on the 0..9 scale and so to the colour at the
        // gradient's midpoint.
        balloonImageView.setColorFilter(getColorFromGradient(MAXIMUM_VALUE * percentage))

        constraintSet.setHorizontalBias(R.id.balloon_position_view, percentage)
        constraintSet.applyTo(constraintLayout)
    }

    companion object {
        /**
         * Ten chart slots, so votes run from 0 to MAXIMUM_VALUE = 9.
         */
        const val DISCRETE_POINT_COUNT = 10
        const val MAXIMUM_VALUE = DISCRETE_POINT_COUNT - 1

        /**
         * Colour stops paired index by index with HOT_COLD_POSITIONS; LinearGradient needs both
         * arrays to have the same length.
         */
        private val HOT_COLD_COLORS = intArrayOf(
            getColor(R.color.hotcold_color_1),
            getColor(R.color.hotcold_color_2),
            getColor(R.color.hotcold_color_3),
            getColor(R.color.hotcold_color_4),
            getColor(R.color.hotcold_color_5),
            getColor(R.color.hotcold_color_6),
            getColor(R.color.hotcold_color_7),
        )
        private val HOT_COLD_POSITIONS = floatArrayOf(
            0f, 0.25f, 0.45f, 0.5f, 0.55f, 0.75f, 1f,
        )

        /**
         * Horizontal gradient from x 0 to width through the seven stops, repeating past width.
         */
        @JvmStatic
        fun getHotColdGradient(width: Int): LinearGradient =
            LinearGradient(
                0f, 0f, width.toFloat(), 0f,
                HOT_COLD_COLORS,
                HOT_COLD_POSITIONS,
                Shader.TileMode.REPEAT
            )

        /**
         * Finds the pair of stops that brackets the scaled value and blends their colours. Value 2
         * gives progress 2/9 ≈ 0.222, which falls in the first span (0 to 0.25), so the scale is
         * 0.222 / 0.25 ≈ 0.889 between colours 1 and 2.
         */
        @JvmStatic
        fun getColorFromGradient(value: Float): Int {
            // Value is clamped to 0..9 and divided by 9, so progress lies in 0..1 and the last
            // stop at 1f always matches.
            val progress = value.coerceIn(
                0f, MAXIMUM_VALUE.toFloat()) / MAXIMUM_VALUE
            for (i in 1..HOT_COLD_POSITIONS.size) {
                if (progress <= HOT_COLD_POSITIONS[i]) {
                    val position = HOT_COLD_POSITIONS[i-1]
                    val nextPosition = HOT_COLD_POSITIONS[i]
                    val scale = (progress - position) / (nextPosition - position)
                    return ViewHelper.blendColors(
                        HOT_COLD_COLORS[i-1],
                        HOT_COLD_COLORS[i],
                        scale)
                }
            }

            return getColor(R.color.placeholder)
        }
    }

    override fun getLayoutResource() = R.layout.component_poll_hot_cold

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {}
}
