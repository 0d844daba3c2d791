/*
 * Picks the image service for a URL by its host and forwards each path-building call to ImgixUtil
 * or ImageKitUtil. URLs on any other host, or that fail to parse, come back unchanged. FitType and
 * ImageHost are annotations kept only in source; they group int constants and mark int values with
 * no runtime effect. Config and AppManager supply the screen size and the crop ratio limits.
 */
package com.syrino.android.models.utils;

import com.syrino.android.models.configs.Config;
import com.syrino.android.presenters.AppManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;

public class ImgUtil
{
    @Retention(RetentionPolicy.SOURCE)
    public @interface FitType
    {
        int FIT_CLAMP = 1;
        int FIT_CLIP = 2;
        int FIT_CROP = 3;
        int FIT_FACEAREA = 4;
        int FIT_FILL = 5;
        int FIT_MAX = 6;
        int FIT_MIN = 7;
        int FIT_SCALE = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageHost
    {
        int IMGIX = 1;
        int IMAGEKIT = 2;
        int UNKNOWN = 3;
    }

    public static final int IMAGE_SIZE_MAX = 2048;

    /**
     * The 9f forces float division, giving about 1.778; 16 / 9 in ints would be 1.
     */
    public static final float RATIO_16_9 = 16 / 9f;

    public static String generateImagePath(String path, int width, int height, int fit)
    {
        int imageHost = getImageHost(path);
        switch (imageHost)
        {
            case ImageHost.IMGIX:
                return ImgixUtil.generateImagePath(path, width, height, fit);

            case ImageHost.IMAGEKIT:
                return ImageKitUtil.generateImagePath(path, width, height, fit);

            default:
                return path;
        }
    }

    public static String generateImagePath(String path, int width, int height)
    {
        int imageHost = getImageHost(path);
        switch (imageHost)
        {
            case ImageHost.IMGIX:
                return ImgixUtil.generateImagePath(path, width, height);

            case ImageHost.IMAGEKIT:
                return ImageKitUtil.generateImagePath(path, width, height);

            default:
                return path;
        }
    }

    /**
     * If you have a path with parameters and want to force a specific aspect ratio
     */
    public static String generateImagePathForRatio(String path)
    {
        // Dividing 100 by each configured ratio gives a height for a width of 100, so a ratio of 2
        // gives 50; ImageKit receives only the width and drops any height.
        int maximumImageCroppingAspectRatio = Math.round(100 / AppManager.getInstance().getAppConfig().maximumImageCroppingAspectRatio);
        int minimumImageCroppingAspectRatio = Math.round(100 / AppManager.getInstance().getAppConfig().minimumImageCroppingAspectRatio);

        int imageHost = getImageHost(path);
        switch (imageHost)
        {
            case ImageHost.IMGIX:
                return ImgixUtil.generatePathForImageRatio(path, 100, maximumImageCroppingAspectRatio, minimumImageCroppingAspectRatio);

            case ImageHost.IMAGEKIT:
                return ImageKitUtil.generatePathForImageRatio(path, 100);

            default:
                return path;
        }
    }

    public static String generateCircleImagePath(String path, int size)
    {
        int imageHost = getImageHost(path);
        switch (imageHost)
        {
            case ImageHost.IMGIX:
                return ImgixUtil.generateCircleImagePath(path, size);

            case ImageHost.IMAGEKIT:
                return ImageKitUtil.generateCircleImagePath(path, size);

            default:
                return path;
        }
    }
    public static String generateBlurImagePath(String path)
    {
        // Defaults to the full screen size with a crop fit.
        return generateBlurImagePath(path, Config.getScreenWidth(), Config.getScreenHeight(), FitType.FIT_CROP);
    }

    public static String generateBlurImagePath(String path, int width, int height, int fit)
    {
        int imageHost = getImageHost(path);
        switch (imageHost)
        {
            case ImageHost.IMGIX:
                return ImgixUtil.generateBlurImagePath(path, width, height, fit);

            case ImageHost.IMAGEKIT:
                return ImageKitUtil.generateBlurImagePath(path, width, height, fit);

            default:
                return path;
        }
    }

    public static String generateGreyScaleImagePath(String path)
    {
        int imageHost = getImageHost(path);
        switch (imageHost)
        {
            case ImageHost.IMGIX:
                return ImgixUtil.generateGreyScaleImagePath(path);

            case ImageHost.IMAGEKIT:
                return ImageKitUtil.generateGreyScaleImagePath(path);

            default:
                return path;
        }
    }

    /**
     * Determines which image service hosts the given URL.
     *
     * @param urlString image url
     */
    @ImageHost
    private static int getImageHost(String urlString)
    {
        // A malformed URL is caught and falls through to UNKNOWN, so callers get the path back
        // unchanged.
        try
        {
            URL url = new URL(urlString);
            // endsWith also matches subdomains, so any host ending in imgix.net counts.
            if (url.getHost().endsWith("imgix.net"))
            {
                return ImageHost.IMGIX;
            }
            if (url.getHost().endsWith("imagekit.io"))
            {
                return ImageHost.IMAGEKIT;
            }
        }
        catch (MalformedURLException ignore)
        {
        }

        return ImageHost.UNKNOWN;
    }
}
