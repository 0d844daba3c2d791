/*
 * Describes a file as a parsed MediaType, a filename and, for content URIs, the Uri itself.
 * fromUri asks the content resolver for the display name and MIME type and falls back to a type
 * derived from the Uri. It returns null whenever no parseable type is found, so callers must check
 * for null. fromAsset builds one from asset metadata with no Uri. The image helpers read
 * dimensions through the Uri only when the media type is an image.
 */
package com.syrino.android.models.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Size;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.UriKt;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.presenters.utils.MathUtil;

import okhttp3.MediaType;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FileInfo
{
    private MediaType mediaType;
    private String filename;
    private Uri uri;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Creation methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static FileInfo fromUri(Uri uri)
    {
        if (uri == null)
        {
            Timber.d("Cannot create FileInfo from null Uri");
            return null;
        }

        Timber.d("Creating FileInfo for '%s'", uri.toString());

        Context context = MBApplication.getContext();

        String filename = "";
        String mimeType = "";

        // Only the display name and MIME type columns are requested. A null cursor leaves both
        // empty and goes straight to the checks below.
        Cursor cursor = context.getContentResolver()
            .query(uri, new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE}, null, null, null);

        if (cursor != null)
        {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);

            if (cursor.moveToFirst())
            {
                filename = cursor.getString(nameIndex);
                // A missing column gives index -1, which is skipped rather than read, and the
                // blank check below then falls back to UriKt.
                if (mimeTypeIndex >= 0)
                {
                    mimeType = cursor.getString(mimeTypeIndex);
                }

                if (StringUtils.isBlank(mimeType))
                {
                    mimeType = UriKt.getMimeType(uri);
                }
            }
            cursor.close();
        }

        if (StringUtils.isBlank(mimeType))
        {
            Timber.d("No mime type found for file");
            return null;
        }

        MediaType mediaType = MediaType.parse(mimeType);
        if (mediaType == null)
        {
            Timber.d("Couldn't parse '%s' into a valid MediaType", mimeType);
            return null;
        }

        // A missing name is built from the subtype, so image/png becomes file.png.
        if (StringUtils.isBlank(filename))
        {
            filename = "file." + mediaType.subtype();
        }

        FileInfo fileInfo = new FileInfo(mediaType, filename, uri);
        Timber.d("Got file info from URI '%s' : %s", uri, fileInfo);
        return fileInfo;
    }

    public static FileInfo fromAsset(AssetData assetData)
    {
        // No Uri is stored, so getUri returns null for these, and only the name and type come from
        // the asset.
        return new FileInfo(MediaType.parse(assetData.mimeType), assetData.name, null);
    }

    private FileInfo(MediaType mediaType, String filename, Uri uri)
    {
        this.mediaType = mediaType;
        this.filename = filename;
        this.uri = uri;
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Public methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public MediaType getMediaType()
    {
        return mediaType;
    }

    public String getFilename()
    {
        return filename;
    }

    public Uri getUri()
    {
        return uri;
    }

    public boolean isImage()
    {
        return "image".equals(mediaType.type());
    }

    @Override
    public String toString()
    {
        return "FileInfo{" +
            "\n mMediaType=" + mediaType +
            ",\n mFilename='" + filename + '\'' +
            ",\n mUri=" + uri +
            '}';
    }

    /**
     * Copies only the filename; the media type and Uri are not carried over.
     */
    public AssetData toAssetData()
    {
        AssetData assetData = new AssetData();
        assetData.name = filename;
        return assetData;
    }

    public Size getImageDimensions()
    {
        if (!isImage())
        {
            return new Size(0, 0);
        }

        return UriKt.getDimensionsFromUri(getUri());
    }

    /**
     * Non-images give -1 without reading the Uri. Images pass the width and height from
     * getImageDimensions to MathUtil.
     */
    public float getImageAspectRatio()
    {
        if (!isImage())
        {
            return -1;
        }

        Size imageDimensions = getImageDimensions();
        return MathUtil.getRatioFromHeight(imageDimensions.getWidth(), imageDimensions.getHeight());
    }

    //endregion
}
