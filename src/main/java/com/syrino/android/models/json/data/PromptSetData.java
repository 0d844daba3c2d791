/*
 * Gson model of a set of prompts under an id; isEmpty counts the set empty when it holds no
 * prompts, whatever its id.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PromptSetData extends JsonData
{
    //region Data
    @SerializedName("id") public String id = "";
    @SerializedName("prompts") public List<PromptData> prompts = new ArrayList<>();
    //endregion

    @Override
    public boolean isEmpty()
    {
        return prompts.isEmpty();
    }
}
