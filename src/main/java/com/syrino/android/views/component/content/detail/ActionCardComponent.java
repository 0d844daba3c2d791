/*
 * Renders an action card from an ActionCardModel: an optional picture (URL image, drawable
 * resource or emoji), a title and subtitle, an optional button with text or an icon, and an
 * optional divider. Style and picture style are set through chained setters before rendering.
 * onRenderLayout applies the layout and button colour for the chosen style and sizes the picture
 * view. onPopulateView fills in the content from the picture type and the model's flags.
 * onShowSpinner swaps the button content for a white progress bar and toggles the model's enabled
 * flag while a request runs.
 */
package com.syrino.android.views.component.content.detail;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.content.detail.ActionCardModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActionCardComponent extends BaseComponent<ActionCardComponent, ActionCardModel>
{
    /*************************************************************************************************
     * Constants
     *************************************************************************************************/

    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        /**
         * Large styles show the picture and subtitle with a centred title; compact ones remove
         * both and align the title to the start. The SPACE variants colour the button with
         * getCustomColor(), the COMMUNITY ones with the community's secondary colour.
         */
        int LARGE_COMMUNITY = 0;
        int LARGE_SPACE = 1;
        int COMPACT_COMMUNITY = 2;
        int COMPACT_SPACE = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PictureStyle
    {
        /**
         * DEFAULT makes an image picture 60dp square and SMALL makes it 24dp square; emoji
         * pictures ignore this setting.
         */
        int DEFAULT = 0;
        int SMALL = 1;
    }

    /**
     * Resolved from dimension resources once, when the class is initialised, and shared by every
     * instance.
     */
    public static final int DEFAULT_PICTURE_SIZE = ViewHelper.getDimen(R.dimen.pixel_60dp);
    public static final int SMALL_PICTURE_SIZE = ViewHelper.getDimen(R.dimen.pixel_24dp);

    /*************************************************************************************************
     * Properties
     *************************************************************************************************/

    private ActionCardModel actionModel;

    /**
     * Both style fields are read only in onRenderLayout, so a change takes effect on the next
     * render.
     */
    private @Style int style = Style.LARGE_COMMUNITY;
    private @PictureStyle int pictureStyle = PictureStyle.DEFAULT;

    /**
     * These are filled in by ActionCardComponent_ViewBinding from the card layout and set back to
     * null by its unbind.
     */
    @BindView(R.id.action_picture_layout) FrameLayout mActionPictureLayout;
    @BindView(R.id.action_emoji)          CustomTextView mActionEmoji;
    @BindView(R.id.action_image)          AsyncImageView mActionImage;
    @BindView(R.id.action_title)          CustomTextView mActionTitle;
    @BindView(R.id.action_subtitle)       CustomTextView mActionSubTitle;
    @BindView(R.id.button_layout)         RelativeLayout mButtonLayout;
    @BindView(R.id.button_text)           CustomTextView mButtonText;
    @BindView(R.id.button_image)          ImageView      mButtonImage;
    @BindView(R.id.progress_bar)          ProgressBar    mProgressBar;
    @BindView(R.id.line)                  View           mLine;

    /*************************************************************************************************
     * Initialization
     *************************************************************************************************/

    public ActionCardComponent(ActionCardModel model)
    {
        super(model);
        // Kept with its concrete type so the card-specific getters are reachable without a cast;
        // the base class receives the same object.
        actionModel = model;
        style = Style.LARGE_COMMUNITY;
    }

    /**
     * Returns this so calls chain, e.g. new
     * ActionCardComponent(model).setStyle(Style.COMPACT_SPACE).setPictureStyle(PictureStyle.SMALL).
     */
    public ActionCardComponent setStyle(@Style int style)
    {
        this.style = style;
        return this;
    }

    public ActionCardComponent setPictureStyle(@PictureStyle int pictureStyle)
    {
        this.pictureStyle = pictureStyle;
        return this;
    }

    /*************************************************************************************************
     * BaseComponent Lifecycle
     *************************************************************************************************/

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_action_card;
    }

    @Override
    protected void onInitializeLayout(View layout)
    {
        // The whole button layout, not the text or image inside it, is the click target handed to
        // the base class.
        attachViewClickListener(mButtonLayout);
        // White, so the spinner stays visible on the coloured button when it replaces the label.
        ColorPainter.paintLoadingProgressBar(mProgressBar, R.color.white);
    }

    /*************************************************************************************************
     * BaseComponent Render
     *************************************************************************************************/

    @Override
    protected void onRenderLayout()
    {
        switch (style)
        {
            case Style.LARGE_COMMUNITY:
            case Style.LARGE_SPACE:

                ViewHelper.showViews(mActionPictureLayout, mActionSubTitle);
                mActionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Large styles pass 0 for this margin slot; compact styles below pass 20dp for the
                // same slot.
                ViewHelper.alterMargins(mActionTitle, null, null, 0, null);

                if (style == Style.LARGE_SPACE)
                {
                    paintButtonColor(getCustomColor());
                }
                else
                {
                    paintButtonColor(Community.current().getSecondaryColor());
                }
                break;

            case Style.COMPACT_COMMUNITY:
            case Style.COMPACT_SPACE:
                ViewHelper.removeViews(mActionPictureLayout, mActionSubTitle);
                mActionTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                ViewHelper.alterMargins(mActionTitle, null, null, ViewHelper.getDimen(R.dimen.pixel_20dp), null);

                if (style == Style.COMPACT_SPACE)
                {
                    paintButtonColor(getCustomColor());
                }
                else
                {
                    paintButtonColor(Community.current().getSecondaryColor());
                }
                break;
        }

        // Only the picture view's layout size is handled here; which picture view is visible is
        // decided in onPopulateView.
        if (actionModel.hasPicture())
        {
            View pictureView;
            int size;
            int heightSize;

            // Picture type 3 is an emoji, the others are images
            if (actionModel.getPictureType() == 3)
            {
                pictureView = mActionEmoji;
            }
            else
            {
                pictureView = mActionImage;
            }

            // Emoji: the width wraps the glyph and the height is fixed at 60dp whatever the
            // picture style. Images: square, 60dp by default or 24dp with PictureStyle.SMALL, so a
            // URL picture in SMALL style gets 24dp by 24dp.
            if (actionModel.getPictureType() == 3)
            {
                size = FrameLayout.LayoutParams.WRAP_CONTENT;
                heightSize = DEFAULT_PICTURE_SIZE;
            }
            else
            {
                size = DEFAULT_PICTURE_SIZE;

                if (pictureStyle == PictureStyle.SMALL)
                {
                    size = SMALL_PICTURE_SIZE;
                }
                heightSize = size;
            }

            if (pictureView == null)
            {
                return;
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pictureView.getLayoutParams();
            // The params are rewritten only when the width differs, which avoids a new layout
            // request on repeated renders. The height is updated only together with the width.
            if (layoutParams.width != size)
            {
                layoutParams.width = size;
                layoutParams.height = heightSize;
                pictureView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * A picture type outside 0 to 3 matches no case and leaves both picture views as they were.
     */
    @Override
    protected void onPopulateView()
    {
        // Picture types: 0 none, 1 url, 2 resource, 3 emoji
        switch (actionModel.getPictureType())
        {
            case 0:
                ViewHelper.removeViews(mActionEmoji, mActionImage);
                break;
            case 2:
                ViewHelper.removeViews(mActionEmoji);
                ViewHelper.showViews(mActionImage);
                mActionImage.setImageDrawable(ViewHelper.getDrawable(actionModel.getPictureResId()));
                // Only drawable-resource pictures are tinted, to 60% white; URL images keep their
                // own colours.
                ColorPainter.paint(mActionImage, R.color.white_alpha60);
                break;
            case 1:
                ViewHelper.removeViews(mActionEmoji);
                ViewHelper.showViews(mActionImage);
                mActionImage.load(actionModel.getPictureUrl());
                break;
            case 3:
                ViewHelper.removeViews(mActionImage);
                ViewHelper.showViews(mActionEmoji);
                mActionEmoji.setText(actionModel.getPictureEmoji());
                break;
        }

        ViewHelper.toggleViews(actionModel.hasTitleText(), mActionTitle);
        // The text is set even when the view is hidden, so the view already holds current content
        // if it is shown later.
        mActionTitle.setText(actionModel.getTitleText());

        ViewHelper.toggleViews(actionModel.hasSubTitleText(), mActionSubTitle);
        mActionSubTitle.setText(actionModel.getSubTitleText());

        if (actionModel.hasButton())
        {
            ViewHelper.showViews(mButtonLayout);
            // Text and image are exclusive: the image wins whenever the model has one.
            if (actionModel.hasButtonImage())
            {
                ViewHelper.removeViews(mButtonText);
                ViewHelper.showViews(mButtonImage);
                mButtonImage.setImageResource(actionModel.getButtonImage());
            }
            else
            {
                ViewHelper.removeViews(mButtonImage);
                ViewHelper.showViews(mButtonText);
                mButtonText.setText(actionModel.getButtonText());
            }
        }
        else
        {
            ViewHelper.removeViews(mButtonLayout);
        }

        ViewHelper.toggleViews(actionModel.hasDivider(), mLine);
        if (actionModel.hasDivider())
        {
            mLine.setBackgroundColor(ViewHelper.getColor(R.color.grey_4));
        }
    }

    @Override
    protected void onShowSpinner(Boolean showSpinner)
    {
        super.onShowSpinner(showSpinner);
        // The enabled flag is the inverse of the spinner flag, so the model is never marked
        // enabled while the spinner shows.
        actionModel.markEnabled(!showSpinner);

        if (showSpinner)
        {
            ViewHelper.removeViews(mButtonText, mButtonImage);
            ViewHelper.showViews(mProgressBar);
        }
        else
        {
            // Restores only the inner button view chosen by hasButtonImage; mButtonLayout keeps
            // the visibility that onPopulateView gave it.
            if (actionModel.hasButtonImage())
            {
                ViewHelper.showViews(mButtonImage);
            }
            else
            {
                ViewHelper.showViews(mButtonText);
            }

            ViewHelper.removeViews(mProgressBar);
        }
    }

    /*************************************************************************************************
     * Internal Helpers
     *************************************************************************************************/

    private void paintButtonColor(int color)
    {
        // The same colour fills the background and draws its 1dp stroke; the cast requires the
        // button background to be a GradientDrawable. The label and icon are always white,
        // matching the white spinner.
        ColorPainter.paintColor(mButtonLayout.getBackground(), color);
        ColorPainter.paintStrokeColor((GradientDrawable) mButtonLayout.getBackground(), R.dimen.pixel_1dp, color);
        mButtonText.setTextColor(ViewHelper.getColor(R.color.white));
        ColorPainter.paint(mButtonImage, R.color.white);
    }
}
