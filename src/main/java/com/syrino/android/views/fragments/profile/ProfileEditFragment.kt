/*
 * Builds the profile edit screen for the current user, and edits stay on the User object until
 * they are committed. Setup shows a spinner, refreshes the user and loads the cover image, then
 * populate() lays out fields whose updater callbacks write straight into that User. populate()
 * clears and rebuilds the whole form, so it is run again to redraw after location changes. Save,
 * Cancel and back navigation check User.isDirty and either commit through CommitSuccessAction and
 * CommitErrorHandler or discard the changes before leaving. sectionComponents maps section ids to
 * components, so an optional "target" argument can scroll to one section after layout and, for
 * some targets, open its editor.
 */
package com.syrino.android.views.fragments.profile

import android.content.Intent
import android.util.SparseArray
import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.User
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.asset.RemoteAsset
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.permission.DevicePermissionHandler
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.callbacks.OnFragmentBackListener
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.specialized.CoverButtonComponent
import com.syrino.android.views.dialogs.CoverPhotoDialog
import com.syrino.android.views.dialogs.SSOProfileDialog
import com.syrino.android.views.fragments.SearchLocationFragment
import com.syrino.android.views.fragments.SearchSegmentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper
import timber.log.Timber

@PopupNavigation
class ProfileEditFragment : BaseProfileFragment<ProfileEditFragment>(),
    OnFragmentBackListener {
  /**
   * Source-only marker for the target ids accepted by create(); SEGMENT and LOCATION_PICKER also
   * open their editor after scrolling, while DEFAULT scrolls nowhere.
   */
  @Retention(AnnotationRetention.SOURCE)
  annotation class EditTarget {
    companion object {
      const val DEFAULT = 0
      const val MINI_BIO = 1
      const val SEGMENT = 2
      const val LOCATION = 3
      const val LINKS = 4
      const val INTRODUCTION = 5

      const val LOCATION_PICKER = 31
    }
  }

  /**
   * Set for the 3000 ms after a guessed location is confirmed, so populate() draws a checkmark
   * instead of the location icon.
   */
  private var isShowingLocationCheckmark = false

  /**
   * Keyed by the SECTION_* constants, filled by populate() and read by scrollToEditTarget(); a
   * section that was not built, because its feature is off or it is locked under SSO, has no
   * entry.
   */
  private val sectionComponents = SparseArray<BaseComponent<*, *>>()
  /**
   * Read once when the fragment is created; the guessed-location note depends on this captured
   * value, not the live flag, so it stays after the guess is confirmed during this visit.
   */
  private val hasGuessedLocationAtOpen = User.current().hasGuessedLocation

  // region Setup
  override fun onSetupComponents() {
    super.onSetupComponents()

    clearMainContainer()
    // The spinner stays until populate() removes it once the user refresh has finished.
    addSpinnerPlaceholder()

    setTitleLeftButton(R.string.cancel) {
      Timber.d("Cancel Title Button Clicked")
      handleCancel(true)
    }

    // Save commits without asking; the changes are cleared and the screen closed only on success,
    // and on failure CommitErrorHandler shows the error while the screen stays open.
    setTitleRightButton(R.string.save) {
      Timber.d("Save Title Button Clicked")
      commitChanges {
        clearChangesAndExit()
      }
    }

    // Layout waits for a fresh copy of the user, and populate() runs whether or not the background
    // image loads, since the failure path only skips setBackgroundImage. A failed refresh goes to
    // ProfileRefreshErrorHandler, which leaves the screen.
    User.current().refresh(this, {
      Timber.d("Refreshed Current User. Populating UI...")
      RemoteAsset.asyncLoadBitmap(
          User.current().backgroundImageUrl,
          {
            setBackgroundImage(it)
            populate(User.current())
          }) {
        Timber.w("Could not load user's background image.")
        populate(User.current())
      }
    }, ProfileRefreshErrorHandler)
  }

  override fun onBack(
      resultIntent: Intent,
      onBackNavigation: MNAction,
      onBackError: MNConsumer<CommandError>
  ) {
    if (User.current()
             .isDirty) {
      // With unsaved changes, a yes answer commits and navigates back only after success, and a no
      // answer discards the changes before navigating back; with no changes it navigates back at
      // once.
      DialogHelper.showSaveConfirmDialog { intent ->
        if(intent.getBooleanExtra("save", false))
          commitChanges { MNCallback.safeInvoke(onBackNavigation) }
        else {
          User.current()
              .clearChanges()
          MNCallback.safeInvoke(onBackNavigation)
        }
      }
    }
    else {
      MNCallback.safeInvoke(onBackNavigation)
    }
  }

  /**
   * Rebuilds the whole form each call, clearing the container first, so calling it again redraws
   * the form, as the location badges do.
   */
  private fun populate(user: User) {
    removeSpinnerPlaceholder()
    clearMainContainer()
    // A new avatar that is not yet committed takes precedence over the stored avatar URL.
    val avatar = if (user.hasNewAvatar()) {
      addAvatar(user.newAvatar)
    } else {
      addAvatar(user.avatarUrl)
    }
    avatar.setOnClickListener {
      launchAvatarPhotoEditor()
    }
    if (Community.current().isSSO) {
      // Under SSO the name is read-only text, and tapping a link in it opens the SSO profile
      // dialog.
      val fullName = addText(user.fullName, 2097184, 1)

      fullName.setOnLinkClickedListener { _, _ ->
        launchSsoProfileEditor()
      }
    }
    else {
      // Otherwise first and last name are edited side by side, each written into the user through
      // its own updater.
      addSplitEditField(R.string.first_name,
          R.string.last_name, user.firstName, user.lastName, FirstNameUpdater(user),
          LastNameUpdater(user))
    }
    addMainContainerComponent(CoverButtonComponent()
        .withTopMarginRes(R.dimen.pixel_16dp)
        .setOnClickListener { launchCoverPhotoEditor() })
    // When the community locks the mini bio under SSO, it shows as tappable text that opens the
    // SSO dialog and is not registered for scrolling, so a MINI_BIO target finds no entry.
    if (Community.current().isSSO &&
        Community.current().isSSOMiniBioLocked) {
      addText(user.miniBio, 3145728, 1)
          .withTopMarginRes(R.dimen.pixel_32dp)
          .setOnClickListener { launchSsoProfileEditor() }
    }
    else {
      sectionComponents.put(SECTION_MINI_BIO, addEditField(
          R.string.mini_bio,
          R.string.mini_bio,
          true,
          user.miniBio,
          MiniBioUpdater(user)))
    }

    // Segment group: a badge with the current segment title if one is set, always followed by a
    // pencil badge, and a tap on any badge opens the segment editor.
    if (Community.current().isFeatureEnabled(FEATURE_SEGMENTS)) {
      val badges: MutableList<BadgeModel> = ArrayList()

      if (user.hasSegment()) {
        badges.add(BadgeModel.createProfileButtonBadge(text = user.segmentTitle))
      }
      badges.add(BadgeModel.createProfileButtonBadge(icon = R.drawable.pencil_24))
      val c = addBadgeGroup(Community.current().segmentSiloName,
          badges.toTypedArray()) { launchSegmentEditor() }
      sectionComponents.put(SECTION_SEGMENT, c)
    }
    // Location group: with a location there are three badges (location, pencil, trash); without
    // one there is a single add badge that opens the editor.
    if (Community.current().isFeatureEnabled(FEATURE_LOCATIONS)) {
      val badges = ArrayList<BadgeModel>()
      var hasAnyLocation: BadgeModel? = null
      var launchEditor: BadgeModel? = null
      var clearLocation: BadgeModel? = null
      if (user.hasLocation()) {
        // A guessed location gets a grey question icon; a confirmed one gets the location icon, or
        // a checkmark while isShowingLocationCheckmark is set.
        hasAnyLocation = if (user.hasGuessedLocation) {
          BadgeModel.createProfileButtonBadge(R.drawable.poll_question_circle_16,
              user.location, iconColorOverride = getColor(R.color.grey_5))
        }
        else {
          val boxIconDrawable = if (isShowingLocationCheckmark) {
            R.drawable.check_32
          }
          else {
            R.drawable.location_fill_16
          }
          BadgeModel.createProfileButtonBadge(
              boxIconDrawable, user.location, iconColorOverride = getColor(R.color.color_5))
        }
        badges.add(hasAnyLocation)
        launchEditor = BadgeModel.createProfileButtonBadge(
            R.drawable.pencil_16, iconColorOverride = getColor(R.color.grey_5))
        badges.add(launchEditor)
        clearLocation = BadgeModel.createProfileButtonBadge(
            R.drawable.trash_16, iconColorOverride = getColor(R.color.grey_5))
        badges.add(clearLocation)
      }
      else {
        launchEditor = BadgeModel.createProfileButtonBadge(
            R.drawable.add_16, iconColorOverride = getColor(R.color.white))
        badges.add(launchEditor)
      }
      val finalHasAnyLocation = hasAnyLocation
      val finalLaunchEditor = launchEditor
      val finalClearLocation = clearLocation
      // The tapped badge is matched against the saved badge values; without a location only
      // finalLaunchEditor is non-null, so the add badge always opens the editor.
      val c = addBadgeGroup(R.string.location, badges.toTypedArray()) { badge ->
        when (badge) {
          finalHasAnyLocation -> {
            // Tapping a guessed location confirms it: the form redraws with the checkmark at once,
            // then after 3000 ms the flag is cleared and the form redraws with the normal icon.
            // Tapping a confirmed location does nothing.
            if (user.hasGuessedLocation) {
              user.saveGuessedLocation()
              isShowingLocationCheckmark = true
              populate(user)
              runWithDelay({
                isShowingLocationCheckmark = false
                populate(user)
              }, 3000)
            }
          }
          finalLaunchEditor -> {
            launchLocationEditor()
          }
          finalClearLocation -> {
            // Clearing the location rebuilds the form so the badges reflect the cleared data.
            user.clearLocationData()
            populate(user)
          }
        }
      }
      sectionComponents.put(SECTION_LOCATION, c)

      // The note shows only when a location exists now and the location was a guess when the
      // screen opened.
      if (user.hasLocation() && hasGuessedLocationAtOpen) {
        addText(R.string.guessed_location_info, 4214784)
      }
    }

    addSectionTitle(R.string.personal_links)

    addBadgedInputField(R.drawable.link_24, R.string.personal_website,
        user.websiteLink, WebsiteLinkUpdater(user))
    addBadgedInputField(R.drawable.linkedin, R.string.linkedin,
        user.linkedInProfileLink, LinkedInLinkUpdater(user))
    // Of the three link fields, only the Facebook field is registered as the LINKS scroll target.
    sectionComponents.put(SECTION_LINKS, addBadgedInputField(R.drawable.facebook,
        R.string.facebook, user.facebookProfileLink, FacebookLinkUpdater(user)))
    val c = addEditField(
        R.string.introduction,
        R.string.introduction,
        true,
        user.introductionText,
        IntroductionUpdater(user))
        .withBottomMarginRes(R.dimen.pixel_40dp)

    sectionComponents.put(SECTION_INTRODUCTION, c)

    renderAndPopulate()

    scrollToEditTarget(getArgumentSafe("target", EditTarget.DEFAULT))
    // The target is dropped after use, so later populate() calls, such as the location redraws,
    // read DEFAULT and do not scroll again.
    arguments?.remove("target")
  }

  // Launchers
  private fun launchSsoProfileEditor() {
    Timber.d("Launching SSO Profile Editor...")
    FragmentNavigator.showDialog(SSOProfileDialog.newInstance(true))
  }

  private fun launchAvatarPhotoEditor() {
    Timber.d("Launching Avatar Photo Editor...")
    // When the community locks avatars under SSO, this opens the SSO dialog instead; otherwise it
    // requests camera permission and AvatarCameraLauncher opens the camera only when the result is
    // true.
    if (Community.current().isSSO &&
        Community.current().isSSOAvatarLocked) {
      launchSsoProfileEditor()
    }
    else {
      DevicePermissionHandler.handlePermission(
          AvatarCameraLauncher,
          DevicePermissionHandler.Permission.CAMERA)
    }
  }

  private fun launchCoverPhotoEditor() {
    Timber.d("Launching Cover Photo Editor...")
    val coverPhotoDialog = CoverPhotoDialog()
    // On dismiss, a new uploaded background wins over a new canned one, and if neither is set the
    // current image is kept.
    coverPhotoDialog.addOnDismissListener { _ ->
      when {
        User.current()
            .hasNewBackground() -> {
          setBackgroundImage(User.current()
              .getNewBackground())
        }
        User.current()
            .hasNewCannedBackground() -> {
          setBackgroundImage(User.current()
              .getNewCannedBackground())
        }
      }
    }
    FragmentNavigator.showDialog(coverPhotoDialog)
  }

  private fun launchSegmentEditor() {
    Timber.d("Launching Segment Editor...")
    val fragment = SearchSegmentFragment()
    // Opened with saveOnServer off, as are the location and avatar editors.
    fragment.saveOnServer = false
    FragmentNavigator.showFragment(fragment)
  }

  private fun launchLocationEditor() {
    Timber.d("Launching Location Editor...")
    val fragment = SearchLocationFragment()
    fragment.saveOnServer = false
    FragmentNavigator.showFragment(fragment)
  }

  // Utility
  private fun scrollToEditTarget(target: Int) {
    // Waits 300 ms before scrolling; SEGMENT and LOCATION_PICKER then wait another 300 ms before
    // opening their editor, about 600 ms in all. DEFAULT and unknown ids do nothing except drop
    // the argument.
    runWithDelay(
        {
          when (target) {
            EditTarget.MINI_BIO -> {
              Timber.d("Scrolling to Mini Bio...")
              scrollToComponent(sectionComponents.get(SECTION_MINI_BIO), true)
            }
            EditTarget.SEGMENT -> {
              Timber.d("Scrolling to Segment...")
              scrollToComponent(sectionComponents.get(SECTION_SEGMENT), true)
              runWithDelay({ launchSegmentEditor() }, 300L)
            }
            EditTarget.LOCATION -> {
              Timber.d("Scrolling to Location...")
              scrollToComponent(sectionComponents.get(SECTION_LOCATION), true)
            }
            EditTarget.LOCATION_PICKER -> {
              Timber.d(
                  "Scrolling to Location, then going into Location Picker...")
              scrollToComponent(sectionComponents.get(SECTION_LOCATION), true)
              runWithDelay({ launchLocationEditor() }, 300L)
            }
            EditTarget.LINKS -> {
              Timber.d("Scrolling to Personal Links...")
              scrollToComponent(sectionComponents.get(SECTION_LINKS), true)
            }
            EditTarget.INTRODUCTION -> {
              Timber.d("Scrolling to Introduction...")
              scrollToComponent(sectionComponents.get(SECTION_INTRODUCTION), true)
            }
            else -> {
            }
          }
          removeArgumentSafe("target")
        }, 300L)
  }

  /**
   * With promptSave false the dialog is skipped and changes are discarded outright; with true, a
   * dirty user is asked whether to save first.
   */
  private fun handleCancel(promptSave: Boolean) {
    if (User.current()
            .isDirty && promptSave) {
      DialogHelper.showSaveConfirmDialog { intent ->
        if(intent.getBooleanExtra("save", false))
          commitChanges { clearChangesAndExit() }
        else clearChangesAndExit()
      }
    }
    else {
      clearChangesAndExit()
    }
  }

  /**
   * onSuccess runs only after the commit succeeds; failures are logged and shown by
   * CommitErrorHandler, and onSuccess is not called.
   */
  private fun commitChanges(onSuccess: MNAction) {
    User.current()
        .commitChanges(this, CommitSuccessAction(onSuccess), CommitErrorHandler)
  }

  /**
   * Uncommitted edits are discarded before navigating back.
   */
  private fun clearChangesAndExit() {
    User.current()
        .clearChanges()
    FragmentNavigator.handleBackPressed()
  }

  companion object {
    private const val SECTION_MINI_BIO = 1
    private const val SECTION_SEGMENT = 2
    private const val SECTION_LOCATION = 3
    private const val SECTION_LINKS = 4
    private const val SECTION_INTRODUCTION = 5

    /**
     * Feature ids passed to Community.isFeatureEnabled() to decide whether the segment and
     * location groups are built.
     */
    private const val FEATURE_SEGMENTS = 111
    private const val FEATURE_LOCATIONS = 10

    @JvmStatic
    @JvmOverloads
    fun create(@EditTarget target: Int = EditTarget.DEFAULT): ProfileEditFragment {
      return ProfileEditFragment().apply {
        HackUtil.attachFragmentArg(this, "target", target)
      }
    }
  }
}
