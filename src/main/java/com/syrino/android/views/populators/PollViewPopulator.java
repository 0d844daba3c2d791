/*
 * Binds a poll post to a reusable feed layout and handles voting on it. populate picks a card
 * model from the post's poll type, fills the title, info text, profile header, tags and action
 * bar, then shows the poll component for that type and removes the other two. Each component's
 * vote listener leads into submitVote. submitVote sends the user to the card if the poll is
 * already answered, ignores taps while a request is pending, and on success runs populate again
 * with the same fragment, card and variant.
 */
package com.syrino.android.views.populators;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.models.component.content.feed.PollHotColdModel;
import com.syrino.android.models.component.content.feed.PollMultipleChoiceModel;
import com.syrino.android.models.component.content.feed.PollPercentageModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.data.cards.PollCardModel;
import com.syrino.android.models.data.cards.PollHotColdCardModel;
import com.syrino.android.models.data.cards.PollMultipleChoiceCardModel;
import com.syrino.android.models.data.cards.PollPercentageCardModel;
import com.syrino.android.models.json.data.ChoiceData;
import com.syrino.android.models.json.data.UserPollData;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.content.feed.ActionBarComponent;
import com.syrino.android.views.component.content.feed.PollHotColdComponent;
import com.syrino.android.views.component.content.feed.PollMultipleChoiceComponent;
import com.syrino.android.views.component.content.feed.PollPercentageComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

public class PollViewPopulator extends BaseFeedPopulator
{
	//region Properties and Results
	private       FeedTagLayoutPopulator       tagLayoutPopulator;
	private       RelativeLayout               rootLayout;
	private       CustomTextView               titleTextView;
	private       RelativeLayout               pollLayout;
	private       FeedProfilePopulator         profilePopulator;
	/**
	 * The components are built once with empty models and attached to subviews in the constructor;
	 * every populate call refills these same instances.
	 */
	private       TextComponent                pollInfoComponent         = new TextComponent(new TextModel());
	private       PollMultipleChoiceComponent  multipleChoiceComponent   = new PollMultipleChoiceComponent(new PollMultipleChoiceModel());
	private       PollHotColdComponent         hotColdComponent          = new PollHotColdComponent(new PollHotColdModel());
	private       PollPercentageComponent      percentageComponent       = new PollPercentageComponent(new PollPercentageModel());
	/**
	 * The current user's stored answer for the shown post, read again on each populate; a
	 * non-empty value makes submitVote treat the poll as answered.
	 */
	private       UserPollData                 pollAnswer;
	private       int                          pollColor;
	private       ActionBarComponent           actionBarComponent;
	private       PollCardModel                pollCardModel;
	//endregion

	//region Lifecycle
	public PollViewPopulator(RelativeLayout layout, FeedProfilePopulator profilePopulator, FeedTagLayoutPopulator tagLayoutPopulator, ActionBarComponent actionBarComponent)
	{
		super();

		rootLayout = layout;
		// The lookups are scoped: poll_layout must be inside the given layout, and the title and
		// the four component roots must be inside poll_layout.
		pollLayout = (RelativeLayout) layout.findViewById(R.id.poll_layout);
		titleTextView = (CustomTextView) pollLayout.findViewById(R.id.poll_title_textview);
		pollInfoComponent.attachRootView(pollLayout.findViewById(R.id.poll_info_layout));
		multipleChoiceComponent.attachRootView(pollLayout.findViewById(R.id.multiple_choice_layout));
		hotColdComponent.attachRootView(pollLayout.findViewById(R.id.hot_cold_layout));
		percentageComponent.attachRootView(pollLayout.findViewById(R.id.percentage_layout));
		this.profilePopulator = profilePopulator;
		this.tagLayoutPopulator = tagLayoutPopulator;
		this.actionBarComponent = actionBarComponent;
	}

	@Override public void show()
	{
		ViewHelper.showViews(pollLayout);
	}

	@Override public void hide()
	{
		ViewHelper.removeViews(pollLayout);
	}
	//endregion

