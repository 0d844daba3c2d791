/*
 * Combines per-course state from AppModel with network calls to drive course screens and feed
 * cards. It reports lock, progress and completion, fetches or updates progress through
 * NetworkPresenter, and writes the results back into AppModel before running callbacks. It also
 * builds localized titles from silo names and handles course navigation and the drop-down header.
 * Most getters chain calls on getState's result, so they need hasState(courseId) to be true. The
 * drop-down helpers keep FullScreenContainerDialog's menu and the header title's arrow in step.
 */
package com.syrino.android.presenters.utils;

import android.view.LayoutInflater;

import com.crashlytics.android.Crashlytics;
import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.CourseState;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.CourseProgressData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.SiloData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.utils.DebugHelper;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.time.DateTimeFormat;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class CourseHelper
{
    /**
     * isCompleted compares progress to this value with exact equality.
     */
    public static final int COURSE_COMPLETE_PERCENT = 100;

    /**
     * When AppModel has no state, this logs the course id, the current fragment tag and a stack
     * trace to Crashlytics, then returns null instead of throwing. Callers that call methods on
     * the result need the state to be present.
     */
    public static CourseState getState(long courseId)
    {
        CourseState state = AppModel.getInstance().getCurrentCourseState(courseId);

        if (state == null)
        {
            Crashlytics.log(String.format("Got empty course state for course %s in fragment '%s'", courseId, FragmentNavigator.getCurrentFragmentTag()));
            Crashlytics.log(DebugHelper.getStackTrace());
        }

        return state;
    }

    /**
     * Check this before the state-based getters below.
     */
    public static boolean hasState(long courseId)
    {
        return !AppModel.getInstance().isCourseInfoMissing(courseId);
    }

    public static int getBgColor(long courseId)
    {
        return getState(courseId).getSpaceInfo().getBgColor();
    }

    public static void fetchCourseAndProgress(SubscriptionHandler subscriptionHandler, long courseId, MNBiConsumer<CourseProgressData, CourseData> onFinished, MNConsumer<CommandError> onError)
    {
        NetworkPresenter.getCourseAndProgress(subscriptionHandler, courseId,
                (progress, course) -> updateCourseAndNotify(onFinished, progress, course),
                onError);
    }

    /**
     * The course is wrapped in a new SpaceInfo and stored with its progress before onFinished
     * runs, so the callback sees the updated model.
     */
    private static void updateCourseAndNotify(MNBiConsumer onFinished, CourseProgressData progress, CourseData courseData)
    {
        SpaceInfo course = new SpaceInfo(courseData);
        AppModel.getInstance().updateCourseProgress(course, progress);
        onFinished.accept(progress, courseData);
    }

    public static int getInstructorCount(CourseData course)
    {
        // Returns 0 for a null course. For example, 2 hosts and 1 moderator give 3.
        return course != null ? course.hostCount + course.moderatorCount : 0;
    }

    public static String getCourseSiloName(StringUtil.SiloPart part)
    {
        return StringUtil.getSiloPart(Community.current().getData().circleSilo, part);
    }

    /**
     * Only posts whose promptType is "course_section" use the section silo; every other post uses
     * the lesson silo.
     */
    public static String getPostSiloName(long courseId, PostData post, StringUtil.SiloPart part)
    {
        if ("course_section".equals(post.promptType))
        {
            return getSectionSiloName(courseId, part);
        }
        return getLessonSiloName(courseId, part);
    }

    public static String getSectionSiloName(long courseId, StringUtil.SiloPart part)
    {
        return StringUtil.getSiloPart(getState(courseId).getSpaceInfo().getCourse().sectionSilo, part);
    }

    public static String getLessonSiloName(long courseId, StringUtil.SiloPart part)
    {
        return StringUtil.getSiloPart(getState(courseId).getSpaceInfo().getCourse().lessonSilo, part);
    }

    public static String getInstructorSiloName(long courseId, StringUtil.SiloPart part)
    {
        return StringUtil.getSiloPart(getState(courseId).getSpaceInfo().getCourse().instructorSilo, part);
    }

    public static String getStudentSiloName(long courseId, StringUtil.SiloPart part)
    {
        return StringUtil.getSiloPart(getState(courseId).getSpaceInfo().getCourse().studentSilo, part);
    }


    public static boolean isLocked(long courseId, long postId)
    {
        return getState(courseId).isLocked(postId);
    }

    public static boolean isPostTimeUnlock(long courseId, long postId)
    {
        return getState(courseId).isPostTimeUnlock(postId);
    }

    public static String getPostUnlockDate(long courseId, long postId)
    {
        return getState(courseId).getPostUnlockTime(postId);
    }

    public static boolean hasProgress(long courseId, long postId)
    {
        return getState(courseId).hasProgress(postId);
    }

    public static int getProgress(long courseId, long postId)
    {
        return getState(courseId).getProgress(postId);
    }

    public static boolean isCompleted(long courseId, long postId)
    {
        return getProgress(courseId, postId) == COURSE_COMPLETE_PERCENT;
    }

    public static void markProgress(MBFragment fragment, long courseId, long postId, String state)
    {
        markProgress(fragment, courseId, postId, state, RxUtil.getEmptyAction(), RxUtil.getEmptyConsumer());
    }

    /**
     * && binds tighter than ||. The request is skipped if the post is already at 100, or if it has
     * any progress and the new state is not "completed". For example, progress 50 with "visited"
     * is skipped, progress 50 with "completed" is sent, and progress 100 is always skipped.
     * Skipping still runs onFinished if it is non-null. The network path runs onFinished and
     * onError without null checks, so they must be non-null when a request is sent.
     */
    public static void markProgress(MBFragment fragment, long courseId, long postId, String state, MNAction onFinished, MNConsumer onError)
    {
        //visited marking avoidance logic - wait for completed marking
        if (hasProgress(courseId, postId) && !"completed".equals(state) || getProgress(courseId, postId) == CourseHelper.COURSE_COMPLETE_PERCENT)
        {
            if (onFinished != null)
            {
                onFinished.run();
            }
            return;
        }

        //update progress
        NetworkPresenter.updatePostProgress(fragment, postId, state,
                (progress) -> updateProgressAndRun(courseId, onFinished, progress),
                e -> notifyError(onError, e));
    }

    private static void updateProgressAndRun(long courseId, MNAction onFinished, CourseProgressData progress)
    {
        // Progress is stored in AppModel before onFinished runs.
        AppModel.getInstance().updateCourseProgress(courseId, progress);
        onFinished.run();
    }

    private static void notifyError(MNConsumer onError, CommandError error)
    {
        onError.accept(error);
    }

    /**
     * With no attributed avatar URLs, the text names the single attributed user with the singular
     * silo and quantity 1. Otherwise it uses the plural silo and attributedUserCount as both the
     * plural quantity and a format argument; a count of 3, for example, selects the quantity-3
     * form and prints 3.
     */
    public static String getAttributionTitle(PostData post, SiloData silo)
    {
        if (post.attributedUserAvatarUrls.isEmpty())
        {
            return StringUtil.getPluralTemplate(R.plurals.attribution_template, 1, StringUtil.getSiloPart(silo, StringUtil.SiloPart.SINGULAR), MemberUtil.getFullName(post.attributedUser));
        }

        String pluralUnitName = StringUtil.getSiloPart(silo, StringUtil.SiloPart.PLURAL);
        int quantity = post.attributedUserCount;
        return StringUtil.getPluralTemplate(R.plurals.attribution_template, quantity, pluralUnitName, quantity);
    }

    /**
     * Checks run in order. A completed post gets the completion title. A card that is not a course
     * lesson gets "". Criteria "none" and "visited" give "", and "video" asks to finish the video.
     * "button" and any unknown criteria give the last-lesson text when nextLesson is empty,
     * otherwise the move-on text naming nextLesson's silo.
     */
    public static String getActionCardTitle(long courseId, FeedCard card, PostData nextLesson)
    {
        if (isCompleted(courseId, card.getPostId()))
        {
            return completedLessonTitle(courseId, card, nextLesson);
        }

        if (!card.isCourseLesson())
        {
            return "";
        }

        switch (card.getCompletionCriteria())
        {
            case "none":
            case "visited":
                return "";

            case "video":
                return StringUtil.getStringTemplate(R.string.complete_lesson_video_template, getLessonSiloName(courseId, StringUtil.SiloPart.SINGULAR));

            case "button":
            default:
                if (nextLesson.isEmpty()) //final lesson of course
                {
                    return StringUtil.getStringTemplate(R.string.reached_last_lesson_template, getLessonSiloName(courseId, StringUtil.SiloPart.SINGULAR));
                }
                else
                {
                    return StringUtil.getStringTemplate(R.string.ready_to_move_on_lesson_template, getPostSiloName(courseId, nextLesson, StringUtil.SiloPart.SINGULAR));
                }
        }
    }

    /**
     * A completed post gets the completion subtitle. An uncompleted lesson card gets "". Other
     * cards show the "complete all lessons" text, with the card's position, only when there is a
     * next item and it is locked.
     */
    public static String getActionCardSubTitle(long courseId, FeedCard card, PostData nextLesson)
    {
        if (isCompleted(courseId, card.getPostId()))
        {
            return completedLessonSubTitle(courseId, card, nextLesson);
        }

        if (card.isCourseLesson())
        {
            return "";
        }

        if (nextLesson.isEmpty()) //final section of course
        {
            return "";
        }

        boolean isNextLessonLocked = isLocked(courseId, nextLesson.id);
        if (!isNextLessonLocked)
        {
            return "";
        }

        return StringUtil.getStringTemplate(R.string.complete_all_lessons_to_move_on_template,
                getLessonSiloName(courseId, StringUtil.SiloPart.PLURAL),
                getSectionSiloName(courseId, StringUtil.SiloPart.SINGULAR),
                card.getPostPosition());
    }

    public static String getActionCardButtonText(long courseId, PostData nextLesson)
    {
        return StringUtil.getStringTemplate(R.string.complete_lesson_template, getPostSiloName(courseId, nextLesson, StringUtil.SiloPart.SINGULAR));
    }

    /**
     * The plural silo is used only for more than one instructor, so 0 or 1 uses the singular.
     * course must be non-null here even though getInstructorCount accepts null, because
     * instructorSilo is read directly.
     */
    public static String getPresenceBarTitle(CourseData course)
    {
        int count = getInstructorCount(course);
        String unitName = StringUtil.getSiloPart(course.instructorSilo, count > 1 ? StringUtil.SiloPart.PLURAL : StringUtil.SiloPart.SINGULAR);
        return StringUtil.getStringTemplate(R.string.instructor_presence_template, count, unitName);
    }

    public static void goToCourse(SubscriptionHandler handler, long courseId, String source, MNAction onFinished, MNConsumer<CommandError> onError)
    {
        // A blank source is sent as null.
        NetworkPresenter.getCourse(handler,
                                   courseId,
                                   StringUtils.isBlank(source) ? null : source,
                                   cd -> navigateToCourse(onFinished, cd),
                                   onError);
    }

    private static void navigateToCourse(MNAction onFinished, CourseData courseData)
    {
        // If the course isn't public and the user isn't a member, select the space instead of opening its feed
        if (!(courseData.isPublic || courseData.isMember))
        {
            ContentController.selectSpaceInfo(new SpaceInfo(courseData)).go();
        }
        else
        {
            FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(new SpaceInfo(courseData)));
        }

        // Runs after navigation in both branches.
        onFinished.run();
    }

    public static void setupTopNavigation(LayoutInflater inflater, MBFragment currentFragment, int props, FeedCard card)
    {
        // Sets up the menu only when the current fragment class uses popup navigation and the
        // dialog is showing; otherwise nothing happens.
        if (FragmentNavigator.isPopupNavigation(currentFragment.getClass()) &&
            FullScreenContainerDialog.isShowing())
        {
            FullScreenContainerDialog.getInstance().setupDropDownMenu(inflater, props, card.getPostData().navigationItems);
        }
    }

    public static void handleHeaderNavigationTitleClick(FeedCard card, MNAction onFinished)
    {
        // Toggles the drop-down and then refreshes the top bar title, so its arrow matches the new
        // open or closed state. Without a showing dialog or navigation items, only onFinished
        // runs.
        if (FullScreenContainerDialog.isShowing() && card.hasNavigationItems())
        {
            if (FullScreenContainerDialog.getInstance().isDropDownOpened())
            {
                FullScreenContainerDialog.getInstance().hideDropDownMenu();
            }
            else
            {
                FullScreenContainerDialog.getInstance().showDropDownMenu();
            }

            if (FullScreenContainerDialog.getInstance().getTopBarComponent() != null)
            {
                FullScreenContainerDialog.getInstance().getTopBarComponent().getModel().setTitle(getHeaderTitle(card));
            }
        }
        else
        {
            onFinished.run();
        }
    }

    public static String getHeaderTitle(FeedCard card)
    {
        // The title gets the up-arrow template while the drop-down is open and the down-arrow
        // template while it is closed, and stays plain when no drop-down applies.
        if (FullScreenContainerDialog.isShowing() && card.hasNavigationItems())
        {
            if (FullScreenContainerDialog.getInstance().isDropDownOpened())
            {
                return StringUtil.getStringTemplate(R.string.up_arrow_template, card.getContextTitle());
            }
            else
            {
                return StringUtil.getStringTemplate(R.string.down_arrow_template, card.getContextTitle());
            }
        }
        else
        {
            return card.getContextTitle();
        }
    }

    public static boolean isCurrentCourseItem(FeedCard card)
    {
        return isCurrentCourseItem(card.getCourseId(), card.getPostId());
    }

    public static boolean isCurrentCourseItem(long courseId, long postId)
    {
        // True only when postId equals the state's current post id.
        return getState(courseId).getCurrentPostId() == postId;
    }

    private static String completedLessonTitle(long courseId, FeedCard card, PostData nextLesson)
    {
        return StringUtil.getStringTemplate(R.string.you_completed_lesson_template,
                                            getPostSiloName(courseId, card.getPostData(), StringUtil.SiloPart.SINGULAR),
                                            card.getPostPosition());
    }

    /**
     * With no next item, the text says there are no more items, using the completed card's plural
     * silo. If the next item is locked and unlocks by time, its unlock date is shown, formatted as
     * 24-hour or 12-hour to match the device setting. Otherwise the text prompts moving on to the
     * next item and gives its position.
     */
    private static String completedLessonSubTitle(long courseId, FeedCard card, PostData nextLesson)
    {
        if (nextLesson.isEmpty())
            return StringUtil.getStringTemplate(R.string.no_more_lessons_complete_template, getPostSiloName(courseId, card.getPostData(), StringUtil.SiloPart.PLURAL));

        boolean isNextLessonLocked = CourseHelper.isLocked(courseId, nextLesson.id);

        if (isNextLessonLocked && CourseHelper.isPostTimeUnlock(courseId, nextLesson.id))
        {
            String unlockDate = CourseHelper.getPostUnlockDate(courseId, nextLesson.id);
            // The unlock time is stored as an ISO 8601 string and parsed here before formatting.
            Date unlockDateTime = TimeKeeper.parseISO8601(unlockDate);
            String unlockDateFormatted12H = TimeKeeper.formatDate(DateTimeFormat.LOCALIZABLE_MONTH_DAY_HOUR_MINUTE_12H, unlockDateTime);

            String unlockDateFormatted = TimeKeeper.is24hFormat()
                    ? TimeKeeper.formatDate(DateTimeFormat.LOCALIZABLE_MONTH_DAY_HOUR_MINUTE_24H, unlockDateTime)
                    : unlockDateFormatted12H;
            return StringUtil.getStringTemplate(R.string.will_be_unlocked_on_template,
                                                getPostSiloName(courseId, nextLesson, StringUtil.SiloPart.SINGULAR),
                                                unlockDateFormatted);
        }

        return StringUtil.getStringTemplate(R.string.now_move_on_template,
                                            getPostSiloName(courseId, nextLesson, StringUtil.SiloPart.SINGULAR),
                                            nextLesson.position);
    }
}
