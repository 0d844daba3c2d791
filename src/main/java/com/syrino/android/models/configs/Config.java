/*
 * Gathers app-wide configuration as statics: fixed paging constants, three values built once by
 * initialize, screen dimensions measured on first request, and flags and keys read from string
 * resources on every call. initialize must run before getUuid, getLinkSchemeProtocol or
 * getBasicAuth, which return null until then. The screen getters need the main activity to have a
 * window when they are first called.
 */
package com.syrino.android.models.configs;

import android.util.DisplayMetrics;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.MathUtil;
import com.syrino.android.presenters.utils.UuidGenerator;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.BooleanUtils;

public class Config
{
    public static final int COMMENT_COUNT_PER_FETCH = 5;
    public static final int CHEER_COUNT_PER_FETCH = 10;
    public static final int FEED_ITEMS_PER_PAGE = 10;
    public static final float FEED_BG_IMAGE_ALPHA = 0.6f;

    private static String         uuid;
    private static String         linkSchemeProtocol;
    private static String         basicAuth;
    private static int screenWidth;
    private static int screenHeight;

    public static void initialize()
    {
        uuid               = UuidGenerator.getUuid();
        linkSchemeProtocol = String.format("%s://", StringUtil.getString(R.string.link_scheme));
        // Joins the two resources with a colon, giving "id:secret" when app_id is "id" and
        // app_secret is "secret".
        basicAuth          = String.format("%s:%s",
                StringUtil.getString(R.string.app_id),
                StringUtil.getString(R.string.app_secret));
    }

    public static boolean supportMultipleCommunities()
    {
        // toBooleanObject returns null for text it does not recognise, and unboxing that null
        // throws a NullPointerException. The resource must therefore hold a recognised value such
        // as "true" or "false"; hasIntroVideo has the same requirement.
        return BooleanUtils.toBooleanObject(StringUtil.getString(R.string.multiple_communities));
    }

    public static boolean hasIntroVideo()
    {
        return BooleanUtils.toBooleanObject(StringUtil.getString(R.string.play_intro_video));
    }

    public static int getMainColor()
    {
        return ViewHelper.getColor(R.color.app_main_color);
    }

    public static int getScreenWidth()
    {
        // Zero marks "not yet measured". The first call reads the default display's metrics and
        // caches the width, and later calls return that cached value without measuring again;
        // getScreenHeight works the same way.
        if (screenWidth == 0)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            MBApplication.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }

        return screenWidth;
    }

    public static int getScreenHeight()
    {
        if (screenHeight == 0)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            MBApplication.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
        }

        return screenHeight;
    }

    public static int getHeightFromRatio(int width, float ratio)
    {
        // Delegates to MathUtil, passing width and ratio through unchanged.
        return MathUtil.getHeightFromAspectRatio(width, ratio);
    }

    //ENDPOINT
    public static String getServerUrl()
    {
        return StringUtil.getString(R.string.server_url);
    }

    public static String getLinkSchemeProtocol()
    {
        return linkSchemeProtocol;
    }

    public static String getUuid()
    {
        return uuid;
    }

    public static String getBasicAuth()
    {
        return basicAuth;
    }

    public static String getPusherAppKey()
    {
        return StringUtil.getString(R.string.pusher_app_key);
    }

    public static String getLinkedInId()
    {
        return StringUtil.getString(R.string.linkedin_id);
    }

    public static String getLinkedInSecret()
    {
        return StringUtil.getString(R.string.linkedin_secret);
    }

    public static boolean isDebug()
    {
        // Fixed to false, so any code gated on isDebug never runs its debug branch.
        return false;
    }
}
