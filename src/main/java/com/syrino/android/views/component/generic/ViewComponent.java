/*
 * Wraps an existing view in a FrameLayout inflated from component_view, so it can take part in the
 * component life cycle with horizontal alignment. The frame is captured at layout setup, its
 * gravity is set on its layout params at render, and the wrapped view is moved into it at
 * populate.
 */
package com.syrino.android.views.component.generic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.HorizontalAlignableComponent;

public class ViewComponent<V extends View> extends BaseComponent<ViewComponent<V>, BaseComponentModel> implements HorizontalAlignableComponent<ViewComponent<V>>
{
    /**
     * Final, so every populate reuses this same view instance.
     */
    private final V wrappedView;

    // 0 = left, 1 = center, 2 = right
    private int alignment = 0;

    private FrameLayout frameLayout;

    public ViewComponent(V wrappedView)
    {
        // The model is a fresh, empty BaseComponentModel; all content comes from the wrapped view.
        super(new BaseComponentModel<>());
        this.wrappedView = wrappedView;
    }

    public V getWrappedView()
    {
        return wrappedView;
    }

    @Override
    public ViewComponent<V> setAlignment(int alignment)
    {
        this.alignment = alignment;
        return this;
    }

    @Override
    protected void onInitializeLayout(View view)
    {
        this.frameLayout = (FrameLayout) view;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_view;
    }

    @Override
    protected void onRenderLayout()
    {
        // The frame's layout params are used as LinearLayout.LayoutParams, so the frame must
        // already have layout params. An alignment other than 0, 1 or 2 leaves the gravity
        // unchanged.
        LinearLayout.LayoutParams params = HackUtil.magicCast(frameLayout.getLayoutParams());
        switch (alignment)
        {
            case 0:
                params.gravity = Gravity.LEFT;
                break;
            case 1:
                params.gravity = Gravity.CENTER;
                break;
            case 2:
                params.gravity = Gravity.RIGHT;
                break;
        }
    }

    @Override
    protected void onPopulateView()
    {
        // An Android view can have only one parent, and adding one that is attached elsewhere
        // throws. Detaching first also covers a second populate into the same frame.
        if (wrappedView.getParent() != null)
        {
            ((ViewGroup)wrappedView.getParent()).removeView(wrappedView);
        }

        frameLayout.addView(wrappedView);
    }
}
