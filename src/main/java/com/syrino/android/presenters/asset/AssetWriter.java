package com.syrino.android.presenters.asset;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.presenters.utils.AssetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class AssetWriter
{
    /**
     * Returns false when the path is blank, there is no external storage, the bitmap is null or
     * recycled, or the write throws. It returns true only after the stream is flushed and closed.
     */
    public static boolean saveBmpToDeviceStorage(@Nullable Bitmap bmp, @Nullable String path)
    {
        if (StringUtils.isBlank(path))
        {
            Timber.w("file path is empty");
            return false;
        }

        if (!AssetUtil.hasExternalDeviceStorage()) { return false; }
        if (bmp == null || bmp.isRecycled()) { return false; }

        File file = new File(path);
        // The old file is removed before writing, so it is lost even if the write below fails.
        if (file.exists()){ file.delete(); }

        try
        {
            // Create the parent directory if necessary
            ensureParentDirectory(file);

            FileOutputStream out = new FileOutputStream(file);

            // Bitmaps with alpha are written as PNG to keep transparency, and opaque ones as JPEG
            // at quality 100. The path's extension is not changed to match the format.
            if (bmp.hasAlpha())
            {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            else
            {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            out.flush();
            out.close();

            return true;
        }
        catch (IOException | IllegalStateException e)
        {
            Timber.e("Fail to save file \"%s\": %s", path, e.getMessage());
            return false;
        }
    }

    public static void deleteFile(@Nullable String path)
    {
        if (StringUtils.isBlank(path))
        {
            Timber.w("file path is empty");
            return;
        }

        File file = new File(path);
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * Given a string containing a file path, create a URI pointing to the file
     * that is backed by FileProvider (so it can be shared to other apps).
     * Falls back to parsing the path directly if FileProvider rejects it.
     *
     * @param path path to the file
     * @return the Uri for the file, or null if the path is empty
     */
    public static Uri createPhotoURI(@Nullable String path)
    {
        if (StringUtils.isBlank(path))
        {
            Timber.w("file path is empty");
            return null;
        }

        try
        {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths, and the catch below handles that case.
            Uri uri = FileProvider.getUriForFile(
                    MBApplication.getMainActivity(),
                    "com.syrino.techaviv.provider",
                    new File(path));
            Timber.d("Converted path '%s' to Uri '%s'", path, uri.toString());
            return uri;
        }
        catch (IllegalArgumentException e)
        {
            Uri uri =  Uri.parse(path);
            Timber.d("Couldn't convert path '%s' into a Uri, fell back to alternate method: '%s'", path, uri.toString());
            return uri;
        }
    }

    /**
     * Creates only the immediate parent. mkdir does not create missing ancestors, so a deeper
     * missing directory makes the FileOutputStream throw an IOException.
     */
    private static void ensureParentDirectory(@Nullable File file)
    {
        // saveBmpToDeviceStorage deletes an existing file first, so this early return does not
        // apply there.
        if (file == null || file.exists()) { return; }

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) { parent.mkdir(); }
    }
}
