/*
 * Lays out up to six circular avatar views inside a ConstraintLayout as an overlapping row, a
 * column or a three-circle cluster, and can place a "+N" count overlay on the last shown avatar.
 * Each avatar is kept as an AvatarSlot pairing its item with its view, and the slot's index fixes
 * the view's resource id. Every public setter and addAvatar rebuild all constraints through
 * refreshConstraints. setAvatars sets the updatingAvatars flag so that its per-item adds skip the
 * rebuild, then rebuilds once at the end. The count overlay is created once in init and is only
 * shown or hidden afterwards.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.TypedValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.gone
import com.syrino.android.extensions.visible
import com.syrino.android.models.data.AvatarItem
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.views.utils.ViewHelper
import kotlin.math.min

class StackedAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Values are dimension resource ids, not pixel sizes. They are matched by identity in the when
     * blocks of computeAvatarSize and refreshConstraints.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Size {
        companion object {
            const val EXTRA_SMALL = R.dimen.pixel_32dp
            const val SMALL = R.dimen.pixel_40dp
            const val MEDIUM = R.dimen.pixel_64dp
            const val HUGE = R.dimen.pixel_128dp
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class BorderStyle {
        companion object {
            const val NONE = 0
            const val WHITE = 1
            const val SHADOW = 2
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Spacing {
        companion object {
            const val TIGHT = 0
            const val MEDIUM = 1
            const val LOOSE = 2
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Layout {
        companion object {
            const val HORIZONTAL = 0
            const val VERTICAL = 1
            const val CIRCULAR = 2
        }
    }

    /**
     * In CIRCULAR mode onMeasure forces a square of the size dimension, at most three avatars are
     * shown and the count overlay is never shown.
     */
    @Layout
    var layout = Layout.HORIZONTAL
        set(value) {
            field = value
            refreshConstraints()
        }

    /**
     * Total number of avatars the caller represents, which can exceed the number of slots. The
     * overlay shows this minus the displayed count. For example, 10 with 4 displayed passes 6 to
     * the template.
     */
    var originalAvatarCount = 0
        set(value) {
            field = value
            refreshConstraints()
        }

    /**
     * Holds a dimen resource id. An id that is not one of the Size constants falls into the else
     * branches, so it gets the medium circle size and the small text size.
     */
    @Size
    var size = R.dimen.pixel_64dp
        set(value) {
            field = value
            refreshConstraints()
        }

    @Spacing
    var spacing = Spacing.MEDIUM
        set(value) {
            field = value
            refreshConstraints()
        }

    /**
     * Only limits how many slots are shown. Values above DEFAULT_MAX_ITEMS are clamped by
     * effectiveMaxCount, and in CIRCULAR mode the value is ignored.
     */
    var maxItemCount = DEFAULT_MAX_ITEMS
    set(value) {
        field = value
        refreshConstraints()
    }

    private val avatarSlots = ArrayList<AvatarSlot>(DEFAULT_MAX_ITEMS)
    private val countOverlay = CustomTextView(context)
    /**
     * While true, refreshConstraints returns at once, so a batch of adds produces a single
     * constraint rebuild.
     */
    private var updatingAvatars = false

    /**
     * The overlay must keep R.id.stacked_avatar_count_overlay as its id, because
     * refreshConstraints connects it through that id and not through the view reference.
     */
    init {
        countOverlay.setTextAppearance(R.style.TextStyle4_White_Bold_Center)
        countOverlay.id = R.id.stacked_avatar_count_overlay
        countOverlay.background =
            ViewHelper.getDrawable(R.drawable.circle_no_border)
        countOverlay.background.paint(
            R.color.black_alpha50
        )
        addView(countOverlay)
        countOverlay.gone()
    }

    /**
     * Circular mode ignores the parent's specs, so the cluster always measures exactly size by
     * size pixels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (layout == Layout.CIRCULAR) {
            val dimen = ViewHelper.getDimen(size)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY)
            )
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun hasAvatars(): Boolean {
        return !avatarSlots.isEmpty()
    }

    fun addAvatar(
        avatarUrl: String,
        @BorderStyle borderStyle: Int = BorderStyle.NONE
    ) {
        addAvatar(AvatarItem(avatarUrl, borderStyle))
    }

    fun addAvatar(
        avatarBitmap: Bitmap,
        @BorderStyle borderStyle: Int = BorderStyle.NONE
    ) {
        addAvatar(AvatarItem(avatarBitmap, borderStyle));
    }

    fun addAvatar(avatar: AvatarItem) {
        // Extra avatars beyond six are dropped silently. getAvatarViewId has only six distinct
        // ids, so a seventh slot would share an id.
        if (avatarSlots.size >= DEFAULT_MAX_ITEMS) return

        val view = AsyncCircularImageView(context)
        // The id is taken from the current size before the slot is added, so it matches the index
        // the new slot will have.
        view.id = getAvatarViewId(avatarSlots.size)

        this.avatarSlots.add(AvatarSlot(avatar, view))

        // Only WHITE draws a border. SHADOW and any other value leave the view without a border
        // overlay.
        when (avatar.borderStyle) {
            BorderStyle.WHITE -> {
                view.setBorderWidth(ViewHelper.getDimen(BORDER_WIDTH))
                view.setBorderColor(ViewHelper.getColor(BORDER_COLOR))
                view.isBorderOverlay = true
            }
            BorderStyle.SHADOW -> {
                view.isBorderOverlay = false
            }
            else -> {
                view.isBorderOverlay = false
            }
        }

        addView(view)

        if (avatar.hasBitmap) view.setImageBitmap(avatar.avatarBitmap)
        else view.load(avatar.avatarUrl)

        // This is a no-op while setAvatars is adding, because updatingAvatars is true.
        refreshConstraints()
    }

    /**
     * Old avatar views are removed but the overlay view is kept. An empty list leaves no slots,
     * and the overlay is hidden because the slot count is not above MINIMUM_ITEMS_FOR_OVERLAY.
     */
    fun setAvatars(avatars: List<AvatarItem>) {
        removeAllAvatars()

        updatingAvatars = true

        for (avatar in avatars) {
            addAvatar(avatar)
        }

        updatingAvatars = false

        refreshConstraints()
    }

    /**
     * Removes the number of additional avatars to display
     */
    fun removeAdditionalOverlayCount() {
        // Setting the count to NO_OVERLAY_COUNT triggers a rebuild that hides the overlay, since
        // the overlay needs a count above zero.
        originalAvatarCount = NO_OVERLAY_COUNT
    }

    /**
     * In circular mode a single displayed avatar fills the whole size, while two or three use a
     * fixed smaller dimen. In other layouts a white border adds twice BORDER_WIDTH, so with 64dp
     * and a 2dp border the box is 68dp and the image keeps its 64dp.
     */
    private fun computeAvatarSize(borderIsPresent: Boolean): Int {
        val avatarSize: Int
        if (layout == Layout.CIRCULAR) {
            if (displayedItemsCount == 1) {
                avatarSize = ViewHelper.getDimen(
                    size
                )
            }
            else {
                avatarSize = when (size) {
                    Size.SMALL -> ViewHelper.getDimen(
                        SMALL_CIRCLE_AVATAR_SIZE
                    )
                    Size.EXTRA_SMALL -> ViewHelper.getDimen(
                        EXTRA_SMALL_CIRCLE_AVATAR_SIZE
                    )
                    else -> ViewHelper.getDimen(
                        MEDIUM_CIRCLE_AVATAR_SIZE
                    )
                }
            }
        }
        else {
            avatarSize = if (borderIsPresent) {
                ViewHelper.getDimen(
                    size
                ) + ViewHelper.getDimen(BORDER_WIDTH) * 2
            }
            else {
                ViewHelper.getDimen(size)
            }
        }
        return avatarSize
    }

    /**
     * Used as the margin between the same edge of neighbouring avatars, so values below the avatar
     * width make them overlap. For example, a 64dp avatar with MEDIUM gives 32dp, so each avatar
     * starts halfway across the one before it. The value is always based on the unbordered size.
     */
    private val itemSpacing: Int
        get() {
            return when (spacing) {
                Spacing.TIGHT -> (computeAvatarSize(false)
                    * TIGHT_SPACING_FRACTION).toInt()
                Spacing.LOOSE -> (computeAvatarSize(false)
                    * LOOSE_SPACING_FRACTION).toInt()
                else -> (computeAvatarSize(false)
                    * MEDIUM_SPACING_FRACTION).toInt()
            }
        }

    /**
     * Builds a new ConstraintSet from scratch on every call, so constraints made earlier are
     * replaced rather than merged. It then applies the set and requests a layout pass.
     */
    private fun refreshConstraints() {
        if (updatingAvatars) return

        val constraintSet = ConstraintSet()

        for ((i, slot) in avatarSlots.withIndex()) {
            val destinatedId = slot.avatarView.id
            // For index 0 this resolves to the sixth id, but the value is only used when i is not
            // 0.
            val previousDestinatedId = getAvatarViewId(i - 1)

            // Hide any avatars passed the maximum count
            if (i > effectiveMaxCount - 1) {
                // Hidden avatars get no size or position constraints in the new set.
                slot.avatarView.gone()
            }
            else {
                val avatarSize: Int = computeAvatarSize(
                    slot.avatar.borderStyle == BorderStyle.WHITE
                )
                constraintSet.constrainWidth(destinatedId, avatarSize)
                constraintSet.constrainHeight(destinatedId, avatarSize)

                when (layout) {
                    Layout.VERTICAL -> {
                        // Each avatar's top is offset from the previous avatar's top by
                        // itemSpacing. The first avatar gets no vertical constraint.
                        if (i != 0) {
                            constraintSet.connect(
                                destinatedId, TOP,
                                previousDestinatedId, TOP, itemSpacing
                            )
                        }
                        constraintSet.centerHorizontally(destinatedId, PARENT_ID)
                    }
                    Layout.CIRCULAR -> {
                        when (i) {
                            0 -> {
                            } // Don't constrain the first circle
                            SECOND_CIRCLE_INDEX -> {
                                // This compares a count with an index constant whose value is 2.
                                // With exactly two circles the second sits in the bottom-right
                                // corner; with three it is centred vertically on the right edge.
                                if (displayedItemsCount == THIRD_CIRCLE_INDEX) {
                                    constraintSet.connect(
                                        destinatedId, RIGHT, PARENT_ID,
                                        RIGHT
                                    )
                                    constraintSet.connect(destinatedId, BOTTOM, PARENT_ID, BOTTOM)
                                }
                                else {
                                    constraintSet.centerVertically(destinatedId, PARENT_ID)
                                    constraintSet.connect(destinatedId, RIGHT, PARENT_ID, RIGHT)
                                }
                            }
                            THIRD_CIRCLE_INDEX -> {
                                // The third circle is only pinned to the bottom and has no
                                // horizontal constraint.
                                constraintSet.connect(destinatedId, BOTTOM, PARENT_ID, BOTTOM)
                            }
                        }
                    }
                    else -> {
                        constraintSet.centerVertically(destinatedId, PARENT_ID)
                        if (i != 0) {
                            constraintSet.connect(
                                destinatedId, LEFT,
                                previousDestinatedId, LEFT, itemSpacing
                            )
                        }
                    }
                }
            }
        }

        // The overlay needs a non-circular layout, at least four slots (counted as stored slots,
        // not displayed ones) and a positive originalAvatarCount.
        if (layout != Layout.CIRCULAR && avatarSlots.size > MINIMUM_ITEMS_FOR_OVERLAY && originalAvatarCount > NO_OVERLAY_COUNT) {
            // SMALL and any size id that is not listed both use SMALL_TEXT_SIZE.
            when (size) {
                Size.EXTRA_SMALL -> countOverlay.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getDimen(
                        EXTRA_SMALL_TEXT_SIZE
                    ).toFloat()
                )
                Size.MEDIUM -> countOverlay.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, getDimen(
                        MEDIUM_TEXT_SIZE
                    ).toFloat()
                )
                Size.HUGE -> countOverlay.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, getDimen(
                        HUGE_TEXT_SIZE
                    ).toFloat()
                )
                else -> countOverlay.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, getDimen(
                        SMALL_TEXT_SIZE
                    ).toFloat()
                )
            }
            countOverlay.text = StringUtil.getStringTemplate(
                R.string.plus_count_template,
                originalAvatarCount - displayedItemsCount
            )
            // The overlay covers the last displayed avatar, not the last slot. With six slots and
            // maxItemCount 3, that is the slot at index 2.
            val lastDisplayedAvatarViewId = avatarSlots[lastDisplayedItemPosition].avatarView.id
            // With a white border, all four edges are inset by the border width so the dark circle
            // covers only the image and not the white ring.
            val slotBorderOffset: Int =
                if (avatarSlots[lastDisplayedItemPosition].avatar.borderStyle
                    == BorderStyle.WHITE
                ) ViewHelper.getDimen(
                    BORDER_WIDTH
                ) else 0
            constraintSet.connect(
                R.id.stacked_avatar_count_overlay, TOP,
                lastDisplayedAvatarViewId, TOP, slotBorderOffset
            )
            constraintSet.connect(
                R.id.stacked_avatar_count_overlay, LEFT,
                lastDisplayedAvatarViewId, LEFT, slotBorderOffset
            )
            constraintSet.connect(
                R.id.stacked_avatar_count_overlay, BOTTOM,
                lastDisplayedAvatarViewId, BOTTOM, slotBorderOffset
            )
            constraintSet.connect(
                R.id.stacked_avatar_count_overlay, RIGHT,
                lastDisplayedAvatarViewId, RIGHT, slotBorderOffset
            )
            // The avatar views are added after the overlay, so without this they would draw on top
            // of it.
            countOverlay.bringToFront()
            countOverlay.visible()
        }
        else {
            countOverlay.gone()
        }

        setConstraintSet(constraintSet)
        requestLayout()
    }

    /**
     * Only the avatar views are removed. The count overlay stays a child of this layout.
     */
    private fun removeAllAvatars() {
        for (slot: AvatarSlot in avatarSlots) {
            removeView(slot.avatarView)
        }

        avatarSlots.clear()
    }

    /**
     * For example, maxItemCount 10 gives 6 outside circular mode, while circular mode always gives
     * MAX_ITEMS_CIRCLE.
     */
    private val effectiveMaxCount: Int
        get() = if (layout == Layout.CIRCULAR) MAX_ITEMS_CIRCLE else min(
            maxItemCount,
            DEFAULT_MAX_ITEMS
        )
    /**
     * For example, five slots with a cap of 3 give 2. Zero slots give -1, so displayedItemsCount
     * is then 0.
     */
    private val lastDisplayedItemPosition: Int
        get() {
            return Math.min(avatarSlots.size - 1, effectiveMaxCount - 1)
        }
    private val displayedItemsCount: Int
        get() {
            return lastDisplayedItemPosition + 1
        }

    /**
     * Positions 5 and above, and also -1, all map to stacked_avatar_6.
     */
    private fun getAvatarViewId(position: Int): Int {
        return when (position) {
            0 -> R.id.stacked_avatar_1
            1 -> R.id.stacked_avatar_2
            2 -> R.id.stacked_avatar_3
            3 -> R.id.stacked_avatar_4
            4 -> R.id.stacked_avatar_5
            else -> R.id.stacked_avatar_6
        }
    }

    private class AvatarSlot(
        val avatar: AvatarItem,
        val avatarView: AsyncCircularImageView
    )

    /**
     * The size, border and text constants are resource ids that are resolved through ViewHelper or
     * getDimen. The spacing fractions are multiplied by the unbordered avatar size.
     */
    companion object {
        const val DEFAULT_MAX_ITEMS = 6
        const val MAX_ITEMS_CIRCLE = 3

        const val BORDER_WIDTH = R.dimen.pixel_2dp
        const val BORDER_COLOR = R.color.white

        const val NO_OVERLAY_COUNT = 0
        const val SECOND_CIRCLE_INDEX = 1
        const val THIRD_CIRCLE_INDEX = 2
        const val MINIMUM_ITEMS_FOR_OVERLAY = 3

        const val EXTRA_SMALL_CIRCLE_AVATAR_SIZE = R.dimen.pixel_19dp
        const val SMALL_CIRCLE_AVATAR_SIZE = R.dimen.pixel_24dp
        const val MEDIUM_CIRCLE_AVATAR_SIZE = R.dimen.pixel_40dp

        const val TIGHT_SPACING_FRACTION = 0.25
        const val MEDIUM_SPACING_FRACTION = 0.5
        const val LOOSE_SPACING_FRACTION = 0.75

        const val EXTRA_SMALL_TEXT_SIZE = R.dimen.pixel_12dp
        const val SMALL_TEXT_SIZE = R.dimen.pixel_14dp
        const val MEDIUM_TEXT_SIZE = R.dimen.pixel_16dp
        const val HUGE_TEXT_SIZE = R.dimen.pixel_20dp
    }
}
