/*
 * Renders a promotional card with an optional avatar, a price block or badge, a title and
 * subtitle, and one or two action buttons. onRenderLayout colors the buttons according to the
 * style passed to setStyle. onPopulateView decides which views are visible and fills their text. A
 * tap on the left button invokes the left listener. A tap on the right button goes through
 * notifyRenderComplete, which in single-button mode also invokes the left listener. Listeners fire
 * only while the model reports itself enabled.
 */
package com.syrino.android.views.component.content;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.content.PromoCardModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.ButtonViewModel;
import com.syrino.android.presenters.asset.RemoteAsset;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.ButtonView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.PriceView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import timber.log.Timber;

public class PromoCardComponent extends BaseComponent<PromoCardComponent, PromoCardModel>
{
    private final PromoCardModel cardModel;

    //region view
    @BindView(R.id.avatar_image)         AsyncCircularImageView mAvatarImage;
    @BindView(R.id.tag_layout)           BadgeView mTag;
    @BindView(R.id.price_layout)         LinearLayout mPriceLayout;
    @BindView(R.id.price_top_text)       CustomTextView mPriceTopText;
    @BindView(R.id.price_view)           PriceView mPriceView;
    @BindView(R.id.price_bottom_text)    CustomTextView mPriceBottomText;
    @BindView(R.id.title_text)           CustomTextView mTitleText;
    @BindView(R.id.subtitle_text)        CustomTextView mSubtitleText;
    @BindView(R.id.action_layout)        LinearLayout mActionLayout;
    @BindView(R.id.left_button)          ButtonView mLeftButton;
    @BindView(R.id.right_button)         ButtonView mRightButton;
    //endregion

    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int COLOR_COMMUNITY = 1;
        int COLOR_SPACE = 2;
    }

    /**
     * Defaults to 0, which matches no case in onRenderLayout, so the button models stay unset
     * unless setStyle is called.
     */
    private int style;

    private MNConsumer<PromoCardComponent> leftButtonListener;
    private MNConsumer<PromoCardComponent> rightButtonListener;

    /**
     * Resolved once when the class loads and reused by every card.
     */
    private static final String startingAtText = StringUtil.getString(R.string.starting_at);

    //region Constructor/Builder
    public PromoCardComponent(PromoCardModel model)
    {
        super(model);
        this.cardModel = model;
    }

    public PromoCardComponent setStyle(int style)
    {
        this.style = style;
        return this;
    }

    public PromoCardComponent setLeftButtonClickListener(MNConsumer<PromoCardComponent> listener)
    {
        this.leftButtonListener = listener;
        return this;
    }

    public PromoCardComponent setRightButtonClickListener(MNConsumer<PromoCardComponent> listener)
    {
        this.rightButtonListener = listener;
        return this;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_promo_card;
    }

    //endregion

    //region Life Cycle
    @Override
    protected void onRenderLayout()
    {
        // Both styles outline the left button. The right button is outlined in single-button mode
        // and filled otherwise, so a lone button never appears filled.
        switch (style)
        {
            case Style.COLOR_COMMUNITY:

                int secondaryColor = Community.current().getSecondaryColor();

                mLeftButton.setButtonModel(ButtonViewModel.asOutline(cardModel.getLeftButtonText(), 1, secondaryColor));

                if (cardModel.isSingleButton())
                {
                    mRightButton.setButtonModel(ButtonViewModel.asOutline(cardModel.getRightButtonText(), 1, secondaryColor));
                }
                else
                {
                    mRightButton.setButtonModel(ButtonViewModel.asFill(cardModel.getRightButtonText(), 1, secondaryColor));
                }
                break;

            case Style.COLOR_SPACE:

                int color = getCustomColor();

                mLeftButton.setButtonModel(ButtonViewModel.asOutline(cardModel.getLeftButtonText(), 1, color));

                if (cardModel.isSingleButton())
                {
                    mRightButton.setButtonModel(ButtonViewModel.asOutline(cardModel.getRightButtonText(), 1, color));
                }
                else
                {
                    mRightButton.setButtonModel(ButtonViewModel.asFill(cardModel.getRightButtonText(), 1, color));
                }
                break;
        }
    }

    @Override
    protected void onInitializeLayout(View rootView)
    {
        // The left button calls the left listener through registerHandlers, and the right button
        // goes through notifyRenderComplete.
        ViewHelper.setOnClickToViews(this::onLeftButtonTap, mLeftButton);
        ViewHelper.setOnClickToViews(this::handleRootClick, mRightButton);

        // Starts fetching the avatar early; onPopulateView loads the same URL into the image view.
        if (cardModel.hasAvatar())
        {
            RemoteAsset.preloadImage(cardModel.getAvatarUrl());
        }
    }

    //endregion

    private void onLeftButtonTap(View v)
    {
        registerHandlers();
    }

    private void handleRootClick(View v)
    {
        notifyRenderComplete();
    }


    @Override
    protected void onPopulateView()
    {
        if (cardModel.hasAvatar()) mAvatarImage.load(cardModel.getAvatarUrl());

        // Removes both the badge and the price block first, so each populate starts from a clean
        // state; if a price exists, the badge is not shown.
        ViewHelper.removeViews(mTag, mPriceLayout);

        if(cardModel.hasPrice())
        {
            ViewHelper.showViews(mPriceLayout);
            mPriceView.setColor(getCustomColor());

            if(cardModel.isPriceFree())
            {
                ViewHelper.removeViews(mPriceTopText, mPriceBottomText);
                ViewHelper.showViews(mPriceView);
                mPriceView.setAmountFree();
            }
            else
            {
                ViewHelper.showViews(mPriceTopText, mPriceView, mPriceBottomText);

                // Example: an absolute price with no interval shows only the price view, while a
                // non-absolute price with an interval shows the price and the bottom text.
                if (!cardModel.isPriceAbsolute()) ViewHelper.removeViews(mPriceTopText);
                if (!cardModel.hasPriceInterval()) ViewHelper.removeViews(mPriceTopText, mPriceBottomText);

                // Text and colors are set even on views removed above, which keeps them ready if a
                // later populate shows them.
                mPriceTopText.setText(startingAtText);
                mPriceTopText.setTextColor(getCustomColor());

                mPriceView.setSymbol(cardModel.getPriceSymbol());
                mPriceView.setAmount(cardModel.getPriceAmount());

                mPriceBottomText.setText(cardModel.getPriceInterval());
                mPriceBottomText.setTextColor(getCustomColor());
            }
        }
        else if(cardModel.hasBadge())
        {
            ViewHelper.showViews(mTag);
            mTag.setBadgeModel(cardModel.getTag());
        }

        ViewHelper.toggleViews(cardModel.hasTitle(), mTitleText);
        if (cardModel.hasTitle()) mTitleText.setText(cardModel.getTitle());

        ViewHelper.toggleViews(cardModel.hasSubTitle(), mSubtitleText);
        if (cardModel.hasSubTitle()) mSubtitleText.setText(cardModel.getSubTitle());

        // In single-button mode only the right button is visible; it takes the left text if a left
        // button is defined, otherwise the right text.
        if (cardModel.isSingleButton())
        {
            ViewHelper.hideViews(mLeftButton);
            ViewHelper.showViews(mRightButton);

            if (cardModel.hasLeftButton())
            {
                mRightButton.setText(cardModel.getLeftButtonText());
            }
            else
            {
                mRightButton.setText(cardModel.getRightButtonText());
            }
        }
        else
        {
            ViewHelper.toggleViews(cardModel.hasLeftButton(), mLeftButton);
            if (cardModel.hasLeftButton()) mLeftButton.setText(cardModel.getLeftButtonText());

            ViewHelper.toggleViews(cardModel.hasRightButton(), mRightButton);
            if (cardModel.hasRightButton()) mRightButton.setText(cardModel.getRightButtonText());
        }
    }

    /**
     * Invokes the left listener only when the card model is enabled.
     */
    private void registerHandlers()
    {
        Timber.d("Left Button Clicked");

        if (cardModel.isEnabled())
        {
            MNCallback.safeInvoke(leftButtonListener, this);
        }
    }

    /**
     * In single-button mode the visible right button acts as the left one and calls the left
     * listener. With two buttons, the right listener fires only if the card is enabled and the
     * right button is clickable.
     */
    private void notifyRenderComplete()
    {
        if (cardModel.isSingleButton())
        {
            Timber.d("Button Clicked");
            registerHandlers();
        }
        else
        {
            Timber.d("Right Button Clicked");
            boolean enabled = cardModel.isEnabled() && cardModel.isRightButtonClickable();
            if (enabled)
            {
                MNCallback.safeInvoke(rightButtonListener, this);
            }
        }
    }
}
