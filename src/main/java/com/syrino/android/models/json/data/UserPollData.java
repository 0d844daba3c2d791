package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class UserPollData extends JsonData
{
    //region Data
    @SerializedName("post_id") public long postId = -1;
    @SerializedName("choice_id") public String choiceId = null;
    @SerializedName("value") public int value = 0;
    //endregion

    /**
     * The answer to the poll of the given post, as the server confirmed it.
     */
    public static UserPollData fromAnswerData(long postId, AnswerData answerData)
    {
        UserPollData data = new UserPollData();
        data.postId = postId;
        data.choiceId = answerData.choice.id;
        data.value = answerData.choice.value;
        return data;
    }

    @Override
    public boolean isEmpty()
    {
        return postId < 0;
    }
}
