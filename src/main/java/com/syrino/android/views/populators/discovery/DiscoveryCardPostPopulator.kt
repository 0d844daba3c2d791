/*
 * Binds one post to a discovery card held in a view holder inherited from the base populator.
 * populate sets the footer and click handling, then applyLayout resets every view it touches to a
 * text-only baseline before adjusting for a link or an image. populateContent then fills the text
 * and author, and at most one of populateEmbeddedLink or populateMainImage loads media. The link
 * check comes before the image check in both applyLayout and populate, so a post with both shows
 * only the link.
 */
package com.syrino.android.views.populators.discovery

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.syrino.android.R
import com.syrino.android.extensions.paintStroke
import com.syrino.android.extensions.addRelativeLayoutRule
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.gone
import com.syrino.android.extensions.removeRelativeLayoutRule
import com.syrino.android.extensions.setLayoutParamsHeight
import com.syrino.android.extensions.setMargins
import com.syrino.android.extensions.visible
import com.syrino.android.models.data.Post
import com.syrino.android.models.utils.ImgUtil
import com.syrino.android.views.adapters.DiscoveryCardAdapter
import com.syrino.android.views.fragments.MBFragment
import com.syrino.android.views.ui.DiscoveryBottomView

class DiscoveryCardPostPopulator(adapter: DiscoveryCardAdapter,
                                 fragment: MBFragment,
                                 holder: DiscoveryCardAdapter.PostViewHolder)
    : DiscoveryCardBasePopulator<DiscoveryCardAdapter.PostViewHolder>(adapter, fragment, holder)
{
    fun populate(post: Post)
    {
        populateBottom(post)
        setClickHandler(post, mHolder.postLayout, mHolder.postTextView)
        applyLayout(post)

        populateContent(post)

        // Uses the same precedence as applyLayout, so the media loaded here always matches the
        // views that applyLayout made visible.
        when
        {
            post.hasEmbeddedLink() -> populateEmbeddedLink(post)
            post.hasMainImageUrl() -> populateMainImage(post)
        }
    }

    /**
     * Every property set in a branch below is first set unconditionally, so a holder bound to an
     * earlier post keeps none of that post's layout.
     */
    private fun applyLayout(content: Post)
    {
        mHolder.postLinkLayout.gone()
        mHolder.postMainImageView.gone()

        mHolder.postNameTextView.setTextColor(getColor(R.color.grey_3))

        mHolder.postAvatarImageView.setBorderColor(getColor(R.color.grey_4))

        mHolder.postTextView.setTextColor(getColor(R.color.grey_3))
        mHolder.postTextView.maxLines = 5
        // The baseline text fills the card below the avatar, up to five lines, with a 44dp bottom
        // margin.
        mHolder.postTextView.setMargins(
            getDp(R.dimen.pixel_10dp),
            0,
            getDp(R.dimen.pixel_10dp),
            getDp(R.dimen.pixel_44dp))
        mHolder.postTextView.removeRelativeLayoutRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mHolder.postTextView.setLayoutParamsHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        mHolder.postTextView.addRelativeLayoutRule(RelativeLayout.BELOW, R.id.post_avatar_image)

        mHolder.postMainImageView.setMargins(0, 0, 0, 0)
        mHolder.postMainImageView.clearColorFilter()
        mHolder.postMainImageView.removeRelativeLayoutRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mHolder.postMainImageView.removeRelativeLayoutRule(RelativeLayout.BELOW)
        mHolder.postMainImageView.removeRelativeLayoutRule(RelativeLayout.ABOVE)
        mHolder.postMainImageView.maxHeight = 0

        // The card outline defaults to 1dp grey_7; only the uncropped-image branch repaints it at
        // 0dp.
        mHolder.postLayout.background.paintStroke(R.dimen.pixel_1dp, R.color.grey_7)

        when
        {
            content.hasEmbeddedLink() -> {
                mHolder.postLinkLayout.visible()
                // Raises the text's bottom margin from 44dp to 134dp, reserving that much room
                // beneath the text.
                mHolder.postTextView.setMargins(
                    getDp(R.dimen.pixel_10dp),
                    0,
                    getDp(R.dimen.pixel_10dp),
                    getDp(R.dimen.pixel_134dp))
            }
            content.hasMainImageUrl() -> {
                mHolder.postMainImageView.visible()
                // A cropped image becomes a block between the avatar and the text, and the text
                // shrinks to three lines pinned to the bottom. An uncropped image fills the card
                // height under a 50% black filter, with lighter text, name and border colors.
                if (content.isMainImageCropped)
                {
                    mHolder.postMainImageView.setLayoutParamsHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    // With text, the margin is 4dp and the image sits above the text. Without
                    // text, it is 4dp plus DiscoveryBottomView.HEIGHT, and the image is pinned to
                    // the parent bottom but stops that far above it.
                    val bottomMargin = getDp(R.dimen.pixel_4dp) +
                            if (content.hasText())
                                0
                            else
                                DiscoveryBottomView.HEIGHT
                    mHolder.postMainImageView.setMargins(
                        getDp(R.dimen.pixel_8dp),
                        getDp(R.dimen.pixel_4dp),
                        getDp(R.dimen.pixel_8dp),
                        bottomMargin)
                    mHolder.postMainImageView.addRelativeLayoutRule(RelativeLayout.BELOW, R.id.post_avatar_image)
                    if (content.hasText())
                        mHolder.postMainImageView.addRelativeLayoutRule(RelativeLayout.ABOVE, R.id.post_text_view)
                    else
                        mHolder.postMainImageView.addRelativeLayoutRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                    mHolder.postTextView.maxLines = 3
                    mHolder.postTextView.setLayoutParamsHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Drops the baseline BELOW-avatar anchor so that the wrapped text hugs the
                    // card bottom and the image sits between the avatar and the text.
                    mHolder.postTextView.removeRelativeLayoutRule(RelativeLayout.BELOW)
                    mHolder.postTextView.addRelativeLayoutRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
                else
                {
                    mHolder.postLayout.background.paintStroke(
                        R.dimen.pixel_0dp,
                        R.color.grey_7)
                    mHolder.postMainImageView.setColorFilter(getColor(R.color.black_alpha50))
                    mHolder.postMainImageView.setLayoutParamsHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    mHolder.postTextView.setTextColor(getColor(R.color.grey_7))
                    mHolder.postNameTextView.setTextColor(getColor(R.color.white_alpha80))
                    mHolder.postAvatarImageView.setBorderColor(getColor(R.color.white_alpha60))
                }

                mHolder.postMainImageView.mutateBackground(true)
            }
        }
    }

    /**
     * Text visibility follows hasText, so a post without text leaves the layout space to the image
     * or the link.
     */
    private fun populateContent(content: Post)
    {
        mHolder.postTextView.visible(content.hasText())
        mHolder.postTextView.setTextAsHtml(content.text, content.hasMainImageUrl())
        mHolder.postNameTextView.text = content.creatorName
        mHolder.postAvatarImageView.load(content.creatorAvatarUrl)
        mHolder.postAvatarImageView.setBorderOverlay(true)
        // The border is 2dp only for creators the user follows; otherwise its width is 0, so the
        // border color set in applyLayout shows only for those creators.
        mHolder.postAvatarImageView.setBorderWidth(
            if (content.isUserFollowingCreator)
                getDp(R.dimen.pixel_2dp)
            else
                0)
    }

    private fun populateEmbeddedLink(content: Post)
    {
        val embeddedLink = content.embeddedLink

        mHolder.postLinkTextView.text = embeddedLink.description
        mHolder.postLinkImageView.load(embeddedLink.imageUrl)
        mHolder.postLinkImageView.mutateBackground(true)
        // Only the first of the four radii is non-zero, so just one corner of the link image is
        // rounded, by 2dp.
        mHolder.postLinkImageView.setCornerRadius(getDp(R.dimen.pixel_2dp).toFloat(), 0f, 0f, 0f)
        mHolder.postLinkIconImageView.load(embeddedLink.faviconUrl)
        mHolder.postLinkSourceTextView.text = embeddedLink.providerName

        // Outlines the link box at 1dp in grey_5, separate from the card's grey_7 outline.
        mHolder.postLinkLayout.background.paintStroke(R.dimen.pixel_1dp, R.color.grey_5)
    }

    /**
     * Requests an image sized to the layout: 178 by 105dp for a cropped block, or a 194dp square
     * for a full-card image, both converted through getDp.
     */
    private fun populateMainImage(content: Post)
    {
        if (content.isMainImageCropped)
        {
            mHolder.postMainImageView.load(
                ImgUtil.generateImagePath(
                    content.postData.mainImageUrl,
                    getDp(R.dimen.pixel_178dp),
                    getDp(R.dimen.pixel_105dp)))
        }
        else
        {
            mHolder.postMainImageView.load(
                ImgUtil.generateImagePath(
                    content.postData.mainImageUrl,
                    getDp(R.dimen.pixel_194dp),
                    getDp(R.dimen.pixel_194dp)))
        }
    }
}
