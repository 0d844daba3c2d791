/*
 * Builds image request URLs by setting query parameters on a source URL: width and height, an
 * optional fit mode, a min/max height range, and flags for a circular mask, blur or greyscale.
 * Each builder tests a regex for an existing parameter, replaces its value in place if found, and
 * otherwise appends it through getImageHost, which supplies the right '?' or '&' separator. The
 * fit, blur and circle builders first call generateImagePath(url, width, height) and then add
 * their own parameters, so sizing is always applied before them.
 */
package com.syrino.android.models.utils;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ImgixUtil extends ImgUtil
{
    private static final Pattern fitPattern =     Pattern.compile("(fit)=\\w+(?=(\\b|$))");
    /**
     * The lookbehind rejects a preceding word character or hyphen, so the "h=" inside "min-h=" or
     * "max-h=" is never mistaken for the plain height parameter and overwritten.
     */
    private static final Pattern heightPattern =  Pattern.compile("(?<![\\w-])(h)=\\d+");
    private static final Pattern minHeightPattern =  Pattern.compile("(min-h)=\\d+");
    private static final Pattern maxHeightPattern =  Pattern.compile("(max-h)=\\d+");
    private static final Pattern widthPattern =   Pattern.compile("(w)=\\d+");

    /**
     * A blank URL gives "" before any work. Otherwise width and height are set first, then fit;
     * for example "img.jpg" with 100, 50 and fitMode 3 becomes "img.jpg?w=100&h=50&fit=crop",
     * while "img.jpg?fit=max" keeps its place and becomes "...fit=crop".
     */
    public static String generateImagePath(String sourceUrl, int width, int height, int fitMode)
    {
        if (StringUtils.isBlank(sourceUrl))
        {
            return "";
        }

        String modifiedSourceUrl = generateImagePath(sourceUrl, width, height);

        if (fitPattern.matcher(modifiedSourceUrl).find())
        {
            modifiedSourceUrl = fitPattern.matcher(modifiedSourceUrl).replaceAll("$1=" + fitModeName(fitMode));
        }
        else
        {
            modifiedSourceUrl = getImageHost(modifiedSourceUrl) + "fit=" + fitModeName(fitMode);
        }

        return modifiedSourceUrl;
    }

    /**
     * Trace for "img.jpg" with 100 and 50: '?' is added, no "w=" is found so "img.jpg?w=100" is
     * built, then no "h=" so "&h=50" is appended. For "img.jpg?w=20&h=10" both values are replaced
     * in place, giving "img.jpg?w=100&h=50".
     */
    public static String generateImagePath(String sourceUrl, int width, int height)
    {
        String modifiedSourceUrl;
        if (StringUtils.isBlank(sourceUrl))
        {
            return "";
        }

        // The '?' must exist before the width step, because getImageHost returns a URL that
        // already ends with '?' unchanged, so "w=" follows it directly.
        if (!sourceUrl.contains("?"))
        {
            sourceUrl += "?";
        }

        if (widthPattern.matcher(sourceUrl).find())
        {
            modifiedSourceUrl = widthPattern.matcher(sourceUrl).replaceAll("$1=" + width);
        }
        else
        {
            modifiedSourceUrl = getImageHost(sourceUrl) + "w=" + width;
        }

        if (heightPattern.matcher(modifiedSourceUrl).find())
        {
            modifiedSourceUrl = heightPattern.matcher(modifiedSourceUrl).replaceAll("$1=" + height);
        }
        else
        {
            modifiedSourceUrl = getImageHost(modifiedSourceUrl) + "h=" + height;
        }

        return modifiedSourceUrl;
    }

    /**
     * Expects a non-null URL, because this method does no blank check before running the matchers.
     * It swaps a fixed height for a range: "img.jpg?w=10&h=50" with 100, 30 and 90 becomes
     * "img.jpg?w=100&min-h=30&max-h=90".
     */
    public static String generatePathForImageRatio(String modifiedSourceUrl, int width, int minHeight, int maxHeight)
    {
        if (widthPattern.matcher(modifiedSourceUrl).find())
        {
            modifiedSourceUrl = widthPattern.matcher(modifiedSourceUrl).replaceAll("$1=" + width);
        }
        else
        {
            modifiedSourceUrl = getImageHost(modifiedSourceUrl) + "w=" + width;
        }

        if (heightPattern.matcher(modifiedSourceUrl).find())
        {
            // Removing "h=50" leaves its '&' at the end, so the next getImageHost call sees the
            // trailing '&' and appends "min-h=" without adding a second separator.
            modifiedSourceUrl = heightPattern.matcher(modifiedSourceUrl).replaceAll("");
        }

        if (minHeightPattern.matcher(modifiedSourceUrl).find())
        {
            modifiedSourceUrl = minHeightPattern.matcher(modifiedSourceUrl).replaceAll("$1=" + minHeight);
        }
        else
        {
            modifiedSourceUrl = getImageHost(modifiedSourceUrl) + "min-h=" + minHeight;
        }

        if (maxHeightPattern.matcher(modifiedSourceUrl).find())
        {
            modifiedSourceUrl = maxHeightPattern.matcher(modifiedSourceUrl).replaceAll("$1=" + maxHeight);
        }
        else
        {
            modifiedSourceUrl = getImageHost(modifiedSourceUrl) + "max-h=" + maxHeight;
        }

        return modifiedSourceUrl;
    }

    /**
     * Requests a square of size by size with an ellipse mask and PNG output. A blank source gives
     * the "" returned by the sizing step, and no mask or format is added to it.
     */
    public static String generateCircleImagePath(String sourceUrl, int size)
    {

        String modifiedSourceUrl = generateImagePath(sourceUrl, size, size);

        if (StringUtils.isBlank(modifiedSourceUrl))
        {
            return modifiedSourceUrl;
        }

        modifiedSourceUrl = getImageHost(modifiedSourceUrl) + "mask=ellipse";
        modifiedSourceUrl = getImageHost(modifiedSourceUrl) + "fm=png";

        return modifiedSourceUrl;
    }

    /**
     * Reuses the sized-and-fitted URL and then adds a fixed blur strength of 500; a blank source
     * gives "" from the fit step.
     */
    public static String generateBlurImagePath(String sourceUrl, int width, int height, int fitMode)
    {
        String modifiedSourceUrl = generateImagePath(sourceUrl, width, height, fitMode);

        if (StringUtils.isBlank(modifiedSourceUrl))
        {
            return modifiedSourceUrl;
        }

        modifiedSourceUrl = getImageHost(modifiedSourceUrl) + "blur=500";

        return modifiedSourceUrl;
    }

    /**
     * Unlike the other builders, this returns a blank or null input unchanged instead of "", and
     * it adds only the saturation parameter, with no sizing.
     */
    public static String generateGreyScaleImagePath(String sourceUrl)
    {
        if (StringUtils.isBlank(sourceUrl))
        {
            return sourceUrl;
        }

        String modifiedSourceUrl = getImageHost(sourceUrl) + "sat=-100";

        return modifiedSourceUrl;
    }

    // Ensures the url ends with '?' or '&' so another query parameter can be appended
    private static String getImageHost(String sourceUrl)
    {
        // For example, "img.jpg" becomes "img.jpg?", "img.jpg?w=1" becomes "img.jpg?w=1&", and a
        // URL already ending in '?' or '&' is returned as it is.
        if (!sourceUrl.contains("?"))
        {
            return sourceUrl + "?";
        }
        else if (!sourceUrl.endsWith("&") && !sourceUrl.endsWith("?"))
        {
            return  sourceUrl + "&";
        }

        return sourceUrl;
    }

    /**
     * Codes 1 to 7 map to named fit modes, and any other value, including 0 or a negative number,
     * falls back to "scale".
     */
    private static String fitModeName(int fitMode)
    {
        switch (fitMode)
        {
            case 1:
                return "clamp";
            case 2:
                return "clip";
            case 3:
                return "crop";
            case 4:
                return "facearea";
            case 5:
                return "fill";
            case 6:
                return "max";
            case 7:
                return "min";
            default:
                return "scale";
        }
    }
}
