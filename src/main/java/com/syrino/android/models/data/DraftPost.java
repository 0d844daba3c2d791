/*
 * A draft for a feed post that adds the post type, one slot each for the owning space, topic and
 * question tags, and a notify-all flag. For editing an existing post, updateWithFeedCard loads the
 * post id, creator, content, media and original tags. A non-zero post id makes the draft an
 * update, which changes how the base class removes an image asset. A question post keeps its final
 * text on one line. After an image upload, the image's aspect ratio is recorded, clamped to the
 * app config's cropping range.
 */
package com.syrino.android.models.data;

import android.util.Size;

import com.syrino.android.models.configs.Config;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.TagData;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.utils.MathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DraftPost extends Draft implements Serializable
{
    /**
     * Default type, which reset restores.
     */
    private String  mPostType            = "tip";

    /**
     * Each tag kind has a single slot, so addTag replaces any earlier tag of that kind.
     */
    private Tag     mOwningSpaceTag;
    private Tag     mTopicTag;
    private Tag     mQuestionTag         = null;
    private boolean mNotifyAllMembers    = false;

    /**
     * Tags loaded by updateWithFeedCard, used by restoreOriginalTags and isSpaceMoved.
     */
    private Tag     mOriginalSpaceTag;
    private Tag     mOriginalTopicTag;

    /**
     * 0 means a new post, as isUpdate reads it.
     */
    private long       mPostId         = 0;
    private MemberData mCreator;

	public DraftPost() { super(); }
    
    @Override
    public String processFinalText(String value)
    {
        // Questions have newlines removed; other post types get line breaks.
        return isQuestion() ?
            StringUtil.removeNewlines(value) :
            HtmlUtil.replaceNewlineWithBreak(value);
    }

    @Override
    public boolean hasCroppedImage()
    {
        return mHasCroppedImage;
    }

    @Override
    public float getImageAspectRatio()
    {
        return mImageAspectRatio;
    }

    @Override
    public void reset()
    {
        super.reset();
        mPostType = "tip";
        mOwningSpaceTag = null;
        mTopicTag = null;
        mQuestionTag = null;
        mNotifyAllMembers = false;
        mOriginalSpaceTag = null;
        mOriginalTopicTag = null;
        mPostId = 0;
        mCreator = null;
    }

    //region Post Type
    public String getPostType()
    {
        return mPostType;
    }

    public void setPostType(String type)
    {
        mPostType = type;
    }
    //endregion

    //region Notify All Members Enabled
    public boolean isNotifyAllMembersEnabled()
    {
        return mNotifyAllMembers;
    }

    public void toggleNotifyAllMembers(boolean allMembers)
    {
        mNotifyAllMembers = allMembers;
    }
    //endregion

    //region Existing Content
    public void updateWithFeedCard(FeedCard feedCard)
    {
        // A non-zero id makes isUpdate true from here on.
        mPostId = feedCard.getPostId();
        mCreator = feedCard.feedData.post.creator;

        // Taken as is, not through updateContent, so no URLs are recorded and no pending link is
        // set.
        mContent = feedCard.getPostText();

        if(feedCard.isImageAvailable())
        {
            mImageAsset = feedCard.getImageAsset();
        }
        else mImageAsset = null;

        mHasCroppedImage = feedCard.hasCroppedImage();
        mImageAspectRatio = feedCard.feedData.post.mainImageAspectRatio;
        mLinkData = feedCard.hasEmbeddedLink() ? feedCard.feedData.post.embeddedLink : null;

        // Tags of a kind the post doesn't have leave that slot unchanged.
        for(Tag tag : feedCard.getPost().getTags())
        {
            if(tag.isOwningSpaceTag())
            {
                mOriginalSpaceTag = tag;
                mOwningSpaceTag = tag;
            }
            else if(tag.isType("Topic"))
            {
                mOriginalTopicTag = tag;
                mTopicTag = tag;
            }
            else if(tag.isType("Question"))
            {
                // Gives the loaded question tag the same fixed id that setupQuestion uses.
                tag.tagData.id = -3L;
                mQuestionTag = tag;
            }
        }
    }

    public boolean isUpdate()
    {
        return mPostId != 0;
    }

    /**
     * A slot that had no original tag is cleared rather than left as edited.
     */
    public void restoreOriginalTags()
    {
        if(mOriginalSpaceTag != null)
        {
            addTag(mOriginalSpaceTag);
        }
        else removeOwningSpaceTag();

        if(mOriginalTopicTag != null)
        {
            addTag(mOriginalTopicTag);
        }
        else removeTopicTag();
    }

    public boolean isSpaceMoved()
    {
        // A missing tag counts as the current community's id, so a post with no space tag hasn't
        // moved if the chosen tag is the community's own.
        long originalSpaceId = (mOriginalSpaceTag == null) ? Community.current().getId() : mOriginalSpaceTag.getId();
        long owningSpaceId = (mOwningSpaceTag == null) ? Community.current().getId() : mOwningSpaceTag.getId();
        // Always false for a new post.
        return isUpdate() && (originalSpaceId != owningSpaceId);
    }

    public Tag getOriginalSpaceTag()
    {
        // Falls back to the current network's tag, so this never returns null.
        return (mOriginalSpaceTag == null) ? Tag.fromCurrentNetwork() : mOriginalSpaceTag;
    }

    public long getPostId()
    {
        return mPostId;
    }

    public MemberData getCreator()
    {
        return mCreator;
    }
    //endregion

    //region Tags
    public void addTag(Tag tag)
    {
        // The owning-space check comes first. The topic slot also takes a topic placeholder, and
        // tags of any other kind are ignored.
        if(tag.isOwningSpaceTag())
        {
            mOwningSpaceTag = tag;
        }
        else if(tag.isType("Topic") || tag.isTopicPlaceholderTag())
        {
            mTopicTag = tag;
        }
        else if(tag.isType("Question"))
        {
            mQuestionTag = tag;
        }
    }

    public boolean hasValidTag()
    {
        // Placeholder tags and the question tag don't count as valid.
        boolean hasValidOwningSpace = mOwningSpaceTag != null && !mOwningSpaceTag.isSpacePlaceholderTag();
        boolean hasValidTopic = mTopicTag != null && !mTopicTag.isTopicPlaceholderTag();
        return hasValidOwningSpace || hasValidTopic;
    }

    public List<Tag> getTagsList()
    {
        // Order is owning space, topic, then question, and empty slots are left out.
        List<Tag> tags = new ArrayList<>();
        if(mOwningSpaceTag != null) tags.add(mOwningSpaceTag);
        if(mTopicTag != null) tags.add(mTopicTag);
        if(mQuestionTag != null) tags.add(mQuestionTag);

        return tags;
    }

    //region Owning Space
    public boolean hasOwningSpaceTag()
    {
        return mOwningSpaceTag != null;
    }

    public Tag getOwningSpaceTag()
    {
        // Like getOriginalSpaceTag, this falls back to the current network's tag.
        return (mOwningSpaceTag == null) ? Tag.fromCurrentNetwork() : mOwningSpaceTag;
    }

    public void removeOwningSpaceTag()
    {
        mOwningSpaceTag = null;
    }
    //endregion

    //region Topic Tag
    public boolean hasTopicTag()
    {
        return mTopicTag != null;
    }

    public Tag getTopicTag()
    {
        return mTopicTag;
    }

    public void removeTopicTag()
    {
        mTopicTag = null;
    }
    //endregion

    //region Post As Question
    public void setupQuestion()
    {
        TagData tagData = new TagData();
        // Same fixed id that updateWithFeedCard puts on a loaded question tag.
        tagData.id = -3L;
        tagData.type = "Question";
        tagData.name = "Question";
        tagData.isVisible = true;

        mQuestionTag = new Tag(tagData);
    }

    public boolean isQuestion()
    {
        return mQuestionTag != null;
    }

    public void removeQuestion()
    {
        mQuestionTag = null;
    }
    //endregion
    //endregion

    //region Images
    @Override
    protected void processImageUpload(AssetData result, MNAction callback)
    {
        // Runs before the base class stores the asset. The pending image is still set here, so
        // hasImage is true and the ratio isn't skipped.
        setImageAspectRatio(mTransientImage.getImageAspectRatio());
        // A freshly uploaded post image starts in cropped mode.
        mHasCroppedImage = true;

        Size imageSize = mTransientImage.getImageDimensions();
        Timber.d("Populated image ratio from %sx%s image: %s", imageSize.getWidth(), imageSize.getHeight(), mImageAspectRatio);

        super.processImageUpload(result, callback);
    }

    public void switchToBackgroundImage()
    {
        mHasCroppedImage = false;
    }

    public void switchToCroppedImage()
    {
        mHasCroppedImage = true;
    }

    public boolean hasAspectRatioInfo()
    {
        return hasImage() && (getImageAspectRatio() > 0);
    }

    public void setImageAspectRatio(float imageAspectRatio)
    {
        // Ignored without an image, so the stored ratio stays unchanged.
        if(!hasImage()) return;

        // Example: with configured bounds of 0.5 and 2, an input of 3 is stored as 2 and 0.2 as
        // 0.5.
        mImageAspectRatio = MathUtil.clamp(imageAspectRatio,
                                           AppManager.getInstance().getAppConfig().minimumImageCroppingAspectRatio,
                                           AppManager.getInstance().getAppConfig().maximumImageCroppingAspectRatio);
        Timber.d("Set aspect ratio for image '%s' -> '%s'", imageAspectRatio, mImageAspectRatio);
    }

    public String getUrlForBackgroundImage()
    {
        // Sized to the screen width and FeedCard's main image size.
        return ImgUtil.generateImagePath(getImageAssetUrl(), Config.getScreenWidth(), FeedCard.MAIN_IMAGE_SIZE);
    }
    //endregion

    //region Overrides / Abstract Implementations
    @Override
    public String getImageAssetStyle()
    {
        return "post";
    }

    @Override
    public boolean supportsMainImageAsset()
    {
        return true;
    }
    //endregion
}
