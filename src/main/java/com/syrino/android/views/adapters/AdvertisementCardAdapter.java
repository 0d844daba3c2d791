/*
 * Binds the prompts of one feed card as advertisement cards: updateModels picks SET mode when the
 * FeedCard carries a PromptSet and SINGLE mode otherwise, and item count, item lookup and binding
 * all branch on that mode. Binding sizes and spaces each card, tints it with the prompt's colors,
 * shows a header image or color with an optional medal, and picks an icon-style or text-style
 * call-to-action button. A call-to-action click records analytics and follows the prompt's link
 * behind a loading dialog. A dismissal, once confirmed, drops one prompt from the set or asks the
 * current feed fragment to remove the whole card.
 */
package com.syrino.android.views.adapters;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Prompt;
import com.syrino.android.models.data.PromptSet;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.BaseFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IconView;
import com.syrino.android.views.utils.DialogHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import static com.syrino.android.extensions.ColorPainter.paint;
import static com.syrino.android.extensions.ColorPainter.paintColor;
import static com.syrino.android.presenters.link.DeepLinkManager.handleLink;
import static com.syrino.android.presenters.network.Analytics.sendAdClickEvent;
import static com.syrino.android.presenters.utils.RxUtil.getEmptyConsumer;
import static com.syrino.android.views.utils.ViewHelper.alterMargins;
import static com.syrino.android.views.utils.ViewHelper.alterViewDimensions;
import static com.syrino.android.views.utils.ViewHelper.getDimen;
import static com.syrino.android.views.utils.ViewHelper.getDrawable;
import static com.syrino.android.views.utils.ViewHelper.removeViews;
import static com.syrino.android.views.utils.ViewHelper.showViews;

public class AdvertisementCardAdapter extends RecyclerView.Adapter<AdvertisementCardAdapter.ViewHolder>
{
    /**
     * Source-only int constants for promptMode: SINGLE shows the card's one Prompt, SET shows one
     * item per prompt in the PromptSet.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type
    {
        int SINGLE = 0;
        int SET = 1;
    }

    /**
     * Last non-null card passed to updateModels, also the card handed to the feed fragment when
     * the whole card is dismissed.
     */
    private FeedCard feedCard;
    private int promptMode;
    private PromptSet promptSet;
    private Prompt singlePrompt;

    public AdvertisementCardAdapter(FeedCard feedCard)
    {
        updateModels(feedCard);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View thisView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.advertisement_card_layout, parent, false);

