/*
 * Looks up MainFragment's tab host and tab widget by the platform ids and assigns them to its
 * fields; unbind nulls both fields.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainFragment_ViewBinding implements Unbinder
{
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View source)
  {
    this.target = target;

    target.mTabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mTabHost'", FragmentTabHost.class);
    target.mTabs = Utils.findRequiredViewAsType(source, android.R.id.tabs, "field 'mTabs'", TabWidget.class);
  }

  @Override
  public void unbind()
  {
    // Calling unbind twice throws, because the target reference is cleared on the first call.
    MainFragment target = this.target;
    if(target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTabHost = null;
    target.mTabs = null;
  }
}
