/*
 * Shows a checkbox or radio icon with a label, flips the model's checked state on click and
 * repaints icon and text. onRenderLayout picks the icon pair from style and the colour pair from
 * colorStyle, and decides whether the label handles links. onPopulateView then takes entry 0 for
 * unchecked or 1 for checked from both pairs, so it relies on a render having run first. setStyle
 * and setColorStyle only store values, which apply at the next render. While the spinner shows, it
 * takes the icon's place.
 */
package com.syrino.android.views.component.generic;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.CheckBoxModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CheckBoxComponent
    extends BaseComponent<CheckBoxComponent, CheckBoxModel>
{
    @BindView(R.id.checkbox_icon) ImageView mCheckBoxIcon;
    @BindView(R.id.checkbox_text) CustomTextView mCheckBoxText;
    @BindView(com.syrino.techaviv.R.id.spinner) ProgressBar mSpinner;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int CHECK = 0;
        int RADIO = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorStyle
    {
        int ONBOARDING = 0;
        int COMMUNITY = 1;
        int SPACE = 2;
        int GREY_5 = 3;
    }

    /**
     * Rows are indexed by Style (CHECK 0, RADIO 1) and columns by checked state (0 unchecked, 1
     * checked). A style outside 0..1 throws ArrayIndexOutOfBoundsException in onRenderLayout.
     */
    private static final int[][] iconResIds = {
        {
            R.drawable.checkbox_unselected_24,
            R.drawable.checkbox_selected_24
        },
        {
            R.drawable.radio_unselected_24,
            R.drawable.radio_selected_24
        }
    };

    public static final int DISABLED_TEXT_COLOR = ViewHelper.getColor(R.color.grey_5);

    private CheckBoxModel checkBoxModel;

    @Style
    private int style;
    @ColorStyle
    private int colorStyle;
    /**
     * Two-element pairs built by onRenderLayout and null before it, so onPopulateView fails if it
     * runs before the first render.
     */
    private int[] iconResources;
    private int[] textColors;
    /**
     * When true, the label always uses DISABLED_TEXT_COLOR whatever the checked state, while the
     * icon still gets the colour from textColors.
     */
    private boolean textStyleDisabled;

    public CheckBoxComponent(CheckBoxModel model)
    {
        super(model);

        this.checkBoxModel = model;
        this.style = Style.CHECK;
        this.colorStyle = ColorStyle.COMMUNITY;
    }

    public CheckBoxComponent setStyle(@Style int style)
    {
        this.style = style;
        return this;
    }

    public CheckBoxComponent setColorStyle(@ColorStyle int colorStyle)
    {
        this.colorStyle = colorStyle;
        return this;
    }

    public CheckBoxComponent setTextStyleDisabled(boolean disabled)
    {
        this.textStyleDisabled = disabled;
        return this;
    }

    @Override
    protected void onInitializeLayout(View view)
    {
        // Click handling is taken off the root view and put on the icon. The label is added in
        // onRenderLayout only when it carries no hyperlinks.
        detachRootViewClickListener();
        attachViewClickListener(mCheckBoxIcon);
    }

    @Override
    protected void onRenderLayout()
    {
        this.iconResources = new int[]{
            CheckBoxComponent.iconResIds[this.style][0],
            CheckBoxComponent.iconResIds[this.style][1]
        };

        // There is no default branch, so an unknown colorStyle leaves textColors unchanged, which
        // is null on the first render. Example: COMMUNITY gives grey_5 when unchecked and the
        // current community's secondary colour when checked.
        switch (colorStyle)
        {
            case ColorStyle.ONBOARDING:
                this.textColors = new int[]{
                    ViewHelper.getColor(R.color.white_alpha50),
                    ViewHelper.getColor(R.color.white)
                };
                break;
            case ColorStyle.COMMUNITY:
                this.textColors = new int[]{
                    CheckBoxComponent.DISABLED_TEXT_COLOR,
                    Community.current().getSecondaryColor()
                };
                break;
            case ColorStyle.SPACE:
                this.textColors = new int[]{
                    CheckBoxComponent.DISABLED_TEXT_COLOR,
                    getCustomColor()
                };
                break;
            case ColorStyle.GREY_5:
                this.textColors = new int[]{
                    ViewHelper.getColor(R.color.grey_6),
                    ViewHelper.getColor(R.color.grey_5)
                };
                break;
        }

        // Links are handled by LinkMovementMethod and the label's click listener is removed, so
        // tapping the text does not toggle. Without links, the label toggles like the icon.
        if (this.checkBoxModel.supportsHyperlinks())
        {
            this.mCheckBoxText.setOnClickListener(null);
            this.mCheckBoxText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            attachViewClickListener(mCheckBoxText);
        }
    }

    @Override
    protected void onPopulateView()
    {
        this.mCheckBoxText.setText(this.checkBoxModel.getText());

        // Example: checked gives index 1, which selects the selected drawable and the second
        // colour of the pair.
        int index = this.checkBoxModel.isChecked() ? 1 : 0;
        this.mCheckBoxText.setTextColor(this.textStyleDisabled ? DISABLED_TEXT_COLOR : this.textColors[index]);
        this.mCheckBoxIcon.setImageResource(this.iconResources[index]);
        // The icon is tinted with the pair colour even when textStyleDisabled forces the label to
        // grey.
        ColorPainter.paintColor(this.mCheckBoxIcon, this.textColors[index]);
    }

    @Override
    protected void onShowSpinner(Boolean showSpinner)
    {
        super.onShowSpinner(showSpinner);
        // Spinner and icon are shown one at a time, never together.
        ViewHelper.toggleViews(showSpinner, this.mSpinner);
        ViewHelper.toggleViews(!showSpinner, this.mCheckBoxIcon);
    }

    @Override
    protected void onClick()
    {
        // The state is flipped, then views are refilled at once. Render is not repeated, so icon
        // and colour pairs stay as the last render left them.
        this.checkBoxModel.toggleChecked(!this.checkBoxModel.isChecked());
        this.onPopulateView();
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_checkbox;
    }
}
