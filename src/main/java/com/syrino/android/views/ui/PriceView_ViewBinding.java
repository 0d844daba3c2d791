/*
 * Looks up PriceView's four text views by id when ButterKnife.bind runs in PriceView.init, with
 * the inflated root as the source, and clears them on unbind.
 */
package com.syrino.android.views.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class PriceView_ViewBinding implements Unbinder
{
    private PriceView target;

    @UiThread
    public PriceView_ViewBinding(PriceView target)
    {
        // With one argument, the target view itself is searched for the ids.
        this(target, target);
    }

    @UiThread
    public PriceView_ViewBinding(PriceView target, View source)
    {
        this.target = target;

        // Each lookup throws if its id is absent or the view is not a CustomTextView, with the
        // quoted field name in the message, so the layout must contain all four ids.
        target.mPriceSymbol = Utils.findRequiredViewAsType(source, R.id.price_symbol, "field 'mPriceSymbol'", CustomTextView.class);
        target.mPriceAmount = Utils.findRequiredViewAsType(source, R.id.price_amount, "field 'mPriceAmount'", CustomTextView.class);
        target.mPriceCurrency = Utils.findRequiredViewAsType(source, R.id.price_currency, "field 'mPriceCurrency'", CustomTextView.class);
        target.mPriceInterval = Utils.findRequiredViewAsType(source, R.id.price_interval, "field 'mPriceInterval'", CustomTextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        PriceView target = this.target;
        // unbind nulls target below, so unbinding twice throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPriceSymbol = null;
        target.mPriceAmount = null;
        target.mPriceCurrency = null;
        target.mPriceInterval = null;
    }
}
