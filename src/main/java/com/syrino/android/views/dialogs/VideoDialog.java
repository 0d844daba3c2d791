/*
 * A dialog that plays a video source. It reads its source and config from the arguments, then
 * either builds a player through the factory or shows an error dialog that dismisses it. A static
 * flag stops a second dialog from opening while one is showing: openVideo sets it and onDismiss
 * clears it. Player callbacks feed a tracker that exists only when the source tracks progress or
 * completion. Pause, end and dismiss send forced updates, while playhead ticks send unforced ones.
 * Back and exit requests shut the player down before the dialog leaves, and onDestroy releases the
 * player.
 */
package com.syrino.android.views.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.data.VideoConfig;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.data.VideoStatus;
import com.syrino.android.presenters.video.PlayerFactory;
import com.syrino.android.presenters.video.PlayerListener;
import com.syrino.android.presenters.video.VideoTracker;
import com.syrino.android.presenters.video.players.BasePlayer;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class VideoDialog extends MBDialog implements PlayerListener {
  /**
   * Static and volatile, so it is shared by every instance; it is true from openVideo until
   * onDismiss.
   */
  private static volatile boolean sShowing;

  private BasePlayer player;
  private View rootView;
  private VideoTracker tracker;

  private VideoSource videoSource;
  private VideoConfig videoConfig;

  public static VideoDialog openVideo(VideoSource videoSource, VideoConfig config) {
    VideoDialog dialog = new VideoDialog();
    Bundle bundle = new Bundle();
    bundle.putSerializable("video_source", videoSource);

    // A null config becomes a default VideoConfig, so onCreateView reads a config without its own
    // null check.
    if (config == null){
      bundle.putSerializable("video_config", new VideoConfig());
    }else {
      bundle.putSerializable("video_config", config);
    }

    dialog.setArguments(bundle);

    // When a dialog is already showing, the new one is built but never shown and null is returned,
    // so callers must handle null.
    if (!sShowing) {
      sShowing = true;
      FragmentNavigator.showDialog(dialog);
      return dialog;
    }
    return null;
  }

  public boolean hasVideoStatus() {
    return player != null && player.getStatus() != null;
  }

  /**
   * Throws NullPointerException when no player exists; hasVideoStatus guards this.
   */
  public VideoStatus getVideoStatus() {
    return this.player.getStatus();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.DimlessDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Loads videoSource and videoConfig from the arguments, which must happen before the support
    // check below reads them.
    popBackStackOrDismiss();

    rootView = inflater.inflate(R.layout.video_dialog, container, false);
    mUnbinder = ButterKnife.bind(this, rootView);

    // The close handler is attached to the root view itself.
    ViewHelper.setOnClickToViews(this::onCloseClick, rootView);

    //Kickoff video or error
    if (videoSource.isSupportedType()) {
      player = PlayerFactory.createPlayer(this, videoSource, this);
      player.attachRootView(rootView);
      // startTracker is the success callback and showError the failure callback, so a tracker is
      // only created once the player has initialized.
      player.initializePlayer(videoConfig.getCueTo(true), this::startTracker, this::showError);
    }
    else {
      DialogHelper.showErrorDialog(R.string.error_unsupported_video_type, this::dismissAfterUnsupported);
    }

    return rootView;
  }

  private void onCloseClick(View view) {
    dismiss();
  }

  private void startTracker() {
    // setup tracker only if something will be tracked.
    if (videoSource.trackProgress() || videoSource.triggerComplete()) {
      // The tracker gets the player's status object as it is at this point, together with the
      // config.
      tracker = new VideoTracker(player.getStatus(), videoConfig);
    }
  }

  private void showError(String message) {
    DialogHelper.showErrorDialog(message, this::dismissAfterError);
  }

  private void dismissAfterError() {
    dismiss();
  }

  private void dismissAfterUnsupported() {
    dismiss();
  }

  @Override
  public void onBackPressed() {
    Timber.d("On Back Pressed");
    // Restores the system UI that onVideoPlay hid and leaves landscape before closing.
    ViewHelper.showSystemUi(rootView);
    ViewHelper.exitLandscapeMode();

    if (player != null) {
      // The back press waits until the player has finished shutting down, and only then pops.
      player.shutdownPlayer(this::popFragmentInternal);
    }
    else {
      super.onBackPressed();
    }
  }

  /**
   * Calls the superclass handler directly; calling onBackPressed here would re-enter this override
   * and shut the player down again.
   */
  private void popFragmentInternal() {
    super.onBackPressed();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    Timber.d("On Dismiss");
    super.onDismiss(dialog);
    // Clearing the flag here lets openVideo show a new dialog.
    sShowing = false;
    if (tracker != null) {
      // A forced update on dismissal records the final status when the dialog closes.
      tracker.processStatusUpdate(true);
    }
  }

  @Override
  public void onDestroy() {
    Timber.d("On Destroy");
    super.onDestroy();
    if (player != null) {
      player.destroyPlayer();
    }
  }

  @Override
  public void onVideoPlay() {
    Timber.d("Video Playing");
    ViewHelper.hideSystemUi(rootView);
  }

  @Override
  public void onVideoPause() {
    Timber.d("Video Paused");
    if (tracker != null) {
      tracker.processStatusUpdate(true);
    }
  }

  @Override
  public void onVideoEnded() {
    Timber.d("Video Ended");
    if (tracker != null) {
      tracker.processStatusUpdate(true);
    }
  }

  @Override
  public void onPlayheadUpdate() {
    if (tracker != null) {
      // Playhead ticks pass false, unlike pause, end and dismiss, which pass true.
      tracker.processStatusUpdate(false);
    }
  }

  @Override
  public void onRequestExit() {
    Timber.d("Video Player Exit Requested");
    ViewHelper.exitLandscapeMode();
    // Unlike onBackPressed, this has no null check, since the callback comes from an existing
    // player.
    player.shutdownPlayer(this::dismissSafely);
  }

  private void dismissSafely() {
    dismiss();
  }

  private void popBackStackOrDismiss() {
    Bundle args = getArguments();
    if (args == null) { return; }

    if (args.containsKey("video_source")) {
      videoSource = (VideoSource) args.getSerializable("video_source");
    }

    if (args.containsKey("video_config")) {
      videoConfig = (VideoConfig) args.getSerializable("video_config");
    }
  }
}
