/*
 * Wraps one PromptData record so that views can read it as ready-to-use properties, adding a
 * default title for discovery prompts, colors parsed with fallback arguments, and matching helpers
 * for type, item type and call-to-action style. Most properties are getters, so each read goes
 * back to promptData. Impression timing is a small state machine. setStartImpressionTime records
 * the first start, getImpressionDelta measures from it against the TimeKeeper server clock, and
 * setEndImpression resets it so that the next start is recorded again.
 */
package com.syrino.android.models.data

import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.extensions.parseColor
import com.syrino.android.models.constants.PromptItem
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.json.data.PromptData
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.presenters.time.TimeKeeper
import org.apache.commons.lang3.StringUtils
import java.io.Serializable

class Prompt(private val promptData: PromptData) : BaseDiscovery, Serializable
{
    var animationShown: Boolean = false
    // Zero means no impression is in progress. It is the value that both the start guard and the
    // delta check test for.
    private var mStartImpressionTime: Long = 0
    // This is not read from promptData. It starts empty and stays that way until a caller assigns
    // a list.
    var suggestedMembers: List<MemberData> = ArrayList()

    // Blank text, such as an empty or all-whitespace moreLink, counts as having no more content.
    override fun hasMore(): Boolean = promptData.moreLink.isNotBlank()

    override fun getMoreLink(): String = promptData.moreLink

    override fun getLabel(): String = promptData.title

    val id: String get() = promptData.id
    val advertisementId: String get() = promptData.advertisementId
    val type: String get() = promptData.type
    val itemType: String get() = promptData.item
    val itemTypeText: String get() = PromptItem.getDisplayString(itemType)
    val size: String get() = promptData.size
    // These are exact, case-sensitive comparisons. Any size other than "large" or "small" makes
    // both flags false.
    val isLargeSize: Boolean get() = size == "large"
    val isSmallSize: Boolean get() = size == "small"
    val imageStyle: String get() = promptData.imageStyle

    val title: String get() = when
    {
        // The default string is used only when both checks hold. For example, type "discovery"
        // with a title of "  " gives the default, while type "group" with a blank title gives the
        // blank title back.
        isAnyType("discovery") && StringUtils.isBlank(promptData.title) -> StringUtil.getString(R.string.group_discovery_card_default)
        else -> promptData.title
    }

    val titleColor: Int get() =
        parseColor(promptData.titleColor,
            getColor(R.color.white))

    val text: String get() = promptData.text
    val textColor: Int get() = parseColor(promptData.textColor,
        getColor(R.color.white))

    val completionSubtitle: String get() = promptData.completionSubtitle
    val completionEmptySubtitle: String get() = promptData.completionEmptySubtitle
    val inviteTitle: String get() = promptData.inviteTitle
    val inviteDescription: String get() = promptData.inviteDescription

    val callToActionText: String get() = promptData.callToActionText
    val callToActionTextColor: Int get() = parseColor(promptData.callToActionTextColor,
        getColor(R.color.grey_1))
    val callToActionColor: Int get() = parseColor(promptData.callToActionColor,
        getColor(R.color.white))
    val callToActionStyle: String get() = promptData.callToActionStyle
    val link: String get() = promptData.link

    fun hasHeaderImage() = promptData.headerImageURL.isNotBlank()
    val headerImageURL: String get() = promptData.headerImageURL
    fun hasHeaderColor() = promptData.headerColor.isNotBlank()
    // Unlike the other colors, no fallback argument is passed here, and hasHeaderColor reports
    // whether a value is present.
    val headerColor: Int get() = parseColor(promptData.headerColor)
    val medalImageURL: String get() = promptData.medalImageURL
    val backgroundColor: Int get() = parseColor(promptData.backgroundColor,
        getColor(R.color.grey_1))

    val promptItems: List<SearchResultData> get() = promptData.items

    // This is true when type equals any of the given values. The three helpers share this pattern
    // for their own field.
    fun isAnyType(vararg types: String?) = isEqualAny(type, *types)
    fun isAnyItemType(vararg types: String?) = isEqualAny(itemType, *types)
    fun isAnyCTAStyle(vararg styles: String?) = isEqualAny(callToActionStyle, *styles)

    fun getImpressionDelta(): Long
    {
        // With no start recorded, the delta is 0 rather than a difference against zero. For
        // example, a start of 1000 and a server time of 1500 give 500, so callers should pass
        // start times on the same server clock.
        return if (mStartImpressionTime == 0L)
        {
            0
        }
        else TimeKeeper.getInstance().serverTimeMillis - mStartImpressionTime
    }

    fun setStartImpressionTime(time: Long)
    {
        // Later calls are ignored while an impression is running, so repeated starts keep the
        // earliest time until setEndImpression.
        if (mStartImpressionTime == 0L)
            mStartImpressionTime = time
    }

    fun setEndImpression()
    {
        mStartImpressionTime = 0
    }
}
