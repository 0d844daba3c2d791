/*
 * Gson model of a question and whether it must be answered; copy returns a new instance holding
 * the same three field values.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class QuestionData extends JsonData
{
    //region Data
    @SerializedName("id") public long id = -1;
    @SerializedName("text") public String text = "";
    @SerializedName("is_required") public boolean isRequired = false;
    //endregion

    public QuestionData copy()
    {
        QuestionData copy = new QuestionData();
        copy.id = id;
        copy.text = text;
        copy.isRequired = isRequired;
        return copy;
    }

    @Override
    public boolean isEmpty()
    {
        // Any negative id, the -1 default included, counts as empty.
        return id < 0;
    }
}
