/*
 * Wraps the PostData of a feed post and answers display questions about it: its normalized type,
 * poll treatment, text, creator, tags, main image and embedded link. The data constructor builds a
 * Tag for each tag in the data and an Event from the same PostData. The no-argument constructor
 * marks the post empty over a blank PostData. Unknown types and poll treatments fall back to fixed
 * defaults, so callers only see the values listed in getType and getPollType.
 */
package com.syrino.android.models.data;

import com.syrino.android.extensions.StringKt;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.TagData;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.presenters.AppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class Post implements Serializable
{
    public PostData postData;

    private Event     mEvent;
    /**
     * Set only by the constructors: true for the no-argument one, and false whenever a PostData is
     * passed in, even an empty one.
     */
    private boolean   mIsEmpty;
    private List<Tag> mTags = new ArrayList<>();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Creation methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public Post()
    {
        this.mIsEmpty = true;
        this.postData = new PostData();
        this.mEvent = new Event(postData);
    }

    public Post(PostData postData)
    {
        this.mIsEmpty = false;
        this.postData = postData;
        // A null or empty tag list leaves mTags empty.
        if (postData.tags != null && !postData.tags.isEmpty())
        {
            for (TagData tag : postData.tags)
            {
                this.mTags.add(new Tag(tag));
            }
        }

        mEvent = new Event(postData);
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Post status methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isEmpty() { return mIsEmpty; }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Post type methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isType(String postType)
    {
        // Compares against the normalized type, so Tip in the data matches isType("tip"), and an
        // unknown type matches "article".
        return this.getType().equals(postType);
    }

    public boolean isAnyOfTypes(String... postTypes)
    {
        return StringKt.isEqualAny(getType(), postTypes);
    }

    public String getType()
    {
        // Empty post data is always treated as a prompt before its type is read.
        if (this.postData.isEmpty())
        {
            return "prompt";
        }

        // Matching ignores case and returns the lowercase form. For example, POLL gives "poll" and
        // an unlisted type such as "other" gives "article".
        switch (this.postData.type.toLowerCase())
        {
            case "tip":
            case "article":
            case "introduction":
            case "prompt":
            case "event":
            case "poll": return this.postData.type.toLowerCase();
            default:     return "article";
        }
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Poll type methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isAnyOfPollTypes(String... pollTypes)
    {
        return StringKt.isEqualAny(getPollType(), pollTypes);
    }

    public String getPollType()
    {
        // Matching is case-insensitive. Anything other than swipe or continuous, such as "bar",
        // reads as "percentage".
        switch (this.postData.pollTreatment.toLowerCase())
        {
            case "swipe":      return "swipe";
            case "continuous": return "continuous";
            default:           return "percentage";
        }
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Post data methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public String getTitle()
    {
        return this.postData.title;
    }

    public boolean hasText()
    {
        return StringUtils.isNotBlank(this.postData.text);
    }

    public String getText()
    {
        return this.postData.text;
    }

    public String getCreatorName()
    {
        return MemberUtil.getFullName(this.postData.creator);
    }

    public String getCreatorAvatarUrl()
    {
        return this.postData.creator.avatarUrl;
    }

    public boolean isUserFollowingCreator()
    {
        return User.current().hasFollowedMember(this.postData.creator);
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Mapped data methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public Event getEvent()
    {
        return this.mEvent;
    }

    public List<Tag> getTags()
    {
        // Returns the list itself, not a copy, so changes made by callers change this post's tags.
        return this.mTags;
    }

    @Nullable
    public Tag getTag(String... tagTypes)
    {
        // Returns the first tag in list order whose type matches any of the given types, or null
        // when none does.
        for (Tag tag : getTags())
        {
            if (tag.isAnyOfTypes(tagTypes))
            {
                return tag;
            }
        }

        return null;
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Image methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean hasMainImageUrl()
    {
        return StringUtils.isNotBlank(this.postData.mainImageUrl);
    }

    public String getMainImageUrl()
    {
        return this.postData.mainImageUrl;
    }

    public AssetData getMainImageAsset()
    {
        return AssetData.createImageAssetFromPost(postData);
    }

    public boolean isMainImageCropped()
    {
        float ratio = this.postData.mainImageAspectRatio;

        float cropMin = AppManager.getInstance()
            .getAppConfig()
            .minimumImageCroppingAspectRatio;

        float cropMax = AppManager.getInstance()
            .getAppConfig()
            .maximumImageCroppingAspectRatio;

        // Both bounds are inclusive and are read from the app config on each call. With bounds 0.5
        // and 2.0, ratios 0.5 and 2.0 count as cropped and 2.1 does not.
        return ratio >= cropMin && ratio <= cropMax;
    }

    public float getMainImageAspectRatio()
    {
        return this.postData.mainImageAspectRatio;
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Embedded link methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean hasEmbeddedLink()
    {
        return !this.postData.embeddedLink.isEmpty();
    }

    public EmbeddedLinkData getEmbeddedLink()
    {
        // An empty link is replaced by a new EmbeddedLinkData, so the stored empty object is never
        // handed out.
        return hasEmbeddedLink()
            ? this.postData.embeddedLink
            : new EmbeddedLinkData();
    }

    public boolean hasEmbeddedLinkImage()
    {
        return hasEmbeddedLink() && StringUtils.isNotBlank(this.postData.embeddedLink.imageUrl);
    }

    public String getEmbeddedLinkImage()
    {
        // Reads the URL without the emptiness check that hasEmbeddedLinkImage applies.
        return this.postData.embeddedLink.imageUrl;
    }

    //endregion
}
