package com.syrino.android.models.json.body;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/**
 * An image uploaded on its own, base64 encoded, for when no file can be written for a multipart
 * upload. Its name is the asset style too, as the multipart upload sends it.
 */
public class AssetUploadBody extends AssetBody
{
    @SerializedName("asset_style")
    public String assetStyle;

    @SerializedName("is_main_image")
    public boolean isMainImage;

    public AssetUploadBody(String assetStyle, Bitmap bitmap, boolean isMainImage)
    {
        super(assetStyle, bitmap);
        this.assetStyle = assetStyle;
        this.isMainImage = isMainImage;
    }
}
