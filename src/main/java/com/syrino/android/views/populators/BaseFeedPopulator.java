package com.syrino.android.views.populators;

import android.view.ViewGroup;

import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.views.fragments.MBFragment;

/**
 * Base of the populators that fill one part of a feed card's view: each keeps the card it shows,
 * its model and the fragment showing it, and shows or hides its part of the card.
 */
public abstract class BaseFeedPopulator
{
    protected FeedCard      mCard;
    protected FeedCardModel mFeedCardModel;
    protected MBFragment    mFragment;
    /**
     * The view this populator fills, for populators that own one layout.
     */
    protected ViewGroup     mParentLayout;

    /**
     * The colour resource this populator's texts and icons use, or 0 when it has none.
     */
    public abstract int getColorId();

    public abstract void show();

    public abstract void hide();

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        if (mParentLayout != null)
        {
            mParentLayout.setLayoutParams(layoutParams);
        }
    }
}
