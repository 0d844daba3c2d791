/*
 * Builds immutable, serializable descriptions of small label badges: text, avatar URL, left and
 * right icons, a colored bar, colors, style, size and an attached tag. The constructor is private,
 * so every instance comes from a factory in the companion object. Most factories read a SpaceInfo,
 * Tag, Person or password-strength object, and some also read the global Community.current() or
 * User.current(). They resolve strings and colors, then pass them through as finished values.
 * Factories whose subject has nothing to show return null, so callers must handle a missing badge.
 */
package com.syrino.android.models.view

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getString
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.Tag
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.PasswordStrengthData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.views.utils.ViewHelper
import org.apache.commons.lang3.StringUtils
import timber.log.Timber
import java.io.Serializable

/**
 * Every optional field uses a sentinel: -1 for ints and longs, "" for strings, null for the
 * foreground and background colors, style, size and tag. Check them through the has*() methods
 * rather than reading the raw values. Because the class is Serializable, any non-null tag must
 * also be Serializable, or Java serialization throws NotSerializableException.
 */
class BadgeModel private constructor(
    val id: Long = NONE_LONG,
    val text: String = "",
    val avatarUrl: String = "",
    @DrawableRes val leftIconResId: Int = NONE_INT,
    @ColorInt val leftIconColorOverride: Int = NONE_INT,
    @DrawableRes val rightIconResId: Int = NONE_INT,
    @ColorInt val rightIconColorOverride: Int = NONE_INT,
    @ColorInt val barColor: Int = NONE_INT,
    @Deprecated ("Only used to display the ambassador status temporarily, until it is redesigned")
    val barText: String = "",
    @ColorInt val foregroundColor: Int? = null,
    @ColorInt val backgroundColor: Int? = null,
    val style: Int? = null,
    val size: Int? = null,
    val tag: Any? = null
) : Serializable
{
    // isBlank treats whitespace as empty, so an avatarUrl of "  " reports no avatar, just as ""
    // does; hasText follows the same rule.
    fun hasAvatarUrl(): Boolean           = !avatarUrl.isBlank()
    fun hasText(): Boolean                = !text.isBlank()
    // A color or resource equal to -1 reads as unset. For the bar color that is opaque white
    // (0xFFFFFFFF), so passing white yields false here.
    fun hasLeftIcon(): Boolean            = leftIconResId != NONE_INT
    fun hasRightIcon(): Boolean           = rightIconResId != NONE_INT
    fun hasBarColor(): Boolean            = barColor != NONE_INT
    // The colors, style, size and tag use null rather than -1 as "unset", so any Int here counts
    // as present, including -1.
    fun hasForegroundColor(): Boolean     = foregroundColor != null
    fun hasBackgroundColor(): Boolean     = backgroundColor != null
    fun hasSize(): Boolean                = size != null
    fun hasStyle(): Boolean               = style != null
    fun hasTag(): Boolean                 = tag != null

    // SOURCE retention means the annotation only marks Int parameters for readers and lint. Kotlin
    // does not restrict the argument to these constants, and unlisted values fall into the else
    // branches of the tag factories.
    @Retention(AnnotationRetention.SOURCE)
    annotation class SelectedState {
        companion object {
            const val NONE      = 0
            const val SELECTED  = 1
            const val REMOVABLE = 2
        }
    }

    companion object {
        /**
         * Tag names are cut with StringUtils.abbreviate to this width. A 30-character name becomes
         * its first 22 characters plus "...", exactly 25 characters, and names of 25 characters or
         * fewer pass through unchanged.
         */
        private const val MAX_BADGE_CHAR_LENGTH = 25
        private const val MAX_SPACE_PLACEHOLDER_CHAR_LENGTH = 40
        private const val NONE_INT = -1
        private const val NONE_LONG = -1L

        /**
         * These companion vals are resolved once, when the companion object is first initialized,
         * and are then shared by every factory call. The getColor defaults in
         * createProfileButtonBadge are different: they are evaluated again on each call.
         */
        private val DARK_BG = getColor(R.color.semi_transparent)
        private val LIGHT_BG = getColor(R.color.transparent)
        private val PRIVATE_BADGE_LIGHT_BG = getColor(R.color.grey_6)

        private val DARK_FG = getColor(R.color.white)
        private val LIGHT_FG = getColor(R.color.grey_5)

        private val PRIVACY_BADGE_FG = getColor(R.color.white)
        private val GREEN_FG = getColor(R.color.color_6)

        @JvmStatic
        @JvmOverloads
        fun createProfileButtonBadge(
            @DrawableRes icon: Int = NONE_INT,
            text: String = "",
            size: Int = 3,
            @ColorInt backgroundColor: Int =
                getColor(R.color.white_alpha15),
            @ColorInt foregroundColor: Int = getColor(R.color.grey_7),
            @ColorInt barColor: Int = NONE_INT,
            @ColorInt iconColorOverride: Int = NONE_INT,
            tag: Any? = null
        ): BadgeModel = BadgeModel(
            text = text, size = size, backgroundColor = backgroundColor,
            leftIconResId = icon, foregroundColor = foregroundColor,
            leftIconColorOverride = iconColorOverride,
            barColor = barColor, tag = tag
        )

        /**
         * Private and secret spaces get a lock on the left, while paid and public spaces get none.
         * The SpaceInfo itself becomes the tag, so a click handler can recover it.
         */
        @JvmStatic
        fun createProfileSpaceButtonBadge(space: SpaceInfo): BadgeModel =
            createProfileButtonBadge(
                text = space.spaceTitle,
                barColor = space.bgColor,
                icon = if (space.isPrivate || space.isSecret) {R.drawable.lock_fill_24}
                       else NONE_INT,
                tag = space
            )

        /**
         * toUpperCase() uses the JVM default locale, so the casing of some letters depends on the
         * device locale.
         */
        @JvmStatic
        @JvmOverloads
        fun createSimpleBadge(
            text: String,
            @ColorInt badgeColor: Int,
            @ColorInt textColor: Int,
            upperCaseText: Boolean = true
        ): BadgeModel =
            BadgeModel(
                text = if (upperCaseText) text.toUpperCase() else text,
                backgroundColor = badgeColor, foregroundColor = textColor
            )

        /**
         * This overload needs all five arguments. A four-argument call resolves to the overload
         * above, which leaves the size unset.
         */
        @JvmStatic
        fun createSimpleBadge(
            text: String,
            @ColorInt badgeColor: Int,
            @ColorInt textColor: Int,
            upperCaseText: Boolean,
            size : Int
        ): BadgeModel =
            BadgeModel(
                text = if (upperCaseText) text.toUpperCase() else text,
                backgroundColor = badgeColor, foregroundColor = textColor, size = size
            )

        @JvmStatic
        fun createSearchTypeBadge(text: String): BadgeModel =
            BadgeModel(text = text.toUpperCase(), backgroundColor = DARK_BG, foregroundColor = DARK_FG)

        /**
         * Reads the current community rather than a space. The checks run in the order private,
         * secret, paid and the first match wins, so a community flagged both private and paid
         * shows the private label.
         */
        @JvmStatic
        fun createPrivacyBadge(darkBackground: Boolean): BadgeModel? {
            val text: String
            @DrawableRes val icon: Int
            val community = Community.current()

            if (community.isPrivate) {
                text = StringUtil.getStringTemplate(R.string.space_private)
                icon = R.drawable.lock_fill_10
            }
            else if (Community.current().isSecret) {
                text = StringUtil.getStringTemplate(R.string.space_secret)
                icon = R.drawable.lock_fill_10
            }
            else if (Community.current().isPaid) {
                text = StringUtil.getStringTemplate(R.string.space_premium)
                icon = R.drawable.premium_fill_10
            }
            else {
                return null
            }

            return BadgeModel(
                text = text,
                backgroundColor = if (darkBackground) DARK_BG else PRIVATE_BADGE_LIGHT_BG,
                foregroundColor = PRIVACY_BADGE_FG,
                leftIconResId = icon)
        }

        /**
         * Returns null when the space is null or public. This badge puts its icon on the left,
         * while the status and membership badges put theirs on the right.
         */
        @JvmStatic
        @JvmOverloads
        fun createPrivacyBadge(space: SpaceInfo?, darkBackground: Boolean): BadgeModel? {
            space ?: return null
            if (space.isPublic) return null

            val badge: String
            @DrawableRes val icon: Int

            // The privacy string is matched exactly and case-sensitively. Only "private", "secret"
            // and "paid" produce a badge; any other value is logged at debug level and yields
            // null.
            when (space.privacy) {
                "private" -> {
                    badge = getString(R.string.space_private)
                    icon = R.drawable.lock_fill_10
                }

                "secret" -> {
                    badge = getString(R.string.space_secret)
                    icon = R.drawable.lock_fill_10
                }

                "paid" -> {
                    badge = getString(R.string.space_premium)
                    icon = R.drawable.premium_fill_10
                }

                else -> {
                    Timber.d("Invalid privacy ${space.privacy} for Space '${space.spaceTitle}'")
                    return null
                }
            }

            return BadgeModel(
                text = badge,
                backgroundColor = if (darkBackground) DARK_BG else PRIVATE_BADGE_LIGHT_BG,
                foregroundColor = PRIVACY_BADGE_FG,
                leftIconResId = icon
            )
        }

        /**
         * Only members get a badge. Non-members fall through to the blank-label check and get
         * null.
         */
        @JvmStatic
        @JvmOverloads
        fun createStatusBadge(space: SpaceInfo, darkBackground: Boolean): BadgeModel? {
            var badge: String
            @DrawableRes var icon: Int
            val bgColor = if (darkBackground) DARK_BG else LIGHT_BG
            var fgColor = if (darkBackground) PRIVACY_BADGE_FG else GREEN_FG

            // A host always shows the host label with a crown, whatever the payment state. Only
            // non-host members of paid spaces are refined further below.
            if (space.isMember) {
                if (space.isHost) {
                    badge = getString(R.string.host)
                    icon = R.drawable.crown_fill_10
                }
                else {
                    badge = getString(R.string.joined)
                    icon = R.drawable.check_circle_fill_10

                    // Payment checks run in the order past due, subscribed, free. Past due
                    // replaces the label, the icon and, on light backgrounds, the text color. The
                    // other branches replace only the label and keep the check icon. For example,
                    // a subscribed, non-host member shows the subscribed label with the check
                    // icon.
                    if (space.isPaid) {
                        if (User.current().isSpacePastDue(space.spaceId)) {
                            badge = getString(R.string.past_due)
                            // On a dark background the text keeps PRIVACY_BADGE_FG, and only the
                            // light background switches to the past-due color.
                            fgColor = if (darkBackground) fgColor else getColor(R.color.color_17)
                            icon = R.drawable.exclaim_10
                        }
                        else if (User.current().hasSubscribedSpace(space.spaceId)) {
                            badge = getString(R.string.subscribed)
                        }
                        else if (User.current().hasFreeSpace(space.spaceId)) {
                            badge = getString(R.string.purchased)
                        }
                        else {
                            badge = getString(R.string.purchased)
                        }
                    }
                }
            }
            else {
                badge = ""
                icon = NONE_INT
            }

            // The label is blank for non-members, and it would also be blank if a string resource
            // were empty. Either way no badge is built.
            if (StringUtils.isBlank(badge)) {
                return null
            }

            // The label is upper-cased only on dark backgrounds. The icon goes to the right slot,
            // and on the non-member path it is the -1 sentinel.
            return BadgeModel(
                text = if (!darkBackground) badge else badge.toUpperCase(),
                backgroundColor = bgColor,
                foregroundColor = fgColor,
                rightIconResId = icon)
        }

        /**
         * Combines the member states of createStatusBadge with privacy labels for non-members.
         * Light backgrounds use LIGHT_FG here instead of the green used by the status badge.
         */
        @JvmStatic
        @JvmOverloads
        fun createMembershipBadge(space: SpaceInfo, darkBackground: Boolean): BadgeModel? {
            var badge: String
            @DrawableRes var icon: Int
            val bgColor = if (darkBackground) DARK_BG else LIGHT_BG
            var fgColor = if (darkBackground) PRIVACY_BADGE_FG else LIGHT_FG

            // Topics return before any membership check. A topic therefore shows only the
            // host-only badge or nothing, even for hosts and members.
            if (space.isTopic) {
                return createHostOnlyBadge(space, darkBackground)
            }

            if (space.isMember) {
                if (space.isHost) {
                    badge = getString(R.string.host)
                    icon = R.drawable.crown_fill_10
                }
                else {
                    badge = getString(R.string.joined)
                    icon = R.drawable.check_circle_fill_10

                    if (space.isPaid) {
                        if (User.current().isSpacePastDue(space.spaceId)) {
                            badge = getString(R.string.past_due)
                            icon = R.drawable.exclaim_10
                            if (!darkBackground) {
                                fgColor = getColor(R.color.color_17)
                            }
                        } else if (User.current().hasSubscribedSpace(space.spaceId)) {
                            badge = getString(R.string.subscribed)
                        } else if (User.current().hasFreeSpace(space.spaceId)) {
                            badge = getString(R.string.purchased)
                        } else {
                            badge = getString(R.string.purchased)
                        }
                    }
                }
            }
            else {
                // Non-members see the space's privacy, matched exactly as in
                // createPrivacyBadge(space, ...). Public spaces and unknown values return null
                // here without logging.
                when (space.privacy) {
                    "private" -> {
                        badge = getString(R.string.space_private)
                        icon = R.drawable.lock_fill_10
                    }

                    "secret" -> {
                        badge = getString(R.string.space_secret)
                        icon = R.drawable.lock_fill_10
                    }

                    "paid" -> {
                        badge = getString(R.string.space_premium)
                        icon = R.drawable.premium_fill_10
                    }

                    else -> {
                        return null
                    }
                }
            }

            if (StringUtils.isBlank(badge)) {
                return null
            }

            return BadgeModel(
                text = if (!darkBackground) badge else badge.toUpperCase(),
                backgroundColor = bgColor,
                foregroundColor = fgColor,
                rightIconResId = icon)
        }

        /**
         * Only a topic space whose topic is host-only gets a badge. The && short-circuit means
         * space.topic is read only after isTopic is true. The text is upper-cased on both
         * backgrounds.
         */
        @JvmStatic
        @JvmOverloads
        fun createHostOnlyBadge(space: SpaceInfo?, darkBackground: Boolean): BadgeModel? {
            space ?: return null

            if (space.isTopic && space.topic.isHostOnly) {
                val text = StringUtil.getStringTemplate(R.string.host_only).toUpperCase()
                val bgColor = if (darkBackground) DARK_BG else LIGHT_BG
                val fgColor = if (darkBackground) DARK_FG else LIGHT_FG

                return BadgeModel(
                    text = text,
                    backgroundColor = bgColor,
                    foregroundColor = fgColor)
            }
            else {
                return null
            }
        }

        /**
         * @param removable      A badge preserve the Remove icon on the right side
         * @param darkBackground instantiates a badge for a view with a dark background
         */
        @JvmStatic
        fun createFromSpace(spaceInfo: SpaceInfo,
                            removable: Boolean,
                            darkBackground: Boolean,
                            size: Int?
        ): BadgeModel {
            // A removable badge shows a close icon on the right. Any non-public space, whether
            // private, secret or paid, shows a lock on the left.
            @DrawableRes
            val removeIcon = if (removable) R.drawable.close_circle_fill_16 else NONE_INT
            @DrawableRes
            val lockIcon = if (spaceInfo.isPublic) NONE_INT else R.drawable.lock_fill_24

            // A null size is stored as -1 rather than null, so hasSize() still reports true for
            // these badges.
            return BadgeModel(
                text = spaceInfo.spaceTitle,
                id = spaceInfo.spaceId,
                barColor = spaceInfo.bgColor,
                backgroundColor = if (darkBackground) DARK_BG else LIGHT_BG,
                foregroundColor = if (darkBackground) DARK_FG else LIGHT_FG,
                rightIconResId = removeIcon,
                leftIconResId = lockIcon,
                size = size ?: NONE_INT)
        }

        /**
         * @param selectedState      a state from 'SelectedState'
         * @param darkBackground instantiates a badge for a view with a dark background
         */
        @JvmStatic
        fun createFromTag(tag: Tag,
                          @SelectedState
                          selectedState: Int,
                          darkBackground: Boolean,
                          size: Int?
        ): BadgeModel {
            // Maps SELECTED to a check and REMOVABLE to a close icon. NONE and any other Int give
            // no right icon.
            @DrawableRes
            val selectedIcon: Int =
                when (selectedState) {
                    SelectedState.SELECTED -> R.drawable.check_32
                    SelectedState.REMOVABLE -> R.drawable.close_circle_fill_16
                    else -> NONE_INT
                }

            @DrawableRes
            val lockIcon = if (tag.isPrivate) R.drawable.lock_fill_24 else NONE_INT
            // Space placeholder tags may use up to 40 characters and get no color bar. Other tags
            // are cut at 25 characters and show their own color as the bar.
            val maxStringLength = if (tag.isSpacePlaceholderTag)
                                      MAX_SPACE_PLACEHOLDER_CHAR_LENGTH
                                  else MAX_BADGE_CHAR_LENGTH

            // The style values differ only by background, and the rendering code interprets them.
            return BadgeModel(
                text = StringUtils.abbreviate(tag.name, maxStringLength),
                id = tag.id,
                barColor = if (tag.isSpacePlaceholderTag) NONE_INT else tag.color,
                backgroundColor = if (darkBackground) DARK_BG else LIGHT_BG,
                foregroundColor = if (darkBackground) DARK_FG else LIGHT_FG,
                rightIconResId = selectedIcon,
                leftIconResId = lockIcon,
                style = if (darkBackground) 100 else 200,
                size = size ?: NONE_INT
            )
        }

        /**
         * @param selectedState      a state from 'SelectedState'
         */
        @JvmStatic
        fun createForTagSearch(tag: Tag,
                               @SelectedState
                               selectedState: Int
        ): BadgeModel {
            // Uses the larger, 24-sized versions of the check and close icons, unlike
            // createFromTag.
            @DrawableRes
            val selectedIcon: Int =
                when (selectedState) {
                    SelectedState.SELECTED -> R.drawable.check_circle_fill_24
                    SelectedState.REMOVABLE -> R.drawable.close_circle_fill_24
                    else -> NONE_INT
                }

            @DrawableRes
            val lockIcon = if (tag.isPrivate) R.drawable.lock_fill_24 else NONE_INT

            // The name is not abbreviated here. A selected badge fills its background with the
            // tag's color and switches to DARK_FG text, while unselected ones stay on LIGHT_BG
            // with LIGHT_FG text.
            return BadgeModel(
                text = tag.name,
                id = tag.id,
                barColor = tag.color,
                backgroundColor = if (selectedState == SelectedState.SELECTED) tag.color else LIGHT_BG,
                avatarUrl = if (tag.hasAvatarUrl() && !tag.isType("Topic")) {
                    tag.avatarUrl
                } else "",
                foregroundColor = if (selectedState == SelectedState.SELECTED) {
                                     DARK_FG }
                                  else LIGHT_FG,
                rightIconResId = selectedIcon,
                leftIconResId = lockIcon,
                style = if (selectedState == SelectedState.SELECTED) 100 else 200,
                size = 3
            )
        }

        /**
         * A null input gives null. The label and both colors come from the data object, with its
         * color strings converted by ViewHelper.parseColor.
         */
        @JvmStatic
        fun createFromPasswordStrength(pwStrength: PasswordStrengthData?): BadgeModel? {
            if (pwStrength == null) return null

            return BadgeModel(
                text = pwStrength.strength,
                backgroundColor = ViewHelper.parseColor(pwStrength.backgroundColor),
                foregroundColor = ViewHelper.parseColor(pwStrength.textColor)
            )
        }

        /**
         * Non-members get null. Hosts get a crown and everyone else a check, with no payment
         * states, unlike createStatusBadge.
         */
        @JvmStatic
        fun createForMembershipStatus(spaceInfo: SpaceInfo): BadgeModel? {
            if (!spaceInfo.isMember) {
                return null
            }

            val membershipLabel: String
            val icon: Int
                if (spaceInfo.isHost) {
                membershipLabel = getString(R.string.host)
                icon = R.drawable.crown_fill_10
            }
            else {
                membershipLabel = getString(R.string.joined)
                icon = R.drawable.check_circle_fill_10
            }

            return BadgeModel(
                text = membershipLabel,
                size = 1,
                backgroundColor = getColor(R.color.transparent),
                foregroundColor = getColor(R.color.color_6),
                rightIconResId = icon)
        }

        /**
         * No badge is built when the ambassador level is empty. For any person, the badge shows
         * the level name and medal image.
         */
        @JvmStatic
        fun createAmbassadorBadge(person: Person): BadgeModel? {
            val ambassador = person.ambassadorLevel
            if (ambassador.isEmpty) return null

            return BadgeModel(
                text = ambassador.name,
                avatarUrl = ambassador.medalImageUrl,
                size = 3,
                barColor = if (person.isCurrentUser) ambassador.backgroundColor else NONE_INT,
                barText = if (person.isCurrentUser) User.current().referralCount.toString() else ""
            )
        }

        /**
         * Passes upperCaseText = false, so the past-due label keeps the casing of the string
         * resource.
         */
        @JvmStatic
        fun createSettingsPastDueBadge(): BadgeModel =
            createSimpleBadge(getString(R.string.past_due), getColor(R.color.color_16),
                getColor(R.color.white), upperCaseText = false)

        /**
         * All values are fixed resources, so each call builds an identical badge with an icon on
         * the right.
         */
        @JvmStatic
        fun createSwitchToBgImageBadge(): BadgeModel =
            BadgeModel(
                text = getString(R.string.make_background),
                backgroundColor = getColor(R.color.black_alpha50),
                foregroundColor = getColor(R.color.white),
                rightIconResId = R.drawable.expand_16
            )
    }
}
