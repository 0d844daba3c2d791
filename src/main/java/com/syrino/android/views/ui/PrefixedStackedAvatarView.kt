/*
 * Lays out a horizontal row of a leading avatar, a small add icon and a StackedAvatarView. The
 * size, spacing, layout, maxItemCount and originalAvatarCount properties pass straight through to
 * the stack. The leading avatar and the add icon start hidden. The add icon appears only once a
 * leading avatar has been loaded and the stack has avatars, and whichever of loadLeadingAvatar or
 * setAvatars runs second makes that check.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.setMargins
import com.syrino.android.extensions.visible
import com.syrino.android.models.data.AvatarItem

class PrefixedStackedAvatarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
{
    private val leadingAvatar = AsyncCircularImageView(context)
    private val addIcon = ImageView(context)
    private val avatars = StackedAvatarView(context)

    /**
     * Only loadLeadingAvatar sets this to true in this class, and nothing here resets it; callers
     * may clear it directly.
     */
    var leadingAvatarSet: Boolean = false

    init
    {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(0, 0, 0, 0)

        addView(leadingAvatar)
        addView(addIcon)
        addView(avatars)

        leadingAvatar.visible(false)
        leadingAvatar.setImageResource(R.drawable.placeholder)
        leadingAvatar.setPadding(0, 0, 0, 0)

        addIcon.visible(false)
        addIcon.setImageResource(R.drawable.add_24)
        addIcon.setPadding(0, 0, 0, 0)
        addIcon.setMargins(R.dimen.pixel_3dp.getDimen(), -1,
            R.dimen.pixel_3dp.getDimen(), -1)

        avatars.setPadding(0, 0, 0, 0)
    }

    /**
     * The setter relies on the layout params that addView assigned in init. The add icon is scaled
     * to 40% of the avatar dimension, so a 50 px avatar gets a 20 px icon.
     */
    var size: Int
        get() = avatars.size
        set(@Styles.AvatarSize value)
        {
            avatars.size = value
            leadingAvatar.layoutParams.height = avatars.size.getDimen()
            leadingAvatar.layoutParams.width = avatars.size.getDimen()
            addIcon.layoutParams.width = (avatars.size.getDimen() * 0.4f).toInt()
            addIcon.layoutParams.height = (avatars.size.getDimen() * 0.4f).toInt()
        }

    var spacing: Int
        get() = avatars.spacing
        set(value)
        {
            avatars.spacing = value
        }

    var layout: Int
        get() = avatars.layout
        set(value)
        {
            avatars.layout = value
        }

    var maxItemCount: Int
        get() = avatars.maxItemCount
        set(value)
        {
            avatars.maxItemCount = value
        }

    var originalAvatarCount: Int
        get() = avatars.originalAvatarCount
        set(value)
        {
            avatars.originalAvatarCount = value
        }

    /**
     * If the stack is still empty at this point, the add icon stays hidden until setAvatars is
     * called with a non-empty list.
     */
    fun loadLeadingAvatar(url: String)
    {
        leadingAvatarSet = true

        leadingAvatar.visible(true)
        leadingAvatar.load(url)

        if (avatars.hasAvatars()) { addIcon.visible(true) }
    }

    /**
     * Avatars added this way do not update the add icon's visibility on their own.
     */
    fun addAvatar(avatarUrl: String, @Styles.AvatarStyle borderStyle: Int = 0)
    {
        avatars.addAvatar(avatarUrl, borderStyle)
    }

    fun setAvatars(avatars: List<AvatarItem>)
    {
        this.avatars.setAvatars(avatars)

        // An empty list hides the add icon even when a leading avatar is shown.
        if (leadingAvatarSet && avatars.isNotEmpty()) { addIcon.visible(true) }
        else { addIcon.visible(false) }
    }

    companion object
}
