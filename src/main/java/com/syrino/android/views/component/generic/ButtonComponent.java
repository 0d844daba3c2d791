package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.BindColor;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.constants.ButtonStyle;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.ButtonView;
import com.syrino.android.views.utils.ViewHelper;

public class ButtonComponent
    extends BaseComponent<ButtonComponent, ButtonModel>
{
    @BindColor(R.color.grey_4) int mDisabledButtonColor;
    @BindColor(R.color.white) int mWhiteColor;

    ButtonView buttonView;
    private ButtonModel buttonModel;

    /**
     * Style passed to ButtonStyle until setStyle is called.
     */
    private int style = 11025;

    /**
     * Create a new Button following the standard setup.
     *
     * @param title - Title of the button
     * @param style - intended style of the button using {@link ButtonStyle} types
     * @return - populated button component
     */
    public static ButtonComponent create(String title, int style)
    {
        return new ButtonComponent(new ButtonModel().setTitle(title)).setStyle(style);
    }

    /**
     * Create a new Button following the standard setup.
     * Creates a string from the given resource id.
     *
     * @param titleId - Default string resource id for the button's text
     * @param style - intended style of the button using {@link ButtonStyle} types
     * @return - populated button component
     */
    public static ButtonComponent create(
        int titleId,
        int style)
    {
        // The resource string is resolved once, when the button is created.
        return create(StringUtil.getStringTemplate(titleId), style);
    }

    public ButtonComponent(ButtonModel model)
    {
        super(model);

        this.buttonModel = model;
    }

    /**
     * Re-renders right away, so a style change on a visible button shows at once.
     */
    public ButtonComponent setStyle(int style)
    {
        this.style = style;
        renderLayout();

        return this;
    }

    @Override
    protected void onInitializeLayout(View view)
    {
        // The layout's root must be a ButtonView, or this cast fails.
        this.buttonView = (ButtonView) view;
        this.buttonView.setSize(1);
        this.buttonView.setEnabled(this.buttonModel.isEnabled());
    }

    @Override
    protected void onRenderLayout()
    {
        // Text color comes from the style and the custom color. It decides the spinner color
        // below.
        int color = ButtonStyle.Companion.getTextColor(this.style, this.getCustomColor());
        int bottomSpacing = ButtonStyle.Companion.getBottomMargin(this.style);

        this.buttonView.setButtonFromStyle(this.style, this.getCustomColor());
        this.updateSpinnerColor(color);

        // Only the bottom margin is given; it depends on the style.
        ViewHelper.alterMargins(
            this.buttonView,
            null, null,
            null, bottomSpacing
        );
    }

    @Override
    protected void onPopulateView()
    {
        this.buttonView.setText(this.buttonModel.getTitle());
    }

    @Override
    protected void onShowSpinner(Boolean showSpinner)
    {
        super.onShowSpinner(showSpinner);
        this.buttonView.showSpinner(showSpinner);
    }

    @Override
    protected void onEnableChanged(Boolean enabled)
    {
        super.onEnableChanged(enabled);
        // Before inflation there is no buttonView to update. onInitializeLayout then reads the
        // enabled state from the model. Re-rendering updates the style colors for the new state.
        if (hasRootView())
        {
            this.buttonView.setEnabled(enabled);
            this.onRenderLayout();
        }
    }

    private void updateSpinnerColor(int textColor)
    {
        // Exact color match: only pure white text gets spinner variant 0. Every other text color
        // gets variant 1.
        if (textColor == ViewHelper.getColor(R.color.white))
        {
            this.buttonView.setSpinnerColor(0);
        }
        else
        {
            this.buttonView.setSpinnerColor(1);
        }
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_button;
    }
}
