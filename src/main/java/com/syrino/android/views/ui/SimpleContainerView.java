/*
 * Stacks component views vertically and keeps a ComponentGroup in step with the child views, so
 * margins can be reapplied after every change. Adding a component creates its view, detaches that
 * view from any previous parent, inserts it at a position and renders it. Removing looks up the
 * component's root view among the children. Replacing removes one component and inserts the
 * replacements at its former index, keeping their given order.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.ComponentGroup;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

public class SimpleContainerView extends LinearLayout
{
  /**
   * Built from the constructor's context and passed to each component's createView.
   */
  private LayoutInflater inflater;
  private ComponentGroup componentGroup;

  public SimpleContainerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    this.setOrientation(VERTICAL);
    this.inflater = LayoutInflater.from(context);
    this.componentGroup = new ComponentGroup();
  }

  public void renderAndPopulate()
  {
    this.componentGroup.renderAndPopulate();
    this.componentGroup.applyMargins(this);
  }

  public void addComponent(BaseComponent component)
  {
    // Position -1 makes addView append the view as the last child.
    this.addComponent(component, -1);
  }

  public void addComponent(BaseComponent component, int position)
  {
    String log = StringUtil.formatTemplate("Adding Component {0}", component.getClass().getSimpleName());
    Timber.d(log);

    this.componentGroup.addComponent(component);
    View componentView = component.createView(this.inflater, this, null);

    // A view can have only one parent, so addView would throw an IllegalStateException if the view
    // were still attached elsewhere.
    if (componentView.getParent() != null)
    {
      ((ViewGroup)componentView.getParent()).removeView(componentView);
    }

    this.addView(componentView, position);
    component.renderAndPopulate();

    // Margins are reapplied after each insert because the set of children has changed.
    this.componentGroup.applyMargins(this);
  }

  public int removeComponent(BaseComponent component)
  {
    String log = StringUtil.formatTemplate("Removing Component {0}", component.getClass().getSimpleName());
    Timber.d(log);

    // Returns -1, leaving both the children and the group untouched, when the component's root
    // view is not a child here.
    int index = indexOfChild(component.getRootView());
    if (index != -1)
    {
      removeViewAt(index);
      this.componentGroup.removeComponent(component);
    }
    return index;
  }

  public void replaceComponent(BaseComponent componentToReplace, BaseComponent ... replacementComponents)
  {
    String log = StringUtil.formatTemplate("Replacing Component {0}", componentToReplace.getClass().getSimpleName());
    Timber.d(log);

    int indexOfOldComponent = this.removeComponent(componentToReplace);

    if (indexOfOldComponent != -1)
    {
      // Each insert at the same index pushes earlier inserts down, so the order is reversed first;
      // this reverses the caller's array in place when an array is passed. Example: replacing at
      // index 2 with A, B inserts B at 2, then A at 2, leaving A at 2 and B at 3.
      ArrayUtils.reverse(replacementComponents);
      for (BaseComponent replacementComponent : replacementComponents)
      {
        this.addComponent(replacementComponent, indexOfOldComponent);
      }
    }
  }

  public void withBodyMargins(Integer left, Integer top, Integer right, Integer bottom)
  {
    ViewHelper.alterMargins(this, left, top, right, bottom);
  }
}
