/*
 * Holds the display state for an image header with optional title, badge, image, avatar, context
 * text and a play-icon flag. Each setter returns the same instance for chaining. String fields
 * count as absent when blank, and the badge counts as absent when null. The int setters turn a
 * resource id into text before storing it.
 */
package com.syrino.android.models.component.headers;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;

import org.apache.commons.lang3.StringUtils;

public class ImageTitleModel extends BaseComponentModel<ImageTitleModel>
{
    private String      title;
    private BadgeModel  badge;
    private String      imageUrl;
    /**
     * Off until showPlayIcon(true) is called.
     */
    private boolean     playIcon = false;
    private String      avatarUrl;
    private String      context;

    public boolean hasContext()
    {
        return StringUtils.isNotBlank(context);
    }

    public String getContext()
    {
        return context;
    }

    public ImageTitleModel setContext(String context)
    {
        this.context = context;
        return this;
    }

    public ImageTitleModel setContext(int context)
    {
        // Resolves the id with StringUtil.getStringTemplate and stores the resulting text.
        return this.setContext(StringUtil.getStringTemplate(context));
    }

    public boolean hasTitle()
    {
        return StringUtils.isNotBlank(title);
    }

    public String getTitle()
    {
        return title;
    }

    public ImageTitleModel setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public ImageTitleModel setTitle(int title)
    {
        // Here the title is resolved with getStringTemplate, while the other header models resolve
        // titles with getString.
        return this.setTitle(StringUtil.getStringTemplate(title));
    }

    public boolean hasBadge()
    {
        return badge != null;
    }

    public BadgeModel getBadge()
    {
        return badge;
    }

    public ImageTitleModel setBadge(BadgeModel badge)
    {
        this.badge = badge;
        return this;
    }

    public boolean hasImageUrl()
    {
        return StringUtils.isNotBlank(imageUrl);
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public ImageTitleModel setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
        return this;
    }

    public boolean hasAvatarUrl()
    {
        return StringUtils.isNotBlank(avatarUrl);
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public ImageTitleModel setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public boolean hasPlayIcon()
    {
        return playIcon;
    }

    public ImageTitleModel showPlayIcon(boolean show)
    {
        this.playIcon = show;
        return this;
    }
}
