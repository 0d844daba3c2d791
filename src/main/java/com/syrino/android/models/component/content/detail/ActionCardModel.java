/*
 * Holds the display state for an action card: an optional picture of one of three kinds, a title,
 * a subtitle, a button made of text and/or an image, and a divider flag. Every setter returns this
 * so calls can be chained, and the has-methods tell a view which parts to show, treating null or
 * blank text as absent. Which picture to show is decided only by pictureType, which each picture
 * setter switches to its own kind. setStateLessonCompleted combines these setters into one preset
 * that uses text from CourseHelper.
 */
package com.syrino.android.models.component.content.detail;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.CourseHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

/**
 * Data holder for populating an {@link ActionCard} component.
 */
public class ActionCardModel extends BaseComponentModel<ActionCardModel>
{
    //region CONST FIELDS :: Types
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PictureType.NONE, PictureType.SERVER_IMAGE, PictureType.RESOURCE_IMAGE, PictureType.EMOJI})
    public @interface PictureType
    {
        // Allowed values for pictureType, checked by lint through the IntDef; SOURCE retention
        // drops the annotation from compiled classes, so at runtime these are plain ints.
        int
            NONE = 0,
            SERVER_IMAGE = 1,
            RESOURCE_IMAGE = 2,
            EMOJI = 3;
    }
    //endregion

    //region FIELDS :: Privates
    private int pictureType                    = PictureType.NONE;
    /**
     * Only one of pictureUrl, pictureEmoji and pictureResId is selected at a time by pictureType;
     * switching kinds or calling removePicture leaves the other two fields holding their old
     * values.
     */
    private String pictureUrl;
    private String pictureEmoji;
    private int pictureResId;

    /**
     * Text fields default to "" rather than null, so each has-check is false until a non-blank
     * value is set.
     */
    private String     titleText               = "";
    private Integer    placeholderResId        = null;
    private String     subTitleText            = "";
    private String     buttonText              = "";
    /**
     * Null means the button has no image; hasButton is still true if buttonText is non-blank.
     */
    private Integer    buttonImage             = null;
    /**
     * Defaults to true, so a card shows a divider unless setHasDivider(false) is called.
     */
    private boolean    divider                 = true;
    //endregion

    //region STATE HELPERS
    public ActionCardModel setStateLessonCompleted(long userId, FeedCard feedCard, PostData data)
    {
        // Clears any picture first, so a model reused from an earlier state shows no image in the
        // completed state.
        removePicture();
        // Title and subtitle both come from CourseHelper with the same userId, feedCard and data
        // arguments.
        String title = CourseHelper.getActionCardTitle(userId, feedCard, data);
        String subtitle = CourseHelper.getActionCardSubTitle(userId, feedCard, data);

        setTitleText(title);
        setSubTitleText(subtitle);
        // Clearing both button text and image makes hasButton false, so the completed card has no
        // action button.
        removeButton();

        return this;
    }
    //endregion

    //region PICTURE IMPLEMENTATION
    public boolean hasPicture()
    {
        // Any of the three kinds counts even if its value is missing, e.g. setPictureUrl(null)
        // still makes this true.
        return pictureType != PictureType.NONE;
    }

    @PictureType
    public int getPictureType()
    {
        return pictureType;
    }

    @Nullable
    public String getPictureEmoji()
    {
        return pictureEmoji;
    }

    @Nullable
    public String getPictureUrl()
    {
        return pictureUrl;
    }

    @DrawableRes
    public int getPictureResId()
    {
        return pictureResId;
    }

    public ActionCardModel setPictureEmoji(String emoji)
    {
        this.pictureEmoji = emoji;
        // Switches the kind to EMOJI without clearing pictureUrl or pictureResId.
        pictureType = PictureType.EMOJI;
        return this;
    }

    public ActionCardModel setPictureEmoji(@StringRes int emojiResId)
    {
        // The resource id is resolved through StringUtil.getStringTemplate at call time, so only
        // the resulting string is stored.
        return setPictureEmoji(StringUtil.getStringTemplate(emojiResId));
    }

    public ActionCardModel setPictureUrl(@Nullable String pictureUrl)
    {
        this.pictureUrl = pictureUrl;
        pictureType = PictureType.SERVER_IMAGE;
        return this;
    }

    public ActionCardModel setPictureResId(@DrawableRes int placeholderResId)
    {
        this.pictureResId = placeholderResId;
        pictureType = PictureType.RESOURCE_IMAGE;
        return this;
    }

    public ActionCardModel removePicture()
    {
        // Resets only the kind; stored url, emoji and res id stay, and any later picture setter
        // makes the picture visible again.
        pictureType = PictureType.NONE;
        return this;
    }
    //endregion

    //region TITLE IMPLEMENTATION
    public boolean hasTitleText()
    {
        // isNotBlank treats null, "" and whitespace-only text as no title.
        return StringUtils.isNotBlank(titleText);
    }

    public String getTitleText()
    {
        return titleText;
    }

    public ActionCardModel setTitleText(String titleText)
    {
        this.titleText = titleText;
        return this;
    }
    //endregion

    //region SUBTITLE IMPLEMENTATION
    public boolean hasSubTitleText()
    {
        return StringUtils.isNotBlank(subTitleText);
    }

    public String getSubTitleText()
    {
        return subTitleText;
    }

    public ActionCardModel setSubTitleText(String subTitleText)
    {
        this.subTitleText = subTitleText;
        return this;
    }

    public ActionCardModel removeSubtitle()
    {
        // Resets to "" to match the field default rather than to null.
        this.subTitleText = "";
        return this;
    }
    //endregion

    //region BUTTON IMPLEMENTATION
    public boolean hasButton()
    {
        // True when either part is present, e.g. an image with "" text still counts as a button.
        return hasButtonText() || hasButtonImage();
    }

    public boolean hasButtonText()
    {
        return StringUtils.isNotBlank(buttonText);
    }

    public boolean hasButtonImage()
    {
        return buttonImage != null;
    }

    public String getButtonText()
    {
        return buttonText;
    }

    public Integer getButtonImage()
    {
        return buttonImage;
    }

    public ActionCardModel setButtonText(String title)
    {
        this.buttonText = title;
        return this;
    }

    public ActionCardModel setButtonText(@StringRes int titleResId)
    {
        // Resolved with StringUtil.getString, whereas the emoji overload uses getStringTemplate.
        return setButtonText(StringUtil.getString(titleResId));
    }

    public ActionCardModel setButtonImage(@DrawableRes int image)
    {
        this.buttonImage = image;
        return this;
    }

    public ActionCardModel removeButton()
    {
        this.buttonText = "";
        // Both parts must be cleared for hasButton to return false.
        this.buttonImage = null;
        return this;
    }
    //endregion

    //region DIVIDER
    public boolean hasDivider()
    {
        return divider;
    }

    public ActionCardModel setHasDivider(boolean hasDivider)
    {
        this.divider = hasDivider;
        return this;
    }
    //endregion
}
