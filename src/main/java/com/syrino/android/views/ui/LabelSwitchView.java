/*
 * A two-state switch made of a coloured track and a white label whose text, text colour and
 * margins follow the current state. Every setter stores its value and calls updateViews, which
 * redraws everything from toggled and the on/off fields. onLabelClicked, which init hands to
 * ViewHelper.setOnClickToViews for this view and the label, does the following: it lets
 * preToggleListener veto the change, flips the state, tells onToggledListener, then calls
 * callOnClick. setToggle, toggleOn and toggleOff change the state directly without asking or
 * notifying either listener.
 */
package com.syrino.android.views.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNBiResponder;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.views.utils.ViewHelper;

public class LabelSwitchView extends FrameLayout
{
    /**
     * These colours and margins are resolved once when the class is initialized, before any
     * instance exists.
     */
    private static final int largeMargin = ViewHelper.getDimen(R.dimen.pixel_20dp);
    private static final int smallMargin = ViewHelper.getDimen(R.dimen.pixel_2dp);
    private static final int defaultOnTextColor = ViewHelper.getColor(R.color.black);
    private static final int defaultOnTrackColor = ViewHelper.getColor(R.color.color_5);
    private static final int defaultOffTextColor = ViewHelper.getColor(R.color.grey_5);
    private static final int defaultOffTrackColor = ViewHelper.getColor(R.color.grey_6);

    private Unbinder unbinder;

    @BindView(R.id.switch_track)
    FrameLayout mTrack;
    /**
     * This id comes from com.syrino.techaviv.R, not from this module's R.
     */
    @BindView(com.syrino.techaviv.R.id.label)
    CustomTextView mLabelText;

    /**
     * Asked with the proposed new state and this view; returning false cancels the toggle. When
     * null, every toggle is allowed.
     */
    private MNBiResponder<Boolean, Boolean, LabelSwitchView> preToggleListener;
    /**
     * Called after a click-driven toggle with the new state; setToggle never calls it.
     */
    private MNBiConsumer<Boolean, LabelSwitchView> onToggledListener;

    private boolean toggled = false;
    /**
     * True only during the callOnClick inside onLabelClicked; the finally block there clears it
     * even if a click listener throws.
     */
    private boolean dispatchingClick = false;
    /**
     * init replaces these "" defaults with getString, which returns null when the attribute is
     * absent, so getOnText and getOffText can return null.
     */
    private String onText = "";
    private String offText = "";
    private int onTextColor = defaultOnTextColor;
    private int onTrackColor = defaultOnTrackColor;
    private int offTextColor = defaultOffTextColor;
    private int offTrackColor = defaultOffTrackColor;

    public LabelSwitchView(Context context)
    {
        this(context, null);
    }

