/*
 * Butter Knife binding for IntroVideoFragment: the constructor finds video_view in the inflated
 * layout, stores it as the fragment's mVideoView and attaches a debounced click listener that
 * calls onSkipVideo. unbind undoes all of this and may run only once, because it clears target on
 * the first call and throws on the next.
 */
package com.syrino.android.views.fragments.bootstrap;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.TextureVideoView;

public class IntroVideoFragment_ViewBinding implements Unbinder
{
    private IntroVideoFragment target;

    private View videoView;

    public IntroVideoFragment_ViewBinding( final IntroVideoFragment target, View source )
    {
        this.target = target;

        View view;
        view = Utils.findRequiredView( source, R.id.video_view, "field 'mVideoView' and method 'onSkipVideo'" );
        target.mVideoView = Utils.castView( view, R.id.video_view, "field 'mVideoView'", TextureVideoView.class );
        // A reference to the view is kept here so that unbind can still detach the click listener
        // after the fragment's field is nulled.
        videoView = view;
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick( View p0 )
            {
                target.onSkipVideo();
            }
        } );
    }

    @Override
    public void unbind()
    {
        IntroVideoFragment target = this.target;
        if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
        this.target = null;

        target.mVideoView = null;

        videoView.setOnClickListener( null );
        videoView = null;
    }
}
