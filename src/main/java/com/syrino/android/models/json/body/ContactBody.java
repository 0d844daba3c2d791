package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;

/**
 * A phone contact handed to the invite page: its name and email.
 */
public class ContactBody
{
    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    public ContactBody(String name, String email)
    {
        this.name = name;
        this.email = email;
    }
}
