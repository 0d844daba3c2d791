/*
 * Carries a single member id, which Gson writes under the key id.
 */
package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;

/**
 * Names the member to follow.
 */
public class MemberBody
{
    @SerializedName("id")
    public String id;

    public MemberBody(String id)
    {
        this.id = id;
    }
}
