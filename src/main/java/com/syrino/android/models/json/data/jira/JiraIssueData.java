package com.syrino.android.models.json.data.jira;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields every issue carries, under the issue tracker's own field names. Unset fields stay
 * null and are left out when serialized.
 */
public class JiraIssueData
{
    @SerializedName("project")     public JiraObjectData project     = null;
    @SerializedName("issuetype")   public JiraObjectData issueType   = null;
    @SerializedName("reporter")    public JiraUserData   reporter    = null;
    @SerializedName("summary")     public String         summary     = null;
    @SerializedName("description") public String         description = null;
    @SerializedName("components")  public List<JiraObjectData> components = new ArrayList<>();
}
