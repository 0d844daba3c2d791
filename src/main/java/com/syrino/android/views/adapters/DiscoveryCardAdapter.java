/*
 * Turns a discovery prompt and its list of search results into RecyclerView cards: one card per
 * result, plus a footer card when the discovery has more. getItemViewType picks a type for each
 * result; onCreateViewHolder inflates the matching layout and holder; onBindViewHolder sets
 * margins and passes the holder, this adapter and the fragment to a populator for that type.
 * discovery, searchResults and hasNetworkCards are shared by these methods, so a model must be set
 * before items are requested. Nothing here notifies the RecyclerView of model changes.
 */
package com.syrino.android.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.BaseDiscovery;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.holders.MNViewHolder;
import com.syrino.android.views.populators.discovery.DiscoveryCardArticlePopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardBundlePopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardCommunityPopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardEventPopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardExternalBundlePopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardGenericSeeMorePopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardGroupPopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardNetworkCreatePopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardPollPopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardPostPopulator;
import com.syrino.android.views.populators.discovery.DiscoveryCardTopicPopulator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.ButtonView;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.DateTileView;
import com.syrino.android.views.ui.DiscoveryBottomView;
import com.syrino.android.views.ui.PrefixedStackedAvatarView;
import com.syrino.android.views.ui.PriceView;
import com.syrino.android.views.ui.StackedAvatarView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class DiscoveryCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * May be null when the adapter is built from a FeedCard or a SpaceInfo; updateFragment sets it
   * later, and each populator gets whatever value it holds at bind time.
   */
  private MBFragment fragment;

  /**
   * Null until a model is supplied. getItemCount returns 0 while it is null, so the RecyclerView
   * never reaches getItemViewType, which dereferences it without a check.
   */
  private       BaseDiscovery          discovery;
  /**
   * Kept as the list object it was given, so removeItem removes from that same list.
   */
  private       List<SearchResultData> searchResults;
  private       SpaceInfo              spaceInfo;
  private       MNAction               reRenderAction;
  /**
   * True only when the first search result has a non-empty network; it decides between the
   * network-create footer and the generic see-more footer.
   */
  private       boolean                hasNetworkCards;
  /**
   * Starts at pixel_10dp, the same value used for the gap between cards, until setSideMargins
   * changes it.
   */
  private       int                    sideMargins = ViewHelper.getDimen(R.dimen.pixel_10dp);

  /**
   * The card types double as RecyclerView view types, so each value must stay distinct.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface CardType
  {
    int POST = 0;
    int ARTICLE = 1;
    int EVENT = 2;
    int POLL = 3;
    int CIRCLE = 4;
    int TOPIC = 5;
    int NETWORK = 6;
    int NETWORK_CREATE = 7;
    int GENERIC_SEE_MORE = 8;
    int BUNDLE = 9;
    int EXTERNAL_BUNDLE = 10;
  }

  /**
   * Leaves fragment and spaceInfo null; a null card also leaves discovery null, which gives an
   * empty adapter.
   */
  public DiscoveryCardAdapter(FeedCard discoveryCard)
  {
    updateModels(discoveryCard);
  }

  /**
   * Sets only spaceInfo, so the adapter shows nothing until updateModels supplies a discovery.
   */
  public DiscoveryCardAdapter(SpaceInfo spaceInfo)
  {
    this.spaceInfo = spaceInfo;
  }

  /**
   * searchResults must not be null, since updateNetworkFlag calls isEmpty on it.
   */
  public DiscoveryCardAdapter(MBFragment fragment, BaseDiscovery discovery, List<SearchResultData> searchResults)
  {
    this.fragment = fragment;
    this.discovery = discovery;
    this.searchResults = searchResults;
    updateNetworkFlag(searchResults);
  }

  public void updateFragment(MBFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * A null card is ignored and the current models stay. Otherwise discovery always takes the
   * card's prompt, but searchResults and the network flag change only when that prompt is
   * non-null. With a null prompt the old list stays, but getItemCount reports 0.
   */
  public void updateModels(FeedCard discoveryCard)
  {
    if (discoveryCard == null) return;

    this.discovery = discoveryCard.getPrompt();

    if (discoveryCard.getPrompt() != null)
    {
      this.searchResults = discoveryCard.getPrompt().getPromptItems();
      updateNetworkFlag(searchResults);
    }
  }

  /**
   * Replaces both models together and recomputes the network flag; searchResults must be non-null.
   */
  public void updateModels(BaseDiscovery discovery, List<SearchResultData> searchResults)
  {
    this.discovery = discovery;
    this.searchResults = searchResults;
    updateNetworkFlag(searchResults);
  }

  /**
   * Inflates with attachToRoot false, because RecyclerView attaches item views itself.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View v;
    switch (viewType)
    {
      case CardType.POST:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_post_layout, parent, false);
        return new PostViewHolder(v);
      case CardType.ARTICLE:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_article_layout, parent, false);
        return new ArticleViewHolder(v);
      case CardType.EVENT:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_event_layout, parent, false);
        return new EventViewHolder(v);
      case CardType.POLL:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_poll_layout, parent, false);
        return new PollViewHolder(v);
      case CardType.CIRCLE:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_group_layout, parent, false);
        return new GroupViewHolder(v);
      case CardType.TOPIC:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_topic_layout, parent, false);
        return new TopicViewHolder(v);
      case CardType.NETWORK:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_network_layout, parent, false);
        return new NetworkViewHolder(v);
      case CardType.NETWORK_CREATE:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_network_create_layout, parent, false);
        return new NetworkCreateViewHolder(v);
      case CardType.GENERIC_SEE_MORE:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_generic_see_more_layout, parent, false);
        return new GenericSeeMoreViewHolder(v);
      case CardType.BUNDLE:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_bundle_layout, parent, false);
        return new BundleViewHolder(v);
      case CardType.EXTERNAL_BUNDLE:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_external_bundle_layout, parent, false);
        return new ExternalBundleViewHolder(v);
    }
    // Every value getItemViewType returns has a case above, so this article fallback runs only for
    // a view type that has no case in the switch.
    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_card_article_layout, parent, false);
    return new ArticleViewHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    // The two footer holders return early and skip the per-position margins below. The
    // create-network footer gets sideMargins through ViewHelper.alterMargins, while the see-more
    // footer keeps the margins of its inflated layout.
    if (holder instanceof NetworkCreateViewHolder)
    {
      ViewHelper.alterMargins(holder.itemView, sideMargins, sideMargins, 0, 0);
      new DiscoveryCardNetworkCreatePopulator(this, fragment, (NetworkCreateViewHolder)holder).populate();
      return;
    }

    if (holder instanceof GenericSeeMoreViewHolder)
    {
      // discovery is non-null here, because a see-more footer exists only when discovery.hasMore()
      // was true.
      new DiscoveryCardGenericSeeMorePopulator(this, fragment, (GenericSeeMoreViewHolder)holder).populate(discovery.getMoreLink());
      return;
    }

    // Margins are reset on every bind, because a recycled holder may have been shown at a
    // different position where first or last margins applied.
    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)ViewHelper.getViewLayoutParams(holder.itemView);
    int verticalMargin = ViewHelper.getDimen(R.dimen.pixel_10dp);

    // Example with three cards, no footer and sideMargins 30: position 0 gets left 30 and right 0,
    // position 1 gets left 10dp and right 0, and position 2 gets left 10dp and right 30. With a
    // footer, the footer holds the last position and returns early above, so the last content card
    // gets right margin 0.
    int leftMargin = position == 0 ? sideMargins : verticalMargin;
    int rightMargin = position == getItemCount() - 1 ? sideMargins : 0;

    params.setMargins(leftMargin, 0, rightMargin, 0);

    holder.itemView.setLayoutParams(params);

    // POST, ARTICLE, EVENT and POLL share one branch that switches again on the view type, so
    // each cast matches the holder that was chosen from the same getItemViewType result.
    switch (getItemViewType(position))
    {
      case CardType.POST:
      case CardType.ARTICLE:
      case CardType.EVENT:
      case CardType.POLL:
        // A null entry, which getItemViewType maps to POST, is shown from an empty PostData
        // instead of failing on .post.
        Post post = new Post(searchResults.get(position) == null ? new PostData() : searchResults.get(position).post);
        switch (getItemViewType(position))
        {
          case CardType.POST:
            new DiscoveryCardPostPopulator(this, fragment, (PostViewHolder)holder).populate(post);
            break;
          case CardType.POLL:
            new DiscoveryCardPollPopulator(this, fragment, (PollViewHolder)holder).populate(post);
            break;
          case CardType.EVENT:
            new DiscoveryCardEventPopulator(this, fragment, (EventViewHolder)holder).populate(post);
            break;
          // ARTICLE, which getItemViewType also uses for any unknown post type string, uses the
          // article populator.
          default:
            new DiscoveryCardArticlePopulator(this, fragment, (ArticleViewHolder)holder).populate(post);
            break;
        }
        break;
      // getItemViewType returns this and the types below only for a non-null entry whose matching
      // part is non-empty, so the field read here holds data.
      case CardType.CIRCLE:
        new DiscoveryCardGroupPopulator(this, fragment, (GroupViewHolder)holder).populate(searchResults.get(position).circle);
        break;
      case CardType.TOPIC:
        new DiscoveryCardTopicPopulator(this, fragment, (TopicViewHolder)holder).populate(searchResults.get(position).topic);
        break;
      case CardType.NETWORK:
        new DiscoveryCardCommunityPopulator(this, fragment, (NetworkViewHolder)holder).populate(searchResults.get(position).network);
        break;
      case CardType.BUNDLE:
        new DiscoveryCardBundlePopulator(this, fragment, (BundleViewHolder)holder).populate(searchResults.get(position).bundle);
        break;
      case CardType.EXTERNAL_BUNDLE:
        new DiscoveryCardExternalBundlePopulator(this, fragment, (ExternalBundleViewHolder)holder).populate(searchResults.get(position).bundle);
        break;
    }
  }

  /**
   * Checks in order: the footer slot, then a null entry as POST, then the first non-empty part in
   * the order post, circle, topic, network, bundle, and POST when all are empty. Example: an entry
   * with an empty post and both topic and network filled returns TOPIC.
   */
  @Override
  public int getItemViewType(int position)
  {
    // With hasMore the list has one extra slot, so the last position has no search result behind
    // it. Example: 4 results with hasMore give 5 items, and position 4 is the footer.
    if (discovery.hasMore() && position == getItemCount() - 1)
    {
      if (hasNetworkCards)
      {
        return CardType.NETWORK_CREATE;
      }
      return CardType.GENERIC_SEE_MORE;
    }
    SearchResultData searchResultData = searchResults.get(position);
    if (searchResultData == null) return CardType.POST;

    if (!searchResultData.post.isEmpty())
    {
      // A switch on a String throws NullPointerException when the value is null, so a non-empty
      // post must carry a non-null type.
      switch (searchResultData.post.type)
      {
        case "tip":
          return CardType.POST;
        case "article":
          return CardType.ARTICLE;
        case "poll":
          return CardType.POLL;
        case "event":
          return CardType.EVENT;
      }
      // Any other type string falls back to ARTICLE.
      return CardType.ARTICLE;
    }
    else if (!searchResultData.circle.isEmpty())
    {
      return CardType.CIRCLE;
    }
    else if (!searchResultData.topic.isEmpty())
    {
      return CardType.TOPIC;
    }
    else if (!searchResultData.network.isEmpty())
    {
      return CardType.NETWORK;
    }
    else if (!searchResultData.bundle.isEmpty())
    {
      // One bundle field serves two card types, and isExternalBundle chooses between them.
      return searchResultData.bundle.isExternalBundle() ? CardType.EXTERNAL_BUNDLE : CardType.BUNDLE;
    }
    return CardType.POST;
  }

  /**
   * Adds one slot for the footer when discovery has more. Returns 0 while discovery is null, even
   * if searchResults holds entries.
   */
  @Override
  public int getItemCount()
  {
    if (discovery == null) return 0;
    return discovery.hasMore() ? searchResults.size() + 1 : searchResults.size();
  }

  /**
   * Removes only from the list. The caller must notify the RecyclerView, and hasNetworkCards is
   * not recomputed, even when the first entry is removed.
   */
  public void removeItem(int position)
  {
    searchResults.remove(position);
  }

  /**
   * Builds a SpaceInfo from the current community on each call when none was given; the result is
   * not stored.
   */
  public SpaceInfo getSpaceInfo()
  {
    return spaceInfo != null ? spaceInfo : SpaceInfo.createFromCurrentCommunity();
  }

  /**
   * Takes effect from the next bind; cards already bound keep their old margins until they are
   * rebound.
   */
  public void setSideMargins(int sideMargins)
  {
    this.sideMargins = sideMargins;
  }

  /**
   * Holds a single callback, replacing any earlier one.
   */
  public void setOnReRenderCallback(MNAction callback)
  {
    this.reRenderAction = callback;
  }

  /**
   * The stored callback is null if setOnReRenderCallback was never called.
   */
  public void triggerReRender()
  {
    MNCallback.safeInvoke(this.reRenderAction);
  }

  /**
   * Only the first entry is checked. Example: results [network, post] set the flag true, while
   * [post, network], an empty list or a null first entry set it false.
   */
  private void updateNetworkFlag(List<SearchResultData> searchResults)
  {
    if (searchResults.isEmpty() || searchResults.get(0) == null || searchResults.get(0).network.isEmpty())
    {
      hasNetworkCards = false;
    }
    else
    {
      hasNetworkCards = true;
    }
  }

  /**
   * VIEW HOLDERS
   */

  public class BottomViewHolder extends MNViewHolder
  {
    /**
     * Subclass bindings fill this field before any of their own, so subclass code can rely on it.
     */
    @BindView(R.id.bottom_layout)
    public DiscoveryBottomView bottomView;

    public BottomViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  /**
   * Used for the POST type, which also covers null entries and entries where every part is empty.
   */
  public class PostViewHolder extends BottomViewHolder
  {
    @BindView(R.id.post_layout)
    public RelativeLayout postLayout;
    @BindView(R.id.post_text_view)
    public CustomTextView postTextView;
    @BindView(R.id.post_name_text_view)
    public CustomTextView postNameTextView;
    @BindView(R.id.post_avatar_image)
    public AsyncCircularImageView postAvatarImageView;
    @BindView(R.id.post_main_image)
    public AsyncRoundedImageView postMainImageView;
    @BindView(R.id.post_link_layout)
    public RelativeLayout postLinkLayout;
    @BindView(R.id.post_link_image)
    public AsyncRoundedImageView postLinkImageView;
    @BindView(R.id.post_link_textview)
    public CustomTextView postLinkTextView;
    @BindView(R.id.post_link_icon_imageview)
    public AsyncImageView postLinkIconImageView;
    @BindView(R.id.post_link_source_textview)
    public CustomTextView postLinkSourceTextView;

    public PostViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  /**
   * Used for ARTICLE cards, including posts whose type string matches none of the known ones.
   */
  public class ArticleViewHolder extends BottomViewHolder
  {
    @BindView(R.id.article_layout)
    public RelativeLayout articleLayout;
    @BindView(R.id.article_text_view)
    public CustomTextView articleTextView;
    @BindView(R.id.article_description_text_view)
    public CustomTextView articleDescriptionTextView;
    @BindView(R.id.article_name_text_view)
    public CustomTextView articleNameTextView;
    @BindView(R.id.article_avatar_image_view)
    public AsyncCircularImageView articleAvatarImageView;
    @BindView(R.id.article_image_view)
    public AsyncRoundedImageView articleBackgroundImageView;
    @BindView(R.id.article_dark_view)
    public View articleDarkView;

    public ArticleViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  /**
   * Extends MNViewHolder directly, so it has no bottomView, even though EVENT goes through the
   * same post branch in onBindViewHolder as the BottomViewHolder types.
   */
  public class EventViewHolder extends MNViewHolder
  {
    @BindView(R.id.event_layout)
    public RelativeLayout eventLayout;
    @BindView(R.id.event_date_tile)
    public DateTileView eventDateTile;
    @BindView(R.id.event_date_time_label)
    public CustomTextView eventDateTimeLabel;
    @BindView(R.id.event_text)
    public CustomTextView eventText;
    @BindView(R.id.event_button)
    public RelativeLayout eventButton;
    @BindView(R.id.event_button_text)
    public CustomTextView eventButtonText;

    public EventViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  public class PollViewHolder extends BottomViewHolder
  {
    @BindView(R.id.poll_layout)
    public RelativeLayout pollLayout;
    @BindView(R.id.poll_text_view)
    public CustomTextView pollTextView;
    @BindView(R.id.poll_name_text_view)
    public CustomTextView pollNameTextView;
    @BindView(R.id.poll_avatar_image_view)
    public AsyncCircularImageView pollAvatarImageView;
    @BindView(R.id.poll_icon_image_view)
    public ImageView pollIconImageView;

    public PollViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  public class GroupViewHolder extends BottomViewHolder
  {
    @BindView(R.id.group_layout)
    public RelativeLayout circleLayout;
    @BindView(R.id.group_privacy_badge)
    public BadgeView groupPrivacyBadge;
    @BindView(R.id.group_logo)
    public AsyncCircularImageView groupLogo;
    @BindView(R.id.group_title_textview)
    public CustomTextView groupTitleTextView;
    @BindView(R.id.group_subtitle_textview)
    public CustomTextView groupSubtitleTextView;

    public GroupViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  public class TopicViewHolder extends BottomViewHolder
  {
    @BindView(R.id.topic_layout)
    public RelativeLayout topicLayout;
    @BindView(R.id.topic_image_view)
    public AsyncRoundedImageView topicImageView;
    @BindView(R.id.topic_image_tint)
    public View topicImageTint;
    @BindView(R.id.topic_name_text_view)
    public CustomTextView topicNameTextView;
    @BindView(R.id.topic_follow_button)
    public CustomButton topicFollowButton;
    @BindView(R.id.topic_color_bar)
    public View topicColorBar;
    @BindView(R.id.topic_host_only_tag)
    public BadgeView topicHostOnlyTag;

    public TopicViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  public class NetworkViewHolder extends BottomViewHolder
  {
    @BindView(R.id.community_layout)
    public RelativeLayout communityLayout;
    @BindView(R.id.community_privacy_badge)
    public BadgeView communityPrivacyBadge;
    @BindView(R.id.community_logo)
    public AsyncCircularImageView communityLogo;
    @BindView(R.id.community_title_textview)
    public CustomTextView communityTitleTextView;
    @BindView(R.id.community_subtitle_textview)
    public CustomTextView communitySubtitleTextView;

    public NetworkViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  public class NetworkCreateViewHolder extends MNViewHolder
  {
    @BindView(R.id.discovery_network_create_layout)
    public RelativeLayout discoveryMoreLayout;
    @BindView(R.id.discovery_create_textview)
    public CustomTextView discoveryMoreTextView;
    @BindView(R.id.add_imageview)
    public ImageView discoveryAddImageView;

    public NetworkCreateViewHolder(View itemView)
    {
      super(itemView);
      // Runs once per holder right after super(itemView), so discoveryAddImageView must be bound
      // by then; doing it here keeps it out of every bind.
      ColorPainter.paint(discoveryAddImageView, R.color.white_alpha44);
    }
  }

  public class GenericSeeMoreViewHolder extends MNViewHolder
  {
    @BindView(R.id.more_layout)
    public LinearLayout moreLayout;

    public GenericSeeMoreViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  public class BundleViewHolder extends MNViewHolder
  {
    @BindView(R.id.bundle_layout)
    public ConstraintLayout bundleLayout;
    /**
     * This id and the title id come from com.syrino.techaviv.R and butterknife.R rather than
     * the app's R, and the layout must use those same ids.
     */
    @BindView(com.syrino.techaviv.R.id.avatars)
    public StackedAvatarView avatarsView;
    @BindView(R.id.price_tile)
    public View priceTile;
    @BindView(R.id.price_top_text)
    public CustomTextView priceTopText;
    @BindView(R.id.price_tag)
    public PriceView priceView;
    @BindView(R.id.price_bottom_text)
    public CustomTextView priceBottomText;
    @BindView(butterknife.R.id.title)
    public CustomTextView titleView;
    @BindView(R.id.subtitle)
    public CustomTextView subtitleView;
    @BindView(R.id.bottom_button)
    public CustomTextView bottomButton;

    public BundleViewHolder(View itemView)
    {
      super(itemView);
      // bundleLayout must already be bound when super(itemView) returns, or getBackground() throws
      // NullPointerException. This styling runs once per holder, not on each bind.
      ColorPainter.paint(bundleLayout.getBackground(), R.color.white);

      avatarsView.setLayout(0);
      avatarsView.setSize(R.dimen.pixel_40dp);
      avatarsView.setSpacing(1);
      avatarsView.setMaxItemCount(3);

      priceView.setSize(0);
      priceView.setColor(ViewHelper.getColor(R.color.white));

      ColorPainter.paint(bottomButton.getBackground(), R.color.grey_8);
    }
  }

  /**
   * Used when isExternalBundle() is true; it differs from BundleViewHolder in its avatar view
   * class and in having two buttons instead of one.
   */
  public class ExternalBundleViewHolder extends MNViewHolder
  {
    @BindView(R.id.bundle_layout)
    public ConstraintLayout bundleLayout;
    @BindView(com.syrino.techaviv.R.id.avatars)
    public PrefixedStackedAvatarView avatarsView;
    @BindView(R.id.price_tile)
    public View priceTile;
    @BindView(R.id.price_top_text)
    public CustomTextView priceTopText;
    @BindView(R.id.price_tag)
    public PriceView priceView;
    @BindView(R.id.price_bottom_text)
    public CustomTextView priceBottomText;
    @BindView(butterknife.R.id.title)
    public CustomTextView titleView;
    @BindView(R.id.subtitle)
    public CustomTextView subtitleView;
    @BindView(R.id.left_button)
    public ButtonView leftButton;
    @BindView(R.id.right_button)
    public ButtonView rightButton;

    public ExternalBundleViewHolder(View itemView)
    {
      super(itemView);
      // The same once-per-holder styling as BundleViewHolder, but with avatar spacing 0 and a
      // spinner colour on the right button instead of a painted bottom button.
      ColorPainter.paint(bundleLayout.getBackground(), R.color.white);

      avatarsView.setLayout(0);
      avatarsView.setSize(R.dimen.pixel_40dp);
      avatarsView.setSpacing(0);
      avatarsView.setMaxItemCount(3);

      priceView.setSize(0);
      priceView.setColor(ViewHelper.getColor(R.color.white));

      rightButton.setSpinnerColor(0);
    }
  }
}