    public LabelSwitchView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LabelSwitchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LabelSwitchView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);

        init(context, attrs, defStyle, defStyleRes);
    }

    public void setOnPreToggleListener(MNBiResponder<Boolean, Boolean, LabelSwitchView> preToggleListener)
    {
        this.preToggleListener = preToggleListener;
    }

    public void setOnToggledListener(MNBiConsumer<Boolean, LabelSwitchView> onToggledListener)
    {
        this.onToggledListener = onToggledListener;
    }

    public boolean isToggled()
    {
        return toggled;
    }

    public void toggleOn()
    {
        setToggle(true);
    }

    public void toggleOff()
    {
        setToggle(false);
    }

    /**
     * A direct state change: no veto check and no onToggledListener call, only a redraw.
     */
    public void setToggle(boolean on)
    {
        toggled = on;
        updateViews();
    }

    public String getOnText()
    {
        return onText;
    }

    public void setOnText(String onText)
    {
        this.onText = onText;
        updateViews();
    }

    public String getOffText()
    {
        return offText;
    }

    public void setOffText(String offText)
    {
        this.offText = offText;
        updateViews();
    }

    public int getOnTextColor()
    {
        return onTextColor;
    }

    public void setOnTextColor(int onTextColor)
    {
        this.onTextColor = onTextColor;
        updateViews();
    }

    public int getOnTrackColor()
    {
        return onTrackColor;
    }

    public void setOnTrackColor(int onTrackColor)
    {
        this.onTrackColor = onTrackColor;
        updateViews();
    }

    public int getOffTextColor()
    {
        return offTextColor;
    }

    public void setOffTextColor(int offTextColor)
    {
        this.offTextColor = offTextColor;
        updateViews();
    }

    public int getOffTrackColor()
    {
        return offTrackColor;
    }

    public void setOffTrackColor(int offTrackColor)
    {
        this.offTrackColor = offTrackColor;
        updateViews();
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        View root = inflate(context, R.layout.label_switch_view, this);
        unbinder = ButterKnife.bind(this, root);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelSwitchView, defStyle, defStyleRes);
        onText = typedArray.getString(R.styleable.LabelSwitchView_onText);
        offText = typedArray.getString(R.styleable.LabelSwitchView_offText);
        // hasValue leaves a field at its default when the attribute is missing, so the fallback
        // passed to getColor is never the value used.
        if (typedArray.hasValue(R.styleable.LabelSwitchView_onTextColor)) onTextColor = typedArray.getColor(R.styleable.LabelSwitchView_onTextColor, defaultOnTextColor);
        if (typedArray.hasValue(R.styleable.LabelSwitchView_offTextColor)) offTextColor = typedArray.getColor(R.styleable.LabelSwitchView_offTextColor, defaultOffTextColor);
        if (typedArray.hasValue(R.styleable.LabelSwitchView_onTrackColor)) onTrackColor = typedArray.getColor(R.styleable.LabelSwitchView_onTrackColor, defaultOnTrackColor);
        if (typedArray.hasValue(R.styleable.LabelSwitchView_offTrackColor)) offTrackColor = typedArray.getColor(R.styleable.LabelSwitchView_offTrackColor, defaultOffTrackColor);
        ViewHelper.setOnClickToViews(this::onLabelClicked, this, mLabelText);

        typedArray.recycle();

        // Runs after all attributes are read, so the first draw shows the XML texts and colours in
        // the off state.
        updateViews();
    }

    private void onLabelClicked(View label)
    {
        // A click dispatched from within this handler is not handled a second time.
        if (dispatchingClick) return;
        // The listener sees !toggled, the state the switch would move to; on false nothing changes
        // and nothing is dispatched.
        if (!confirmToggle(!toggled)) return;

        // State and views update before any callback, so onToggledListener and click listeners
        // read the new state through isToggled.
        setToggle(!toggled);
        MNCallback.safeInvoke(onToggledListener, toggled, this);
        dispatchingClick = true;
        try
        {
            callOnClick();
        }
        finally
        {
            dispatchingClick = false;
        }
    }

    private void updateViews()
    {
        // A new drawable is set on every call and then tinted with onTrackColor or offTrackColor
        // for the current state.
        mTrack.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill_no_padding));
        ColorPainter.paintColor(mTrack.getBackground(), toggled ? onTrackColor : offTrackColor);

        ColorPainter.paint(mLabelText.getBackground(), R.color.white);
        mLabelText.setTextColor(toggled ? onTextColor : offTextColor);
        mLabelText.setText(toggled ? onText : offText);
        // The two margin arguments swap between largeMargin and smallMargin: on gives (large,
        // small) and off gives (small, large), so each toggle moves the label.
        ViewHelper.alterMargins(mLabelText, toggled ? largeMargin : smallMargin, toggled ? smallMargin : largeMargin, null, null);
    }

    private boolean confirmToggle(boolean newState)
    {
        // Short-circuits: with no listener, the toggle is allowed without any call.
        return preToggleListener == null || preToggleListener.accept(newState, this);
    }
}
