/*
 * Connects NetworkDiscoveryFragment's annotated view fields to views in its inflated layout by ID,
 * and routes clicks on the search bar to goToSearchCommunity. The constructor does the binding
 * when ButterKnife.bind is called. unbind clears the same fields, detaches the click listener and
 * can succeed only once.
 */
package com.syrino.android.views.fragments.onboarding.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.SnappyRecyclerView;

public class NetworkDiscoveryFragment_ViewBinding implements Unbinder
{
    private NetworkDiscoveryFragment target;

    /**
     * Kept so that unbind can remove the click listener from the same view.
     */
    private View searchLayoutView;

    public NetworkDiscoveryFragment_ViewBinding(final NetworkDiscoveryFragment target, View source)
    {
        this.target = target;

        View view;
        // The search bar view is looked up once and used both for the field and for the click
        // handler.
        view = Utils.findRequiredView(source, R.id.top_search_layout, "field 'mSearchLayout' and method 'goToSearchCommunity'");
        target.mSearchLayout = Utils.castView(view, R.id.top_search_layout, "field 'mSearchLayout'", LinearLayout.class);
        this.searchLayoutView = view;
        // The debouncing listener drops clicks that arrive in quick succession, so a double tap
        // does not branch the flow twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.goToSearchCommunity();
            }
        });
        target.mSearchImageView = Utils.findRequiredViewAsType(source, R.id.search_imageview, "field 'mSearchImageView'", ImageView.class);
        target.mSnappyRecyclerView = Utils.findRequiredViewAsType(source, R.id.horizontal_recyclerview, "field 'mSnappyRecyclerView'", SnappyRecyclerView.class);
        target.mPageIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.page_indicator_layout, "field 'mPageIndicatorLayout'", LinearLayout.class);
        target.mFeaturedCommunitiesLayout = Utils.findRequiredViewAsType(source, R.id.featured_communities_layout, "field 'mFeaturedCommunitiesLayout'", RelativeLayout.class);
        target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", LinearLayout.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.content_scrollview, "field 'mScrollView'", ScrollView.class);
    }

    @Override
    public void unbind()
    {
        NetworkDiscoveryFragment target = this.target;
        // A second call throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchLayout = null;
        target.mSearchImageView = null;
        target.mSnappyRecyclerView = null;
        target.mPageIndicatorLayout = null;
        target.mFeaturedCommunitiesLayout = null;
        target.mBottomBar = null;
        target.mScrollView = null;

        this.searchLayoutView.setOnClickListener(null);
        this.searchLayoutView = null;
    }
}
