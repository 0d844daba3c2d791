/*
 * Renders each entry of a SearchEntity as a row in one shared item layout and turns taps on those
 * rows into navigation. When a row is bound, every optional sub-layout is first removed, and then
 * only the parts that fit the result's numeric type code are shown and filled. Each clickable view
 * gets the SearchResult as its tag and the same click listener, so onItemClick can switch on the
 * type code again to choose a destination. A loading row either runs the supplied load action or
 * shows a retry button, depending on the showTryAgain flag set from outside. Opening a circle, a
 * course or a post loaded by id shows a LoadingDialog first, and the callbacks close it.
 */
package com.syrino.android.views.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.SearchEntity;
import com.syrino.android.models.data.SearchResult;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.TagData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.holders.SearchResultViewHolder;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Holders are recycled, so binding must restore every view it may have changed before. For that
 * reason each bind starts from a fixed reset state.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder>
{
    /**
     * These dimensions are read once, when the class is initialised. Left and bottom margins are
     * applied on every bind, while the top margin is used only by topic and segment rows.
     */
    private static final int leftMargin = ViewHelper.getDimen(R.dimen.pixel_10dp);
    private static final int topMargin = ViewHelper.getDimen(R.dimen.pixel_20dp);
    private static final int bottomMargin = ViewHelper.getDimen(R.dimen.pixel_5dp);

    /**
     * Passed as the owner to the network and access calls made from onItemClick.
     */
    private MBFragment fragment;
    private SearchEntity searchEntity;
    /**
     * May be null. When it is set, segment clicks open a feed filtered inside this space, and it
     * is also passed to the topic menu.
     */
    private SpaceInfo spaceInfo;
    /**
     * Read only when a loading row is bound. If it is true the row shows the retry button; if it
     * is false the row runs loadAction.
     */
    private boolean showTryAgain;
    /**
     * Runs every time the loading row is bound while showTryAgain is false. Binding that row is
     * therefore what requests the next page, and a rebind can request it again.
     */
    private MNAction loadAction;
    /**
     * Shared by every clickable view in every row. It depends on each of those views having its
     * SearchResult set as its tag before the listener is attached.
     */
    private View.OnClickListener itemClickListener = view -> onItemClick(view);

    /**
     * Without a space, spaceInfo stays null. Segment clicks then open an unscoped filtered feed,
     * and the topic menu receives null.
     */
    public SearchResultAdapter(MBFragment fragment, SearchEntity searchEntity, MNAction loadAction)
    {
        this(fragment, null, searchEntity, loadAction);
    }

    public SearchResultAdapter(MBFragment fragment, SpaceInfo spaceInfo, SearchEntity searchEntity, MNAction loadAction)
    {
        this.fragment = fragment;
        this.spaceInfo = spaceInfo;
        this.searchEntity = searchEntity;
        this.loadAction = loadAction;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params from the XML are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_all_item, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, final int position)
    {
        // The position indexes straight into the SearchEntity, whose size is also what
        // getItemCount reports.
        SearchResult result = searchEntity.getSearchResult(position);
        ViewHelper.showViews(holder.bottomSeparator);
        // Removing all optional layouts here means each case below only has to show the parts it
        // uses. Anything left over from a previously bound result type disappears.
        ViewHelper.removeViews(holder.loadingLayout, holder.appLinkLayout, holder.topicLayout, holder.contentLayout, holder.postLayout, holder.eventLayout, holder.badgeContainerLayout);
        // The top margin is reset to 0 because topic and segment rows raise it to topMargin.
        // Without the reset, a recycled holder would keep that larger margin.
        holder.badgeComponent.withTopMargin(0).withBottomMargin(bottomMargin).withLeftMargin(leftMargin);
        // Badges from the previous binding are cleared. Each case then adds its own badges, and
        // they are all rendered once at the end of the method.
        holder.badgeComponent.getModel().clearBadges().markDirty(false);
        switch (result.getType())
        {
            // The loading row hides its separator so that nothing is drawn below the spinner or
            // the retry button.
            case 1: // loading row

                ViewHelper.showViews(holder.loadingLayout);
                ViewHelper.removeViews(holder.bottomSeparator);
                if (showTryAgain)
                {
                    ViewHelper.showViews(holder.tryAgainButton);
                    ViewHelper.removeViews(holder.spinnerView);
                    // The position is captured at bind time. onTryAgain uses it to rebind exactly
                    // this row.
                    holder.tryAgainButton.setOnClickListener(view -> onTryAgain(position, view));
                }
                else
                {
                    ViewHelper.showViews(holder.spinnerView);
                    ViewHelper.removeViews(holder.tryAgainButton);
                    loadAction.run();
                }
                break;

            // Members, posts and posts loaded by id share the content layout. Only type 3 posts of
            // kind "event" use the event layout; everything else falls through to the generic post
            // layout.
            case 2: // member
            case 3: // post
            case 9: // post loaded by id
                ViewHelper.showViews(holder.contentLayout, holder.badgeContainerLayout);

                if (result.getType() == 3 && result.getPost().isType("event"))
                {
                    ViewHelper.showViews(holder.eventLayout);

                    BadgeModel badge = BadgeModel.createSearchTypeBadge(result.getTagText());
                    holder.badgeComponent.getModel().addBadge(badge).markDirty(false);

                    // Passes false to getDateTileModel and fills the date tile, the title and the
                    // time from the post's event.
                    holder.eventDateTileView.populateFromModel(result.getPost().getEvent().getDateTileModel(false));
                    holder.eventTitleTextView.setTag(result);
                    holder.eventTitleTextView.setOnClickListener(this.itemClickListener);
                    holder.eventTitleTextView.setText(result.getTitleText());
                    holder.eventTimeTextView.setText(result.getPost().getEvent().getEventDateAndTime());
                }
                else
                {

                    ViewHelper.showViews(holder.postLayout, holder.imageContainer, holder.badgeContainerLayout);

                    BadgeModel badge = BadgeModel.createSearchTypeBadge(result.getTagText());
                    holder.badgeComponent.getModel().addBadge(badge).markDirty(false);

                    // The padding and background are reset because circle and course rows reuse
                    // the same imageContainer.
                    holder.imageContainer.setPaddingRelative(0, 0, 0, 0);
                    holder.imageContainer.setBackgroundColor(ViewHelper.getColor(R.color.transparent));

                    if (result.shouldShowAvatar())
                    {
                        ViewHelper.showViews(holder.avatarImageView);
                        ViewHelper.removeViews(holder.iconImageView, holder.placeholderImageView);
                        holder.avatarImageView.load(result.getAvatarUrl());
                        // A colour int of 0 is fully transparent in ARGB, so the container shows
                        // no fill behind the avatar.
                        ColorPainter.paintColor(holder.imageContainer.getBackground(), 0);
                    }
                    else
                    {
                        ViewHelper.removeViews(holder.avatarImageView);
                        // Items that have a topic colour get the darker grey_7, and all others get
                        // grey_1.
                        int iconFillColor = R.color.grey_1;
                        if (!StringUtils.isBlank(result.getTopicColor())) //item has a topic color, use a darker grey
                            iconFillColor = R.color.grey_7;

                        String imageUrl = result.getImageUrl();
                        // Questions always get the placeholder icon, even when they have an image
                        // URL. For example, a result tagged "Question" with a non-blank URL still
                        // takes this branch.
                        if (StringUtils.isBlank(imageUrl) || (result.getTagText().equalsIgnoreCase("Question"))) //questions should display a custom icon
                        {
                            ViewHelper.showViews(holder.placeholderImageView);
                            ViewHelper.removeViews(holder.iconImageView);

                            ColorPainter.paint(holder.placeholderImageView, iconFillColor);

                            if (result.getPost() != null)
                            {
                                if (result.getPost().isType("poll"))
                                {
                                    final String pollType = result.getPost().getPollType();

                                    // "swipe" maps to the multi-choice icon and "continuous" maps
                                    // to the hot-cold icon. "percentage" and any other value map
                                    // to the percent icon.
                                    switch (pollType)
                                    {
                                        case "swipe":
                                            holder.placeholderImageView.setImageResource(R.drawable.poll_multichoice_circle_32);
                                            break;
                                        case "continuous":
                                            holder.placeholderImageView.setImageResource(R.drawable.poll_hotcold_circle_32);
                                            break;
                                        case "percentage":
                                        default:
                                            holder.placeholderImageView.setImageResource(R.drawable.poll_percent_circle_32);
                                            break;
                                    }
                                }
                                else if (result.getTagText().equalsIgnoreCase("Question"))
                                {
                                    holder.placeholderImageView.setImageResource(R.drawable.poll_question_circle_32);
                                }
                                else
                                {
                                    // No poll or question icon to show, hide the image
                                    ViewHelper.removeViews(holder.imageContainer);
                                }

                                // Whenever the result has a post, the placeholder is repainted
                                // grey_7 after its icon is chosen.
                                ColorPainter.paint(holder.placeholderImageView, R.color.grey_7);
                            }
                            else
                            {
                                // No image and no post, hide the image
                                ViewHelper.removeViews(holder.imageContainer);
                            }
                        }
                        else
                        {
                            ViewHelper.showViews(holder.iconImageView);
                            ViewHelper.removeViews(holder.placeholderImageView);
                            holder.iconImageView.load(imageUrl);
                        }

                        // Without an image url, fill the cover with the topic color or the community's secondary color.
                        if (StringUtils.isBlank(imageUrl) )
                        {
                            holder.imageContainer.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_3dp_fill));
                            final int defaultTopicColor = Community.current().getSecondaryColor();
                            // A blank topic colour falls back to the community's secondary colour.
                            // Otherwise the string is parsed with Color.parseColor, which accepts
                            // forms such as "#RRGGBB".
                            int topicColor = StringUtils.isBlank(result.getTopicColor()) ? defaultTopicColor : Color.parseColor(result.getTopicColor());
                            ColorPainter.paintColor(holder.imageContainer.getBackground(), topicColor);

                            // Inside the filled cover the icon is drawn square. Loaded images get
                            // 3dp rounded corners instead.
                            holder.iconImageView.setCornerRadiusDimen(R.dimen.pixel_0dp);

                        } else {
                            holder.iconImageView.setCornerRadiusDimen(R.dimen.pixel_3dp);
                        }
                    }

                    if (!StringUtils.isBlank(result.getTitleText()))
                    {
                        ViewHelper.showViews(holder.titleTextView);

                        // The default is one line. Polls and questions allow 3 lines and articles
                        // allow 2; for example, an article post with a long title wraps to two
                        // lines and is then cut off.
                        holder.titleTextView.setMaxLines(1);
                        if (result.getPost() != null)
                        {
                            if (result.getPost().isType("poll") || result.getTagText().equalsIgnoreCase("Question"))
                            {
                                holder.titleTextView.setMaxLines(3);
                            }
                            else if (result.getPost().isType("article"))
                            {
                                holder.titleTextView.setMaxLines(2);
                            }
                        }

                        holder.titleTextView.setTag(result);
                        holder.titleTextView.setOnClickListener(this.itemClickListener);
                        // The title is set as HTML here, while circle and course titles further
                        // down have their HTML stripped instead.
                        holder.titleTextView.setTextAsHtml(result.getTitleText());

                    }
                    else // Must remove the title if it does not have a title (Stop empty space)
                    {
                        // Removing the view, rather than leaving it empty, keeps the row from
                        // keeping a blank gap where the title would be.
                        ViewHelper.removeViews(holder.titleTextView);

                        holder.detailTextView.setMaxLines(3);
                    }

                    // Optional segment and location
                    ViewHelper.removeViews(holder.detailTextView, holder.segmentTextView, holder.locationLayout);
                    // Member rows (type 2) show only the optional segment and location. All other
                    // types show the detail text, and only when it is not blank.
                    if (result.getType() == 2)
                    {
                        if (MemberUtil.hasSegment(result.getUser()))
                        {
                            ViewHelper.showViews(holder.segmentTextView);
                            holder.segmentTextView.setText(MemberUtil.getSegmentTitle(result.getUser()));
                            holder.segmentTextView.setOnClickListener(this.itemClickListener);
                            holder.segmentTextView.setTag(result);
                        }
                        if (MemberUtil.hasLocation(result.getUser()))
                        {
                            ViewHelper.showViews(holder.locationLayout);
                            holder.locationTextView.setText(MemberUtil.getLocation(result.getUser()));
                            holder.locationTextView.setOnClickListener(this.itemClickListener);
                            holder.locationTextView.setTag(result);

                            ColorPainter.paint(holder.locationIcon, R.color.grey_4);
                            holder.locationIcon.setOnClickListener(this.itemClickListener);
                            holder.locationIcon.setTag(result);
                        }
                    }
                    else if (StringUtils.isNotBlank(result.getDetailText()))
                    {
                        ViewHelper.showViews(holder.detailTextView);
                        holder.detailTextView.setTag(result);
                        holder.detailTextView.setOnClickListener(this.itemClickListener);
                        // Runs of spaces are collapsed first and then the HTML is stripped, so the
                        // detail shows as plain text.
                        holder.detailTextView.setText(HtmlUtil.stripHtml(StringUtil.minifySpaces(result.getDetailText())));
                    }

                    // Tips, except those tagged "Question", and posts loaded by id (type 9) use
                    // the compact creator line. In that case the title is removed even if it was
                    // set above, and the detail gets 3 lines instead of 2.
                    final boolean hasPost = (result.getPost() != null);
                    final boolean isTip = hasPost && result.getPost().isType("tip") && !result.getTagText().equalsIgnoreCase("Question");
                    final boolean isPost = result.getType() == 9;

                    if ( isPost || isTip )
                    {
                        ViewHelper.showViews(holder.smallUserLayout);
                        ViewHelper.removeViews(holder.titleTextView);

                        holder.smallUserTextView.setText(result.getCreatorName());
                        holder.smallUserAvatar.load(result.getAvatarUrl());

                        holder.detailTextView.setMaxLines(3);
                    }
                    else
                    {
                        ViewHelper.removeViews(holder.smallUserLayout);
                        holder.detailTextView.setMaxLines(2);
                    }
                }

                // Tapping anywhere on the content layout routes through onItemClick in the same
                // way the individual views do.
                holder.contentLayout.setTag(result);
                holder.contentLayout.setOnClickListener(this.itemClickListener);
                break;

            case 4: // topic

                ViewHelper.showViews(holder.contentLayout, holder.topicLayout, holder.badgeContainerLayout);
                // Topic rows use the larger top margin. The reset at the start of onBindViewHolder
                // undoes it for the next binding.
                holder.badgeComponent.withTopMargin(topMargin);

                BadgeModel badge = BadgeModel.createSearchTypeBadge(result.getTagText());
                holder.badgeComponent.getModel().addBadge(badge).markDirty(false);

                TopicData topicData = result.getTopic();
                // A parent badge is added only when the topic has a parent tag and that parent is
                // not the current community itself.
                if (!topicData.parentTag.isEmpty() && topicData.parentTag.id != Community.current().getId())
                {
                    BadgeModel parentBadge = BadgeModel.createFromTag(new Tag(topicData.parentTag), 0, true, 1);
                    holder.badgeComponent.getModel().addBadge(parentBadge).markDirty(false);
                }

                if (!StringUtils.isBlank(topicData.color))
                {
                    // The background is only set when the topic has a colour; when the colour is
                    // blank, this call is skipped.
                    holder.topicLayout.setBackgroundColor(ViewHelper.parseColor(topicData.color));
                }

                if (!StringUtils.isBlank(topicData.imageUrl))
                {
                    ViewHelper.showViews(holder.topicImageView, holder.topicDarkView);
                    holder.topicImageView.load(topicData.imageUrl);
                }
                else
                {
                    ViewHelper.removeViews(holder.topicImageView, holder.topicDarkView);
                }

                // The host-only tag is shown only for host-only topics. Its badge is built from a
                // SpaceInfo made from the topic.
                ViewHelper.toggleViews(topicData.isHostOnly(), holder.topicHostOnlyTag);
                if (topicData.isHostOnly())
                {
                    final SpaceInfo topicSpaceInfo = new SpaceInfo(topicData);
                    BadgeModel hostOnlyBadgeModel = BadgeModel.createHostOnlyBadge(topicSpaceInfo, true);
                    holder.topicHostOnlyTag.setBadgeModel(hostOnlyBadgeModel);
                }

                holder.topicTextView.setTag(result);
                holder.topicTextView.setOnClickListener(this.itemClickListener);
                holder.topicTextView.setText(HtmlUtil.stripHtml(topicData.name));

                holder.contentLayout.setTag(result);
                holder.contentLayout.setOnClickListener(this.itemClickListener);
                // The menu listener captures this topicData and holder. When the menu completes,
                // refreshItem rebinds the holder's current position.
                holder.topicMoreButton.setOnClickListener(v -> showTopicMenu(topicData, holder, v));

                break;
            case 5: // circle
            case 10: // course
                // Circles (type 5) and courses (type 10) share one layout. They differ only in
                // which model the SpaceInfo is built from.
                SpaceInfo circleSpaceInfo;
                if (result.getType() == 5)
                    circleSpaceInfo = new SpaceInfo(result.getCircle());
                else
                    circleSpaceInfo = new SpaceInfo(result.getCourse());

                ViewHelper.showViews(holder.contentLayout, holder.postLayout, holder.imageContainer, holder.badgeContainerLayout);

                BadgeModel searchTypeBadge = BadgeModel.createSearchTypeBadge(result.getTagText());
                holder.badgeComponent.getModel().addBadge(searchTypeBadge).markDirty(false);

                ViewHelper.showViews(holder.avatarImageView);
                // Views that the member and post branch may have shown on this recycled holder are
                // removed here.
                ViewHelper.removeViews(holder.iconImageView, holder.placeholderImageView, holder.locationLayout, holder.segmentTextView, holder.smallUserLayout);

                holder.imageContainer.setPaddingRelative(0, 0, 0, 0);
                holder.imageContainer.setBackgroundColor(ViewHelper.getColor(R.color.transparent));
                holder.avatarImageView.load(circleSpaceInfo.getAvatarUrl(), true);
                ColorPainter.paintColor(holder.imageContainer.getBackground(), 0);

                ViewHelper.showViews(holder.titleTextView);
                holder.titleTextView.setTag(result);
                holder.titleTextView.setOnClickListener(this.itemClickListener);
                holder.titleTextView.setText(HtmlUtil.stripHtml(circleSpaceInfo.getSpaceTitle()));

                if (StringUtils.isNotBlank(circleSpaceInfo.getSpaceSubTitle()))
                {
                    ViewHelper.showViews(holder.detailTextView);
                    holder.detailTextView.setText(circleSpaceInfo.getSpaceSubTitle());
                }
                else
                {
                    ViewHelper.removeViews(holder.detailTextView);
                }

                // createMembershipBadge can return null, and in that case the row shows only the
                // search type badge.
                BadgeModel membershipBadge = BadgeModel.createMembershipBadge(circleSpaceInfo, true);
                if (membershipBadge != null)
                {
                    holder.badgeComponent.getModel().addBadge(membershipBadge).markDirty(false);
                }

                holder.contentLayout.setTag(result);
                holder.contentLayout.setOnClickListener(this.itemClickListener);

                break;
            case 6: // segment
                ViewHelper.showViews(holder.contentLayout, holder.topicLayout, holder.badgeContainerLayout);

                holder.badgeComponent.withTopMargin(topMargin);

                BadgeModel searchBadge = BadgeModel.createSearchTypeBadge(result.getTagText());
                holder.badgeComponent.getModel().addBadge(searchBadge).markDirty(false);

                // Segments reuse the topic layout with a fixed grey_2 background and without an
                // image, dark overlay or host-only tag.
                holder.topicLayout.setBackgroundColor(ViewHelper.getColor(R.color.grey_2));
                ViewHelper.removeViews(holder.topicImageView, holder.topicDarkView, holder.topicHostOnlyTag);

                holder.topicTextView.setTag(result);
                holder.topicTextView.setOnClickListener(this.itemClickListener);
                holder.topicTextView.setText(result.getTitleText());

                holder.contentLayout.setTag(result);
                holder.contentLayout.setOnClickListener(this.itemClickListener);
                break;
            case 7: // app link

                ViewHelper.showViews(holder.appLinkLayout);
                holder.appLinkTextView.setTextAsHtml(result.getTitleText());

                holder.appLinkLayout.setTag(result);
                holder.appLinkTextView.setTag(result);
                // Both the layout and its text view get the listener, and both carry the result as
                // a tag, so a tap on either one opens the link.
                ViewHelper.setOnClickToViews(this.itemClickListener, holder.appLinkLayout, holder.appLinkTextView);
                break;
        }

        // Badges are collected across the cases and rendered in this one call. Loading and app
        // link rows add none after the clear.
        holder.badgeComponent.renderAndPopulateIfDirty();
    }

    /**
     * The position is the one captured when the loading row was bound.
     */
    private void onTryAgain(final int position, View view)
    {
        // The flag is cleared before notifyItemChanged, so the rebind takes the spinner branch
        // instead of showing the button again, and that branch runs the load.
        showTryAgain = false;
        notifyItemChanged(position);
    }

    private void showTopicMenu(TopicData topic, SearchResultViewHolder holder, View view)
    {
        // The refresh callback is passed to DialogHelper, which decides when it runs. That
        // callback rebinds the topic row.
        DialogHelper.showTopicsMoreMenu(true, spaceInfo, topic, () -> refreshItem(holder));
    }

    private void refreshItem(SearchResultViewHolder holder)
    {
        // reload the card
        notifyItemChanged(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount()
    {
        return searchEntity.getSize();
    }

    /**
     * This only sets the flag and does not notify the adapter. It takes effect the next time the
     * loading row is bound.
     */
    public void showTryAgainButton(boolean showTryAgain)
    {
        this.showTryAgain = showTryAgain;
    }

    private void onItemClick(View view)
    {
        // Every view that has this listener was given its SearchResult as a tag in
        // onBindViewHolder, so the cast matches what was set.
        SearchResult result = (SearchResult) view.getTag();
        switch (result.getType())
        {
            case 4: // topic
                SpaceInfo topicSpaceInfo = new SpaceInfo(result.getTopic());

                TagData parentTag = result.getTopic().parentTag;
                // The parent id is taken from parentTag, or from topic.parentId when parentTag is
                // empty; -1 means there is no parent. For example, with an empty tag, parentId 42
                // and community id 7, the topic opens with owning space 42.
                long parentId = parentTag.isEmpty() ? result.getTopic().parentId : parentTag.id;
                if (parentId != -1L && parentId != Community.current().getId())
                {
                    // Both branches ignore the result and any error by using the empty handlers
                    // from RxUtil.
                    ContentController.selectTopic(topicSpaceInfo)
                            .withOwningSpaceId(parentId)
                            .withSuccessHandler(RxUtil.getEmptyAction())
                            .withErrorHandler(RxUtil.getEmptyConsumer())
                            .go();
                }
                else
                {
                    ContentController.selectTopic(topicSpaceInfo)
                            .withSuccessHandler(RxUtil.getEmptyAction())
                            .withErrorHandler(RxUtil.getEmptyConsumer())
                            .go();
                }

                break;
            case 3: // post
                // The card is built from post data the result already holds, so no network call is
                // needed. The spinner is shown only for course items.
                FeedData feedData = new FeedData();
                feedData.post = result.getPost().postData;
                FeedCard feedCard = new FeedCard(feedData);

                ContentController.selectCard(feedCard)
                        .withSpinner(feedCard.isCourseItem())
                        .withErrorHandler(e -> showCommandError(e))
                        .go();
                break;
            case 5: // circle
                // The dark loading dialog stays open until accessCircle calls onCircleAccessed or
                // onCircleAccessError, and both of them close it.
                LoadingDialog.showDark();
                AppPresenter.accessCircle(fragment, result.getCircle().id, ()->onCircleAccessed(), ce -> onCircleAccessError(ce));

                break;
            case 6: // segment
                SpaceInfo segmentSpaceInfo = new SpaceInfo(result.getSegment());
                // With an enclosing space, the filtered feed opens inside that space. Otherwise it
                // opens for the segment alone.
                if (spaceInfo != null)
                {
                    FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(spaceInfo, segmentSpaceInfo));
                }
                else
                {
                    FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(segmentSpaceInfo));
                }
                break;
            case 2: // member
                MemberData memberData = result.getUser();
                Timber.d("Launching Member Profile %s", memberData.id);
                FragmentNavigator.showFragment(ProfileFragment.createForUser(memberData.id));
                break;
            case 7: // app link
                DeepLinkManager.handleLink(result.getLink(), false);
                break;
            case 9: // post loaded by id
                LoadingDialog.showDark();
                // Type 9 results carry only ids, so the post is fetched first. openPostCard then
                // opens it and scrolls to the result's comment id.
                NetworkPresenter.getPost(fragment, result.getPostId(), (post) -> openPostCard(result, post), e -> showLoadError(e));
                break;
            case 10: // course
                LoadingDialog.showDark();
                // This mirrors the circle case: the dialog is closed by whichever callback
                // accessCourse runs.
                AppPresenter.accessCourse(fragment, result.getCourse().id, ()->onCourseAccessed(), ce -> onCourseAccessError(ce));

                break;
            default:
                // Unknown types, including the loading row's type 1, only produce a debug log.
                Timber.d("Clicked on unsupported search result object");
                break;
        }
    }

    /**
     * Used for type 3 card errors. No loading dialog is open in that path, so there is nothing to
     * close.
     */
    private static void showCommandError(final CommandError e)
    {
        DialogHelper.showErrorDialog(e.getMessage());
    }

    private static void onCircleAccessed()
    {
        LoadingDialog.close();
    }

    /**
     * On access failure the dialog is closed and no error message is shown.
     */
    private static void onCircleAccessError(final CommandError e)
    {
        LoadingDialog.close();
    }

    private static void onCourseAccessed()
    {
        LoadingDialog.close();
    }

    /**
     * On course access failure the dialog is closed and, as with circles, no message is shown.
     */
    private static void onCourseAccessError(final CommandError e)
    {
        LoadingDialog.close();
    }

    /**
     * The card is opened first and the loading dialog shown in onItemClick is closed afterwards.
     */
    private static void openPostCard(SearchResult result, PostData postData)
    {
        FeedData feedData = new FeedData();
        feedData.post = postData;
        ContentController.selectCard(new FeedCard(feedData))
                .withScrollToCommentId(result.getCommentId())
                .go();
        LoadingDialog.close();
    }

    /**
     * Unlike the access error handlers, this one closes the dialog and also shows the error
     * message.
     */
    private static void showLoadError(final CommandError e)
    {
        LoadingDialog.close();
        DialogHelper.showErrorDialog(e.getMessage());
    }
}
