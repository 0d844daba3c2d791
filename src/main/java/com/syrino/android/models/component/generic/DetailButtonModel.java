/*
 * Holds the state for a row-style button with a title, an info label with its own background
 * colour, content text, and optional left and right icons. Text fields start as "", the info
 * background starts as the transparent colour resource, and both icons start unset. Colours can be
 * given as an int, a hex string or a colour resource, and all three forms end in the same int
 * field. Setters return the model for chaining.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

public class DetailButtonModel extends BaseComponentModel<DetailButtonModel>
{
    private String titleText;
    private String infoText;
    private String contentText;
    private int infoTextBackgroundColor;
    /**
     * Drawable resource IDs; null means no icon, as checked by hasLeftIcon and hasRightIcon.
     */
    private Integer leftIconResId;
    private Integer rightIconResId;

    public DetailButtonModel()
    {
        this.titleText = "";
        this.infoText = "";
        this.contentText = "";
        this.infoTextBackgroundColor = ViewHelper.getColor( R.color.transparent );
        this.leftIconResId = null;
        this.rightIconResId = null;
    }

    public boolean hasTitleText()
    {
        return StringUtils.isNotBlank( this.titleText );
    }

    /**
     * Returns "" when the stored title is null, empty or whitespace only, so callers never get
     * null from here. The other text getters return the stored value as is.
     */
    public String getTitleText()
    {
        return StringUtils.isBlank( this.titleText ) ? "" : this.titleText;
    }

    public DetailButtonModel setTitleText( String titleText )
    {
        this.titleText = titleText;

        return this;
    }

    public DetailButtonModel setTitleText( int titleTextResId )
    {
        return setTitleText( StringUtil.getString( titleTextResId ) );
    }

    public boolean hasInfoText()
    {
        return StringUtils.isNotBlank( this.infoText );
    }

    public String getInfoText()
    {
        return this.infoText;
    }

    public DetailButtonModel setInfoText( String infoText )
    {
        this.infoText = infoText;

        return this;
    }

    public int getInfoTextBackgroundColor()
    {
        return this.infoTextBackgroundColor;
    }

    public DetailButtonModel setInfoTextBackgroundColor( int infoTextBackgroundColor )
    {
        this.infoTextBackgroundColor = infoTextBackgroundColor;

        return this;
    }

    /**
     * The string is parsed by ViewHelper.parseColor, which is passed the transparent colour as its
     * fallback.
     */
    public DetailButtonModel setInfoTextBackgroundColor( String infoTextBackgroundColorHex )
    {
        return setInfoTextBackgroundColor( ViewHelper.parseColor( infoTextBackgroundColorHex,
                                                                  ViewHelper.getColor( R.color.transparent ) ) );
    }

    public DetailButtonModel setInfoTextBackgroundColorResource( int colorResId )
    {
        return setInfoTextBackgroundColor( ViewHelper.getColor( colorResId ) );
    }

    public String getContentText()
    {
        return this.contentText;
    }

    public DetailButtonModel setContentText( String contentText )
    {
        this.contentText = contentText;
        return this;
    }

    public DetailButtonModel setContentText( int contentTextResId )
    {
        return setContentText( StringUtil.getString( contentTextResId ) );
    }

    public boolean hasLeftIcon()
    {
        return this.leftIconResId != null;
    }

    public boolean hasRightIcon()
    {
        return this.rightIconResId != null;
    }

    /**
     * Call only when hasLeftIcon is true; unboxing null throws NullPointerException. The same
     * holds for getRightIconResId with hasRightIcon.
     */
    public int getLeftIconResId()
    {
        return this.leftIconResId;
    }

    public int getRightIconResId()
    {
        return this.rightIconResId;
    }

    public DetailButtonModel setLeftIconResId( int leftIconResId )
    {
        this.leftIconResId = leftIconResId;

        return this;
    }

    /**
     * Preset that uses the 16-size forward chevron drawable.
     */
    public DetailButtonModel setRightIconArrow()
    {
        return setRightIconResId( R.drawable.chevron_forward_16 );
    }

    /**
     * Preset that uses the 16-size pencil drawable.
     */
    public DetailButtonModel setRightIconEdit()
    {
        return setRightIconResId( R.drawable.pencil_16 );
    }

    public DetailButtonModel setRightIconResId( int rightIconResId )
    {
        this.rightIconResId = rightIconResId;

        return this;
    }
}
