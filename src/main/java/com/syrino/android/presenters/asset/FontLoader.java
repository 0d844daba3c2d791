package com.syrino.android.presenters.asset;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Loads typefaces from the app's assets once and keeps them under a short name ("regular",
 * "bold", ...) for the views that ask for them by name.
 */
public class FontLoader
{
    private static final FontLoader instance = new FontLoader();

    private final Map<String, Typeface> fonts = new HashMap<>();

    public static FontLoader getInstance()
    {
        return instance;
    }

    /**
     * @param assetPath path inside the assets folder, e.g. "fonts/Lato-Regular.ttf"
     */
    public void loadFont(Context context, String name, String assetPath)
    {
        if (fonts.containsKey(name))
        {
            return;
        }

        try
        {
            fonts.put(name, Typeface.createFromAsset(context.getAssets(), assetPath));
        }
        catch (RuntimeException e)
        {
            Timber.w(e, "Could not load font %s from %s", name, assetPath);
        }
    }

    /**
     * The typeface registered under name, or null if none was loaded.
     */
    @Nullable
    public Typeface getFontByName(String name)
    {
        return fonts.get(name);
    }
}
