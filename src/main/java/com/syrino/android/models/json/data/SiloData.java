/*
 * Gson model of a name and its plural, article and possessive forms; only name decides isEmpty, so
 * a payload with just the other forms counts as empty.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

public class SiloData extends JsonData
{
    //region Data
    @SerializedName("name") public String name = "";
    @SerializedName("plural_name") public String pluralName = "";
    @SerializedName("indefinite_article_name") public String indefiniteArticleName = "";
    @SerializedName("possessive_plural_name") public String possessivePluralName = "";
    //endregion

    @Override
    public boolean isEmpty()
    {
        return name == null || name.isEmpty();
    }
}
