/*
 * Holds a settings button's label, an optional badge and a list of avatars. addAvatar enforces the
 * MAX_AVATARS cap, and the factory turns URL strings into avatars with border style 1.
 */
package com.syrino.android.models.component.settings

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.AvatarItem
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.models.view.BadgeModel
import org.apache.commons.lang3.StringUtils.EMPTY

/**
 * Model for a settings button with a label, up to [MAX_AVATARS] avatars and an optional badge.
 * */
class SettingsButtonModel : BaseComponentModel<SettingsButtonModel>()
{
    private var avatars: ArrayList<AvatarItem> = arrayListOf()
    private var label: String = EMPTY
    private var badge: BadgeModel? = null

    /**
     * This returns the live list, so changes a caller makes show up in the model.
     */
    fun getAvatars(): ArrayList<AvatarItem> = avatars
    fun getLabel(): String = label
    fun getBadge(): BadgeModel? = badge

    fun hasAvatars(): Boolean = avatars.isNotEmpty()
    fun getAvatarCount(): Int = avatars.size
    fun clearAvatars() = avatars.clear()
    /**
     * The given list is stored by reference and is not checked against MAX_AVATARS; only addAvatar
     * applies the cap.
     */
    fun setAvatars(avatars: ArrayList<AvatarItem>) = apply { this.avatars = avatars }
    fun addAvatar(avatar: AvatarItem) = apply {
        // Once the list holds three avatars, further adds are dropped silently.
        if (this.avatars.size < MAX_AVATARS) this.avatars.add(avatar)
    }

    fun addAvatar(url: String, borderStyle: Int) = apply {
        addAvatar(AvatarItem(url, borderStyle))
    }

    fun hasLabel(): Boolean = label.isNotBlank()
    fun setLabel(label: String) = apply { this.label = label }
    fun setLabel(labelId: Int) =
        setLabel(StringUtil.getStringTemplate(labelId))

    fun hasBadge(): Boolean = badge != null
    fun setBadge(badgeModel: BadgeModel) = apply { badge = badgeModel }
    fun clearBadge() = apply { badge = null }

    companion object
    {
        const val MAX_AVATARS = 3
        // A null or empty list produces a model with no avatars. Five URLs give only the first
        // three, because take limits the list before addAvatar's own cap is reached.
        fun usingAvatarsWithWhiteBorders(avatars: ArrayList<String>?): SettingsButtonModel =
            SettingsButtonModel().also { model ->
                // Border style 1 is the white border
                avatars.takeIf { !it.isNullOrEmpty() }
                    ?.take(MAX_AVATARS)
                    ?.forEach { model.addAvatar(it, 1) }
            }
    }
}
