/*
 * Shows a popup screen for a space whose lesson content is locked, with a way to jump to the
 * space's overview post. The space comes from the arguments when the view is created. Setup then
 * builds a header with the title, image, avatar, privacy badge and an optional video play icon,
 * plus a short status text and a button. The status text depends on the user's progress in the
 * space. The button starts navigation to the overview post and stays busy until that navigation
 * reports success or an error.
 */
package com.syrino.android.views.fragments.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrino.android.R;
import com.syrino.android.contexts.MediaActivity;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.component.headers.DynamicTitleHeaderModel;
import com.syrino.android.models.data.CourseState;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.VideoConfig;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.component.headers.DynamicTitleHeaderComponent;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.component.DynamicComponentFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

@PopupNavigation
public class LockedContentFragment extends DynamicComponentFragment
{
    /**
     * Bundle key shared by newInstance and onCreateView.
     */
    public static final String ARGUMENT_SPACE_INFO = "space_info";

    /**
     * onSetupComponents dereferences this without a null check, so it needs the argument to be
     * present.
     */
    private SpaceInfo spaceInfo;

    public static LockedContentFragment newInstance(SpaceInfo spaceInfo)
    {
        LockedContentFragment fragment = new LockedContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_SPACE_INFO, spaceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The space is read before super.onCreateView, so it is already set while the base view is
        // being created.
        if (getArguments() != null && getArguments().containsKey(ARGUMENT_SPACE_INFO))
        {
            spaceInfo = (SpaceInfo) getArguments().getSerializable(ARGUMENT_SPACE_INFO);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setBackgroundColor(ViewHelper.getColor(R.color.white));

        // When this screen runs as a popup inside a visible full-screen container dialog, the
        // dialog's own top bar is removed, since this screen sets its own header.
        if (FragmentNavigator.isPopupNavigation(this) &&
            FullScreenContainerDialog.isShowing())
        {
            //Clear the header
            FullScreenContainerDialog.getInstance().removeTopBarComponent();
        }

        return view;
    }

    @Override
    public void onSetupComponents()
    {
        DynamicTitleHeaderModel model = DynamicTitleHeaderModel.newInstance(this)
                .setTitle(StringUtil.getStringTemplate(R.string.locked_lesson_title_template, CourseHelper.getLessonSiloName(spaceInfo.getSpaceId(), StringUtil.SiloPart.SINGULAR), spaceInfo.getSpaceTitle()))
                .setBarColor(spaceInfo.getBgColor())
                .setImageUrl(spaceInfo.getHeaderImageUrl())
                .showPlayIcon(spaceInfo.hasHeaderVideo())
                .setAvatarUrl(spaceInfo.getAvatarUrl())
                .setBadge(BadgeModel.createPrivacyBadge(spaceInfo, false));

        DynamicTitleHeaderComponent component = new DynamicTitleHeaderComponent(model);
        // The click listener is only attached when the model shows a play icon, and that in turn
        // follows hasHeaderVideo.
        if (model.hasPlayIcon())
        {
            component.setImageClickListener(this::onPlayIconClicked);
        }

        setSpecialHeaderComponent(component);

        CourseState state = AppModel.getInstance().getCurrentCourseState(spaceInfo.getSpaceId());
        // Built from the current post's context title and post title, but only used when the
        // overview has some progress.
        String lastLeftTitle = StringUtil.getStringTemplate(R.string.last_left_off_template, state.getCurrentPostContextTitle(), state.getCurrentPostTitle());
        // Zero progress on the overview id picks the not-started text, filled with the space title
        // and the singular lesson name. Any other value shows where the user left off.
        String lastLeftOffText = state.getProgress(state.getOverviewId()) == 0
                ? StringUtil.getStringTemplate(R.string.havent_started_locked_template, spaceInfo.getSpaceTitle(), CourseHelper.getLessonSiloName(spaceInfo.getSpaceId(), StringUtil.SiloPart.SINGULAR))
                : lastLeftTitle;

        TextModel textModel = new TextModel().setText(lastLeftOffText);

        addBodyComponent(new TextComponent(textModel).setStyle(3211520));

        addBodyComponent(DividerComponent.spaceDivider20dp());

        ButtonModel buttonModel = new ButtonModel().setTitle(StringUtil.getStringTemplate(R.string.go_to_overview));

        addBodyComponent(new ButtonComponent(buttonModel)
                .setSpaceColor(spaceInfo)
                .setStyle(101)
                .setOnClickListener(button -> onOverviewClicked(buttonModel)));

        withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_20dp), ViewHelper.getDimen(R.dimen.pixel_20dp), null, null);
    }

    private void onPlayIconClicked(DynamicTitleHeaderComponent component)
    {
        Timber.d("Video Link Clicked: " + spaceInfo.getHeaderVideo().url);
        // Plays the space's header video with a default VideoConfig.
        MediaActivity.openVideo(VideoSource.createFromHeader(spaceInfo.getHeaderVideo()), new VideoConfig());
    }

    private void onOverviewClicked(ButtonModel model)
    {
        // The button stays busy until navigation finishes. Both the success and error handlers
        // return it to idle.
        model.markBusy();
        // Selects the overview post and scrolls to the course material.
        ContentController
                .selectPostId(spaceInfo.getOverviewId())
                .withScrollToCourseMaterial()
                .withSuccessHandler(() -> LockedContentFragment.resetButton(model))
                .withErrorHandler(error -> { LockedContentFragment.resetButton(model); LockedContentFragment.onOverviewError(error); })
                .go();
    }

    private static void resetButton(ButtonModel model)
    {
        // Shared by both handlers so the button leaves its busy state whichever way navigation
        // ends.
        model.markIdle();
    }

    /**
     * On error the message is shown; the caller's error handler also calls resetButton.
     */
    private static void onOverviewError(CommandError error)
    {
        DialogHelper.showErrorDialog(error.getMessage());
    }
}
