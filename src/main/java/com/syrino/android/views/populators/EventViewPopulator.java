/*
 * Fills one event card's views from a FeedCard, in one of several display modes. Display mode 1
 * shows a full layout: an HTML body in a WebView, a date-and-time section, location, chat and link
 * details, and RSVP buttons with counts. Other modes show a compact card, and mode 0 also fades
 * the background image and makes the title clickable. The constructor looks up every child view
 * once. populate then stores the card, its model, the fragment, the current community and the
 * event in fields. The click handlers for RSVP, calendar, map, chat, links, members and video read
 * those fields, so populate must run before any of them fires. An RSVP reply or a change in the
 * RSVP dialog re-reads the event from the card and then calls updateRsvpState, which restyles the
 * buttons, counts, date text and date tile.
 */
package com.syrino.android.views.populators;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.syrino.android.R;
import com.syrino.android.contexts.MediaActivity;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.HtmlModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.Event;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.FormattedDateTime;
import com.syrino.android.models.data.VideoConfig;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.data.VideoStatus;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.VideoProgressData;
import com.syrino.android.models.json.data.webui.JSVideoSourceData;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.asset.FontLoader;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.component.content.feed.ActionBarComponent;
import com.syrino.android.views.component.generic.HtmlComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.GeneralMembersListFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.WebUiNavigator;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.DateTileView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class EventViewPopulator extends BaseFeedPopulator
{
    /**
     * Saved playback per video id. While it is null, openVideo starts every video from the
     * beginning and updateVideoProgressMap records nothing.
     */
    private Map<Integer, VideoProgressData> videoProgressMap;
    /**
     * Re-read from the card after an RSVP reply or dialog change, so the RSVP styling reads the
     * current response and counts rather than the object captured in populate.
     */
    private Event event;
    /**
     * Kept after populate so updateRsvpState, which also runs from callbacks, knows whether to
     * fill in and wire the RSVP count views (mode 1 only).
     */
    private int displayMode;
    private Community community;
    /**
     * Built anew on each mode-1 populate; the previous instance is taken out of the layout and
     * destroyed first.
     */
    private WebView contentWebView;
    private boolean isLoaded = false;
    /**
     * Bound to event_info_layout in the constructor, and shown and positioned only in mode 1.
     */
    private TextComponent eventInfoComponent = new TextComponent(new TextModel());
    /**
     * A single listener shared by the three count views; showRsvpMembers tells them apart by view
     * id.
     */
    private View.OnClickListener rsvpCountClickListener = view -> showRsvpMembers(view);
    private RelativeLayout rootLayout;

    private RelativeLayout eventLayout;
    private View underlayerView;
    private AsyncImageView backgroundImage;
    private CustomTextView dateTimeTextView;
    private CustomTextView titleTextView;
    private CustomTextView contentTextView;
    private FeedProfilePopulator topProfilePopulator;
    private FeedTagLayoutPopulator tagLayoutPopulator;
    private FeedProfilePopulator bottomProfilePopulator;

    private DateTileView dateTile;
    private LinearLayout rsvpLayout;
    private CustomTextView goingTextView;
    private CustomTextView maybeTextView;
    private CustomTextView noTextView;
    private LinearLayout rsvpCountLayout;
    private CustomTextView goingCountTextView;
    private CustomTextView maybeCountTextView;
    private CustomTextView noCountTextView;

    // date and time
    private RelativeLayout detailTimeLayout;
    private LinearLayout simpleTimeRangeLayout;
    private LinearLayout complexTimeRangeLayout;
    private CustomTextView simpleDateTextView;
    private CustomTextView simpleTimeTextView;
    private CustomTextView complexStartDateTextView;
    private CustomTextView complexStartTimeTextView;
    private CustomTextView complexEndDateTextView;
    private CustomTextView complexEndTimeTextView;

    // details
    private LinearLayout detailInfoLayout;
    private RelativeLayout locationLayout;
    private CustomTextView locationTextView;
    private ImageView locationArrow;
    private LinearLayout alertLayout;
    private CustomTextView alertTextView;
    private RelativeLayout chatLayout;
    private RelativeLayout chatMessageLayout;
    private CustomTextView chatMessageTextView;
    private RelativeLayout chatButtonLayout;
    private RelativeLayout linkLayout;
    private CustomTextView linkTextView;
    private CustomTextView hangoutReminderTextView;
    private CustomTextView gotoHangoutTextView;

    //actions
    private ActionBarComponent actionBarComponent;

    /**
     * Finds every child through rootLayout and eventLayout, so the inflated layout must contain
     * all these ids with matching view types or the casts fail. The top profile populator and the
     * tag populator are supplied by the caller; the bottom one is built here on
     * bottom_detail_layout.
     */
    public EventViewPopulator(RelativeLayout rootLayout, FeedProfilePopulator topProfilePopulator,
                              FeedTagLayoutPopulator tagLayoutPopulator, ActionBarComponent actionBarComponent)
    {
        this.rootLayout = rootLayout;
        eventLayout = (RelativeLayout) rootLayout.findViewById(R.id.event_layout);
        underlayerView = eventLayout.findViewById(R.id.imageview_underlayer);
        backgroundImage = (AsyncImageView) eventLayout.findViewById(R.id.event_bg_image_view);
        dateTimeTextView = (CustomTextView) eventLayout.findViewById(R.id.date_time_textview);
        titleTextView = (CustomTextView) eventLayout.findViewById(R.id.event_title_textview);
        contentTextView = (CustomTextView) eventLayout.findViewById(R.id.event_content_textview);
        this.topProfilePopulator = topProfilePopulator;
        this.tagLayoutPopulator = tagLayoutPopulator;
        bottomProfilePopulator = new FeedProfilePopulator((LinearLayout) eventLayout.findViewById(R.id.bottom_detail_layout));
        eventInfoComponent.attachRootView(eventLayout.findViewById(R.id.event_info_layout));

        dateTile = (DateTileView) eventLayout.findViewById(R.id.event_date_tile);

        rsvpLayout = (LinearLayout) eventLayout.findViewById(R.id.rsvp_layout);
        goingTextView = (CustomTextView) eventLayout.findViewById(R.id.going_textview);
        maybeTextView = (CustomTextView) eventLayout.findViewById(R.id.maybe_textview);
        noTextView = (CustomTextView) eventLayout.findViewById(R.id.no_textview);

        rsvpCountLayout = (LinearLayout) eventLayout.findViewById(R.id.rsvp_count_layout);
        goingCountTextView = (CustomTextView) eventLayout.findViewById(R.id.going_count_textview);
        maybeCountTextView = (CustomTextView) eventLayout.findViewById(R.id.maybe_count_textview);
        noCountTextView = (CustomTextView) eventLayout.findViewById(R.id.no_count_textview);

        detailTimeLayout = (RelativeLayout) eventLayout.findViewById(R.id.detail_time_layout);
        simpleTimeRangeLayout = (LinearLayout) eventLayout.findViewById(R.id.simple_time_range_layout);
        complexTimeRangeLayout = (LinearLayout) eventLayout.findViewById(R.id.complex_time_range_layout);
        simpleDateTextView = (CustomTextView) eventLayout.findViewById(R.id.simple_date_textview);
        simpleTimeTextView = (CustomTextView) eventLayout.findViewById(R.id.simple_time_textview);
        complexStartDateTextView = (CustomTextView) eventLayout.findViewById(R.id.complex_start_date_textview);
        complexStartTimeTextView = (CustomTextView) eventLayout.findViewById(R.id.complex_start_time_textview);
        complexEndDateTextView = (CustomTextView) eventLayout.findViewById(R.id.complex_end_date_textview);
        complexEndTimeTextView = (CustomTextView) eventLayout.findViewById(R.id.complex_end_time_textview);

        detailInfoLayout = (LinearLayout) eventLayout.findViewById(R.id.detail_info_layout);
        locationLayout = (RelativeLayout) eventLayout.findViewById(R.id.event_location_layout);
        locationTextView = (CustomTextView) eventLayout.findViewById(R.id.event_location_textview);
        locationArrow = (ImageView) eventLayout.findViewById(R.id.event_location_arrow);
        alertLayout = (LinearLayout) eventLayout.findViewById(R.id.event_alert_layout);
        alertTextView = (CustomTextView) eventLayout.findViewById(R.id.alert_textview);
        chatLayout = (RelativeLayout) eventLayout.findViewById(R.id.event_chat_layout);
        chatMessageLayout = (RelativeLayout) eventLayout.findViewById(R.id.event_chat_message);
        chatMessageTextView = (CustomTextView) eventLayout.findViewById(R.id.event_chat_message_text);
        chatButtonLayout = (RelativeLayout) eventLayout.findViewById(R.id.event_chat_button);
        linkLayout = (RelativeLayout) eventLayout.findViewById(R.id.event_link_layout);
        linkTextView = (CustomTextView) eventLayout.findViewById(R.id.event_link_textview);
        hangoutReminderTextView = (CustomTextView) eventLayout.findViewById(R.id.hangout_reminder_textview);
        gotoHangoutTextView = (CustomTextView) eventLayout.findViewById(R.id.goto_hangout_textview);

        this.actionBarComponent = actionBarComponent;
    }

    @Override
    public int getColorId()
    {
        // No card colour resource; returns 0.
        return 0;
    }

    @Override
    public void show()
    {
        ViewHelper.showViews(eventLayout);
    }

    @Override
    public void hide()
    {
        ViewHelper.removeViews(eventLayout);
    }

    /**
     * mCard.getPost().getEvent() must be non-null, because nearly every branch below reads the
     * event. Every branch sets visibility, listeners and layout params explicitly, so calling this
     * again on the same views with another card does not leave the previous card's state behind.
     */
    public void populate(MBFragment mFragment, final FeedCard mCard, int displayMode)
    {
        this.mCard = mCard;
        this.mFeedCardModel = new FeedCardModel(mCard, mFragment);
        this.mFragment = mFragment;
        this.community = Community.current();
        event = mCard.getPost().getEvent();
        this.displayMode = displayMode;

        // Mode 1 shows the full HTML body in a WebView in place of the plain text view.
        if(displayMode == 1)
        {
            rootLayout.setLayoutParams(ViewHelper.getViewLayoutParams(rootLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ViewHelper.removeViews(contentTextView);
            createContentWebView(mFragment, displayMode);
            topProfilePopulator.populateTop(mFragment, mCard, displayMode);
        }
        else
        {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The tag row sits under the image area: a top margin of 228dp when there is an image,
            // or 8dp below profile_layout when there is not.
            if(mCard.isImageAvailable())
            {
                rootLayout.setLayoutParams(ViewHelper.getViewLayoutParams(rootLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                params.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_228dp), 0, 0);
            }
            else
            {
                rootLayout.setLayoutParams(ViewHelper.getViewLayoutParams(rootLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                params.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_8dp), 0, 0);
                params.addRule(RelativeLayout.BELOW, R.id.profile_layout);
            }
            tagLayoutPopulator.setLayoutParams(params);
            ViewHelper.removeViews(contentWebView);

            // While RSVP is open and the event has not started, the summary text is hidden and the
            // card-wide click is cleared. Setting null matters because the listener from an
            // earlier populate would otherwise stay.
            if(event.isRsvpEnabled() && !event.hasStarted())
            {
                ViewHelper.removeViews(contentTextView);
                eventLayout.setOnClickListener(null);
            }
            else
            {
                ViewHelper.showViews(contentTextView);

                eventLayout.setOnClickListener(view -> openCard(mCard, view));

                contentTextView.setText(mCard.getArticleSimpleText());
            }
            topProfilePopulator.populateTop(mFragment, mCard, displayMode);
        }


        rootLayout.setBackgroundColor(ViewHelper.getColor(R.color.white));

        // Mode 1 shows a blank white image area; clearing the bitmap drops any image left from an
        // earlier card.
        if(displayMode == 1)
        {
            ViewHelper.showViews(backgroundImage, underlayerView);
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(ViewHelper.getColor(R.color.white));
        }
        else if(!mCard.isImageAvailable())
        {
            ViewHelper.removeViews(backgroundImage, underlayerView);
        }
        else //mCard.isImageAvailable
        {
            ViewHelper.showViews(backgroundImage, underlayerView);
            backgroundImage.setBackgroundColor(Color.TRANSPARENT);

            String imageUrl = mCard.getArticleImageUrl();
            backgroundImage.load(imageUrl, R.color.grey_4);

            // Fade the image
            if(displayMode == 0)
            {
                backgroundImage.setAlpha(0.6f);
            }
        }

        //title
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Modes other than 0 pin the title 130dp from the top of the layout. Mode 0 places it 5dp
        // below the date/time text.
        if(displayMode != 0)
        {
            params.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_130dp), ViewHelper.getDimen(R.dimen.pixel_20dp), 0);
        }
        else
        {
            params.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_5dp), ViewHelper.getDimen(R.dimen.pixel_20dp), 0);
            params.addRule(RelativeLayout.BELOW, R.id.date_time_textview);
        }
        titleTextView.setLayoutParams(params);
        if(displayMode == 0)
        {
            titleTextView.setOnClickListener(view -> openCardFromTitle(mCard, view));
        }
        titleTextView.setTextAsHtml(mCard.getPostTitle());
        ViewHelper.showViews(eventLayout);

        //Populate Tags
        tagLayoutPopulator.populate(mFragment, mCard);


        // Mode 1 shows the bottom profile and hides the remove action. Other modes fill the action
        // bar from the card model and use style 1 when the card asks for a dark bottom bar,
        // otherwise style 0.
        if(displayMode == 1)
        {
            actionBarComponent.toggleShowRemove(false);
            bottomProfilePopulator.show();
            bottomProfilePopulator.populateForArticleBottom(mFragment, mCard);
        }
        else
        {
            actionBarComponent.toggleShowRemove(true);
            actionBarComponent.getModel().setFeedCardModel(mFeedCardModel);
            actionBarComponent.setStyle(mCard.shouldShowBottomBarDarkMode() ? 1 : 0);
            actionBarComponent.renderAndPopulate();
        }

        // These run before updateRsvpState below, which sets the date/time text colour again from
        // the current response; this order lets the RSVP result win.
        populateDetailTime(mFragment, mCard, displayMode);
        populateDetails(mFragment, mCard, displayMode);

        // event info
        if(displayMode == 1)
        {
            eventInfoComponent.showView();
            LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params1.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_5dp), 0, 0);
            params1.addRule(RelativeLayout.BELOW, R.id.event_content_webview);
            eventInfoComponent.getRootView().setLayoutParams(params1);

            mFeedCardModel.setupLegacyLocationAndDate(eventInfoComponent, displayMode);
        }
        else
        {
            eventInfoComponent.removeView();
        }

        // date tile
        dateTile.populateFromModel(mCard.getPost().getEvent().getDateTileModel(mCard.isImageAvailable()));

        // RSVP controls appear only when RSVP is enabled and the event has not started. Mode 0
        // shows the buttons without counts, below the title, with an 80dp bottom margin. Other
        // modes show the buttons and counts below the detail section.
        if(event.isRsvpEnabled() && !event.hasStarted())
        {
            if(displayMode == 0)
            {
                //hide rsvp counts
                ViewHelper.showViews(rsvpLayout);
                ViewHelper.removeViews(rsvpCountLayout);

                //position rsvp layout below the title
                ((LayoutParams) rsvpLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.event_title_textview);
                ((LayoutParams) rsvpLayout.getLayoutParams()).setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp),
                        ViewHelper.getDimen(R.dimen.pixel_25dp),
                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                        ViewHelper.getDimen(R.dimen.pixel_80dp));
                updateRsvpState();
            }

            else
            {
                ViewHelper.showViews(rsvpLayout, rsvpCountLayout);
                ((LayoutParams) rsvpLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.detail_info_layout);
                ((LayoutParams) rsvpLayout.getLayoutParams()).setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_40dp), ViewHelper.getDimen(R.dimen.pixel_20dp), 0);
                updateRsvpState();
            }
        }
        else  //rsvp layout not shown
        {
            ViewHelper.removeViews(rsvpLayout, rsvpCountLayout);
        }

        //set rsvp tag to rsvp option
        goingTextView.setTag("yes");
        maybeTextView.setTag("maybe");
        noTextView.setTag("no");
        ViewHelper.setOnClickToViews(view -> onRsvpOptionClicked(view), goingTextView, maybeTextView, noTextView);
    }//end of populate

    /**
     * Both card and title taps open the card through ContentController; the View argument only
     * fits the listener lambda.
     */
    private static void openCard(FeedCard card, View view)
    {
        ContentController.selectCard(card).go();
    }

    private static void openCardFromTitle(FeedCard card, View view)
    {
        ContentController.selectCard(card).go();
    }

    private void onRsvpOptionClicked(View view)
    {
        onRsvpChosen(view);
    }

    /**
     * Mode 1 fills the detail time section and makes it add the event to the calendar. Other modes
     * fill the single date/time line instead.
     */
    private void populateDetailTime(MBFragment mFragment, FeedCard mCard, int displayMode)
    {
        if(displayMode == 1)
        {
            ViewHelper.showViews(detailTimeLayout);
            ViewHelper.removeViews(dateTimeTextView);

            // Complex mode shows separate start and end date/time pairs. For example, a short
            // month "Mar" and day "5" become "Mar 5", and the hour-and-minute plus the marker
            // become a string like "7:30 PM".
            if(event.shouldShowComplexTime())
            {
                ViewHelper.showViews(complexTimeRangeLayout);
                ViewHelper.removeViews(simpleTimeRangeLayout);

                FormattedDateTime start = event.getStartLocalTime();
                FormattedDateTime end = event.getEndLocalTime();

                complexStartDateTextView.setText(start.getShortMonth() + " " + start.getDayOfMonth());
                complexStartTimeTextView.setText(start.getHourAndMinute() + " " + start.getAmPmMarker());
                complexEndDateTextView.setText(end.getShortMonth() + " " + end.getDayOfMonth());
                complexEndTimeTextView.setText(end.getHourAndMinute() + " " + end.getAmPmMarker());
            }

            else  //simple time
            {
                ViewHelper.showViews(simpleTimeRangeLayout);
                ViewHelper.removeViews(complexTimeRangeLayout);

                simpleDateTextView.setText(event.getSimpleEventDate());
                simpleTimeTextView.setText(event.getSimpleEventTime());
            }

            detailTimeLayout.setOnClickListener(view -> addToCalendar(view));
        }

        else
        {
            ViewHelper.showViews(dateTimeTextView);
            ViewHelper.removeViews(detailTimeLayout);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // With an image, the line sits 40dp below the background image. Without one, the top
            // margin is 120dp when the action text is empty and 150dp otherwise.
            if(mCard.isImageAvailable())
            {
                params.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_40dp), ViewHelper.getDimen(R.dimen.pixel_20dp), 0);
                params.addRule(RelativeLayout.BELOW, R.id.event_bg_image_view);
            }
            else
            {
                int topMargin = mCard.getActionText().isEmpty() ? R.dimen.pixel_120dp : R.dimen.pixel_150dp;
                params.setMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(topMargin), ViewHelper.getDimen(R.dimen.pixel_20dp), 0);
            }

            dateTimeTextView.setLayoutParams(params);
            // A "no" response greys the date text; any other response uses the community's
            // secondary colour.
            if(event.isRsvpNo())
            {
                dateTimeTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
            }
            else
            {
                dateTimeTextView.setTextColor(community.getSecondaryColor());
            }
            dateTimeTextView.setText(event.getEventDateAndTime());
        }
    }

    /**
     * The title is stripped of invalid HTML before it is passed as the calendar entry's title.
     */
    private void addToCalendar(View view)
    {
        AppUtil.launchCalendarToAdd(HtmlUtil.stripInvalidHtml(mCard.getPostTitle()), event);
    }

    /**
     * Mode 1 only. location starts empty, and only live_chat and local_meetup set it. For
     * google_hangout, online_meeting or any other type, the blank check below removes the location
     * row. An unlisted type changes none of the chat or hangout views, so they keep whatever
     * visibility they had before.
     */
    private void populateDetails(MBFragment mFragment, FeedCard mCard, int displayMode)
    {
        if(displayMode == 1)
        {
            ViewHelper.showViews(detailInfoLayout);
            String location = ""; // set default

            switch(event.getType())
            {
                case "live_chat":
                    ViewHelper.showViews(locationLayout, chatLayout);
                    ViewHelper.removeViews(hangoutReminderTextView, gotoHangoutTextView, locationArrow);
                    location = StringUtil.getStringTemplate(R.string.live_chat_location_html_template);

                    // A chat in progress gets a join button painted in the secondary colour.
                    // Otherwise a grey notice says whether the chat has ended or has not yet
                    // begun.
                    if(event.inProgress())
                    {
                        ViewHelper.showViews(chatButtonLayout);
                        ViewHelper.removeViews(chatMessageLayout);
                        ColorPainter.paintColor(chatButtonLayout.getBackground(), Community.current().getSecondaryColor());
                        // The chat button background must be a GradientDrawable for this cast to
                        // succeed.
                        ColorPainter.paintStrokeColor((GradientDrawable)chatButtonLayout.getBackground(), R.dimen.pixel_1dp, Community.current().getSecondaryColor());
                        chatButtonLayout.setOnClickListener(view -> openLiveChat(view));
                    }
                    else // if start soon or it ended
                    {
                        ViewHelper.showViews(chatMessageLayout);
                        ViewHelper.removeViews(chatButtonLayout);
                        ColorPainter.paint(chatMessageLayout.getBackground(), R.color.grey_8);
                        // The message background must also be a GradientDrawable for this cast.
                        ColorPainter.paintStroke((GradientDrawable)chatMessageLayout.getBackground(), R.dimen.pixel_1dp, R.color.grey_8);

                        if(event.hasEnded())
                        {
                            chatMessageTextView.setText(StringUtil.getString(R.string.event_chat_end));
                        }
                        else
                        {
                            chatMessageTextView.setText(StringUtil.getString(R.string.event_chat_begin));
                        }
                    }

                    break;
                case "local_meetup":
                    ViewHelper.showViews(locationLayout, locationArrow);
                    ViewHelper.removeViews(hangoutReminderTextView, gotoHangoutTextView, chatLayout);
                    location = event.getFullLocation();
                    locationLayout.setOnClickListener(view -> openMap(view));
                    break;
                case "google_hangout":
                    ViewHelper.removeViews(locationLayout, chatLayout);
                    // Without a hangout link only the reminder text shows. With a link, a coloured
                    // button opens it in a chat client.
                    if(StringUtils.isBlank(event.getGoogleHangoutLink()))
                    {
                        ViewHelper.showViews(hangoutReminderTextView);
                        ViewHelper.removeViews(gotoHangoutTextView);
                    }
                    else
                    {
                        ViewHelper.showViews(gotoHangoutTextView);
                        ViewHelper.removeViews(hangoutReminderTextView);
                        ColorPainter.paintColor(gotoHangoutTextView.getBackground(), community.getSecondaryColor());
                        gotoHangoutTextView.setOnClickListener(view -> openHangoutChat(view));
                    }
                    break;
                case "online_meeting":
                    ViewHelper.removeViews(locationLayout, hangoutReminderTextView, gotoHangoutTextView, chatLayout);
                    break;
            }

            if(StringUtils.isBlank(location))
            {
                ViewHelper.removeViews(locationLayout);
            }
            else
            {
                locationTextView.setTextAsHtml(location);
            }

            // The link row shows only when the external link is non-blank; its label comes from
            // getExternalLinkText.
            if(StringUtils.isBlank(event.getExternalLink()))
            {
                ViewHelper.removeViews(linkLayout);
            }
            else
            {
                ViewHelper.showViews(linkLayout);
                linkTextView.setTextColor(community.getSecondaryColor());
                linkTextView.setText(event.getExternalLinkText());
                linkLayout.setOnClickListener(view -> openExternalLink(view));
            }
        }
        else
        {
            ViewHelper.removeViews(detailInfoLayout);
        }
    }

    private void openMap(View view)
    {
        AppUtil.launchMap(event.getGoogleMapAddress());
    }

    private void openLiveChat(View view)
    {
        WebUiNavigator.inNetwork().liveChat(event).show();
    }

    private void openHangoutChat(View view)
    {
        AppUtil.launchChatClient(event.getGoogleHangoutLink());
    }

    private void openExternalLink(View view)
    {
        AppUtil.launchBrowser(event.getExternalLink());
    }

    /**
     * Does nothing when RSVP is off. A first response sends the tapped view's tag ("yes", "maybe"
     * or "no") and shows a loading dialog that both callbacks close. If the user has already
     * responded, the change dialog opens instead and no request is sent.
     */
    private void onRsvpChosen(View view)
    {
        if(!event.isRsvpEnabled()) return;

        // Create RSVP if they haven't responded
        if(!event.hasRsvpResponse())
        {
            LoadingDialog.showDark();
            String response = (String)view.getTag();
            ContentProcessor.replyRsvp(mFragment, mCard.getPost(), response, () -> onRsvpReplied(), error -> logRsvpError(error));
        }
        // Give user option of changing their response
        else
        {
            showRsvpChangeDialog();
        }
    }

    /**
     * The feed is updated from the card's data before the event is read back from the card, so
     * updateRsvpState sees the new response and counts.
     */
    private void onRsvpReplied()
    {
        AppModel.getInstance().getFeeds().updateFeed(mCard.feedData);

        event = mCard.getPost().getEvent();
        LoadingDialog.close();

        updateRsvpState();
    }

    /**
     * Closes the loading dialog and logs a warning; the RSVP views keep their previous state.
     */
    private static void logRsvpError(CommandError error)
    {
        LoadingDialog.close();
        Timber.w(error);
    }

    /**
     * Reads the event field, so populate must set it first. The old WebView is removed and
     * destroyed so only one stays in the layout. The new one takes the id that the event info
     * block is anchored to.
     */
    private void createContentWebView(MBFragment fragment, int displayMode)
    {
        if(contentWebView != null)
        {
            eventLayout.removeView(contentWebView);
            contentWebView.destroy();
        }
        contentWebView = new WebView(fragment.getContext());
        contentWebView.setId(R.id.event_content_webview);
        eventLayout.addView(contentWebView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(ViewHelper.getDimen(R.dimen.pixel_18dp), ViewHelper.getDimen(R.dimen.pixel_10dp), ViewHelper.getDimen(R.dimen.pixel_18dp), 0);
        // This BELOW rule is replaced further down, because addRule on the same verb overwrites
        // the anchor.
        params.addRule(RelativeLayout.BELOW, R.id.event_title_textview);
        contentWebView.setLayoutParams(params);

        // Loads the full article HTML with JavaScript enabled, using the card link as the base URL
        // so relative references resolve against it.
        HtmlModel model = new HtmlModel()
                .setJSEnabled(true)
                .setBaseUrl(mCard.getLink())
                .setHtml(mCard.getArticleFullText())
                .setMimeTextHtml()
                .setTextEncodingUtf8()
                .setScrollType(WebView.SCROLLBARS_INSIDE_OVERLAY);

        HtmlComponent component = new HtmlComponent(model);
        // URLs the page requests are passed to UrlUtil.handleUrl, and video links go to openVideo.
        component.setCustomUrlRequestHandler(url -> openUrl(url));

        component.attachRootView(contentWebView, fragment.getLayoutInflater());
        component.setOpenVideoHandler(data -> openVideo(fragment, data));
        component.renderAndPopulate();

        //adjust position of webView
        if(event.isRsvpEnabled() && !event.hasStarted())
        {
            ((RelativeLayout.LayoutParams) contentWebView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.rsvp_count_layout);
        }
        else
        {
            ((RelativeLayout.LayoutParams) contentWebView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.detail_info_layout);
        }
    }

    private static void openUrl(String url)
    {
        UrlUtil.handleUrl(url);
    }

    /**
     * Cues playback to the saved position when the map has an entry for this video id. The
     * returned request id is stored on the fragment model under "field:request_id".
     */
    private void openVideo(MBFragment fragment, JSVideoSourceData jsVideoSourceData)
    {
        Timber.d("Video Link Clicked: " + jsVideoSourceData.url);

        VideoSource source = VideoSource.createFromCard(mCard, jsVideoSourceData);
        VideoConfig config = new VideoConfig();

        if(videoProgressMap != null && videoProgressMap.containsKey(source.getVideoId()))
        {
            VideoProgressData videoProgressData = videoProgressMap.get(source.getVideoId());
            config.setCueTo(videoProgressData.positionSeconds);
        }

        String requestId = MediaActivity.openVideo(source, config);
        fragment.getFragmentModel().attachTemporaryField("field:request_id", requestId);
    }

    /**
     * Returns without change while the map is null. An existing entry is updated in place. A new
     * one records the card's post id and the video id. For example, a status of 40 percent watched
     * with the playhead at 95 seconds stores percentageComplete 40 and positionSeconds 95 under
     * that video id.
     */
    public void updateVideoProgressMap(VideoStatus videoStatus)
    {
        VideoProgressData videoProgressData = new VideoProgressData();

        if(videoProgressMap == null) return;

        if(videoProgressMap.containsKey(videoStatus.getSource().getVideoId()))
        {
            videoProgressData = videoProgressMap.get(videoStatus.getSource().getVideoId());
        }
        else
        {
            videoProgressData.postId = mCard.getPostId();
            videoProgressData.videoId = videoStatus.getSource().getVideoId();
        }

        videoProgressData.percentageComplete = videoStatus.getPercentWatched();
        videoProgressData.positionSeconds = videoStatus.getPlayhead();

        videoProgressMap.put(videoStatus.getSource().getVideoId(), videoProgressData);
    }

    /**
     * event.getResponse() must not be null, because a switch on a null String throws
     * NullPointerException. The selected option is filled with the secondary colour and its count
     * is coloured to match. On "" all buttons are unselected, and the count and date colours stay
     * as they were. Any other value leaves every style unchanged.
     */
    private void updateRsvpState()
    {
        switch(event.getResponse())
        {
            case "yes":
                styleRsvpButton(true, goingTextView);
                styleRsvpButton(false, maybeTextView);
                styleRsvpButton(false, noTextView);

                goingCountTextView.setTextColor(community.getSecondaryColor());
                maybeCountTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                noCountTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                dateTimeTextView.setTextColor(community.getSecondaryColor());
                break;
            case "maybe":
                styleRsvpButton(false, goingTextView);
                styleRsvpButton(true, maybeTextView);
                styleRsvpButton(false, noTextView);

                maybeCountTextView.setTextColor(community.getSecondaryColor());
                goingCountTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                noCountTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                dateTimeTextView.setTextColor(community.getSecondaryColor());
                break;
            case "no":
                styleRsvpButton(false, goingTextView);
                styleRsvpButton(false, maybeTextView);
                styleRsvpButton(true, noTextView);

                noCountTextView.setTextColor(community.getSecondaryColor());
                maybeCountTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                goingCountTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                dateTimeTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                break;
            case "":
                styleRsvpButton(false, goingTextView);
                styleRsvpButton(false, maybeTextView);
                styleRsvpButton(false, noTextView);
        }

        // The date tile is rebuilt from the current event and its tap opens the RSVP change
        // dialog, in every display mode.
        dateTile.populateFromModel(event.getDateTileModel(mCard.isImageAvailable()));
        dateTile.setOnClickListener(view -> onDateTileClicked(view));

        // Counts are shown and wired only in mode 1. A count of 0 gets no new listener, so tapping
        // it does not open an empty members list.
        if(displayMode == 1)
        {
            maybeCountTextView.setText(String.valueOf(event.getMaybeCount()));
            goingCountTextView.setText(String.valueOf(event.getYesCount()));
            noCountTextView.setText(String.valueOf(event.getNoCount()));

            if(event.getYesCount() > 0)
            {
                ViewHelper.setOnClickToViews(rsvpCountClickListener, goingCountTextView);
            }
            if(event.getMaybeCount() > 0)
            {
                ViewHelper.setOnClickToViews(rsvpCountClickListener, maybeCountTextView);
            }
            if(event.getNoCount() > 0)
            {
                ViewHelper.setOnClickToViews(rsvpCountClickListener, noCountTextView);
            }
        }
    }

    private void onDateTileClicked(View view)
    {
        showRsvpChangeDialog();
    }

    /**
     * The selected option gets a secondary-colour fill, white text and the "medium" font.
     * Unselected options get a grey fill, grey text and the "regular" font. The community is read
     * afresh here rather than from the field.
     */
    private void styleRsvpButton(boolean isSelectedRsvp, CustomTextView textView)
    {
        Community community = Community.current();
        if(isSelectedRsvp)
        {
            ColorPainter.paintColor(textView.getBackground(), community.getSecondaryColor());
            textView.setTextColor(ViewHelper.getColor(R.color.white));
            textView.setTypeface(FontLoader.getInstance().getFontByName("medium"));
        }
        else
        {
            ColorPainter.paint(textView.getBackground(), R.color.grey_8);
            textView.setTextColor(ViewHelper.getColor(R.color.grey_5));
            textView.setTypeface(FontLoader.getInstance().getFontByName("regular"));
        }
    }

    /**
     * After the dialog changes the response, refreshEvent re-reads the event and restyles the RSVP
     * views.
     */
    private void showRsvpChangeDialog()
    {
        DialogHelper.showChangeRsvpDialog(mCard, () -> refreshEvent());
    }

    private void refreshEvent()
    {
        this.event = mCard.getPost().getEvent();
        updateRsvpState();
    }

    /**
     * Maps an option to its wording and fills the title template with it and the event title. Any
     * other option returns "".
     */
    private String getRsvpTitle(String rsvpOption, String eventTitle)
    {
        String rsvpWording;
        switch(rsvpOption)
        {
            case "yes":
                rsvpWording = StringUtil.getString(R.string.going);
                break;
            case "no":
                rsvpWording = StringUtil.getString(R.string.not_going);
                break;
            case "maybe":
                rsvpWording = StringUtil.getString(R.string.maybe_going);
                break;
            default:
                return "";
        }

        return StringUtil.getStringTemplate(R.string.rsvp_to_event_title_template, rsvpWording, eventTitle);
    }

    /**
     * Maps the tapped count view's id to its option and opens the members list for that option on
     * this post; any other view does nothing.
     */
    private void showRsvpMembers(View view)
    {
        String rsvpOption;

        switch(view.getId())
        {
            case R.id.going_count_textview:
                rsvpOption = "yes";
                break;
            case R.id.maybe_count_textview:
                rsvpOption = "maybe";
                break;
            case R.id.no_count_textview:
                rsvpOption = "no";
                break;
            default:
                return;
        }
        FragmentNavigator.showFragment(GeneralMembersListFragment.forEventRsvpList(getRsvpTitle(rsvpOption, mCard.getPost().getTitle()), mCard.getPostId(), rsvpOption));
    }
}
