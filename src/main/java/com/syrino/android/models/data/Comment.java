package com.syrino.android.models.data;

import com.syrino.android.R;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.CommentData;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * View model for a comment or reply. It copies the cheer and reply counts from CommentData so they
 * can change locally after user actions.
 */
public class Comment extends FeedDetailContent
{
    // Defaults
    public static final int NO_PARENT = -1;
    private static final int TEXT_CUTOFF = 15;   // Max length of displayed comment text

    // Data
    private CommentData mCommentData;

    // View State
    private boolean mIsSelfComment;
    private boolean mIsCreatorComment;

    // Engagement States
    private boolean mHasCheered;
    private int mCheerCount;
    private int mReplyCount;

    // Image State
    private String mThumbnailImageUrl;
    private String mFullSizeImageUrl;
    private int mImageWidth;
    private int mImageHeight;

    // Collapsible Reply State
    private boolean mIsCollapsed;
    private boolean mIsLoadingReplies;

    public Comment(CommentData data, FeedCard parentPost)
    {
        super(2);
        this.mCommentData = data;
        // mParentId follows replyToId; NO_PARENT (-1) marks a top-level comment.
        this.mParentId = mCommentData.replyToId;
        this.mIsSelfComment = User.current().isSelf(data.user);
        this.mIsCreatorComment = parentPost.getPostCreatorId() == data.user.id;
        this.mHasCheered = User.current().hasCheeredComment(mCommentData.id);
        this.mCheerCount = data.cheerCount;
        this.mReplyCount = data.replyCount;

        if (hasImageLink())
        {
            // The thumbnail is sized from the cached dimension getters, which are filled on their
            // first call here.
            mThumbnailImageUrl = ImgUtil.generateImagePath(data.imageUrl, getImageWidth(), getImageHeight(), 3);
            mFullSizeImageUrl = ImgUtil.generateImagePath(data.imageUrl, 2048, 2048, 2);
        }

        // Nested replies start collapsed; top-level comments start expanded.
        mIsCollapsed = isNestedReply();
    }

    public boolean isNestedReply()
    {
        return mCommentData.replyToId != NO_PARENT;
    }

    // Override toString() method
    @Override
    public String toString()
    {
        String fullText = HtmlUtil.stripHtml(mCommentData.text);

        if (mParentId == NO_PARENT)
        {
            // Math.min keeps substring in range for text shorter than TEXT_CUTOFF. Example: 40
            // characters show the first 15, and 6 characters show all 6.
            return  "Comment{" + fullText.substring(0, Math.min(TEXT_CUTOFF, fullText.length())) + "}";
        }
        else
        {
            return  "Child:Comment{" + fullText.substring(0, Math.min(TEXT_CUTOFF, fullText.length())) + "}";
        }
    }

    // Getters
    public Long getId(){
        return mCommentData.id;
    }

    public CommentData getCommentData()
    {
        return mCommentData;
    }

    public boolean isSelfComment()
    {
        return mIsSelfComment;
    }

    public boolean isCreatorComment()
    {
        return mIsCreatorComment;
    }

    // Engagement Status
    public boolean hasCheered()
    {
        return mHasCheered;
    }

    public void cheerComment()
    {
        // This guard keeps the count from rising twice for the same cheer; unCheerComment mirrors
        // it for the decrease.
        if (mHasCheered) return;
        User.current().toggleCommentCheer(getId(), true);
        mHasCheered = true;
        mCheerCount++;
    }

    public void unCheerComment()
    {
        if (!mHasCheered) return;
        User.current().toggleCommentCheer(getId(), false);
        mHasCheered = false;
        mCheerCount--;
    }

    public int getCheerCount()
    {
        return mCheerCount;
    }

    public String getCheerCountText()
    {
        return mCheerCount + "";
    }

    /**
     * Get the count of replies to this comment.
     *
     * @return int reply count
     */
    public int getReplyCount()
    {
        return mReplyCount;
    }

    /**
     * Track the reply count locally.
     */
    public void incrementReply()
    {
        mReplyCount++;
    }

    public void decrementReply()
    {
        // Floored at zero so that extra decrements never produce a negative count.
        if(mReplyCount>0)
            mReplyCount--;
    }

    /**
     * Whether this comment is a reply to another comment.
     *
     * @return boolean
     */
    public boolean hasParent()
    {
        return mCommentData.replyToId != NO_PARENT;
    }

    /**
     * Get the count of replies to this comment.
     *
     * @return String reply count
     */
    public String getReplyCountText()
    {
        return mReplyCount + "";
    }

    /**
     * Return simple boolean based on whether there are file attachments to display.
     *
     * @return boolean has file attachments
     */
    public boolean hasFileAttachment()
    {
        return !HackUtil.isNullOrEmpty(mCommentData.files);
    }

    /**
     * Assumes that the comment is valid and has at-least one file to display.
     *
     * @return single file asset
     */
    public AssetData getFirstFileAttachment()
    {
        // Call only after hasFileAttachment() returns true, since an empty list throws here.
        return mCommentData.files.get(0);
    }

    /**
     * Return simple boolean based on whether there is an embedded-link to display.
     *
     * @return boolean has embedded link
     */
    public boolean hasEmbeddedLink()
    {
        return !mCommentData.embeddedLink.isEmpty();
    }

    /**
     * Returns the flag reflecting whether true: the comment links to a video; false: the comment links to another site
     *
     * @return true: video; false: other link.
     */
    public boolean isVideoLink()
    {
        return hasEmbeddedLink() && (mCommentData.embeddedLink.isVideo());
    }

    // Image Getters
    public boolean hasImageLink()
    {
        return !StringUtils.isBlank(mCommentData.imageUrl);
    }

    /**
     * Retrieve image url for thumbnail.
     *
     * @return String
     */
    public String getThumbnailImageUrl()
    {
        // Returns an empty string rather than null when no image URL was generated.
        if (!StringUtils.isBlank(mThumbnailImageUrl))
        {
            return mThumbnailImageUrl;
        }

        return "";
    }

    /**
     * Retrieve image url for preview.
     *
     * @return String
     */
    public String getFullSizeImageUrl()
    {
        if (!StringUtils.isBlank(mFullSizeImageUrl))
        {
            return mFullSizeImageUrl;
        }

        return "";
    }

    private int getImageWidth()
    {
        // A value of 0 means not yet loaded, so the dimension is read once and then cached.
        if (mImageWidth == 0)
        {
            mImageWidth = ViewHelper.getDimen(R.dimen.pixel_175dp);
        }

        return mImageWidth;
    }

    private int getImageHeight()
    {
        if (mImageHeight == 0)
        {
            mImageHeight = ViewHelper.getDimen(R.dimen.pixel_130dp);
        }

        return mImageHeight;
    }

    /**
     * Check if thread is collapsed.
     *
     * @return boolean
     */
    public boolean isCollapsed()
    {
        return mIsCollapsed;
    }

    public boolean isLoadingReplies()
    {
        return mIsLoadingReplies;
    }

    public void markRepliesLoading()
    {
        mIsLoadingReplies = true;
    }

    public void markRepliesComplete()
    {
        mIsLoadingReplies = false;
    }

}
