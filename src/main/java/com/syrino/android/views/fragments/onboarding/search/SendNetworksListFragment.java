/*
 * Asks AppManager to email the user their networks list, shows a spinner while waiting, then a
 * checkmark animation, and finally leaves the screen by pressing back on the main activity.
 * onResume sends the request only while sent is false; success calls deliverPendingResults, which
 * sets sent and schedules the checkmark after 2000 ms and the back press after 4000 ms. Because a
 * resume after success replays those delayed steps without resending, the request goes out once
 * per fragment instance. On error a dialog shows the message and sent stays false, so the next
 * resume sends again.
 */
package com.syrino.android.views.fragments.onboarding.search;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class SendNetworksListFragment extends BaseOnboardingLegacyFragment
{
  @BindView(R.id.checkmark_imageview) ImageView      mCheckmarkImageView;
  @BindView(R.id.progress_bar)        ProgressBar    mSendingSpinner;
  @BindView(R.id.sent_textview)       CustomTextView mSentTextView;

  /**
   * Stays null when no user registration is present, and is passed to the request as is.
   */
  private String  email;

  /**
   * Set only on success; it gates whether onResume sends or replays the result.
   */
  private boolean sent;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if(getUserRegistration() != null)
    {
      email = getUserRegistration().getEmail();
    }

    View rootView = inflater.inflate(R.layout.sent_networks_list_fragment, container, false);
    mUnbinder = ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    GeneralViewPopulator.populateSpinner(mSendingSpinner, R.color.white);

    if(!sent)
    {
      AppManager.getInstance().requestNetworksListEmail(this, email, () -> onSendSuccess(), error -> onSendError(error));
    }
    else
    {
      deliverPendingResults();
    }
  }

  private void onSendSuccess()
  {
    Timber.d("Send Success");
    deliverPendingResults();
  }

  private static void onSendError(CommandError error)
  {
    Timber.d("Send Error: " + error.getMessage());
    DialogHelper.showErrorDialog(error.getMessage());
  }

  /**
   * Delays are measured from this call, so the checkmark shows for about 2000 ms before the back
   * press.
   */
  private void deliverPendingResults()
  {
    sent = true;
    runWithDelay(() -> updateViewNow(), 2000);
    runWithDelay(() -> runCachedUIActions(), 4000);
  }

  /**
   * The checkmark's background must be an AnimationDrawable for this cast and start to work.
   */
  private void updateViewNow()
  {
    ViewHelper.removeViews(mSendingSpinner);
    ViewHelper.showViews(mCheckmarkImageView, mSentTextView);
    ((AnimationDrawable) mCheckmarkImageView.getBackground()).start();
  }

  /**
   * Leaves the screen through the main activity's back handling rather than this fragment's own
   * navigation.
   */
  private static void runCachedUIActions()
  {
    MBApplication.getMainActivity().onBackPressed();
  }
}
