/*
 * Renders a two-button row from a SplitButtonModel and passes taps on either button to a listener
 * set by the caller. The setters for style, color style and listeners only store values.
 * onInitializeLayout wires the button clicks, onRenderLayout applies the chosen style and colors,
 * and onPopulateView copies both labels from the model. A listener is called only while the model
 * reports itself enabled. In STANDARD style one accent color, chosen by registerHandlers from the
 * color style, is used for all the drawing.
 */
package com.syrino.android.views.component.generic;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.IntDef;

import butterknife.BindView;

import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.SplitButtonModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.techaviv.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SplitButtonComponent extends BaseComponent<SplitButtonComponent, SplitButtonModel>
{
    /**
     * The binding class looks this view up by its id under com.syrino.android.R.
     */
    @BindView(com.syrino.android.R.id.left_action_button) CustomTextView mLeftActionButton;
    /**
     * Bound by an id from com.syrino.techaviv.R, unlike the two buttons. onRenderLayout shows it
     * for TEXT style and removes it for STANDARD.
     */
    @BindView(R.id.divider) View mDivider;
    @BindView(com.syrino.android.R.id.right_action_button) CustomTextView mRightActionButton;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
       Style.TEXT,
       Style.STANDARD
    })
    public @interface Style
    {
        int TEXT = 0;
        int STANDARD = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
        ColorStyle.COMMUNITY,
        ColorStyle.SPACE,
    })
    public @interface ColorStyle
    {
        int COMMUNITY = 0;
        int SPACE = 1;
    }

    /**
     * Holds a Style value. Its default of 0 means TEXT until setStyle is called.
     */
    private int style;
    /**
     * Holds a ColorStyle value. The default of 0 is COMMUNITY, so registerHandlers uses the
     * community's secondary color unless SPACE is set.
     */
    private int colorStyle;

    private final SplitButtonModel model;

    private MNConsumer<SplitButtonComponent> leftClickListener;
    private MNConsumer<SplitButtonComponent> rightClickListener;

    public SplitButtonComponent(SplitButtonModel model)
    {
        super(model);
        this.model = model;
    }

    /**
     * Only stores the value and returns this for chaining. Nothing is redrawn here, so the value
     * takes effect at the next onRenderLayout.
     */
    public SplitButtonComponent setStyle(@Style int style)
    {
        this.style = style;
        return this;
    }

    public SplitButtonComponent setColorStyle(@ColorStyle int colorStyle)
    {
        this.colorStyle = colorStyle;
        return this;
    }

    public SplitButtonComponent setLeftButtonClickListener(MNConsumer<SplitButtonComponent> listener)
    {
        this.leftClickListener = listener;
        return this;
    }

    public SplitButtonComponent setRightButtonClickListener(MNConsumer<SplitButtonComponent> listener)
    {
        this.rightClickListener = listener;
        return this;
    }

    @Override
    protected int getLayoutResource()
    {
        return com.syrino.android.R.layout.component_split_button;
    }

    @Override
    protected void onInitializeLayout(View v)
    {
        // The root's listener is detached so that only the two buttons respond. The left button
        // calls onLeftButtonClicked and the right button calls handleRootClick, which invokes the
        // right listener.
        detachRootViewClickListener();
        ViewHelper.setOnClickToViews(this::onLeftButtonClicked, mLeftActionButton);
        ViewHelper.setOnClickToViews(this::handleRootClick, mRightActionButton);
    }

    private void onLeftButtonClicked(View view)
    {
        // A missing listener or a disabled model makes the tap do nothing. The listener receives
        // this component, not the tapped view.
        if (leftClickListener != null && model.isEnabled())
        {
            leftClickListener.accept(this);
        }
    }

    private void handleRootClick(View view)
    {
        if (rightClickListener != null && model.isEnabled())
        {
            rightClickListener.accept(this);
        }
    }

    @Override
    protected void onRenderLayout()
    {
        // A style value other than TEXT or STANDARD matches no case and leaves the buttons as they
        // were.
        switch (style)
        {
            case Style.TEXT:
            {
                ViewHelper.showViews(mDivider);

                mLeftActionButton.setBackground(null);
                mLeftActionButton.setTextAppearance(com.syrino.android.R.style.TextStyle3_Grey5_Bold_Center);
                mRightActionButton.setBackground(null);
                mRightActionButton.setTextAppearance(com.syrino.android.R.style.TextStyle3_Grey1_Bold_Center);
                break;
            }

            case Style.STANDARD:
            {
                ViewHelper.removeViews(mDivider);

                // STANDARD requires each button's background to be a GradientDrawable, because it
                // is cast to draw the 1dp stroke. The left button is left unfilled and gets an
                // accent stroke and accent text. The right button is also filled with the accent.
                ColorPainter.paint(mLeftActionButton.getBackground(), com.syrino.android.R.color.transparent);
                ColorPainter.paintStrokeColor((GradientDrawable) mLeftActionButton.getBackground(), com.syrino.android.R.dimen.pixel_1dp, registerHandlers());
                mLeftActionButton.setTextColor(registerHandlers());

                ColorPainter.paintColor(mRightActionButton.getBackground(), registerHandlers());
                ColorPainter.paintStrokeColor((GradientDrawable) mRightActionButton.getBackground(), com.syrino.android.R.dimen.pixel_1dp, registerHandlers());
                mRightActionButton.setTextColor(registerHandlers());
                break;
            }
        }
    }

    @Override
    protected void onPopulateView()
    {
        mLeftActionButton.setText(model.getLeftActionText());
        mRightActionButton.setText(model.getRightActionText());
    }

    /**
     * Returns a color int, not a handler. SPACE picks getCustomColor() and any other value picks
     * Community.current().getSecondaryColor(). With the default COMMUNITY, all five color uses in
     * STANDARD get the community's secondary color, evaluated again on each call.
     */
    private int registerHandlers()
    {
        return ColorStyle.SPACE == colorStyle ? getCustomColor() : Community.current().getSecondaryColor();
    }
}
