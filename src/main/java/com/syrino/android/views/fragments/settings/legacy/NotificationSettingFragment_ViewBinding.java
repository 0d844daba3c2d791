/*
 * Connects a NotificationSettingFragment to its layout. The constructor finds five required views
 * by id, casts them to their expected types and stores them in the fragment's fields, throwing if
 * any view is missing or of the wrong type. unbind nulls those fields and may be called only once.
 */
package com.syrino.android.views.fragments.settings.legacy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

import org.apmem.tools.layouts.FlowLayout;

public class NotificationSettingFragment_ViewBinding implements Unbinder
{
  /**
   * Nulled by unbind; a second unbind sees null and throws IllegalStateException.
   */
  private NotificationSettingFragment target;

  public NotificationSettingFragment_ViewBinding( NotificationSettingFragment target,
      View source )
  {
    this.target = target;

    target.mTopBarLayout = Utils.findRequiredViewAsType( source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class );
    target.mScrollView = Utils.findRequiredViewAsType( source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class );
    target.mSettingsLayout = Utils.findRequiredViewAsType( source, R.id.setting_items_layout, "field 'mSettingsLayout'", LinearLayout.class );
    target.mEmailSettingLayout = Utils.findRequiredViewAsType( source, R.id.email_setting_layout, "field 'mEmailSettingLayout'", FlowLayout.class );
    target.mUnsubscribedEmailLayout = Utils.findRequiredViewAsType( source, R.id.unsubscribed_email_layout, "field 'mUnsubscribedEmailLayout'", LinearLayout.class );
  }

  @Override
  public void unbind()
  {
    // Read into a local before the field is cleared, so the fragment's view fields can still be
    // nulled afterwards.
    NotificationSettingFragment target = this.target;
      if ( target == null )
      {
        throw new IllegalStateException( "Bindings already cleared." );
      }
    this.target = null;

    target.mTopBarLayout = null;
    target.mScrollView = null;
    target.mSettingsLayout = null;
    target.mEmailSettingLayout = null;
    target.mUnsubscribedEmailLayout = null;
  }
}
