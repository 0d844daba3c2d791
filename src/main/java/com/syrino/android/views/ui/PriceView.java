/*
 * Shows a price as four texts (symbol, amount, currency and interval) in one colour. size decides
 * what may appear: in SMALL, setSize removes the currency and interval views, and setCurrency and
 * setInterval check size before showing anything. init reads size and color from XML first, then
 * passes the texts through the setters, then calls setSize, which applies text appearances and
 * re-applies color last. Blank symbol, currency or interval strings remove their view instead of
 * showing it empty.
 */
package com.syrino.android.views.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syrino.android.R;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

public class PriceView extends RelativeLayout
{
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ Size.SMALL, Size.LARGE})
    public @interface Size
    {
        int SMALL = 0;
        int LARGE = 1;
    }

    /**
     * Used when the priceTextColor attribute is absent; resolved once at class initialization.
     */
    static final int defaultColor = ViewHelper.getColor(R.color.black);

    private Unbinder unbinder;

    @BindView(R.id.price_symbol)
    CustomTextView mPriceSymbol;
    @BindView(R.id.price_amount)
    CustomTextView mPriceAmount;
    @BindView(R.id.price_currency)
    CustomTextView mPriceCurrency;
    @BindView(R.id.price_interval)
    CustomTextView mPriceInterval;

    private int size;
    /**
     * Re-applied at the end of setSize, because setTextAppearance can replace a TextView's text
     * colour with one from the style.
     */
    private int color;

    public PriceView(Context context)
    {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PriceView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);

        init(context, attrs, defStyle, defStyleRes);
    }

    public void setColor(int color)
    {
        this.color = color;
        mPriceSymbol.setTextColor(this.color);
        mPriceAmount.setTextColor(this.color);
        mPriceCurrency.setTextColor(this.color);
        mPriceInterval.setTextColor(this.color);
    }

    public void setSymbol(String symbol)
    {
        // isNotBlank treats null, "" and whitespace-only strings alike, so any of them removes the
        // symbol.
        if (StringUtils.isNotBlank(symbol))
        {
            ViewHelper.showViews(mPriceSymbol);
            mPriceSymbol.setText(symbol);
        }
        else
        {
            ViewHelper.removeViews(mPriceSymbol);
        }
    }

    public void setAmountFree()
    {
        // The blank strings make all three setters remove their views, leaving only the amount,
        // which shows the free string.
        setSymbol("");
        setCurrency("");
        setInterval("");
        mPriceAmount.setText(StringUtil.getString(R.string.free));
    }

    public void setAmount(String amount)
    {
        mPriceAmount.setText(amount);
    }

    public void setCurrency(String currency)
    {
        // While size is SMALL, a non-blank currency is removed without its text being set, so a
        // later setSize(LARGE) has nothing to show. setInterval behaves the same way, so call both
        // again after switching to LARGE.
        if (StringUtils.isNotBlank(currency) && size != Size.SMALL)
        {
            ViewHelper.showViews(mPriceCurrency);
            mPriceCurrency.setText(currency);
        }
        else
        {
            ViewHelper.removeViews(mPriceCurrency);
        }
    }

    public void setInterval(String interval)
    {
        if (StringUtils.isNotBlank(interval) && size != Size.SMALL)
        {
            ViewHelper.showViews(mPriceInterval);
            // Example: "MONTH" is shown as "month".
            mPriceInterval.setText(interval.toLowerCase());
        }
        else
        {
            ViewHelper.removeViews(mPriceInterval);
        }
    }

    public void setSize(@Size int size)
    {
        this.size = size;

        // An int other than SMALL or LARGE matches no case and only re-applies the colour.
        switch (this.size)
        {
            case Size.SMALL:
                ViewHelper.removeViews(mPriceCurrency, mPriceInterval);
                mPriceSymbol.setTextAppearance(R.style.TextStyle4_Black_Bold);
                mPriceAmount.setTextAppearance(R.style.TextStyle1_Black_Bold);
                ViewHelper.alterMargins(mPriceSymbol, null, ViewHelper.getDimen(R.dimen.pixel_2dp), ViewHelper.getDimen(R.dimen.pixel_4dp), null);
                break;
            case Size.LARGE:
                // Visibility follows whether each view already holds text. Texts set while LARGE
                // therefore reappear after a switch to SMALL and back.
                ViewHelper.toggleViews(mPriceCurrency.hasText(), mPriceCurrency);
                ViewHelper.toggleViews(mPriceInterval.hasText(), mPriceInterval);
                mPriceSymbol.setTextAppearance(R.style.TextStyle3_Black_Bold);
                mPriceAmount.setTextAppearance(R.style.TextStyle1_Black_Bold);
                // The pixel size is set after setTextAppearance, so the appearance's text size
                // does not override it.
                mPriceAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_36dp));
                mPriceCurrency.setTextAppearance(R.style.TextStyle4_Black_Bold);
                mPriceInterval.setTextAppearance(R.style.TextStyle3_Black);
                ViewHelper.alterMargins(mPriceSymbol, null, ViewHelper.getDimen(R.dimen.pixel_2dp), ViewHelper.getDimen(R.dimen.pixel_8dp), null);
                ViewHelper.alterMargins(mPriceCurrency, null, ViewHelper.getDimen(R.dimen.pixel_4dp), ViewHelper.getDimen(R.dimen.pixel_8dp), null);
                break;
        }
        setColor(this.color);
    }

    public int getSize()
    {
        return size;
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        View root = inflate(context, R.layout.price_view_layout, this);
        unbinder = ButterKnife.bind(this, root);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PriceView, defStyle, defStyleRes);
        // size must be assigned before setCurrency and setInterval below, since both read it; the
        // default is LARGE.
        size = typedArray.getInt(R.styleable.PriceView_priceSize, Size.LARGE);
        color = typedArray.getColor(R.styleable.PriceView_priceTextColor, defaultColor);
        setSymbol(typedArray.getString(R.styleable.PriceView_priceSymbol));
        setAmount(typedArray.getString(R.styleable.PriceView_priceAmount));
        setCurrency(typedArray.getString(R.styleable.PriceView_priceCurrency));
        setInterval(typedArray.getString(R.styleable.PriceView_priceInterval));
        // Called last so that styles and colour apply after the texts exist.
        setSize(size);

        typedArray.recycle();
    }
}
