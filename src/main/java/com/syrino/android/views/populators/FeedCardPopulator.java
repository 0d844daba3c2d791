/*
 * Binds one feed card view by passing the card to the one of five type-specific populators that
 * matches its post type and hiding the other four. All five share the root layout, profile
 * populator, tag populator and action bar component built in the constructor, so they draw into
 * the same views. populate() rebuilds the FeedCardModel first, because bindCardType takes the card
 * height and minimum height from it, and then sets the action text. Only the card at index 0 shows
 * action text and, unless its post is a prompt, opens the card when tapped.
 */
package com.syrino.android.views.populators;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.models.component.content.feed.ActionBarModel;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.views.component.content.feed.ActionBarComponent;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

public class FeedCardPopulator
{
    private TipViewPopulator   tipPopulator;
    private ArticleViewPopulator articlePopulator;
    private EventViewPopulator     eventPopulator;
    private PromptViewPopulator promptPopulator;
    private PollViewPopulator     pollPopulator;
    private FeedTagLayoutPopulator tagPopulator;

    // Ui Elements
    private RelativeLayout parentLayout;
    private CustomTextView actionText;

    // Data
    private FeedCard          feedCard;
    private FeedCardModel cardModel;
    private MBFragment            fragment;

    public FeedCardPopulator(View rootView, MBFragment feedFragment)
    {
        parentLayout = (RelativeLayout)rootView;

        // A single profile populator is built here and handed to every type populator.
        FeedProfilePopulator profilePopulator = new FeedProfilePopulator((LinearLayout)rootView.findViewById(R.id.profile_layout));
        tagPopulator = new FeedTagLayoutPopulator((HorizontalScrollView)rootView.findViewById(R.id.tag_scroll_view));

        // The action bar is attached to the bottom layout once and shared by all type populators.
        ActionBarComponent actionBarComponent = new ActionBarComponent(new ActionBarModel());
        actionBarComponent.attachRootView(rootView.findViewById(R.id.bottom_layout));

        tipPopulator = new TipViewPopulator(parentLayout, profilePopulator, tagPopulator, actionBarComponent);
        articlePopulator = new ArticleViewPopulator(parentLayout, profilePopulator, tagPopulator, actionBarComponent);
        eventPopulator = new EventViewPopulator(parentLayout, profilePopulator, tagPopulator, actionBarComponent);
        promptPopulator = new PromptViewPopulator(parentLayout, profilePopulator, tagPopulator, actionBarComponent);
        pollPopulator = new PollViewPopulator(parentLayout, profilePopulator, tagPopulator, actionBarComponent);

        actionText = (CustomTextView) rootView.findViewById(R.id.action_textview);

        fragment = feedFragment;
    }

    public FeedTagLayoutPopulator getTagPopulator()
    {
        return tagPopulator;
    }

    public void populate(FeedCard card, int index)
    {
        feedCard = card;
        // Must come before bindCardType, which reads cardModel for the card's sizes.
        cardModel = new FeedCardModel(feedCard);

        bindCardType(feedCard, index);
        bindActionText(index);

        if (index == 0 && !card.getPost().isType("prompt"))
        {
            parentLayout.setOnClickListener(view -> selectCard(card, view));
        }
        else
        {
            // Clears any listener left by an earlier populate call, so only a non-prompt card at
            // index 0 opens on tap.
            parentLayout.setOnClickListener(null);
        }
    }

    private static void selectCard(FeedCard card, View view)
    {
        ContentController.selectCard(card).go();
    }

    public RelativeLayout getParentLayout()
    {
        return parentLayout;
    }

    public TipViewPopulator getTipViewPopulator()
    {
        return tipPopulator;
    }

    public ArticleViewPopulator getArticleViewPopulator()
    {
        return articlePopulator;
    }

    public EventViewPopulator getEventViewPopulator()
    {
        return eventPopulator;
    }

    public FeedCard getFeedCard()
    {
        return feedCard;
    }

    private void bindCardType(FeedCard feedCard, int index)
    {
        // Height and minimum height both depend on the card's index, as computed by the model.
        int cardHeight = cardModel.getLegacyCardHeight(index);
        ViewGroup.LayoutParams parentLayoutParams = ViewHelper.getViewLayoutParams(parentLayout, ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
        parentLayout.setLayoutParams(parentLayoutParams);
        parentLayout.setMinimumHeight(cardModel.getLegacyCardMinimumHeight(index));

        // Prompt is checked with isType and returns early; the switch matches the other types by
        // exact getType string, and a type that matches no case populates and hides nothing.
        if (feedCard.getPost().isType("prompt"))
        {
            promptPopulator.populate(fragment, feedCard);
            articlePopulator.hide();
            tipPopulator.hide();
            pollPopulator.hide();
            eventPopulator.hide();
            return;
        }

        switch (feedCard.getPost().getType())
        {
            case "tip":
                tipPopulator.populate(fragment, feedCard, index);
                articlePopulator.hide();
                promptPopulator.hide();
                pollPopulator.hide();
                eventPopulator.hide();
                break;
            case "article":
                articlePopulator.populate(fragment, feedCard, index);
                tipPopulator.hide();
                promptPopulator.hide();
                pollPopulator.hide();
                eventPopulator.hide();
                break;
            case "poll":
                pollPopulator.populate(fragment, feedCard, index);
                articlePopulator.hide();
                tipPopulator.hide();
                promptPopulator.hide();
                eventPopulator.hide();
            break;
            case "event":
                eventPopulator.populate(fragment, feedCard, index);
                articlePopulator.hide();
                tipPopulator.hide();
                promptPopulator.hide();
                pollPopulator.hide();
                break;
       }
    }

    private void bindActionText(int index)
    {
        // Only index 0 shows action text; its colour defaults to grey_5 and switches to
        // white_alpha80 on a dark background.
        if (index == 0)
        {
            int contentColor = R.color.grey_5;
            ViewHelper.showViews(actionText);

            if (feedCard.hasDarkBackground())
            {
                contentColor = R.color.white_alpha80;
            }

            // A null, empty or whitespace-only action text removes the view even though it was
            // just shown.
            if (StringUtils.isBlank(feedCard.getActionText()))
            {
                ViewHelper.removeViews(actionText);
                return;
            }

            ViewHelper.showViews(actionText);

            // Event cards get a 90dp right margin instead of 20dp; left 20dp and top 15dp are the
            // same for every type.
            if (feedCard.getPost().isType("event"))
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)actionText.getLayoutParams();
                params.setMargins(
                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                        ViewHelper.getDimen(R.dimen.pixel_15dp),
                        ViewHelper.getDimen(R.dimen.pixel_90dp),
                        0);
            }
            else
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)actionText.getLayoutParams();
                params.setMargins(
                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                        ViewHelper.getDimen(R.dimen.pixel_15dp),
                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                        0);
            }

            actionText.setText(feedCard.getActionText());
            actionText.setTextColor(ViewHelper.getColor(contentColor));

        }
        else
        {
            // Every card except the first has its action text removed.
            ViewHelper.removeViews(actionText);
        }
    }
}
