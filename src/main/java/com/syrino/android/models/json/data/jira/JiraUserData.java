/*
 * Extends a Jira reference with a user's email address and display name.
 */
package com.syrino.android.models.json.data.jira;

import com.google.gson.annotations.SerializedName;

public class JiraUserData extends JiraObjectData
{
    @SerializedName("emailAddress") public String emailAddress = null;
    @SerializedName("displayName")  public String displayName  = null;

    /**
     * Hides the parent's asName so the result is typed as JiraUserData; only name is set.
     */
    public static JiraUserData asName(String name)
    {
        JiraUserData data = new JiraUserData();
        data.name = name;
        return data;
    }
}
