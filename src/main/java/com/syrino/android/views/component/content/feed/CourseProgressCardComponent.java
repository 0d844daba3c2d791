/*
 * Renders a course-progress feed card (image, texts, action button, percentage) with a collapsible
 * container of child components below it. The style field is DEFAULT unless changed by setStyle,
 * and it chooses between the full card and a centered empty message. onRenderLayout applies the
 * style and the button colors. onPopulateView fills the views from the model, then opens or closes
 * the accordion to match the model's expanded flag. Every open or close, whether from a
 * bottom-layout tap or from populate, goes through canOpen, which updates the expander label and
 * arrow and writes the state back with markExpanded or markCollapsed.
 */
package com.syrino.android.views.component.content.feed;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.content.feed.CourseProgressCardModel;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.component.AccordionHostComponent;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CourseProgressCardComponent extends AccordionHostComponent<CourseProgressCardComponent, CourseProgressCardModel>
{
    @BindView(R.id.empty_text)        CustomTextView      mEmptyText;
    @BindView(R.id.top_layout)        LinearLayout        mTopLayout;
    @BindView(R.id.content_image_layout) FrameLayout      mContentImageLayout;
    @BindView(R.id.content_image)     AsyncRoundedImageView mContentImage;
    @BindView(com.syrino.techaviv.R.id.play_icon) ImageView mPlayIcon;
    @BindView(R.id.context_text)      CustomTextView      mContextText;
    @BindView(R.id.title_text)        CustomTextView      mTitleText;
    @BindView(R.id.subtitle_text)     CustomTextView      mSubtitleText;
    @BindView(R.id.action_button)     CustomButton        mActionButton;
    @BindView(com.syrino.techaviv.R.id.divider) View  mDivider;
    @BindView(R.id.children_container) LinearLayout       mChildrenContainer;
    @BindView(R.id.children_divider)  View                mChildrenDivider;
    @BindView(R.id.bottom_layout)     RelativeLayout      mBottomLayout;
    @BindView(R.id.expander_layout)   LinearLayout        mExpanderLayout;
    @BindView(R.id.expander_text)     CustomTextView      mExpanderText;
    @BindView(R.id.expander_icon)     ImageView           mExpanderIcon;
    @BindView(R.id.percentage_text)   CustomTextView      mPercentageText;
    @BindView(com.syrino.techaviv.R.id.spinner) SpinnerView mSpinner;

    /**
     * This is the same object passed to the superclass, held with its concrete type so populate
     * can read card fields and canOpen can record the expanded state on it.
     */
    private final CourseProgressCardModel cardModel;

    @ButtonStyle private int buttonStyle;
    @Style       private int style;

    /**
     * The annotation is discarded at compile time, so it only marks which ints the style field and
     * setStyle accept; ButtonStyle works the same way.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int DEFAULT = 1;
        int EMPTY   = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonStyle
    {
        int FILLED  = 1;
        int OUTLINE = 2;
    }

    public CourseProgressCardComponent(CourseProgressCardModel cardModel)
    {
        super(cardModel);
        this.cardModel   = cardModel;
        this.style       = Style.DEFAULT;
        this.buttonStyle = ButtonStyle.FILLED;
    }

    /**
     * Stores the style and calls renderAndPopulate straight away instead of waiting for a later
     * bind; it returns this so setters can be chained.
     */
    public CourseProgressCardComponent setStyle(@Style int style)
    {
        this.style = style;
        renderAndPopulate();
        return this;
    }

    public CourseProgressCardComponent setButtonStyle(@ButtonStyle int style)
    {
        this.buttonStyle = style;
        renderAndPopulate();
        return this;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_course_progress_card;
    }

    private void notifyRenderComplete()
    {
        canOpen(true);
    }

    /**
     * Passes notifyRenderComplete as the callback to the superclass overload; that callback
     * switches the expander to its open look and marks the model expanded.
     */
    public void openAccordion(boolean animated)
    {
        openAccordion(animated, this::notifyRenderComplete);
    }

    private void registerHandlers()
    {
        canOpen(false);
    }

    /**
     * Mirrors openAccordion: registerHandlers is the callback, and it switches the expander to its
     * closed look and marks the model collapsed.
     */
    public void closeAccordion(boolean animated)
    {
        closeAccordion(animated, this::registerHandlers);
    }

    @Override
    protected void onInitializeLayout(View view)
    {
        // The root view's own click listener is removed so the top layout becomes the card's click
        // target, while the bottom layout toggles the accordion instead.
        detachRootViewClickListener();

        attachViewClickListener(mTopLayout);
        attachChildContainer(mChildrenContainer);

        ViewHelper.setOnClickToViews(this::handleRootClick, mBottomLayout);
        // Starts in the collapsed look; canOpen later switches these two views between this state
        // and the hide label with the up arrow.
        mExpanderText.setText(StringUtil.getString(R.string.show_all));
        mExpanderIcon.setImageResource(R.drawable.arrow_tip_down_16);
    }

    /**
     * Toggles without animation, unlike the animated open and close that onPopulateView triggers.
     */
    private void handleRootClick(View view)
    {
        if (isAccordionOpen())
        {
            closeAccordion(false);
        }
        else
        {
            openAccordion(false);
        }
    }

    @Override
    protected void onRenderLayout()
    {
        switch (style)
        {
            case Style.DEFAULT:
                ViewHelper.removeViews(mEmptyText);
                // Gravity is reset because the EMPTY branch sets it to CENTER; without the reset,
                // switching back from EMPTY would leave the card content centered.
                ViewHelper.showViews(mTopLayout, mDivider, mBottomLayout);
                ((LinearLayout) getRootView()).setGravity(Gravity.NO_GRAVITY);

                switch (buttonStyle)
                {
                    case ButtonStyle.FILLED:
                        // FILLED swaps in a filled rounded drawable, tints it with the custom
                        // color and uses white text.
                        mActionButton.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill));
                        ColorPainter.paintColor(mActionButton.getBackground(), getCustomColor());
                        mActionButton.setTextColor(ViewHelper.getColor(R.color.white));
                        break;
                    case ButtonStyle.OUTLINE:
                        // OUTLINE repaints the existing background white and gives it a 1dp stroke
                        // in the custom color. The cast requires the button's background to be a
                        // GradientDrawable.
                        ColorPainter.paint(mActionButton.getBackground(), R.color.white);
                        ColorPainter.paintStrokeColor((GradientDrawable) mActionButton.getBackground(), R.dimen.pixel_1dp, getCustomColor());
                        mActionButton.setTextColor(getCustomColor());
                        break;
                }
                break;

            case Style.EMPTY:
                // The empty style removes every card part, including the children container and
                // its divider, and shows only the message.
                ViewHelper.removeViews(mTopLayout, mDivider, mChildrenContainer, mChildrenDivider, mBottomLayout);
                ViewHelper.showViews(mEmptyText);
                ((LinearLayout) getRootView()).setGravity(Gravity.CENTER);
                break;
        }
    }

    @Override
    protected void onPopulateView()
    {
        // In the empty style only the model's title text is used, shown in mEmptyText; no other
        // field is set and the accordion state is not synced.
        if (style == Style.EMPTY)
        {
            mEmptyText.setText(cardModel.getTitleText());
            return;
        }

        // Each optional part is made visible by its has-check and filled only when present. The
        // image is loaded only when a URL exists, but its view is never hidden.
        if (cardModel.hasImageUrl()) mContentImage.load(cardModel.getImageUrl());
        ViewHelper.toggleViews(cardModel.hasPlayIcon(), mPlayIcon);
        ViewHelper.toggleViews(cardModel.hasContextText(), mContextText);
        if (cardModel.hasContextText()) mContextText.setText(cardModel.getContextText());
        ViewHelper.toggleViews(cardModel.hasTitleText(), mTitleText);
        if (cardModel.hasTitleText()) mTitleText.setTextAsHtml(cardModel.getTitleText());
        ViewHelper.toggleViews(cardModel.hasSubtitleText(), mSubtitleText);
        if (cardModel.hasSubtitleText()) mSubtitleText.setText(cardModel.getSubtitleText());
        ViewHelper.toggleViews(cardModel.hasButtonText(), mActionButton);
        if (cardModel.hasButtonText()) mActionButton.setText(cardModel.getButtonText());
        ViewHelper.toggleViews(cardModel.hasProgress(), mPercentageText);
        if (cardModel.hasProgress())
        {
            // The number goes through the percent template resource. The style depends on the
            // value: a progress of 0 uses the grey style, and any value above 0 uses the colored
            // one.
            mPercentageText.setText(StringUtil.getStringTemplate(R.string.symbol_percent_template, cardModel.getProgress()));
            mPercentageText.setTextAppearance(cardModel.getProgress() > 0 ? R.style.TextStyle4_Color7_Bold : R.style.TextStyle4_Grey4_Bold);
        }

        // Syncs the accordion to the model's flag with animation. The isAccordionOpen checks avoid
        // repeating an open or close that is already in effect, and because canOpen writes the
        // flag back, the model and view stay in agreement.
        if (cardModel.isExpanded())
        {
            if (!isAccordionOpen()) openAccordion(true);
        }
        else
        {
            if (isAccordionOpen()) closeAccordion(true);
        }
    }

    @Override
    protected void onShowSpinner(Boolean show)
    {
        // The spinner takes the percentage's place: showing it hides the percentage text, and
        // hiding it shows the percentage text again.
        super.onShowSpinner(show);
        ViewHelper.toggleViews(!show, mPercentageText);
        ViewHelper.toggleViews(show, mSpinner);
    }

    /**
     * true applies the open look (divider under the children, hide label, up arrow) and false the
     * closed look. Both branches also change the model, so a later populate keeps the same state.
     */
    private void canOpen(boolean isOpen)
    {
        if (isOpen)
        {
            ViewHelper.showViews(mChildrenDivider);
            mExpanderText.setText(StringUtil.getString(R.string.hide));
            mExpanderIcon.setImageResource(R.drawable.arrow_tip_up_16);
            this.cardModel.markExpanded();
        }
        else
        {
            ViewHelper.removeViews(mChildrenDivider);
            mExpanderText.setText(StringUtil.getString(R.string.show_all));
            mExpanderIcon.setImageResource(R.drawable.arrow_tip_down_16);
            this.cardModel.markCollapsed();
        }
    }
}
