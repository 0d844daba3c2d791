/*
 * Builds a full component screen on the base class: callers add components to the header and
 * footer groups, and the screen shows a floating badge and a container background on the root
 * view. Badge title, click listener and visibility are kept in fields and pushed to the view by
 * updateFloatingBadge on each change and again when the container is set up, so they may be set
 * before the view exists. The background methods act only on an existing root view and are dropped
 * when called before it.
 */
package com.syrino.android.views.fragments.component;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrino.android.R;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.utils.ViewHelper;

/**
 * Full screen of components: a fixed header above a scrolling body, a footer below it, an
 * optional floating badge over the footer and a container background (colour, image and tint).
 */
public abstract class FullComponentFragment extends BaseComponentFragment
{
    private String               mFloatingBadgeTitle;
    private View.OnClickListener mFloatingBadgeClickListener;
    /**
     * The badge stays hidden until a caller asks to show it.
     */
    private boolean              mShouldShowFloatingBadge = false;

//*********************************************************************************************************************
// FOUNDATION
//*********************************************************************************************************************

    @Override
    protected void onSetupContainer()
    {
        super.onSetupContainer();
        // Runs after the base class has tied the groups to the new root view, so badge values set
        // before onCreateView reach the badge, and each recreated view gets them again.
        updateFloatingBadge();
    }

//*********************************************************************************************************************
// HEADER / FOOTER
//*********************************************************************************************************************

    public void addHeaderComponent(BaseComponent... components)
    {
        for (BaseComponent component : components)
        {
            // addComponent skips nulls and components already in the header, and renders at once
            // if the components were already created.
            addComponent(HEADER_GROUP, component);
        }
    }

    public void removeHeaderComponent(BaseComponent component)
    {
        removeComponent(HEADER_GROUP, component);
    }

    public void addFooterComponent(BaseComponent... components)
    {
        for (BaseComponent component : components)
        {
            addComponent(FOOTER_GROUP, component);
        }
    }

    public void withFooterMargins(Integer left, Integer right, Integer top, Integer bottom)
    {
        // The margins are kept on the footer group, applied now if the footer container exists and
        // otherwise when the components are created.
        withGroupMargins(FOOTER_GROUP, left, right, top, bottom);
    }

//*********************************************************************************************************************
// FLOATING BADGE
//*********************************************************************************************************************

    public void setFloatingBadgeTitle(String title)
    {
        mFloatingBadgeTitle = title;
        updateFloatingBadge();
    }

    public void setFloatingBadgeClickListener(View.OnClickListener listener)
    {
        mFloatingBadgeClickListener = listener;
        updateFloatingBadge();
    }

    public void setShouldShowFloatingBadge(boolean show)
    {
        mShouldShowFloatingBadge = show;
        updateFloatingBadge();
    }

    /**
     * Pushes all three badge values together, so the setters can be called in any order.
     */
    private void updateFloatingBadge()
    {
        if (getRootLayout() == null)
        {
            // Before the view exists the fields wait until onSetupContainer applies them.
            return;
        }

        TextView badge = getRootLayout().findViewById(R.id.floating_badge);
        if (badge == null)
        {
            // A layout without a floating badge ignores all badge settings.
            return;
        }

        badge.setText(mFloatingBadgeTitle);
        badge.setOnClickListener(mFloatingBadgeClickListener);
        ViewHelper.toggleViews(mShouldShowFloatingBadge, badge);
    }

//*********************************************************************************************************************
// CONTAINER BACKGROUND
//*********************************************************************************************************************

    public void withContainerBackgroundColor(int color)
    {
        // Has no effect until the root view exists; the colour is not kept for later.
        setBackgroundColor(color);
    }

    /**
     * Shows the image behind the whole screen, cropped to fill it; fadeIn brings it in gradually.
     */
    public void withContainerBackgroundImage(Bitmap bitmap, boolean fadeIn)
    {
        if (getRootLayout() == null)
        {
            // Unlike the badge, the image is not stored, so a call made before the view exists is
            // lost.
            return;
        }

        ImageView background = getRootLayout().findViewById(R.id.background_image);
        background.setImageBitmap(bitmap);
        ViewHelper.showViews(background);

        if (fadeIn)
        {
            // Starts fully transparent and animates to fully opaque over 300 ms.
            background.setAlpha(0f);
            background.animate().alpha(1f).setDuration(300).start();
        }
    }

    /**
     * Lays a colour over the background image, under the components.
     */
    public void withContainerBackgroundTint(int color)
    {
        if (getRootLayout() == null)
        {
            // A tint set before the view exists is lost too.
            return;
        }

        View tint = getRootLayout().findViewById(R.id.background_tint);
        tint.setBackgroundColor(color);
        ViewHelper.showViews(tint);
    }
}
