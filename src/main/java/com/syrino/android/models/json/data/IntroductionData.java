package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

/**
 * A member's introduction: the id and text of the post of type "introduction" that the member
 * wrote. It holds no PostData, as a post's creator holds an introduction in turn.
 */
public class IntroductionData extends JsonData
{
    //region Data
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
