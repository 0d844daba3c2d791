/*
 * Fills existing views with static helpers: setting rows, profile lists of topics, circles and
 * courses, a tinted loading spinner, a follow button and event list rows. The three list methods
 * share one pattern: clear the layout, stop if the list is null, then for each item inflate a tag
 * view, fill it through TagPopulator, add it and set its margins. Taps either open a filtered feed
 * or an event post, or ask AppPresenter for access to a circle or course, where success does
 * nothing here and failure is only logged. No state is kept between calls.
 */
package com.syrino.android.views.populators;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.holders.EventViewHolder;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import timber.log.Timber;

public class GeneralViewPopulator
{
    public static void populateSettingItem(RelativeLayout layout, int stringId)
    {
        // The icon view is left as it is in this form.
        populateSettingItem(layout, stringId, null);
    }

    public static void populateSettingItem(RelativeLayout layout, int stringId, Integer iconId)
    {
        CustomTextView textView = layout.findViewById(R.id.item_text_view);
        textView.setText(StringUtil.getString(stringId));

        // With an icon id, the icon is set and tinted grey_5; with null, only the text changes.
        if (iconId != null) {
            ImageView iconImage = layout.findViewById(R.id.icon_image_view);
            iconImage.setImageResource(iconId);
            ColorPainter.paint(iconImage, R.color.grey_5);
        }
    }

