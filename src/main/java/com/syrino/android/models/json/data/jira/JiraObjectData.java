/*
 * Gson model for a Jira reference object with id, key, name and self. asKey and asName build a
 * reference that sets only one of these and leaves the rest null.
 */
package com.syrino.android.models.json.data.jira;

import com.google.gson.annotations.SerializedName;

public class JiraObjectData
{
    @SerializedName("id")  public String id   = null;
    @SerializedName("key") public String key  = null;
    @SerializedName("name") public String name = null;
    @SerializedName("self")public String self = null;

    public static JiraObjectData asKey(String key)
    {
        JiraObjectData data = new JiraObjectData();
        data.key = key;
        return data;
    }

    public static JiraObjectData asName(String name)
    {
        JiraObjectData data = new JiraObjectData();
        data.name = name;
        return data;
    }
}
