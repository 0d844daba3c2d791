/*
 * Pairs a file name with the bitmap's encoded data, which Gson writes under file_name and
 * file_data.
 */
package com.syrino.android.models.json.body;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.presenters.utils.AssetUtil;

/**
 * An image sent inside another body, base64 encoded.
 */
public class AssetBody
{
    @SerializedName("file_name")
    public String fileName;

    @SerializedName("file_data")
    public String fileData;

    public AssetBody(String fileName, Bitmap bitmap)
    {
        this.fileName = fileName;
        // Encoding happens once, here, so later changes to the bitmap do not reach fileData.
        this.fileData = AssetUtil.generateEncodedFileData(bitmap);
    }
}
