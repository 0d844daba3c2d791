/*
 * Holds the state for a text input: the current text, a length limit, an input mask, a validation
 * regex, title, hint and error text, an optional badge, and left and right icons. Everything
 * starts unset (null), and the has* checks treat null, blank or non-positive values as absent.
 * Validation goes through isPatternMatch, which checks the current text or a given string against
 * the compiled pattern. CannedMasks and CannedPatterns supply ready-made strings for setInputMask
 * and setPattern.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EditModel extends BaseComponentModel<EditModel>
{
    private String inputText;
    private Integer inputLimit;
    private String inputMask;
    private Pattern pattern;
    private String titleText;
    private String hintText;
    private String errorText;
    private BadgeModel badge;
    private Integer leftIconResId;
    private Integer rightIconResId;

    public boolean hasInputText()
    {
        return StringUtils.isNotBlank( this.inputText );
    }

    /**
     * Returns 0 for null or empty text. Whitespace still counts, so "  " has length 2 even though
     * hasInputText is false for it.
     */
    public int getInputLength()
    {
        return StringUtils.isNotEmpty( this.inputText ) ? this.inputText.length() : 0;
    }

    public String getInputText()
    {
        return this.inputText;
    }

    public EditModel clearInputText()
    {
        this.inputText = "";

        return this;
    }

    public EditModel setInputText( String text )
    {
        this.inputText = text;

        return this;
    }

    public EditModel setInputText( int textResId )
    {
        return setInputText( StringUtil.getStringTemplate( textResId ) );
    }

    public boolean hasInputLimit()
    {
        return this.inputLimit != null;
    }

    public int getInputLimit()
    {
        return this.inputLimit == null ? 0 : this.inputLimit;
    }

    /**
     * Zero or a negative value removes the limit by storing null, so hasInputLimit turns false and
     * getInputLimit returns 0.
     */
    public EditModel setInputLimit( int inputLimit )
    {
        this.inputLimit = inputLimit > 0 ? inputLimit : null;

        return this;
    }

    public boolean hasInputMask()
    {
        return StringUtils.isNotBlank( this.inputMask );
    }

    public String getInputMask()
    {
        return this.inputMask;
    }

    public EditModel setInputMask( String inputMask )
    {
        this.inputMask = inputMask;

        return this;
    }

    public EditModel setInputMask( int inputMaskResId )
    {
        return setInputMask( StringUtil.getStringTemplate( inputMaskResId ) );
    }

    public boolean hasPattern()
    {
        return this.pattern != null;
    }

    /**
     * False when the text is null. Otherwise the result is the same as isPatternMatch(String) on
     * the current text.
     */
    public boolean isPatternMatch()
    {
        return getInputText() != null && isPatternMatch( getInputText() );
    }

    /**
     * Uses matches(), so the whole input must fit the pattern, not just part of it. Returns false
     * when no pattern is set. The input must not be null when a pattern is set.
     */
    public boolean isPatternMatch( String input )
    {
        return this.pattern != null && this.pattern.matcher( input ).matches();
    }

    public EditModel clearPattern()
    {
        this.pattern = null;

        return this;
    }

    public EditModel setPattern( String pattern )
    {
        return setPattern( pattern, false, false );
    }

    /**
     * Builds the flags bit by bit. For example, multiLine true and caseInsensitive false gives
     * Pattern.MULTILINE alone, and both false gives 0. Pattern.compile throws
     * PatternSyntaxException on an invalid expression, and the existing pattern is then left in
     * place.
     */
    public EditModel setPattern( String pattern, boolean multiLine, boolean caseInsensitive )
    {
        int flags = 0;
        flags |= multiLine ? Pattern.MULTILINE : 0;
        flags |= caseInsensitive ? Pattern.CASE_INSENSITIVE : 0;

        this.pattern = Pattern.compile( pattern, flags );

        return this;
    }

    public boolean hasTitleText()
    {
        return StringUtils.isNotBlank( this.titleText );
    }

    public String getTitleText()
    {
        return this.titleText;
    }

    public EditModel setTitleText( String titleText )
    {
        this.titleText = titleText;

        return this;
    }

    public EditModel setTitleText( int titleTextResId )
    {
        return setTitleText( StringUtil.getStringTemplate( titleTextResId ) );
    }

    public boolean hasHintText()
    {
        return StringUtils.isNotBlank( this.hintText );
    }

    public String getHintText()
    {
        return this.hintText;
    }

    public EditModel setHintText( String hintText )
    {
        this.hintText = hintText;

        return this;
    }

    public EditModel setHintText( int hintTextResId )
    {
        return setHintText( StringUtil.getStringTemplate( hintTextResId ) );
    }

    public boolean hasErrorText()
    {
        return StringUtils.isNotBlank( this.errorText );
    }

    public String getErrorText()
    {
        return this.errorText;
    }

    /**
     * Sets "" instead of null; either way hasErrorText returns false.
     */
    public EditModel clearErrorText()
    {
        this.errorText = "";

        return this;
    }

    public EditModel setErrorText( String errorText )
    {
        this.errorText = errorText;

        return this;
    }

    public EditModel setErrorText( int errorTextResId )
    {
        return setErrorText( StringUtil.getStringTemplate( errorTextResId ) );
    }

    public boolean hasBadge()
    {
        return this.badge != null;
    }

    public BadgeModel getBadge()
    {
        return this.badge;
    }

    public EditModel setBadge( BadgeModel badge )
    {
        this.badge = badge;

        return this;
    }

    public boolean hasLeftIcon()
    {
        return this.leftIconResId != null;
    }

    /**
     * Call only when hasLeftIcon is true; getRightIconResId likewise needs hasRightIcon, because a
     * null Integer cannot be unboxed.
     */
    public int getLeftIconResId()
    {
        return this.leftIconResId;
    }

    public EditModel setLeftIconResId( int leftIconResId )
    {
        this.leftIconResId = leftIconResId;

        return this;
    }

    public boolean hasRightIcon()
    {
        return this.rightIconResId != null;
    }

    public int getRightIconResId()
    {
        return this.rightIconResId;
    }

    public EditModel setRightIconResId( int rightIconResId )
    {
        this.rightIconResId = rightIconResId;

        return this;
    }

    /**
     * Source-only annotation used as a holder for constant mask strings to pass to setInputMask;
     * nothing applies them automatically.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface CannedMasks
    {
        String CREDIT_CARD_NUMBER = "[0000] [0000] [0000] [0000]";
        String CREDIT_CARD_CVC    = "[0009]";
        String DATE_MM_SLASH_YY   = "[00]/[00]";
        String US_ZIP_CODE        = "[00000]";
        String POSTAL_CODE        = "[___-------]";
    }

    @Retention( RetentionPolicy.SOURCE )
    public @interface CannedPatterns
    {
        /**
         * Accepts a two-digit month from 01 to 12, a slash, then exactly two digits, anchored at
         * both ends. Pass it to setPattern to use it.
         */
        String DATE_MM_SLASH_YY = "^(0[1-9]|1[0-2])\\/[0-9]{2}$";
    }
}
