/*
 * Holds a list of selectable creator categories.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OnboardingData extends JsonData
{
    //region Data
    @SerializedName("creator_categories") public List<SelectableCategoryData> creatorCategories = new ArrayList<>();
    //endregion

    @Override
    public boolean isEmpty()
    {
        // Empty exactly when the list holds no categories.
        return creatorCategories.isEmpty();
    }
}
