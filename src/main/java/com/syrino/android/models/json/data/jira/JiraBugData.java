/*
 * Adds the app and device details of a bug report to a Jira issue payload, each mapped through
 * Gson to a numbered Jira custom field key.
 */
package com.syrino.android.models.json.data.jira;

import com.google.gson.annotations.SerializedName;

public class JiraBugData extends JiraIssueData
{
    /**
     * The custom field keys are fixed identifiers on the Jira side, so changing a key sends its
     * value to a different field; fields left null carry no value.
     */
    @SerializedName("customfield_10041")    public String appVersion   = null;
    @SerializedName("customfield_10042")    public String appBuild     = null;
    @SerializedName("customfield_10043")    public String appLocale    = null;
    @SerializedName("customfield_10044")    public String appScreen    = null;
    @SerializedName("customfield_10045")    public String appNetwork   = null;
    @SerializedName("customfield_10046")    public String appUser      = null;

    @SerializedName("customfield_10047")    public String deviceOs     = null;
    @SerializedName("customfield_10048")    public String deviceName   = null;
    @SerializedName("customfield_10049")    public String deviceLocale = null;
}
