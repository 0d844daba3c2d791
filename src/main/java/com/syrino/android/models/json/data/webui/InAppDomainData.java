package com.syrino.android.models.json.data.webui;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.JsonData;

import org.apache.commons.lang3.StringUtils;

/**
 * A host whose links the community opens inside the app rather than in the browser.
 */
public class InAppDomainData extends JsonData
{
    @SerializedName("domain") public String domain = "";

    @Override
    public boolean isEmpty()
    {
        return StringUtils.isBlank(domain);
    }
}