        return new ViewHolder(thisView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Captured at bind time, so the dismiss dialog opened later is tied to the fragment that
        // was current when the row was bound.
        MBFragment fragment = FragmentNavigator.getCurrentFragment();

        //Get topMargin of overall layout, if previous feed card wasn't a prompt, we pad by 15
        int topMargin = feedCard.isPreviousCardPrompt() ? 0 : getDimen(R.dimen.pixel_15dp);

        //Declare local prompt variable to use and fill with correct data depending on mode of single vs set
        Prompt prompt;

        if (promptMode == Type.SET)
        {
            // Set mode spaces cards by position; with screen width W, three prompts come out as 15
            // left margin and W-15 width, then 5 left and W-25, then 5 left, 15 right and W-10
            // (all in dp terms).
            prompt = promptSet.getPromptAt(position);

            //Local variables for layout edge margin
            int leftMargin;
            int rightMargin = 0;

            //Add either 15 or 5 to left of container depending on if it is the first card
            leftMargin = position == 0 ? getDimen(R.dimen.pixel_15dp) : getDimen(R.dimen.pixel_5dp);

            //Add 15 to right of last position prompt
            if (position == promptSet.getPromptsCount() - 1)
            {
                rightMargin = getDimen(R.dimen.pixel_15dp);
            }

            //Local variable for container width
            int width = Config.getScreenWidth();

            //Remove padding from first and last container layout width
            width -= getDimen(R.dimen.pixel_15dp);

            //Remove padding width by subtracting 10 from card
            //We padding by -5 on both sides of each card visible
            if (position != 0 && position != promptSet.getPromptsCount() - 1)
            {
                width -= getDimen(R.dimen.pixel_10dp);
            }

            //Add width back on if on edge cards
            else if (position == promptSet.getPromptsCount() - 1)
            {
                width += getDimen(R.dimen.pixel_5dp);
            }
            else if(promptSet.getPromptsCount() == 1)
            {
                width += getDimen(R.dimen.pixel_15dp);
            }

            //Assign width variable to container layout
            alterViewDimensions(holder.containerLayout, width, null);

            //Apply margins to prompt
            alterMargins(holder.adLayout, leftMargin, rightMargin, topMargin, getDimen(R.dimen.pixel_15dp));
        }
        else
        {
            prompt = singlePrompt;
            // Single mode fills the parent width with 15 margins on left, right and bottom, plus
            // the shared top margin.
            alterViewDimensions(holder.containerLayout, ViewGroup.LayoutParams.MATCH_PARENT, null);
            alterMargins(holder.adLayout,
                    getDimen(R.dimen.pixel_15dp),
                    getDimen(R.dimen.pixel_15dp),
                    topMargin,
                    getDimen(R.dimen.pixel_15dp));
        }

        int basePrimaryColor = prompt.getBackgroundColor();

        //Tint card with the prompt's background color
        paintColor(holder.adLayout.getBackground(), basePrimaryColor);

        //Paint dismiss image view
        paint(holder.dismissButton, R.color.white_alpha60);
        holder.dismissButton.setOnClickListener(v -> showDismissDialog(fragment, prompt, v));
        // Top margin for the title, or for the description when there is no title: 15 by default,
        // 50 when a medal is shown.
        int drawnTopMargin = getDimen(R.dimen.pixel_15dp);

        //Show image layout if it has either a header color or image
        if (prompt.hasHeaderImage() || prompt.hasHeaderColor())
        {
            showViews(holder.adImageView);

            if (prompt.hasHeaderImage())
            {
                holder.adImageView.load(prompt.getHeaderImageURL());
            }
            else
            {
                holder.adImageView.setImageDrawable(new ColorDrawable(prompt.getHeaderColor()));
            }

            // Header corners are rounded only at the top (3, 3, 0, 0), so the header sits flush
            // with the card body below it.
            holder.adImageView.mutateBackground(true);
            holder.adImageView.setCornerRadius(getDimen(R.dimen.pixel_3dp),
                    getDimen(R.dimen.pixel_3dp),
                    0,
                    0);

            if (StringUtils.isNotBlank(prompt.getMedalImageURL()))
            {
                drawnTopMargin = getDimen(R.dimen.pixel_50dp);
                showViews(holder.medalLayout);
                paintColor(holder.medalLayout.getBackground(), basePrimaryColor);
                holder.medalImageView.load(prompt.getMedalImageURL());
            }
            else
            {
                // Removed explicitly because a recycled holder may still show a medal from an
                // earlier prompt.
                removeViews(holder.medalLayout);
            }
        }
        else
        {
            removeViews(holder.adImageView, holder.medalLayout);
        }

        if (StringUtils.isNotBlank(prompt.getTitle()))
        {
            alterMargins(holder.titleView, null, null, drawnTopMargin, null);
            // Restores the description's top margin from the inflated layout, undoing the larger
            // margin a recycled holder may have been given for an untitled prompt.
            alterMargins(holder.descriptionView, null, null, holder.descriptionTopMargin, null);
        }
        else
        {
            // Without a title the description takes its place and moves down 6 more, for example
            // 15 + 6 = 21, or 50 + 6 = 56 with a medal.
            drawnTopMargin += getDimen(R.dimen.pixel_6dp);
            alterMargins(holder.descriptionView, null, null, drawnTopMargin, null);
        }

        holder.titleView.setTextAndHideIfEmpty(prompt.getTitle());

        holder.titleView.setTextColor(prompt.getTitleColor());
        holder.descriptionView.setTextAndHideIfEmpty(prompt.getText());
        holder.descriptionView.setTextColor(prompt.getTextColor());

        //If card is clicked we need to get Prompt object locally so we can pass into
        //the onCardClicked() method.
        View.OnClickListener onClickListener = v -> onCardClicked(prompt, v);

        // Both call-to-action layouts are hidden first so a recycled holder never keeps the
        // previous prompt's button; the switch below shows at most one again.
        removeViews(holder.actionButtonLayout, holder.buttonImageLayout);

        String ctaStyle = prompt.getCallToActionStyle();
        // Maps the style string to a code; an unlisted style keeps -1 and falls into the default
        // text-button branch.
        int ctaStyleCode = -1;

        switch (ctaStyle)
        {
            case "plus":
                {
                    ctaStyleCode = 0;
                    break;
                }
            case "circled_plus":
                {
                    ctaStyleCode = 1;
                    break;
                }
            case "squared_plus":
                {
                    ctaStyleCode = 2;
                    break;
                }
            case "text":
                {
                    ctaStyleCode = 3;
                    break;
                }
            case "external_text":
                {
                    ctaStyleCode = 4;
                    break;
                }
        }

        switch (ctaStyleCode)
        {
            // Icon styles: plus, circled_plus and squared_plus share a white add icon, and only
            // the size and background of the surrounding layout differ.
            case 0:
            case 1:
            case 2:
            {
                showViews(holder.buttonImageLayout);

                Point ctaSize = getCtaSize(prompt);
                alterViewDimensions(holder.buttonImageLayout, ctaSize.x, ctaSize.y);
                holder.buttonImageLayout.setBackground(getCtaBackground(prompt));
                holder.downwardArrowView.setImageDrawable(getDrawable(R.drawable.add_32));

                paint(holder.downwardArrowView, R.color.white);
                holder.downwardArrowView.setTag(prompt);
                holder.downwardArrowView.setOnClickListener(onClickListener);
                break;
            }
            case 3:
            case 4:
            default:
            {
                // A text-style prompt with blank call-to-action text shows no button at all.
                if (StringUtils.isBlank(prompt.getCallToActionText()))
                {
                    removeViews(holder.actionButtonLayout);
                    break;
                }

                showViews(holder.actionButtonLayout);
                paintColor(holder.actionButtonLayout.getBackground(), prompt.getCallToActionColor());

                // Only the external_text style adds an icon next to the text, tinted with the same
                // color as the text.
                if (prompt.isAnyCTAStyle("external_text"))
                {
                    showViews(holder.actionButtonIcon);
                    paintColor(holder.actionButtonIcon, prompt.getCallToActionTextColor());
                }
                else
                {
                    removeViews(holder.actionButtonIcon);
                }

                holder.actionButtonTextView.setText(prompt.getCallToActionText());
                holder.actionButtonTextView.setTextColor(prompt.getCallToActionTextColor());
                holder.actionButtonTextView.setTag(prompt);
                holder.actionButtonTextView.setOnClickListener(onClickListener);
                break;
            }
        }
    }

