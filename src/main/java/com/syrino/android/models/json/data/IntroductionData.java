package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class IntroductionData extends JsonData
{
    //region Data
    /**
     * The id of the introduction post.
     */
    @SerializedName("id") public long id = -1;
    @SerializedName("text") public String text = "";
    //endregion

    public static IntroductionData fromPost(PostData post)
    {
        IntroductionData data = new IntroductionData();
        data.id = post.id;
        data.text = post.text;
        return data;
    }

    @Override
    public boolean isEmpty()
    {
        return id < 0;
    }
}
