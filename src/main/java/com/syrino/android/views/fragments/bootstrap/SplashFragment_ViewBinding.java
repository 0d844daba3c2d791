/*
 * Butter Knife binding for SplashFragment that assigns the splash background, loading layout and
 * build-info views from the inflated layout, failing if any of them is missing or has the wrong
 * type. The progress bar is looked up as optional and stays null when the layout lacks it, and the
 * fragment handles that case. unbind nulls all four fields and throws IllegalStateException if the
 * bindings were already cleared.
 */
package com.syrino.android.views.fragments.bootstrap;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class SplashFragment_ViewBinding implements Unbinder
{
    private SplashFragment target;

    public SplashFragment_ViewBinding( SplashFragment target, View source )
    {
        this.target = target;

        target.mSplashImageView = Utils.findRequiredViewAsType(
                source, R.id.splash_background, "field 'mSplashImageView'", ImageView.class );
        target.mLoadingLayout = Utils.findRequiredViewAsType(
                source, R.id.loading_layout, "field 'mLoadingLayout'", RelativeLayout.class );
        target.mBuildInfo = Utils.findRequiredViewAsType(
                source, R.id.build_info, "field 'mBuildInfo'", CustomTextView.class );
        target.mProgressBar = Utils.findOptionalViewAsType(
                source, R.id.splash_progress_bar, "field 'mProgressBar'", ProgressBar.class );
    }

    @Override public void unbind()
    {
        SplashFragment target = this.target;
        if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
        this.target = null;

        target.mSplashImageView = null;
        target.mLoadingLayout = null;
        target.mBuildInfo = null;
        target.mProgressBar = null;
    }
}