    public static void populateTopicsLayout(FlowLayout layout, List<TopicData> topics)
    {
        layout.removeAllViews();

        // A null list leaves the layout cleared, the same result as an empty one.
        if (topics == null) return;

        LayoutInflater inflater = AppUtil.getInflater();
        for (TopicData topicCard : topics) {
            SpaceInfo spaceInfo = new SpaceInfo(topicCard);
            // Inflating with a null root yields a view without layout params; addView then gives
            // it FlowLayout's defaults, which is why the margins are set after adding and the cast
            // relies on FlowLayout supplying its own params type.
            View view = inflater.inflate(R.layout.tag_text_profile_layout, null, false);
            TagPopulator.populate(view, MBApplication.getResource(), spaceInfo.getSpaceTitle(), true, true, spaceInfo.getBgColor(), R.dimen.pixel_18dp);
            layout.addView(view);
            view.setOnClickListener((v) -> openTopicFeed(topicCard, v));
            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams)view.getLayoutParams();
            // Margins are top pixel_8dp and right pixel_5dp, spacing tags both within a row and
            // between wrapped rows.
            params.setMargins(
                0,
                ViewHelper.getDimen(R.dimen.pixel_8dp),
                ViewHelper.getDimen(R.dimen.pixel_5dp),
                0);
        }
    }

    private static void openTopicFeed(TopicData topic, View view)
    {
        FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(new SpaceInfo(topic)));
    }

    public static void populateProfileCirclesLayout(MBFragment fragment, FlowLayout layout, List<CircleData> circles)
    {
        layout.removeAllViews();

        if (circles == null) return;

        LayoutInflater inflater = AppUtil.getInflater();
        for (CircleData circleData : circles) {
            View view = inflater.inflate(R.layout.tag_text_profile_layout, null, false);
            // Non-public circles get an extra lock_fill_24 icon; the tag color is parsed from the
            // circle's color string.
            if (circleData.isPublic) {
                TagPopulator.populate(view, MBApplication.getResource(), circleData.name, true, true, ViewHelper.parseColor(circleData.color), R.dimen.pixel_18dp);
            } else {
                TagPopulator.populate(view, MBApplication.getResource(), circleData.name, true, true, ViewHelper.parseColor(circleData.color), R.dimen.pixel_18dp, R.drawable.lock_fill_24);
            }
            layout.addView(view);
            view.setOnClickListener((v) -> openCircle(fragment, circleData, v));
            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams)view.getLayoutParams();
            params.setMargins(
                0,
                ViewHelper.getDimen(R.dimen.pixel_8dp),
                ViewHelper.getDimen(R.dimen.pixel_5dp),
                0);
        }
    }

    private static void openCircle(MBFragment fragment, CircleData circleData, View view)
    {
        AppPresenter.accessCircle(fragment, circleData.id, GeneralViewPopulator::onCircleAccessed, GeneralViewPopulator::logCircleError);
    }

    private static void onCircleAccessed()
    {
    }

    private static void logCircleError(CommandError error)
    {
        Timber.w(error);
    }

    public static void populateProfileCoursesLayout(MBFragment fragment, FlowLayout layout, List<CourseData> courses)
    {
        layout.removeAllViews();

        if (courses == null) return;

        LayoutInflater inflater = AppUtil.getInflater();
        for (CourseData courseData : courses) {
            View view = inflater.inflate(R.layout.tag_text_profile_layout, null, false);
            // Courses follow the same rule: a lock icon for non-public ones and the course's
            // parsed color.
            if (courseData.isPublic) {
                TagPopulator.populate(view, MBApplication.getResource(), courseData.name, true, true, ViewHelper.parseColor(courseData.color), R.dimen.pixel_18dp);
            } else {
                TagPopulator.populate(view, MBApplication.getResource(), courseData.name, true, true, ViewHelper.parseColor(courseData.color), R.dimen.pixel_18dp, R.drawable.lock_fill_24);
            }
            layout.addView(view);
            view.setOnClickListener((v) -> openCourse(fragment, courseData, v));
            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams)view.getLayoutParams();
            params.setMargins(
                0,
                ViewHelper.getDimen(R.dimen.pixel_8dp),
                ViewHelper.getDimen(R.dimen.pixel_5dp),
                0);
        }
    }

    private static void openCourse(MBFragment fragment, CourseData courseData, View view)
    {
        AppPresenter.accessCourse(fragment, courseData.id, GeneralViewPopulator::onCourseAccessed, GeneralViewPopulator::logCourseError);
    }

    private static void onCourseAccessed()
    {
    }

    private static void logCourseError(CommandError error)
    {
        Timber.w(error);
    }

    public static void populateSpinnerColor(ProgressBar progressBar, int color)
    {
        // mutate gives this spinner its own drawable state, so recoloring it does not change other
        // views using loading_circle_dark; the casts expect a RotateDrawable wrapping a
        // GradientDrawable.
        RotateDrawable rotateDrawable = (RotateDrawable)ViewHelper.getDrawable(R.drawable.loading_circle_dark).mutate();

        GradientDrawable backgroundDrawable = (GradientDrawable)rotateDrawable.getDrawable();

        // Two transparent stops before the given color make the gradient fade in only over the
        // last part of the ring.
        int[] colorsArray = { android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT,  color };
        backgroundDrawable.setColors(colorsArray);

        progressBar.setIndeterminateDrawable(rotateDrawable);
    }

    /**
     * Takes a color resource id and resolves it, while populateSpinnerColor expects a resolved
     * color value.
     */
    public static void populateSpinner(ProgressBar progressBar, int color)
    {
        populateSpinnerColor(progressBar, ViewHelper.getColor(color));
    }

    public static void populateMemberFollowLayout(long memberId, RelativeLayout followLayout)
    {
        CustomTextView textView = followLayout.findViewById(R.id.follow_textview);
        // A followed member gets a filled rounded background tinted grey_3 with "following" in
        // grey_1; otherwise the outline background is used with "follow" in grey_4.
        if (User.current().hasFollowedMember(memberId)) {
            followLayout.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_30dp_fill));
            ColorPainter.paint(followLayout.getBackground(), R.color.grey_3);
            textView.setText(StringUtil.getString(R.string.following));
            textView.setTextColor(ViewHelper.getColor(R.color.grey_1));
        } else {
            followLayout.setBackground(ViewHelper.getDrawable(R.drawable.rounded_rectangle_30dp));
            textView.setText(StringUtil.getString(R.string.follow));
            textView.setTextColor(ViewHelper.getColor(R.color.grey_4));
        }
    }

    public static void populateEventListItemView(EventViewHolder viewHolder,
                                                 Post post,
                                                 MBFragment fragment) {
        // The date tile is built from the event's tile model with false; the time text uses the
        // community's secondary color.
        viewHolder.eventDateTileView.populateFromModel(post.getEvent().getDateTileModel(false));
        viewHolder.eventTimeTextView.setTextColor(Community.current().getSecondaryColor());
        viewHolder.eventTimeTextView.setText(post.getEvent().getEventDateAndTime());
        // Both the title and the whole row open the event post, and the title is rendered as HTML.
        ViewHelper.setOnClickToViews(v -> openEventPost(post, v),
                                     viewHolder.eventTitleTextView,
                                     viewHolder.getContentView());
        viewHolder.eventTitleTextView.setTextAsHtml(post.postData.title);
    }

    private static void openEventPost(Post post, View view) {
        // Wraps the post in a new FeedCard and selects it through ContentController.
        ContentController.selectCard(new FeedCard(post)).go();
    }
}
