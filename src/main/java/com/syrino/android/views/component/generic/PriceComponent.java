package com.syrino.android.views.component.generic;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.PriceModel;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.PriceView;

/**
 * A price (symbol, amount, currency and billing interval) shown through a PriceView. Style 0 is
 * the small black price; style 1 the large one in the space's colour, with currency and interval.
 */
public class PriceComponent extends BaseComponent<PriceComponent, PriceModel>
{
    private PriceView mPriceView;
    private int       style     = 0;
    private int       alignment = 0;

    public PriceComponent(PriceModel model)
    {
        super(model);
    }

    public PriceComponent setStyle(int style)
    {
        this.style = style;
        return this;
    }

    /**
     * 0 left, 1 centred, 2 right.
     */
    public PriceComponent setAlignment(int alignment)
    {
        this.alignment = alignment;
        return this;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_price;
    }

    @Override
    protected void onInitializeLayout(View rootView)
    {
        mPriceView = rootView.findViewById(R.id.price_view);
    }

    @Override
    protected void onRenderLayout()
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPriceView.getLayoutParams();
        params.gravity = alignment == 1 ? Gravity.CENTER_HORIZONTAL : alignment == 2 ? Gravity.END : Gravity.START;
        mPriceView.setLayoutParams(params);

        mPriceView.setSize(style == 1 ? PriceView.Size.LARGE : PriceView.Size.SMALL);
    }

    @Override
    protected void onPopulateView()
    {
        PriceModel model = getModel();

        // Currency and interval are set after the size, which decides whether they show.
        mPriceView.setSymbol(model.getSymbol());
        mPriceView.setAmount(model.getAmount());
        mPriceView.setCurrency(model.getCurrency());
        mPriceView.setInterval(model.getInterval());

        if (style == 1)
        {
            mPriceView.setColor(getCustomColor());
        }
    }
}
