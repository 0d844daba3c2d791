/*
 * Shows a title beside an on/off control and keeps the control in step with the model's toggled
 * flag. The model decides which control appears: with toggle text, a LabelSwitchView with on and
 * off labels; otherwise a SwitchCompat. Both are given the same checked state on populate. A click
 * flips the model's flag and reports the new value to the toggle listener. While the spinner is
 * shown, it replaces the title and the active control.
 */
package com.syrino.android.views.component.generic;

import android.content.res.ColorStateList;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import com.syrino.android.models.component.generic.SwitchModel;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.LabelSwitchView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.techaviv.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SwitchComponent extends BaseComponent<SwitchComponent, SwitchModel>
{
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
        TitleStyle.REGULAR,
        TitleStyle.MEDIUM,
        TitleStyle.LARGE,
        TitleStyle.LARGE_DARK
    })
    public @interface TitleStyle
    {
        int REGULAR = 0;
        int MEDIUM = 1;
        int LARGE = 2;
        int LARGE_DARK = 3;
    }

    @BindView(butterknife.R.id.text) CustomTextView mTextView;
    @BindView(com.syrino.android.R.id.switch_layout) FrameLayout mSwitchLayout;
    @BindView(com.syrino.android.R.id.switch_button) SwitchCompat mSwitch;
    @BindView(com.syrino.android.R.id.toggle_button) LabelSwitchView mToggle;
    /**
     * The spinner's id comes from com.syrino.techaviv.R. Only onShowSpinner changes its
     * visibility.
     */
    @BindView(R.id.spinner) SpinnerView mSpinner;

    /**
     * Shared state sets for both color lists below. The first entry matches a checked switch and
     * the negated second entry an unchecked one. ColorStateList uses the first set that matches,
     * so colors pair with states by index.
     */
    private static final int[][] stateList = new int[][]
        {
            new int[]{android.R.attr.state_checked},
            new int[]{-android.R.attr.state_checked}
        };

    private @TitleStyle int titleStyle = TitleStyle.REGULAR;

    private SwitchModel model;

    private MNBiConsumer<SwitchComponent, Boolean> toggleListener;

    public SwitchComponent(SwitchModel model)
    {
        super(model);
        this.model = model;
    }

    /**
     * Unlike setOnToggleListener, this calls renderAndPopulate at once so the new text appearance
     * is applied.
     */
    public SwitchComponent setTitleStyle(@TitleStyle int style)
    {
        titleStyle = style;
        renderAndPopulate();
        return this;
    }

    public SwitchComponent setOnToggleListener(MNBiConsumer<SwitchComponent, Boolean> listener)
    {
        toggleListener = listener;
        return this;
    }

    /**
     * Returns Integer.MIN_VALUE before the layout is initialized, while mSwitchLayout is not yet
     * bound. Callers must treat that value as meaning no position.
     */
    public int getToggleXOnScreen()
    {
        return isLayoutInitialized() ? ViewHelper.getViewXOnScreen(mSwitchLayout) : Integer.MIN_VALUE;
    }

    public int getToggleXCenterOnScreen()
    {
        return isLayoutInitialized() ? ViewHelper.getViewXCenterOnScreen(mSwitchLayout) : Integer.MIN_VALUE;
    }

    @Override
    protected int getLayoutResource()
    {
        return com.syrino.android.R.layout.component_switch;
    }

    @Override
    protected void onInitializeLayout(View v)
    {
        // The root's click listener is removed, and listeners are attached to the switch and to
        // the labeled toggle.
        detachRootViewClickListener();
        attachViewClickListener(mSwitch, mToggle);
    }

    @Override
    protected void onRenderLayout()
    {
        // The thumb is white in both states. The track uses color_5 when checked and grey_5 when
        // not.
        mSwitch.setThumbTintList(registerHandlers());
        mSwitch.setTrackTintList(notifyRenderComplete());

        // Exactly one control stays visible. hasToggleText picks it here, and again in
        // onPopulateView and onShowSpinner.
        if (model.hasToggleText())
        {
            ViewHelper.removeViews(mSwitch);
            ViewHelper.showViews(mToggle);
        }
        else
        {
            ViewHelper.removeViews(mToggle);
            ViewHelper.showViews(mSwitch);
        }

        // A titleStyle outside the four constants keeps the previous text appearance.
        switch (titleStyle)
        {
            case TitleStyle.REGULAR:
            {
                mTextView.setTextAppearance(com.syrino.android.R.style.TextStyle4_Grey5_Regular);
                break;
            }

            case TitleStyle.MEDIUM:
            {
                mTextView.setTextAppearance(com.syrino.android.R.style.TextStyle3_Grey1_Bold);
                break;
            }

            case TitleStyle.LARGE:
            {
                mTextView.setTextAppearance(com.syrino.android.R.style.TextStyle2_Grey1_Bold);
                break;
            }

            case TitleStyle.LARGE_DARK:
            {
                mTextView.setTextAppearance(com.syrino.android.R.style.TextStyle2_White_Bold);
                break;
            }
        }
    }

    @Override
    protected void onPopulateView()
    {
        mTextView.setText(model.getTitle());

        if (model.hasToggleText())
        {
            mToggle.setOnText(model.getToggledOnText());
            mToggle.setOffText(model.getToggledOffText());
        }

        // Both controls receive the model's state even though one is removed, so whichever is
        // shown later starts in step.
        mSwitch.setChecked(model.isToggled());
        mToggle.setToggle(model.isToggled());

        if (model.hasClickableLinks())
        {
            // LinkMovementMethod lets links inside the title text respond to taps.
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    @Override
    protected void onShowSpinner(Boolean shouldShow)
    {
        super.onShowSpinner(shouldShow);

        // Showing the spinner hides the title and the active control, and hiding it restores them.
        // The control is picked by hasToggleText, as in onRenderLayout.
        ViewHelper.toggleViews(shouldShow, mSpinner);
        ViewHelper.toggleViews(!shouldShow, mTextView);
        ViewHelper.toggleViews(!shouldShow, model.hasToggleText() ? mToggle : mSwitch);
    }

    @Override
    protected void onClick()
    {
        // The model is flipped before the callback, so the listener receives the new value. For
        // example, a switch that was off reports true.
        model.setToggled(!model.isToggled());

        MNCallback.safeInvoke(toggleListener, this, model.isToggled());
    }

    /**
     * Builds the thumb tint, not a handler. The color is white for both checked and unchecked,
     * matched by position in stateList.
     */
    private ColorStateList registerHandlers()
    {
        int[] colorList = new int[]
            {
                ViewHelper.getColor(com.syrino.android.R.color.white),
                ViewHelper.getColor(com.syrino.android.R.color.white)
            };

        return new ColorStateList(stateList, colorList);
    }

    /**
     * Builds the track tint, not a notification: color_5 when checked and grey_5 when unchecked.
     */
    private ColorStateList notifyRenderComplete()
    {
        int[] colorList = new int[]
            {
                ViewHelper.getColor(com.syrino.android.R.color.color_5),
                ViewHelper.getColor(com.syrino.android.R.color.grey_5)
            };

        return new ColorStateList(stateList, colorList);
    }
}
