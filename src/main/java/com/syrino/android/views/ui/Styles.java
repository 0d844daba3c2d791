package com.syrino.android.views.ui;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks int values that stand for a style of the custom views.
 */
public final class Styles
{
    private Styles()
    {
    }

    /**
     * A plain icon size in dp (10, 16, 24, ...); ViewHelper.getDimenFromIconSize turns it into
     * pixels.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IconSize
    {
    }

    /**
     * An avatar size given as a dimension resource id.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AvatarSize
    {
    }

    /**
     * The border style of an avatar in a stack.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AvatarStyle
    {
    }
}
