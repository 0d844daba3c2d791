/*
 * Encodes bitmaps as Base64 image data and builds absolute file paths for images in external or
 * internal app storage. All paths come from buildStoragePath, which picks a base directory from a
 * StorageLocation and from whether external storage is mounted, then appends a file name and
 * ".jpg". Photo paths use the public pictures directory only when storage permission is granted
 * and otherwise use a cache directory. Draft post image paths always use a cache directory and are
 * named after the current community's id.
 */
package com.syrino.android.presenters.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.data.Community;
import com.syrino.android.presenters.permission.DevicePermissionHandler;
import com.syrino.android.presenters.time.DateTimeFormat;
import com.syrino.android.presenters.time.TimeKeeper;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class AssetUtil
{
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_JPG = ".jpg";

    public static String generateEncodedFileData(Bitmap bitmap)
    {
        return generateEncodedFileData(bitmap, false);
    }

    /**
     * Bitmaps with an alpha channel are written as PNG so transparency survives, unless forcedJpeg
     * is set. All other bitmaps are written as JPEG, and both formats get the maximum quality hint
     * of 100. The compressed bytes are Base64-encoded with the DEFAULT flag, which inserts line
     * breaks.
     */
    public static String generateEncodedFileData(Bitmap bitmap, boolean forcedJpeg)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap.hasAlpha() && !forcedJpeg)
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        else
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        byte[] byteArray = stream.toByteArray();
        // Stays empty if encoding throws OutOfMemoryError, which is logged and not rethrown, so
        // callers must treat "" as a failed encode.
        String filedata = "";
        try
        {
            filedata = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        catch (OutOfMemoryError e)
        {
            Timber.e("Out of memory while trying to encoded image");
        }

        return filedata;
    }

    public static String getDraftPostImageStoragePath()
    {
        // The community id is concatenated directly with the suffix, so id 42 gives
        // "<cache>/42draft_post_image.jpg". Each community therefore gets one fixed draft image
        // path.
        return buildStoragePath(StorageLocation.CACHE, Community.current().getId() + "draft_post_image");
    }

    /**
     * Without storage permission the timestamped photo goes to a cache directory instead of the
     * public pictures folder.
     */
    public static String getPhotoStoragePath()
    {
        if (DevicePermissionHandler.hasPermission(DevicePermissionHandler.Permission.STORAGE))
        {
            return buildStoragePath(StorageLocation.PICTURES, TimeKeeper.formatNow(DateTimeFormat.IMAGE_FILENAME));
        }

        return buildStoragePath(StorageLocation.CACHE, TimeKeeper.formatNow(DateTimeFormat.IMAGE_FILENAME));
    }

    public static String getInternalCachePath()
    {
        return MBApplication.getContext().getCacheDir().getAbsolutePath();
    }

    public static String getExternalCachePath()
    {
        // Only the first returned directory, the primary one, is used; an empty array yields "".
        File[] externalStorages = ContextCompat.getExternalCacheDirs(MBApplication.getContext());
        if (externalStorages.length > 0)
        {
            return externalStorages[0].getAbsolutePath();
        }

        return "";
    }

    public static String getExternalPicturesPath()
    {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public static boolean hasExternalDeviceStorage()
    {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state); //MEDIA_MOUNTED_READ_ONLY is excluded.
    }

    /**
     * A null or blank name becomes "tmp". Every path ends in ".jpg" whatever format the data has.
     * For example, PICTURES with mounted storage gives "<public Pictures>/name.jpg", and PICTURES
     * with unmounted storage gives "<internal cache>/name.jpg".
     */
    private static String buildStoragePath(StorageLocation location, String fileName)
    {
        String name = StringUtils.isBlank(fileName) ? "tmp" : fileName;
        String path;
        switch (location)
        {
            case PICTURES:
                path = (hasExternalDeviceStorage() ? getExternalPicturesPath() : getInternalCachePath()) + "/" + name + EXTENSION_JPG;
                break;
            case CACHE:
            // Any location not listed above shares the CACHE branch: the external cache when
            // storage is mounted, otherwise the internal cache.
            default:
                path = (hasExternalDeviceStorage() ? getExternalCachePath() : getInternalCachePath()) + "/" + name + EXTENSION_JPG;
                break;
        }
        return path;
    }

    enum StorageLocation
    {
        CACHE,
        PICTURES
    }
}
