/*
 * Wires the preview fragment's two layout fields and its back-navigation taps to an inflated
 * layout, and undoes this on unbind. The constructor fills the fields and gives the main layout
 * and the card overlay listeners that both call onBack; unbind clears the fields and listeners and
 * may run only once.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class PreviewFragment_ViewBinding implements Unbinder
{
    private PreviewFragment target;

    private View mainLayoutView;
    private View cardLayoutOverlayView;

    public PreviewFragment_ViewBinding(PreviewFragment target, View source)
    {
        this.target = target;

        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        target.mCardLayout = Utils.findRequiredViewAsType(source, R.id.card_layout, "field 'mCardLayout'", RelativeLayout.class);

        // Views used only for clicks are kept in fields so unbind can remove their listeners.
        this.mainLayoutView = Utils.findRequiredView(source, R.id.main_layout, "method 'onBack'");
        // ButterKnife's debouncing listener drops a click that follows another too closely.
        this.mainLayoutView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onBack();
            }
        });

        this.cardLayoutOverlayView = Utils.findRequiredView(source, R.id.card_layout_overlay, "method 'onBack'");
        this.cardLayoutOverlayView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind()
    {
        PreviewFragment target = this.target;
        // A second call finds target null and throws instead of clearing again.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mCardLayout = null;

        this.mainLayoutView.setOnClickListener(null);
        this.mainLayoutView = null;
        this.cardLayoutOverlayView.setOnClickListener(null);
        this.cardLayoutOverlayView = null;
    }
}
