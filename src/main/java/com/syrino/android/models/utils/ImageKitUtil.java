/*
 * Rewrites ImageKit URLs by editing the transformation list after "?tr=", where entries such as
 * w-300 and h-200 are separated by commas. Each method finds an existing entry with a regex and
 * replaces its value, or appends a new entry after getImageHost adds the separator. The fit,
 * circle and blur variants start from the width-and-height result, so their entries always follow
 * w and h.
 */
package com.syrino.android.models.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ImageKitUtil extends ImgUtil
{
    /**
     * The lookbehind requires each entry to start right after "?tr=" or a comma, so letters inside
     * the file path are not matched.
     */
    private static final Pattern cropPattern = Pattern.compile("(?<=\\?tr=|,)(c)-\\w+(?=(\\b|$))");
    private static final Pattern heightPattern = Pattern.compile("(?<=\\?tr=|,)(h)-\\d+");
    private static final Pattern widthPattern = Pattern.compile("(?<=\\?tr=|,)(w)-\\d+");

    public static String generateImagePath(String imageUrl, int width, int height, int fitType)
    {
        if(StringUtils.isBlank(imageUrl))
        {
            return "";
        }

        String path = generateImagePath(imageUrl, width, height);

        Matcher cropMatcher = cropPattern.matcher(path);
        if(cropMatcher.find())
        {
            path = cropMatcher.replaceAll("$1-" + getFitParam(fitType));
        }
        else
        {
            // With no crop entry, "a.jpg?tr=w-300,h-200" and FIT_CROP become
            // "a.jpg?tr=w-300,h-200,c-crop".
            path = getImageHost(path) + "c-" + getFitParam(fitType);
        }

        return path;
    }

    public static String generateImagePath(String imageUrl, int width, int height)
    {
        if(StringUtils.isBlank(imageUrl))
        {
            return "";
        }

        // Adding the marker first lets the patterns and getImageHost treat a bare URL like one
        // that already has transformations.
        if(!imageUrl.contains("?tr="))
        {
            imageUrl = imageUrl + "?tr=";
        }

        String path;

        Matcher widthMatcher = widthPattern.matcher(imageUrl);
        if(widthMatcher.find())
        {
            path = widthMatcher.replaceAll("$1-" + width);
        }
        else
        {
            // "a.jpg" at 300 by 200 becomes "a.jpg?tr=w-300" here, then "a.jpg?tr=w-300,h-200"
            // after the height step.
            path = getImageHost(imageUrl) + "w-" + width;
        }

        Matcher heightMatcher = heightPattern.matcher(path);
        if(heightMatcher.find())
        {
            path = heightMatcher.replaceAll("$1-" + height);
        }
        else
        {
            path = getImageHost(path) + "h-" + height;
        }

        return path;
    }

    /**
     * Only an existing width is changed and no width is added; any height entry is removed.
     */
    public static String generatePathForImageRatio(String imageUrl, int width)
    {
        String newPath = imageUrl;

        Matcher widthMatcher = widthPattern.matcher(imageUrl);
        if(widthMatcher.find())
        {
            newPath = widthMatcher.replaceAll("$1-" + width);
        }

        Matcher heightMatcher = heightPattern.matcher(newPath);
        if(heightMatcher.find())
        {
            newPath = heightMatcher.replaceAll("");
        }

        return newPath;
    }

    public static String generateCircleImagePath(String imageUrl, int size)
    {
        String path = generateImagePath(imageUrl, size, size);
        if(StringUtils.isBlank(path))
        {
            return path;
        }

        // With size 80 this gives "a.jpg?tr=w-80,h-80,r-max,f-png".
        path = getImageHost(path) + "r-max";
        return getImageHost(path) + "f-png";
    }

        public static String generateBlurImagePath(String imageUrl, int width, int height, int fitType)
    {
        String path = generateImagePath(imageUrl, width, height, fitType);

        if(StringUtils.isBlank(path))
        {
            return path;
        }

        // The blur entry goes after the fit entry, for example "...,c-crop,bl-25".
        return getImageHost(path) + "bl-25";
    }

    public static String generateGreyScaleImagePath(String imageUrl)
    {
        // Returns the URL unchanged apart from logging, so callers get the plain image.
        Timber.d("ImageKit does not support greyscale");
        return imageUrl;
    }

    // ---------------------------------------------------------------------------------
    // Private helper functions
    // ---------------------------------------------------------------------------------

    private static String getImageHost(String path)
    {
        // Avoids a doubled separator: nothing is added after "?tr=" or ",", and a comma is added
        // otherwise.
        if(path.endsWith(",") || path.endsWith("?tr="))
        {
            return path;
        }

        return path + ",";
    }

    private static String getFitParam(int fitType)
    {
        switch(fitType)
        {
            case FitType.FIT_CLIP:
                return "clip";
            case FitType.FIT_CROP:
                return "crop";
            case FitType.FIT_MAX:
                return "max";
            case FitType.FIT_MIN:
                return "min";
            default:
                // FIT_CLAMP, FIT_FACEAREA, FIT_FILL, FIT_SCALE and unknown values all fall back to
                // maintain-ratio.
                return "maintain-ratio";
        }
    }
}
