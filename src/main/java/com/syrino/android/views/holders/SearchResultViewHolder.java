/*
 * Holds every view a search result row may need: a loading section with retry button, an app-link
 * section, a badge strip, and separate layouts for topic, post and event results. All of them live
 * inside one inflated item view. The constructor finds each view once by id and sets no
 * visibility, so which sections appear is left to whoever binds the holder. The badge strip is the
 * only part with its own object behind it: a BadgeListComponent built here over an empty model and
 * attached to the badge container.
 */
package com.syrino.android.views.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.BadgeListModel;
import com.syrino.android.views.component.generic.BadgeListComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.DateTileView;
import com.syrino.android.views.ui.SpinnerView;

public class SearchResultViewHolder extends RecyclerView.ViewHolder
{
    public final View loadingLayout;
    public final SpinnerView spinnerView;
    public final CustomTextView tryAgainButton;

    public final View appLinkLayout;
    public final CustomTextView appLinkTextView;

    public final View contentLayout;
    public final View badgeContainerLayout;
    /**
     * Unlike the other fields it is not final, so it can be replaced after construction; until
     * then it wraps an empty model.
     */
    public BadgeListComponent badgeComponent;

    public final RelativeLayout topicLayout;
    public final AsyncImageView topicImageView;
    public final View topicDarkView;
    public final CustomTextView topicTextView;
    public final ImageView topicMoreButton;
    public final BadgeView topicHostOnlyTag;

    public final RelativeLayout postLayout;
    public final LinearLayout imageContainer;
    public final AsyncCircularImageView avatarImageView;
    public final AsyncRoundedImageView iconImageView;
    public final ImageView placeholderImageView;
    public final CustomTextView titleTextView;
    public final CustomTextView detailTextView;
    public final CustomTextView segmentTextView;

    public final LinearLayout locationLayout;
    public final ImageView locationIcon;
    public final CustomTextView locationTextView;

    public final LinearLayout smallUserLayout;
    public final AsyncCircularImageView smallUserAvatar;
    public final CustomTextView smallUserTextView;

    public final RelativeLayout eventLayout;
    public final DateTileView eventDateTileView;
    public final CustomTextView eventTitleTextView;
    public final CustomTextView eventTimeTextView;

    public final View bottomSeparator;

    /**
     * Keeps the root passed to the constructor, the same view the superclass stores as itemView;
     * every lookup below searches within it.
     */
    public final View view;

    public SearchResultViewHolder(View view)
    {
        super(view);

        this.view = view;
        loadingLayout = this.view.findViewById(R.id.loading_layout);
        // The spinner and title ids come from the com.syrino.techaviv R class rather than the
        // app's own R.
        spinnerView = this.view.findViewById(com.syrino.techaviv.R.id.spinner);
        tryAgainButton = this.view.findViewById(R.id.try_again_button);

        appLinkLayout = this.view.findViewById(R.id.app_link_layout);
        appLinkTextView = this.view.findViewById(R.id.app_link_text_view);

        contentLayout = this.view.findViewById(R.id.content_layout);
        // The id names a scroll view, but it is typed as a plain View because it is only handed to
        // attachRootView.
        badgeContainerLayout = this.view.findViewById(R.id.badge_scroll_view);
        // A new, empty BadgeListModel is created for each holder, so two holders never share the
        // same model.
        badgeComponent = new BadgeListComponent(new BadgeListModel());
        // Must come after the container lookup above, since the component attaches to that view.
        badgeComponent.attachRootView(badgeContainerLayout);

        topicLayout = this.view.findViewById(R.id.search_topic_layout);
        topicImageView = this.view.findViewById(R.id.search_topic_image_view);
        topicDarkView = this.view.findViewById(R.id.search_topic_dark_view);
        topicTextView = this.view.findViewById(R.id.search_topic_title_text_view);
        topicMoreButton = this.view.findViewById(R.id.search_topic_more_button);
        topicHostOnlyTag = this.view.findViewById(R.id.search_topic_host_only_tag);

        postLayout = this.view.findViewById(R.id.search_post_layout);
        imageContainer = this.view.findViewById(R.id.image_container);
        avatarImageView = this.view.findViewById(R.id.avatar_imageview);
        iconImageView = this.view.findViewById(R.id.icon_imageview);
        placeholderImageView = this.view.findViewById(R.id.placeholder_imageview);
        titleTextView = this.view.findViewById(com.syrino.techaviv.R.id.title_textview);
        detailTextView = this.view.findViewById(R.id.detail_textview);
        segmentTextView = this.view.findViewById(R.id.segment_textview);

        locationLayout = this.view.findViewById(R.id.location_layout);
        locationIcon = this.view.findViewById(R.id.location_icon);
        locationTextView = this.view.findViewById(R.id.location_textview);

        smallUserLayout = this.view.findViewById(R.id.small_user_layout);
        smallUserAvatar = this.view.findViewById(R.id.small_avatar_imageview);
        smallUserTextView = this.view.findViewById(R.id.small_user_textview);

        eventLayout = this.view.findViewById(R.id.search_event_layout);
        // The date tile and title ids match EventViewHolder's, but the time text uses
        // event_time_textview here rather than date_time_textview.
        eventDateTileView = this.view.findViewById(R.id.event_date_tile);
        eventTitleTextView = this.view.findViewById(R.id.event_title_textview);
        eventTimeTextView = this.view.findViewById(R.id.event_time_textview);

        bottomSeparator = this.view.findViewById(R.id.separator);
    }
}
