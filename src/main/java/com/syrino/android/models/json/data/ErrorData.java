package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An error answer: its fields in order, the message first and then, for some statuses, the id of
 * the resource it names (the space of a 402, the course of a 423).
 */
public class ErrorData extends JsonData
{
    //region Data
    @SerializedName("errors") public List<String> errors = new ArrayList<>();
    //endregion

    /**
     * Field 1 is the first one; a field the answer does not carry gives "".
     */
    public String getErrorFromField(int field)
    {
        return field >= 1 && field <= errors.size() ? errors.get(field - 1) : "";
    }

    @Override
    public boolean isEmpty()
    {
        return errors.isEmpty();
    }
}
