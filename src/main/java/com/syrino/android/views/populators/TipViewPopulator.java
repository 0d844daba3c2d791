/*
 * Binds a feed card's tip content (image, post text, attachment or link block, location/date info
 * line) and places the profile header, tag row and action bar around it inside one RelativeLayout.
 * The constructor looks up child views once and attaches the reused info and link components.
 * populate then runs for each card: it stores mCard and mFeedCardModel for the click handlers and
 * resets layout rules a previous card may have left. selectedTab drives most choices. Tab 0 shows
 * the action bar, click-through and image. Tab 2 removes the tip layout and info line. Tab 1 sits
 * between them.
 */
package com.syrino.android.views.populators;

import static com.syrino.android.extensions.ViewKt.addRelativeLayoutRule;
import static com.syrino.android.extensions.ViewKt.removeRelativeLayoutRule;
import static com.syrino.android.extensions.ViewKt.setLayoutParamsHeight;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.models.component.content.feed.EmbeddedMediaModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.AssetHandler;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.views.component.content.feed.ActionBarComponent;
import com.syrino.android.views.component.content.feed.EmbeddedMediaComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.dialogs.ViewImageDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

public class TipViewPopulator
    extends BaseFeedPopulator
{
    private RelativeLayout mRootLayout;
    private RelativeLayout mTipLayout;
    public AsyncImageView mTipImageView;
    public CustomTextView mTipTextView;

    private FeedProfilePopulator mProfilePopulator;
    private FeedTagLayoutPopulator mTagLayoutPopulator;
    /**
     * Both components are created once per populator and reused for every card; each populate
     * fills their models again.
     */
    private TextComponent mInfoComponent = new TextComponent(new TextModel());
    private EmbeddedMediaComponent mLinkComponent = new EmbeddedMediaComponent(new EmbeddedMediaModel());
    private ActionBarComponent mActionBarComponent;

    public TipViewPopulator(RelativeLayout rootLayout,
                            FeedProfilePopulator profilePopulator,
                            FeedTagLayoutPopulator tagLayoutPopulator,
                            ActionBarComponent actionBarComponent)
    {
        mRootLayout = rootLayout;
        mTipLayout = rootLayout.findViewById(com.syrino.techaviv.R.id.tip_layout);
        mTipImageView = rootLayout.findViewById(R.id.tip_image_view);
        mTipTextView = mTipLayout.findViewById(R.id.tip_textview);
        mProfilePopulator = profilePopulator;
        mTagLayoutPopulator = tagLayoutPopulator;
        mActionBarComponent = actionBarComponent;
        // The info and link components are attached to children of the tip layout, so they are
        // shown and hidden with it.
        mInfoComponent.attachRootView(mTipLayout.findViewById(R.id.tip_info_layout));
        mLinkComponent.attachRootView(mTipLayout.findViewById(R.id.tip_link_layout));
    }

    @Override
    public void show()
    {
        ViewHelper.showViews(mTipLayout, mTipImageView);
    }

    @Override
    public void hide()
    {
        ViewHelper.removeViews(mTipLayout, mTipImageView);
    }

    public void populate(MBFragment fragment, FeedCard card, int selectedTab)
    {
        // If the fragment is detached, the method returns before mCard is replaced, and the views
        // keep showing the previous card.
        if(!fragment.isAdded()) return;

        mCard = card;
        // The model is built first because the info line and the action bar later read
        // mFeedCardModel.
        mFeedCardModel = new FeedCardModel(card, fragment);
        show();

        int backgroundColor;
        backgroundColor = card.hasDarkBackground() ? R.color.transparent : R.color.white;
        mRootLayout.setBackgroundColor(ViewHelper.getColor(backgroundColor));
        // The image is hidden first and shown again only by the image branch below. The next lines
        // put the tip layout back to its default position: below the tag scroll view, full height,
        // not bottom-aligned. This undoes rules left by a previous card's cropped or uncropped
        // layout.
        ViewHelper.removeViews(mTipImageView);
        // On tab 0 the bottom margin is action_bar_height plus 8dp, so the tip clears the action
        // bar; other tabs use 0.
        int bottomMargin = selectedTab == 0 ?
                           ViewHelper.getDimen(R.dimen.action_bar_height) + ViewHelper.getDimen(R.dimen.pixel_8dp) : 0;
        ViewHelper.alterMargins(mTipLayout, 0, 0, 0, bottomMargin);
        addRelativeLayoutRule(mTipLayout, RelativeLayout.BELOW, R.id.tag_scroll_view);
        removeRelativeLayoutRule(mTipLayout, RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParamsHeight(mTipLayout, LinearLayout.LayoutParams.MATCH_PARENT);

        if(card.isImageAvailable())
        {
            String url = card.getImageUrl();
            // Cropped images sit under the tags at the card's cropped height, with the tip layout
            // wrapping its content beneath them. Otherwise the image fills the parent behind a
            // grey tint, and the tip layout is bottom-aligned on top of it.
            if(card.hasCroppedImage())
            {
                setLayoutParamsHeight(mTipImageView, card.getCroppedImageHeight());
                addRelativeLayoutRule(mTipImageView, RelativeLayout.BELOW, R.id.tag_scroll_view);
                setLayoutParamsHeight(mTipLayout, LinearLayout.LayoutParams.WRAP_CONTENT);
                addRelativeLayoutRule(mTipLayout, RelativeLayout.BELOW, R.id.tip_image_view);
                removeRelativeLayoutRule(mTipLayout, RelativeLayout.ALIGN_PARENT_BOTTOM);
                mTipImageView.clearColorFilter();
                url = card.getCroppedImageUrl();
            } else
            {
                setLayoutParamsHeight(mTipImageView, LinearLayout.LayoutParams.MATCH_PARENT);
                removeRelativeLayoutRule(mTipImageView, RelativeLayout.BELOW);
                addRelativeLayoutRule(mTipLayout, RelativeLayout.ALIGN_PARENT_BOTTOM);
                mTipImageView.setColorFilter(ViewHelper.getColor(R.color.grey_1_alpha35));
            }

            // The image is shown only when it is cropped or the tab is 0. For example, an
            // uncropped image on tab 1 is removed. Cropped images get
            // FeedCard.CROPPED_IMAGE_SIDE_MARGINS; the null arguments are passed for the other two
            // margin sides.
            if(card.hasCroppedImage() || selectedTab == 0)
            {
                int margin = card.hasCroppedImage() ? FeedCard.CROPPED_IMAGE_SIDE_MARGINS : 0;
                ViewHelper.alterMargins(mTipImageView, margin, margin, null, null);
                ViewHelper.showViews(mTipImageView);
                mTipImageView.load(url, R.color.grey_5);
                mTipImageView.setOnClickListener((v) -> openImageDialog(selectedTab, card, v));
            } else ViewHelper.removeViews(mTipImageView);
        }

        // Top offset of the profile header: 60dp on tab 1, 30dp on tab 2, otherwise 15dp below
        // action_textview. The params are set before populateTop.
        RelativeLayout.LayoutParams profileParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(selectedTab == 1)
        {
            profileParams.setMargins(0, ViewHelper.getDimen(R.dimen.pixel_60dp), 0, 0);
        } else if(selectedTab == 2)
        {
            profileParams.setMargins(0, ViewHelper.getDimen(R.dimen.pixel_30dp), 0, 0);
        } else
        {
            profileParams.setMargins(0, ViewHelper.getDimen(R.dimen.pixel_15dp), 0, 0);
            profileParams.addRule(RelativeLayout.BELOW, R.id.action_textview);
        }
        mProfilePopulator.setLayoutParams(profileParams);
        mProfilePopulator.populateTop(fragment, card, selectedTab);

        mTagLayoutPopulator.show();
        RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tags are placed below profile_layout with a 20dp left margin and 10dp top and bottom
        // margins.
        tagParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_10dp), 0, ViewHelper.getDimen(R.dimen.pixel_10dp));
        tagParams.addRule(RelativeLayout.BELOW, R.id.profile_layout);
        mTagLayoutPopulator.setLayoutParams(tagParams);
        mTagLayoutPopulator.populate(fragment, card);

        // The post text and the attachment or link block are laid out only off tab 2; tab 2
        // removes the whole tip layout.
        if(selectedTab != 2)
        {
            ViewHelper.showViews(mTipLayout);

            populateTipText(fragment, card, selectedTab);

            DraftPost draftPost = AppModel.getInstance()
                                        .getDraftPost();
            // A file attached to the card takes priority. Otherwise the app-wide draft post's
            // pending file is shown. The non-null check here is what keeps
            // draftPost.getPendingFile() below from running on null.
            boolean hasAttachment = card.hasFileAttachment() || (draftPost != null && draftPost.hasPendingFile());
            if(hasAttachment)
            {
                AssetData assetData = card.hasFileAttachment() ?
                                      card.getFirstFileAttachment() :
                                      draftPost.getPendingFile()
                                              .toAssetData();
                mLinkComponent.getModel()
                        .populateFromAsset(assetData)
                        .markDirty();
                // Tapping the block downloads the asset in the background; toggleShowRemove(true)
                // makes the component visible.
                mLinkComponent.setOnClickListener((v) -> downloadAttachment(fragment, assetData, v))
                        .toggleShowRemove(true);

                setLinkLayoutMargins(selectedTab);
            }
            else if(card.hasEmbeddedLink())
            {
                EmbeddedLinkData embeddedLink = card.getEmbeddedLink();

                mLinkComponent.getModel()
                        .populateFromEmbeddedLink(embeddedLink)
                        .markDirty();
                mLinkComponent.setOnClickListener((v) -> openEmbeddedLink(embeddedLink, v))
                        .toggleShowRemove(true);

                setLinkLayoutMargins(selectedTab);
            }
            else mLinkComponent.toggleShowRemove(false);
        }
        else
        {
            ViewHelper.removeViews(mTipLayout);
        }

        if(selectedTab == 2)
        {
            mInfoComponent.removeView();
        }
        else
        {
            mInfoComponent.showView();

            // The info line goes below the link block when the card has a media attachment, and
            // below the text otherwise. A pending draft file alone does not count here.
            int linkLayoutId = card.hasMediaAttachment() ? R.id.tip_link_layout : R.id.tip_textview;
            addRelativeLayoutRule(mInfoComponent.getRootView(), RelativeLayout.BELOW, linkLayoutId);

            mFeedCardModel.setupLegacyLocationAndDate(mInfoComponent, selectedTab);

            mInfoComponent.setOnClickListener((v) -> onInfoClicked(selectedTab, v));
        }

        // The action bar is used only on tab 0. Style 1 is dark mode and 0 is light, taken from
        // the card. The feed card model is set before renderAndPopulate.
        if(selectedTab == 0)
        {
            mActionBarComponent.toggleShowRemove(true);
            mActionBarComponent.getModel().setFeedCardModel(mFeedCardModel);
            mActionBarComponent.setStyle(card.shouldShowBottomBarDarkMode()? 1 : 0);
            mActionBarComponent.renderAndPopulate();
        }
        else mActionBarComponent.toggleShowRemove(false);

        // The whole tip is tappable only on tab 0 for cards without an image. In Android,
        // setOnClickListener, even with null, makes a view clickable again, so setClickable(false)
        // has to come after it.
        if(selectedTab == 0 && !card.isImageAvailable())
        {
            mTipLayout.setClickable(true);
            mTipLayout.setOnClickListener((v) -> onTipClicked(v));
        }
        else
        {
            mTipLayout.setOnClickListener(null);
            mTipLayout.setClickable(false);
        }
    }

    @Override
    public int getColorId()
    {
        return 0;
    }

    private static void openImageDialog(int selectedTab, FeedCard card, View v)
    {
        // Image taps on tab 2 do nothing. This matters for cropped images, which stay visible on
        // that tab.
        if(selectedTab != 2)
        {
            FragmentNavigator.showDialog(ViewImageDialog.createUsingUrl(card.getLargeScaledImageUrl()));
        }
    }

    private static void downloadAttachment(MBFragment fragment, AssetData assetData, EmbeddedMediaComponent ignoredComp)
    {
        AssetHandler.downloadFileInBackground(fragment, assetData);
    }

    private static void openEmbeddedLink(EmbeddedLinkData embeddedLinkData, EmbeddedMediaComponent ignoredComp)
    {
        UrlUtil.handleUrl(embeddedLinkData.url);
    }

    private void onInfoClicked(int selectedTab, TextComponent ignoredComp)
    {
        // Only tab 0 opens the card; other tabs ignore taps on the info line.
        switch(selectedTab)
        {
            case 0:
                ContentController.selectCard(mCard)
                        .go();
                break;
        }
    }

    private void onTipClicked(View ignoredView)
    {
        // Opens the card stored by the most recent completed populate.
        ContentController.selectCard(mCard)
                .go();
    }

    private void populateTipText(MBFragment fragment, FeedCard card, int selectedTab)
    {
        ViewHelper.showViews(mTipTextView);
        // The top margin is 0 when the post text is blank and 20dp otherwise.
        int topMargin = StringUtils.isBlank(card.getPostText()) ? 0 : ViewHelper.getDimen(R.dimen.pixel_20dp);
        ViewHelper.alterMargins(mTipTextView,
                                ViewHelper.getDimen(R.dimen.pixel_20dp),
                                ViewHelper.getDimen(R.dimen.pixel_20dp),
                                topMargin,
                                0);

        if(selectedTab == 0)
        {
            mTipTextView.setOnClickListener((v) -> onTextClicked(v));
        }
        else mTipTextView.setOnClickListener(null);

        // Max lines trace: on tab 0 a card with an image or a media attachment gets 3 lines, and
        // one with neither gets 9. Tab 1 matches no branch, so it keeps whatever limit the view
        // last had. This method is not called on tab 2.
        if(card.isImageAvailable() && selectedTab == 0)
        {
            mTipTextView.setMaxLines(3);
        }
        else if(card.hasMediaAttachment() && selectedTab == 0)
        {
            mTipTextView.setMaxLines(3);
        }
        else if(!card.hasMediaAttachment() && selectedTab != 1)
        {
            mTipTextView.setMaxLines(9);
        }

        // White text on dark backgrounds and black otherwise. The same dark flag and the
        // content-click flag are passed to the HTML rendering.
        mTipTextView.setTextColor(ViewHelper.getColor(card.hasDarkBackground() ? R.color.white : R.color.black));
        mTipTextView.setTextAsHtml(card.getPostText(),
                                   card.hasDarkBackground(),
                                   card.isContentClickEnabled());
    }

    private void onTextClicked(View ignoredView)
    {
        ContentController.selectCard(mCard)
                .go();
    }

    /**
     * Rebuilds the link block's params on every call and always places the block below
     * tip_textview. Tab 0 gets 20dp on three sides and 10dp at the bottom, tab 1 gets 20dp all
     * round, and tab 2 gets a negative 35dp top margin that pulls the block upward. Any other tab
     * value leaves all margins at 0.
     */
    private void setLinkLayoutMargins(int selectedTab)
    {
        RelativeLayout.LayoutParams linkViewLayoutParams =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        switch(selectedTab)
        {
            case 0:
                linkViewLayoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp),
                                                ViewHelper.getDimen(R.dimen.pixel_20dp),
                                                ViewHelper.getDimen(R.dimen.pixel_20dp),
                                                ViewHelper.getDimen(R.dimen.pixel_10dp));
                break;
            case 1:
                linkViewLayoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp),
                                                ViewHelper.getDimen(R.dimen.pixel_20dp),
                                                ViewHelper.getDimen(R.dimen.pixel_20dp),
                                                ViewHelper.getDimen(R.dimen.pixel_20dp));
                break;
            case 2:
                linkViewLayoutParams.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp),
                                                ViewHelper.getDimen(R.dimen.pixel_neg_35dp),
                                                ViewHelper.getDimen(R.dimen.pixel_20dp),
                                                ViewHelper.getDimen(R.dimen.pixel_15dp));
                break;
        }

        linkViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.tip_textview);
        mLinkComponent.getRootView().setLayoutParams(linkViewLayoutParams);
    }
}