    /**
     * Opens the confirmation dialog for this prompt id; the success callback updates the list and
     * the failure callback only closes the loading dialog.
     */
    private void showDismissDialog(MBFragment fragment, Prompt currentPrompt, View v)
    {
        DialogHelper.showPromptDismissDialog(fragment,
                currentPrompt.getId(),
                (s) -> onPromptDismissed(currentPrompt, s),
                AdvertisementCardAdapter::onDismissError);
    }

    /**
     * A card without a single Prompt holds a set; removing the last prompt of a set, or a single
     * prompt, dismisses the whole card, while otherwise only the dismissed prompt leaves the list
     * and the adapter rebinds. Both paths end by closing the loading dialog.
     */
    private void onPromptDismissed(Prompt currentPrompt, Object s)
    {
        //Card holds a prompt set
        if (feedCard.getPrompt() == null)
        {
            //If the prompt set count is one, remove the prompt set from the view with the baseFeedFragment
            //else remove the object at the current prompt set position
            if (feedCard.getPromptSet().getPromptsCount() == 1)
            {
                dismissCurrentCard();
            }
            else
            {
                promptSet.getPrompts().remove(currentPrompt);
                notifyDataSetChanged();
            }
        }
        else //remove prompt card
        {
            dismissCurrentCard();
        }

        LoadingDialog.close();
    }

    private static void onDismissError(Object error)
    {
        LoadingDialog.close();
    }

    /**
     * Mark clicked, send analytics event and navigate according to DeepLink configuration
     */
    private void onCardClicked(Prompt prompt, View view)
    {
        if (promptMode == Type.SET)
        {
            promptSet.markCtaClicked();
        }

        sendAdClickEvent(prompt.getAdvertisementId(), getEmptyConsumer());

        LoadingDialog.showDark();

        handleLink(prompt.getLink(), AdvertisementCardAdapter::onNavigationSuccess, AdvertisementCardAdapter::onNavigationFailure);
    }

    private static void onNavigationSuccess()
    {
        Timber.d("Navigation Success");
        LoadingDialog.close();
    }

    /**
     * Besides closing the loading dialog, a failure shows the command error to the user.
     */
    private static void onNavigationFailure(CommandError commandError)
    {
        Timber.d("Navigation Failure: %s", commandError.getMessage());

        LoadingDialog.close();
        DialogHelper.showErrorDialog(commandError);
    }

