/*
 * Holds what a post preview card displays: an image with an optional play button, a progress
 * value, a title with an optional icon, the post content, and attribution text with avatar urls.
 * Each setter returns this for chaining, and each has-check tells the view whether to show its
 * part. Text uses isNotBlank, progress must be positive, and the avatar list must be non-null and
 * non-empty. The title icon is a boxed Integer whose null means no icon.
 */
package com.syrino.android.models.component.content.detail;

import androidx.annotation.DrawableRes;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PostPreviewCardModel extends BaseComponentModel<PostPreviewCardModel>
{
    //region FIELDS :: Privates
    private String imageUrl;
    /**
     * Defaults to false, so no play button shows unless setHasPlayButton(true) is called.
     */
    private boolean playButton;
    private int progress;
    private String postTitle;
    private String postContent;
    private String attributionText;
    private List<String> attributionAvatarUrls;
    private Integer titleIconResId = null;
    //endregion

    //region IMAGE
    public boolean hasImageUrl()
    {
        return StringUtils.isNotBlank(imageUrl);
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public PostPreviewCardModel setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
        return this;
    }
    //endregion

    //region PLAY BUTTON
    public PostPreviewCardModel setHasPlayButton(boolean playButton)
    {
        this.playButton = playButton;
        return this;
    }

    public boolean hasPlayButton()
    {
        return this.playButton;
    }
    //endregion

    //region PROGRESS
    public boolean hasProgress()
    {
        // Only values above zero count, so the default 0 and any negative value mean no progress
        // is shown.
        return this.progress > 0;
    }

    public int getProgress()
    {
        return this.progress;
    }

    public PostPreviewCardModel setProgress(int progress)
    {
        this.progress = progress;
        return this;
    }
    //endregion

    //region TITLE
    public boolean hasPostTitle()
    {
        return StringUtils.isNotBlank(postTitle);
    }

    public String getPostTitle()
    {
        return postTitle;
    }

    public PostPreviewCardModel setPostTitle(String postTitle)
    {
        this.postTitle = postTitle;
        return this;
    }
    //endregion

    //region TITLE ICON

    public boolean hasTitleIcon()
    {
        return titleIconResId != null;
    }

    @DrawableRes
    public int getTitleIconResId()
    {
        // Unboxes titleIconResId, which throws NullPointerException when no icon was set; check
        // hasTitleIcon first.
        return titleIconResId;
    }

    public PostPreviewCardModel setTitleIconResId(@DrawableRes int resId)
    {
        this.titleIconResId = resId;
        return this;
    }

    public PostPreviewCardModel setTitleIconSection()
    {
        // Preset that uses the list_boxed_fill_24 drawable as the title icon.
        return setTitleIconResId(R.drawable.list_boxed_fill_24);
    }
    //endregion

    //region POST CONTENT
    public boolean hasPostContent()
    {
        return StringUtils.isNotBlank(postContent);
    }

    public String getPostContent()
    {
        return postContent;
    }

    public PostPreviewCardModel setPostContent(String postContent)
    {
        this.postContent = postContent;
        return this;
    }
    //endregion

    //region ATTRIBUTION
    public boolean hasAttributionAvatarUrls()
    {
        // Null and an empty list both mean no avatars.
        return attributionAvatarUrls != null && attributionAvatarUrls.size() > 0;
    }

    public List<String> getAttributionAvatarUrls()
    {
        return attributionAvatarUrls;
    }

    public PostPreviewCardModel setAttributionAvatarUrls(List<String> attributionAvatarUrls)
    {
        // The caller's list is kept by reference, so later changes the caller makes to it show up
        // here.
        this.attributionAvatarUrls = attributionAvatarUrls;
        return this;
    }

    public boolean hasAttributionText()
    {
        return StringUtils.isNotBlank(attributionText);
    }

    public String getAttributionText()
    {
        return attributionText;
    }

    public PostPreviewCardModel setAttributionText(String attributionText)
    {
        this.attributionText = attributionText;
        return this;
    }
    //endregion
}
