package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.QuestionData;

/**
 * The answer to one profile question; the text stays null until the member writes one.
 */
public class AnswerBody
{
    @SerializedName("question_id")
    public long questionId;

    @SerializedName("text")
    public String text = null;

    public AnswerBody(QuestionData question)
    {
        this.questionId = question.id;
    }
}