	//region Compile
	// variant: 0 = feed, 1 = single post
	public void populate(MBFragment fragment, FeedCard postArg, int variant)
	{
		// show runs first because this populator is reused and hide may have been called on it;
		// the card and its feed model are stored before anything reads them.
		show();
		mCard = postArg;
		mFeedCardModel = new FeedCardModel(postArg, fragment);

		// swipe maps to multiple choice, continuous to hot or cold, and percentage to percentage;
		// the second switch below uses the same strings, so the two must stay in step.
		switch (mCard.getPost().getPollType())
		{
			case "swipe":
				pollCardModel = new PollMultipleChoiceCardModel(mCard);
				break;
			case "continuous":
				pollCardModel = new PollHotColdCardModel(mCard);
				break;
			case "percentage":
				pollCardModel = new PollPercentageCardModel(mCard);
				break;
		}
		pollCardModel.setLegacyContext(fragment);

		mFragment = fragment;
		pollAnswer = User.current().getPollAnswer(postArg.getPostId());

		RelativeLayout.LayoutParams layoutParams;
		// The single-post view (variant 1) shows the whole title, while the feed (variant 0) caps
		// it at three lines ending in an ellipsis; both use full width and wrapped height.
		if (variant == 1)
		{
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleTextView.setMaxLines(Integer.MAX_VALUE);
			titleTextView.setEllipsize(null);
		}
		else
		{
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleTextView.setMaxLines(3);
			titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		}

		layoutParams.setMargins(
				ViewHelper.getDimen(R.dimen.pixel_20dp),
				ViewHelper.getDimen(R.dimen.pixel_10dp),
				ViewHelper.getDimen(R.dimen.pixel_20dp),
				0);
		titleTextView.setLayoutParams(layoutParams);
		// White is set again on every call because setupHotCold later turns the title grey;
		// without this, a reused view would keep the grey after switching to another poll type.
		titleTextView.setTextColor(ViewHelper.getColor(R.color.white));
		if (variant == 0)
		{
			// Only in the feed does tapping the title open the full card.
			titleTextView.setOnClickListener(view -> openCard(postArg, view));
		}
		titleTextView.setTextAsHtml(postArg.getPostTitle(), postArg.hasDarkBackground());

		// The info text comes from the type-specific card model, so this must follow the switch
		// that sets pollCardModel.
		pollCardModel.setupPollInfoText(pollInfoComponent);
		pollInfoComponent.getModel()
						 .markDirty();

		// Removing the two unused components keeps a reused populator from showing a component
		// from an earlier poll type; only continuous polls get a white background, the others the
		// card's poll color.
		switch (mCard.getPost()
					 .getPollType())
		{
			case "swipe":
				applyPollColorBackground();
				setupMultipleChoice(variant);
				hotColdComponent.removeView();
				percentageComponent.removeView();
				break;
			case "continuous":
				applyWhiteBackground();
				setupHotCold(variant);
				multipleChoiceComponent.removeView();
				percentageComponent.removeView();
				break;
			case "percentage":
				applyPollColorBackground();
				setupPercentage(variant);
				hotColdComponent.removeView();
				multipleChoiceComponent.removeView();
				break;
		}

		profilePopulator.populateTop(fragment, postArg, variant);

		// Tags sit below profile_layout at 20dp left and 10dp top margins, sized to their content.
		RelativeLayout.LayoutParams tagLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tagLayoutParams.setMargins(
				ViewHelper.getDimen(R.dimen.pixel_20dp),
				ViewHelper.getDimen(R.dimen.pixel_10dp),
				0,
				0);
		tagLayoutParams.addRule(RelativeLayout.BELOW, R.id.profile_layout);
		tagLayoutPopulator.setLayoutParams(tagLayoutParams);
		tagLayoutPopulator.populate(fragment, postArg);

		if (variant == 0)
		{
			// In the feed the action bar is bound to the new feed card model and uses style 1 when
			// the card asks for a dark bottom bar, else 0; the single-post view toggles it off.
			actionBarComponent.toggleShowRemove(true);
			actionBarComponent.getModel()
							  .setFeedCardModel(mFeedCardModel);
			actionBarComponent.setStyle(mCard.shouldShowBottomBarDarkMode() ? 1 : 0);
			actionBarComponent.renderAndPopulate();
		}
		else
		{
			actionBarComponent.toggleShowRemove(false);
		}
	}
	//endregion

