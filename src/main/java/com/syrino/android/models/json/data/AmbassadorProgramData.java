/*
 * An ambassador program as Gson reads it: title, description, image, colour and its levels.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AmbassadorProgramData extends JsonData
{
    //region Data
    @SerializedName("title") public String title = "";
    @SerializedName("description") public String description = "";
    @SerializedName("image_url") public String imageUrl = "";
    @SerializedName("color") public String color = "";
    /**
     * In ascending order, each level after the one before it.
     */
    @SerializedName("levels") public List<AmbassadorLevelData> levels = new ArrayList<>();
    //endregion

    @Override
    public boolean isEmpty()
    {
        // A program with no levels counts as empty, whatever its text fields hold.
        return levels.isEmpty();
    }
}
