/*
 * Represents one category choice in a selectable list. It copies the id and title from its JSON
 * data and tracks the selection state and a user-entered value. For the item whose id is "custom",
 * getValue returns the text stored by setValue; for any other item it returns the title.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.SelectableCategoryData;

public class SelectableCategory
{
  /**
   * Marked transient, so serialization leaves it out, while the copied id and title stay in the
   * object.
   */
  private transient SelectableCategoryData data;

  private String id;
  private String title;
  private String customValue;
  private boolean selected;

  public SelectableCategory(SelectableCategoryData data)
  {
    this.data = data;
    id = data.id;
    title = data.text;
  }

  public String getId()
  {
    return data.id;
  }

  public String getTitle()
  {
    return title;
  }

  /**
   * For example, a custom item after setValue("Gardening") gives "Gardening"; a custom item never
   * given a value gives null.
   */
  public String getValue()
  {
    return isCustom()
        ? customValue
        : title;
  }

  public boolean isSelected()
  {
    return selected;
  }

  /**
   * An item whose id is "custom" is a custom category
   */
  public boolean isCustom()
  {
    return "custom".equals(id);
  }

  public void setValue(String value)
  {
    customValue = value;
  }

  public void toggleSelection()
  {
    selected = !selected;
  }
}
