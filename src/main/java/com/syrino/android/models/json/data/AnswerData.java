/*
 * Wraps the one choice that an answer carries.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class AnswerData extends JsonData
{
    //region Data
    @SerializedName("choice") public ChoiceData choice = new ChoiceData();
    //endregion

    @Override
    public boolean isEmpty()
    {
        // A null choice, as from an explicit JSON null, also counts as empty.
        return choice == null || choice.isEmpty();
    }
}