    @Override
    public int getItemCount()
    {
        // Single mode always shows exactly one item.
        return promptMode == Type.SET ? promptSet.getPromptsCount() : 1;
    }

    /**
     * A null card is ignored and the previous state is kept. A PromptSet takes priority over a
     * single Prompt. Fields from an earlier mode are not cleared, but promptMode decides which
     * field is read. This method does not notify the adapter of the change.
     */
    public void updateModels(FeedCard feedCard)
    {
        if (feedCard != null)
        {
            this.feedCard = feedCard;

            if (this.feedCard.getPromptSet() != null)
            {
                promptMode = Type.SET;
                promptSet = this.feedCard.getPromptSet();
            }
            else
            {
                promptMode = Type.SINGLE;
                singlePrompt = this.feedCard.getPrompt();
            }
        }
    }

    public Prompt getItem(int position)
    {
        if (promptMode == Type.SET)
        {
            return promptSet.getPromptAt(position);
        }
        else
        {
            return singlePrompt;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        final FrameLayout containerLayout;
        final RelativeLayout adLayout;
        final AsyncRoundedImageView adImageView;
        final FrameLayout medalLayout;
        final AsyncCircularImageView medalImageView;
        final ImageView dismissButton;
        final CustomTextView titleView, descriptionView;
        /**
         * Top margin read from the inflated layout, kept so each bind can restore it after it was
         * changed for an untitled prompt.
         */
        final int descriptionTopMargin;
        final LinearLayout actionButtonLayout;
        final CustomTextView actionButtonTextView;
        final IconView actionButtonIcon;
        final FrameLayout buttonImageLayout;
        final ImageView downwardArrowView;

        public ViewHolder(View view)
        {
            super(view);

            containerLayout = view.findViewById(R.id.container_layout);
            adLayout = view.findViewById(R.id.ad_layout);
            adImageView = view.findViewById(R.id.ad_image_view);
            medalLayout = view.findViewById(R.id.ad_medal_layout);
            medalImageView = view.findViewById(R.id.ad_medal_image);
            dismissButton = view.findViewById(R.id.ad_dismiss_prompt_button);
            titleView = view.findViewById(R.id.ad_title_text_view);
            descriptionView = view.findViewById(R.id.ad_description_text_view);
            descriptionTopMargin = ((ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams()).topMargin;
            actionButtonLayout = view.findViewById(R.id.ad_action_button_layout);
            actionButtonTextView = view.findViewById(R.id.ad_action_button_text_view);
            actionButtonIcon = view.findViewById(R.id.ad_action_button_icon);
            buttonImageLayout = view.findViewById(R.id.ad_button_image_layout);
            downwardArrowView = view.findViewById(R.id.ad_downward_arrow_view);
        }

    }

    /**
     * Only circled_plus and squared_plus have a dashed outline; any other style returns null,
     * which clears any background a recycled layout had.
     */
    private Drawable getCtaBackground(Prompt prompt)
    {
        switch (prompt.getCallToActionStyle())
        {
            case "squared_plus":
            {
                return getDrawable(R.drawable.dashed_rectangle_rounded);
            }
            case "circled_plus":
            {
                return getDrawable(R.drawable.dashed_circle);
            }
        }

        return null;
    }

    /**
     * Sizes in dp terms: squared_plus 130 by 80, circled_plus 80 by 80, and any other style 32 by
     * 32.
     */
    private Point getCtaSize(Prompt prompt)
    {
        switch (prompt.getCallToActionStyle())
        {
            case "squared_plus":
            {
                return new Point(getDimen(R.dimen.pixel_130dp), getDimen(R.dimen.pixel_80dp));
            }
            case "circled_plus":
            {
                return new Point(getDimen(R.dimen.pixel_80dp), getDimen(R.dimen.pixel_80dp));
            }
        }

        return new Point(getDimen(R.dimen.pixel_32dp), getDimen(R.dimen.pixel_32dp));
    }

    /**
     * Looks up the fragment current at dismissal time, and does nothing unless it is a
     * BaseFeedFragment.
     */
    private void dismissCurrentCard()
    {
        MBFragment fragment = FragmentNavigator.getCurrentFragment();

        if (fragment instanceof BaseFeedFragment)
        {
            ((BaseFeedFragment) fragment).dismissCard(feedCard);
        }

    }
}
