package com.syrino.android.models.json.data.webui;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.JsonData;

import org.apache.commons.lang3.StringUtils;

/**
 * The confirm dialog a web page asks for through handleConfirm. Blank button titles fall back to
 * okay and cancel.
 */
public class JSConfirmDialogData extends JsonData
{
    @SerializedName("title")         public String title = "";
    @SerializedName("message")       public String message = "";
    @SerializedName("confirm_title") public String confirmTitle = "";
    @SerializedName("reject_title")  public String rejectTitle = "";

    @Override
    public boolean isEmpty()
    {
        return StringUtils.isBlank(title) && StringUtils.isBlank(message);
    }
}
