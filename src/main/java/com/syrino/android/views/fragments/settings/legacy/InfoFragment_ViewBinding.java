/*
 * Connects an InfoFragment to the views of its inflated layout. The constructor looks up required
 * views and stores four of them in the fragment's fields. It also attaches debouncing click
 * listeners to five layout rows, and each listener calls one of the fragment's navigation methods.
 * The five rows are kept in this object so unbind can detach their listeners later. unbind may run
 * at most once; it nulls the fragment's view fields and this object's own references.
 */
package com.syrino.android.views.fragments.settings.legacy;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class InfoFragment_ViewBinding implements Unbinder
{
  /**
   * Set by the constructor and nulled by unbind; a null value is how unbind detects a second call.
   */
  private InfoFragment target;

  /**
   * Holds the row found under external_policy_layout, not the text view, so that unbind can remove
   * its click listener; the next four fields do the same for their rows.
   */
  private View externalPolicyTextView;

  private View reportProblemTextView;

  private View helpCenterTextView;

  private View termsTextView;

  private View privacyTextView;

  /**
   * Each lookup throws if the id is absent from source, with the quoted field or method name in
   * the message. A layout missing any of these ids therefore fails here rather than later with a
   * null field.
   */
  public InfoFragment_ViewBinding( final InfoFragment target, View source )
  {
    this.target = target;

    target.mTopBarLayout = Utils.findRequiredViewAsType( source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class );
    target.mVersionTextView = Utils.findRequiredViewAsType( source, R.id.version_textview, "field 'mVersionTextView'", CustomTextView.class );
    target.mExternalPolicyLine = Utils.findRequiredView( source, R.id.external_policy_line, "field 'mExternalPolicyLine'" );
    View view;
    target.mExternalPolicyTextView = Utils.findRequiredViewAsType( source, R.id.external_policy_textview, "field 'mExternalPolicyTextView'", CustomTextView.class );
    // The listener is anonymous and captures target, so the row keeps the fragment reachable until
    // unbind clears the listener.
    view = Utils.findRequiredView( source, R.id.external_policy_layout, "method 'goExternalPolicy'" );
    externalPolicyTextView = view;
    // DebouncingOnClickListener drops further clicks until it re-enables itself after the current
    // one, so a fast double tap calls goExternalPolicy once.
    view.setOnClickListener( new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.goExternalPolicy();
      }
    } );
    view = Utils.findRequiredView( source, R.id.report_problem_layout, "method 'reportProblem'" );
    reportProblemTextView = view;
    view.setOnClickListener( new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.reportProblem();
      }
    } );
    view = Utils.findRequiredView( source, R.id.help_center_layout, "method 'helpCenter'" );
    helpCenterTextView = view;
    view.setOnClickListener( new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.helpCenter();
      }
    } );
    view = Utils.findRequiredView( source, R.id.terms_of_use_layout, "method 'terms'" );
    termsTextView = view;
    view.setOnClickListener( new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.terms();
      }
    } );
    view = Utils.findRequiredView( source, R.id.privacy_policy_layout, "method 'privacy'" );
    privacyTextView = view;
    view.setOnClickListener( new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.privacy();
      }
    } );
  }

  @Override
  public void unbind()
  {
    // Copied to a local so the fragment's fields can still be cleared after this.target is nulled.
    InfoFragment target = this.target;
      if ( target == null )
      {
        throw new IllegalStateException( "Bindings already cleared." );
      }
    this.target = null;

    target.mTopBarLayout = null;
    target.mVersionTextView = null;
    target.mExternalPolicyLine = null;
    target.mExternalPolicyTextView = null;

    // Removing each listener breaks the link from the row back to the fragment captured by the
    // anonymous listener.
    externalPolicyTextView.setOnClickListener( null );
    externalPolicyTextView = null;
    reportProblemTextView.setOnClickListener( null );
    reportProblemTextView = null;
    helpCenterTextView.setOnClickListener( null );
    helpCenterTextView = null;
    termsTextView.setOnClickListener( null );
    termsTextView = null;
    privacyTextView.setOnClickListener( null );
    privacyTextView = null;
  }
}
