package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;

/**
 * One set of UTM values, with the server time at which it was recorded. Unset values stay null
 * and are left out.
 */
public class TrackingModuleBody
{
    @SerializedName("utm_source")
    public String utmSource;

    @SerializedName("utm_medium")
    public String utmMedium;

    @SerializedName("utm_term")
    public String utmTerm;

    @SerializedName("utm_content")
    public String utmContent;

    @SerializedName("utm_campaign")
    public String utmCampaign;

    @SerializedName("utm_from")
    public String utmFrom;

    @SerializedName("utm_lp")
    public String utmLp;

    @SerializedName("utm_time")
    public String utmTime;
}