	private static void openCard(FeedCard card, View view)
	{
		ContentController.selectCard(card)
						 .go();
	}

	@Override
	public int getColorId()
	{
		// Returns 0 rather than a color resource; the background is set directly on rootLayout
		// instead.
		return 0;
	}

	private void applyWhiteBackground()
	{
		rootLayout.setBackgroundColor(ViewHelper.getColor(R.color.white));
	}

	private void applyPollColorBackground()
	{
		pollColor = mCard.getPollColor();
		rootLayout.setBackgroundColor(pollColor);
	}

	//region Multiple Choice
	private void setupMultipleChoice(int variant)
	{
		// The listener captures variant, so a vote later submits in the same feed or single-post
		// mode that this view was populated in.
		multipleChoiceComponent.setOnVoteListener(
				(component, answer) -> this.onMultipleChoiceVote(variant, component, answer))
														  .withDefaultLeftRightMargins()
														  .toggleShowRemove(true)
														  .getModel()
														  .populateFromCardModel(pollCardModel).markDirty();
	}

	private void onMultipleChoiceVote(int variant, PollMultipleChoiceComponent component, ChoiceData answer)
	{
		// The listener's component argument is not used; the vote goes through the field.
		submitVote(multipleChoiceComponent, answer, variant);
	}
	//endregion

	//region Hot Or Cold
	private void setupHotCold(int variant)
	{
		hotColdComponent.setOnVoteListener((component, answer) -> this.onHotColdVote(variant, component, answer))
						.toggleShowRemove(true)
						.getModel()
						.populateFromCardModel(pollCardModel)
						.markDirty();
		// Runs after populate has set the title white, and replaces it with grey to suit the white
		// background.
		titleTextView.setTextColor(ViewHelper.getColor(R.color.grey_1));
	}

	private void onHotColdVote(int variant, PollHotColdComponent component, ChoiceData answer)
	{
		submitVote(hotColdComponent, answer, variant);
	}
	//endregion

	//region Percentage
	private void setupPercentage(int variant)
	{
		percentageComponent.setOnVoteListener((component, answer) -> this.onPercentageVote(variant, component, answer))
												  .toggleShowRemove(true)
												  .getModel()
												  .populateFromCardModel(pollCardModel).markDirty();
	}

	private void onPercentageVote(int variant, PollPercentageComponent component, ChoiceData answer)
	{
		submitVote(percentageComponent, answer, variant);
	}
	//endregion

	//region Handlers
	private void submitVote(BaseComponent component, ChoiceData answer, int variant)
	{
		// An existing answer means nothing is sent; the feed opens the card, and the single-post
		// view ignores the tap.
		if (!pollAnswer.isEmpty())
		{
			if (variant == 0)
			{
				ContentController.selectCard(mCard)
								 .go();
			}
			return;
		}
		// The busy flag is set before the request and cleared on both success and error, so
		// repeated taps cannot send a second vote while one is pending.
		if (component.getModel()
					 .isBusy())
		{
			return;
		}
		component.getModel()
				 .markBusy();
		LoadingDialog.showDark();
		// On error the component goes idle again so the user can retry, and the loading dialog is
		// closed before the error dialog appears.
		ContentProcessor.answerPoll(mFragment, mCard, answer, useData -> onVoteAnswered(component, variant, useData), error ->
		{
			component.getModel()
					 .markIdle();
			showVoteError(error);
		});
	}

	private void onVoteAnswered(BaseComponent component, int variant, UserPollData data)
	{
		LoadingDialog.close();
		component.getModel()
				 .markIdle();
		// Repopulating rebuilds the whole view and reloads pollAnswer, rather than updating only
		// the voted component; the returned data is not used here.
		populate(mFragment, mCard, variant);
	}

	private static void showVoteError(CommandError error)
	{
		LoadingDialog.close();
		DialogHelper.showErrorDialog(error);
	}
	//endregion
}
