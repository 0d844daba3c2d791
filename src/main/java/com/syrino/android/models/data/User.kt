/*
 * Holds one user's profile as a server snapshot plus a map of pending edits, and builds local
 * caches from that snapshot. Setters record an edit only when it differs from the snapshot, and
 * getters prefer the pending value; isDirty reports whether any edit is held. commitChanges first
 * uploads pending avatar and background bitmaps and creates or updates the introduction post. It
 * then fills the change map with the listed untouched fields from the snapshot and sends it
 * through NetworkPresenter.saveUser; on success it clears the map, replaces the snapshot and
 * rebuilds the caches. refresh swaps in a fetched snapshot the same way, and toggle methods edit
 * the cached id sets locally without sending anything.
 */
package com.syrino.android.models.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LongSparseArray

import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.extensions.isSafeToUse
import com.syrino.android.extensions.getOrAdd
import com.syrino.android.extensions.getString
import com.syrino.android.models.global.AppModel
import com.syrino.android.models.json.data.AssetData
import com.syrino.android.models.json.data.IntroductionData
import com.syrino.android.models.json.data.LocationData
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.json.data.PostData
import com.syrino.android.models.json.data.UserData
import com.syrino.android.models.json.data.UserPollData
import com.syrino.android.models.utils.ImgUtil
import com.syrino.android.models.utils.LongArraySet
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.AssetHandler
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.Analytics
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.MBFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.fragments.payment.PastDuePopup
import com.syrino.android.views.fragments.settings.SettingsPurchasesFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogHelper

import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import timber.log.Timber

class User private constructor(userData: UserData) {
    /**
     * Current server snapshot. It is replaced after a successful saveUser or getUser, and
     * applyUserData must follow each replacement so the ambassador levels, poll answers and id
     * sets match the new snapshot.
     */
    private var data: UserData
    /**
     * Written only by refreshAmbassadorLevels. It stays empty when the ambassador feature is off
     * or the user's level id matches no configured level.
     */
    var currentAmbassadorLevel = AmbassadorLevel.empty()
        private set
    /**
     * The level after currentAmbassadorLevel in the community's level list, or the first level
     * when the user has none. getNextAmbassadorLevelUnlockCount and getNextAmbassadorLevelProgress
     * read its minimumReferral.
     */
    var nextAmbassadorLevel = AmbassadorLevel.empty()
        private set
    /**
     * Pending edits keyed by the server's field names, plus the local keys "avatar-bitmap" and
     * "background-bitmap". Values may be String, Boolean, Long, Double, Bitmap or lists of maps.
     * After fillChangesFromData this same map becomes the saveUser payload.
     */
    private val changes = HashMap<String, Any>()
    /**
     * One LongArraySet per KEY_ set constant. refreshTrackedIds seeds them from the snapshot, and
     * the toggle methods edit them locally. A missing key means no ids, which the lookups report
     * as false and the counts as 0.
     */
    private val idSets = HashMap<String, LongArraySet>()
    /**
     * Maps a post id to the user's poll answer. refreshPollAnswers clears and refills it from the
     * snapshot, and addPollAnswer adds entries locally.
     */
    private val pollResponseMap = LongSparseArray<UserPollData>()
    //region Getters, Setters, Checks
//# region User Data
    init {
        // data must be assigned before applyUserData runs, because every refresh step reads it.
        data = userData
        // applyUserData returns at once when the snapshot reports isEmpty, so no caches are built
        // and AppModel is not touched.
        applyUserData()
    }

    val id: Long
        get() = data.id

    val userToken: String
        get() = data.userToken

    val channelName: String
        get() = data.channelName

    val createdAt: String
        get() = data.createdAt

    val updatedAt: String
        get() = data.updatedAt

    val role: String
        get() = data.role

    val isMember: Boolean
        get() = data.isMember

    /**
     * True only when the removed flag is set and the banned flag is clear. A user who is both
     * banned and removed reads as banned here, not as removed.
     */
    val isRemoved: Boolean
        get() = data.isRemoved && !data.isBanned

    /**
     * Needs both flags, so isBanned and isRemoved are never true together.
     */
    val isBanned: Boolean
        get() = data.isBanned && data.isRemoved

    val isBlacklisted: Boolean
        get() = data.isBlacklisted

    /**
     * The getter returns the pending value if there is one, else the snapshot's value. The setter
     * goes through trackChange. Example: with data.firstName "Ann", setting "Bo" stores
     * first_name="Bo" and makes isDirty true; setting "Ann" again removes the key.
     */
    var firstName: String
        get() =  getStringChange("first_name", data.firstName)
        set(value) =  trackChange("first_name", value, data.firstName)

    var lastName: String
        get() =  getStringChange("last_name", data.lastName)
        set(value) =  trackChange("last_name", value, data.lastName)

    val fullName: String
        get() = data.fullName

    var email: String
        get() =  getStringChange("email", data.email)
        set(value) =  trackChange("email", value, data.email)

    /**
     * Stored as a Boolean under has_guessed_location. saveGuessedLocation and clearLocationData
     * write it through this setter.
     */
    var hasGuessedLocation: Boolean
        get() =  getBooleanChange("has_guessed_location", data.hasGuessedLocation)
        set(value) =  trackChange("has_guessed_location", value, data.hasGuessedLocation)

    var location: String
        get() =  getStringChange("location", data.location)
        set(value) =  trackChange("location", value, data.location)

    /**
     * trackChange compares with ==, so boxed Doubles compare by value, and assigning the
     * snapshot's exact coordinate drops the pending entry.
     */
    var latitude: Double
        get() =  getDoubleChange("latitude", data.latitude)
        set(value) =  trackChange("latitude", value, data.latitude)

    var longitude: Double
        get() =  getDoubleChange("longitude", data.longitude)
        set(value) =  trackChange("longitude", value, data.longitude)

    val isDefaultAvatar: Boolean
        get() = data.isDefaultAvatar

    val avatarUrl: String
        get() = data.avatarUrl

    /**
     * Built from the snapshot's avatar URL. A pending newAvatar bitmap does not affect it until it
     * has been uploaded, saved and loaded back.
     */
    val greyscaleAvatarUrl: String
        get() = ImgUtil.generateGreyScaleImagePath(data.avatarUrl)

    val cannedBackgroundImageId: String?
        get() = data.cannedBackgroundImageId

    val backgroundImageUrl: String?
        get() = data.backgroundImageUrl

    val badge: String?
        get() = data.badge

    var miniBio: String
        get() =  getStringChange("short_bio", data.miniBio)
        set(value) =  trackChange("short_bio", value, data.miniBio)

    /**
     * A pending "introduction" is not sent as a plain field. commitPendingUploads turns it into a
     * post creation or update and removes the key before the save, and fillChangesFromData never
     * adds it.
     */
    var introductionText: String
        get() =  getStringChange("introduction", data.introduction.text)
        set(value) =  trackChange("introduction", value, data.introduction.text)

    /**
     * Read as a Long, so any value stored here must be a Long. setCustomSegment removes this key,
     * so the getter falls back to the snapshot's segment id.
     */
    var segmentId: Long
        get() =  getLongChange("primary_segment_id", data.segment.id)
        set(value) =  trackChange("primary_segment_id", value, data.segment.id)

    var segmentTitle: String
        get() =  getStringChange("primary_segment_name", data.segment.title)
        set(value) =  trackChange("primary_segment_name", value, data.segment.title)

    var websiteLink: String
        get() =  getStringChange("website_link", data.websiteLink)
        set(value) =  trackChange("website_link", value, data.websiteLink)

    var linkedInProfileLink: String
        get() =  getStringChange("linkedin_profile_link", data.linkedInProfileLink)
        set(value) =  trackChange("linkedin_profile_link", value, data.linkedInProfileLink)

    var facebookProfileLink: String
        get() =  getStringChange("facebook_profile_link", data.facebookProfileLink)
        set(value) =  trackChange("facebook_profile_link", value, data.facebookProfileLink)

    /**
     * Besides explicit edits, updateTimeZone sets this from the device when the snapshot's time
     * zone is blank.
     */
    var timeZone: String
        get() =  getStringChange("time_zone", data.timeZone)
        set(value) =  trackChange("time_zone", value, data.timeZone)

    val ssoProfileUrl: String
        get() = data.ssoProfileUrl

    /**
     * Leaving is allowed unless the community is paid and the user also has an ongoing
     * subscription. A free community always allows it.
     */
    fun shouldBeAllowedNetworkLeave(): Boolean {
        val community = Community.current()
        return (!community.isPaid || !hasOngoingSubscription())
    }
//# endregion

    //# region User Counts

    val followerCount: Int
        get() = data.followersCount

    val followingCount: Int
        get() = data.followingCount

    val joinedCirclesCount: Int
        get() {
            // Counts the local set, so it includes toggleCircleJoin edits made since the last
            // refresh.
            val idSet = idSets[KEY_CIRCLE_MEMBER]
            return idSet?.size() ?: 0
        }

    val joinedCoursesCount: Int
        get() {
            // Same as joinedCirclesCount, but over the joined-course set.
            val idSet = idSets[KEY_COURSE_MEMBER]
            return idSet?.size() ?: 0
        }

    val unreadNotificationCount: Int
        get() = data.unreadNotificationCount

    val unreadChatCount: Int
        get() = data.unreadChatCount
    //# endregion
    //# region Referral & Ambassadors

    val referralLink: String
        get() = data.referralLink

    val referralCount: Int
        get() = data.referralCount

    val ambassadorStatusMessage: String?
    get() = data.ambassadorStatusMessage

    val ambassadorHostMessage: String?
    get() = data.ambassadorHostMessage

    val ambassadorCongratsMessage: String?
    get() = data.ambassadorCongratsMessage
    //# endregion Referral
    //# region Billing

    val needsToPay: Boolean
        get() = data.needsToPay

    fun hasOngoingSubscription(): Boolean {
        return data.hasOngoingSubscription
    }

    val hasActiveAppleSubscription: Boolean
        get() = data.hasActiveAppleSubscription

    val hasCancelingNetworkSubscription: Boolean
        get() = data.hasCancelingNetworkSubscription

    val cancelingNetworkSubscriptionEndDate: String
        get() = data.cancelingNetworkSubscriptionEndDate

    //# endregion
    //# region Changes
    val isDirty: Boolean
        get() = !changes.isEmpty()
    //# endregion end of Getters, Setters, Checks region
    //region Updates
    /**
     * reset the User to a pristine state with no updates and nothing added.
     */
    fun clearChanges() {
        // Bitmaps are recycled before the map is cleared. Clearing first would drop the only
        // references held here without freeing their pixel memory.
        clearNewAvatar()
        clearNewBackground()
        changes.clear()
    }

    fun clearNewAvatar() {
        // Needed because getBitmapChange casts the map value to Bitmap, and a missing key would
        // make that cast fail.
        if (!changes.containsKey("avatar-bitmap")) return
        // After recycle the bitmap must not be drawn. Any caller still holding the object returned
        // by newAvatar has a dead bitmap.
        getBitmapChange("avatar-bitmap").recycle()
        changes.remove("avatar-bitmap")
    }

    fun clearNewBackground() {
        if (!changes.containsKey("background-bitmap")) return
        getBitmapChange("background-bitmap").recycle()
        changes.remove("background-bitmap")
    }

    /**
     * Convenience wrapper over the callback version. The spinner opens before any network work,
     * and both outcomes close it. The error dialog appears only on failure, and only when
     * requested.
     */
    fun commitChanges(handler: SubscriptionHandler,
                      showSpinner: Boolean = false,
                      showErrorDialog: Boolean = false) {
        if (showSpinner) {
            LoadingDialog.showDark()
        }
        // The success callback only logs and closes the spinner. Callers that need to react after
        // the save must use the overload with an MNAction.
        commitChanges(handler, MNAction {
            Timber.d("Successfully committed user changes to the server.")
            if (showSpinner) {
                LoadingDialog.close()
            }
        }, MNConsumer { error ->
            Timber.d("Failed to commit user changed to the server: " + error.message)
            if (showSpinner) {
                LoadingDialog.close()
            }
            if (showErrorDialog) {
                DialogHelper.showErrorDialog(error)
            }
        })
    }

    /**
     * Runs the full save pipeline. When nothing is dirty, action is invoked synchronously and no
     * network call is made.
     */
    fun commitChanges(handler: SubscriptionHandler,
                      action: MNAction,
                      consumer: MNConsumer<CommandError>) {
        Timber.d("Committing unsaved User changes to the server...")
        if (!isDirty) {
            Timber.d("Nothing was dirty. Returning.")
            MNCallback.safeInvoke(action)
            return
        }

        // Handle pending async operations, then commit other changes
        commitPendingUploads(handler, MNAction {
            Timber.d("Pre-commit operations completed. Continuing user commit...")

            // Fill in any blank properties
            fillChangesFromData()

            // Send the updates to the server
            NetworkPresenter.saveUser(handler, changes, MNConsumer { result: UserData ->
                Timber.d("Saved user data successfully!")
                // The map is cleared before the snapshot is swapped. Getters read pending values
                // first, so any leftover entry would hide the server's result.
                clearChanges()
                data = result
                applyUserData()
                MNCallback.safeInvoke(action)
            }, MNConsumer { error: CommandError ->
                Timber.e("Failed to save user data: " + error.message)
                // On failure the map keeps both the edits and the filled-in snapshot values, so
                // isDirty stays true and a later commit resends them.
                MNCallback.safeInvoke(consumer, error)
            })
        }, MNConsumer { error: CommandError ->
            Timber.e("Could not commit async changes: " + error.message)
            // Reached when an upload or introduction post fails. Edits that already completed,
            // such as a stored avatar_id, stay in the map.
            MNCallback.safeInvoke(consumer, error)
        })
    }

    /**
     * Fetch an updated [UserData] object from the server.
     */
    fun refresh(handler: SubscriptionHandler,
                onSuccess: MNAction,
                onError: MNConsumer<CommandError>) {
        Timber.d("Refreshing User...")
        val community = Community.current()
        // Get the user, updating our internal storage
        NetworkPresenter.getUser(handler, community.id, MNConsumer { userData: UserData ->
            data = userData
            // Runs before applyUserData. When the fetched time zone is blank it records the device
            // zone and starts an asynchronous commit of all pending edits.
            updateTimeZone()
            applyUserData()
            // onSuccess runs before the past-due check, so the caller sees fresh data even if a
            // popup then opens.
            MNCallback.safeInvoke(onSuccess)
            // check for pastdue
            if (shouldShowPastDueReminderPopup()) {
                val popup = PastDuePopup.create()
                // create() may return null, in which case nothing is shown.
                popup?.show()
            }
        }, MNConsumer { error: CommandError ->
            Timber.w("Failed to refresh the user data: " + error.message)
            MNCallback.safeInvoke(onError, error)
        })
    }

    fun refresh(onSuccess: MNAction,
                onError: MNConsumer<CommandError>) {
        val mainActivity = MBApplication.getMainActivity()
        // The main activity serves as the SubscriptionHandler for the network call.
        refresh(mainActivity, onSuccess, onError)
    }

    //# endregion End of Updates region
    //region Basic Data
//# region Person
    //region Basic Data
    fun buildPerson(): Person {
        return Person.create(data)
    }
    //# endregion
    //# region About
    val isEmpty: Boolean
        get() = data.isEmpty()

    fun hasEmail(): Boolean {
        // A pending edit counts here. Setting email to "" makes this false even while the snapshot
        // still has an address.
        return getStringChange("email", data.email).length > 0
    }

    fun hasLocation(): Boolean {
        return getStringChange("location", data.location).length > 0
    }

    fun hasRealLocation(): Boolean {
        // Reads only the snapshot and ignores pending edits. A location marked as guessed does not
        // count as real.
        return data.location.length > 0 && !data.hasGuessedLocation
    }

    fun hasIntroduction(): Boolean {
        // With no default, getStringChange returns "" unless an introduction edit is pending.
        // Either a pending text or a non-empty saved introduction makes this true.
        return (getStringChange("introduction").length > 0
                || !data.introduction.isEmpty)
    }

    /**
     * Either a pending segment name or a non-empty saved segment makes this true.
     */
    fun hasSegment(): Boolean {
        return (getStringChange("primary_segment_name").length > 0
                || !data.segment.isEmpty)
    }
    //# endregion
    //# region Avatar
    fun hasNewAvatar(): Boolean {
        return changes.containsKey("avatar-bitmap")
    }

    /**
     * The getter's cast fails when no avatar is pending, so check hasNewAvatar first. The setter
     * ignores bitmaps for which isSafeToUse is false and leaves any earlier pending avatar in
     * place.
     */
    var newAvatar: Bitmap
        get() = getBitmapChange("avatar-bitmap")
        set(bitmap) {
            if (bitmap.isSafeToUse()) {
                changes["avatar-bitmap"] = bitmap
            }
        }
    //# endregion
    //# region Background
    fun hasNewBackground(): Boolean {
        return changes.containsKey("background-bitmap")
    }

    /**
     * Same cast rule as newAvatar: call hasNewBackground first.
     */
    fun getNewBackground(): Bitmap {
        return getBitmapChange("background-bitmap")
    }

    /**
     * A picked bitmap and a canned background are mutually exclusive. Choosing a bitmap drops any
     * pending canned id.
     */
    fun setNewBackground(bitmap: Bitmap) {
        if (bitmap.isSafeToUse()) {
            changes.remove(KEY_CANNED_BACKGROUND_IMAGE_ID)
            changes["background-bitmap"] = bitmap
        }
    }

    fun hasNewCannedBackground(): Boolean {
        return changes.containsKey(KEY_CANNED_BACKGROUND_IMAGE_ID)
    }

    fun setNewCannedBackground(imageId: String) {
        // Recycles and removes any pending background bitmap, so only the canned id remains for
        // the commit.
        clearNewBackground()
        changes[KEY_CANNED_BACKGROUND_IMAGE_ID] = imageId
    }

    fun getNewCannedBackground(): Bitmap {
        // Decodes the drawable whose resource id AppUtil.getDrawableId maps from the pending
        // canned id. This reads the pending id, not the snapshot's cannedBackgroundImageId.
        return BitmapFactory.decodeResource(
            MBApplication.getResource(),
            AppUtil.getDrawableId(getNewCannedBackgroundId())
        )
    }

    fun getNewCannedBackgroundId(): String {
        // The cast fails when no canned background is pending, so check hasNewCannedBackground
        // first.
        return changes[KEY_CANNED_BACKGROUND_IMAGE_ID] as String
    }
    //# endregion
    //# region Segment
    fun setCustomSegment(segmentName: String) {
        // Records the free-text name as a pending edit and drops any pending segment id.
        segmentTitle = segmentName
        changes.remove("primary_segment_id")
    }
    //# endregion
    //# region Location
    fun setLocationData(data: LocationData) {
        // An empty location string keeps the current location. Latitude and longitude are
        // overwritten in every case, zeros included.
        if (data.location.length > 0) {
            location = data.location
        }
        latitude = data.latitude
        longitude = data.longitude
    }

    fun saveGuessedLocation() {
        // Acts only when a location exists and is still marked as guessed. It clears the flag as a
        // pending edit, so the next commit saves the location as confirmed.
        if (!hasLocation() || !hasGuessedLocation) return
        hasGuessedLocation = false
    }

    fun clearLocationData() {
        // Latitude and longitude are left as they are.
        location = ""
        hasGuessedLocation = false
    }
    //# endregion
    //# endregion
    //# region Ambassadors
    fun isAmbassador(): Boolean {
        // Needs community feature 11 to be enabled and a positive level id in the snapshot.
        return (Community.current().isFeatureEnabled(11)
                && data.ambassadorLevelId > 0)
    }

    fun hasReachedNewAmbassadorLevel(): Boolean {
        // A pending value overrides the snapshot's flag. confirmNewAmbassadorLevelReached stores
        // true here, and the next commit sends it.
        return if (changes.containsKey(KEY_NEW_AMBASSADOR_LEVEL_REACHED)) {
            changes[KEY_NEW_AMBASSADOR_LEVEL_REACHED] as Boolean
        } else {
            data.newAmbassadorLevelReached
        }
    }

    fun confirmNewAmbassadorLevelReached() {
        changes[KEY_NEW_AMBASSADOR_LEVEL_REACHED] = true
    }

    fun getNextAmbassadorLevelUnlockCount(): Int {
        // Example: the next level needs 10 referrals and the user has 4, giving 6.
        return nextAmbassadorLevel.minimumReferral - data.referralCount
    }

    fun getNextAmbassadorLevelProgress(): Int {
        // The denominator simplifies to the next level's minimumReferral. The float division is
        // truncated toward zero by toInt: 4 of 10 gives 40, and 2 of 3 gives 66.
        return (data.referralCount.toFloat()
                / (getNextAmbassadorLevelUnlockCount() + data.referralCount) * 100).toInt()
    }
    //# endregion Ambassadors
    //# region Payment
    fun hasPurchases(): Boolean {
        return !data.purchasedBundleIds.isEmpty()
    }

    fun hasSubscriptions(): Boolean {
        return !data.subscribedBundleIds.isEmpty()
    }

    fun hasPurchasedBundle(id: Long): Boolean {
        return data.purchasedBundleIds.contains(id)
    }

    fun hasSubscribedBundle(id: Long): Boolean {
        return data.subscribedBundleIds.contains(id)
    }

    /**
     * True if the bundle is either bought outright or subscribed. Earlier purchases are tracked
     * separately in hasPreviouslyAcquiredBundle.
     */
    fun hasAcquiredBundle(id: Long): Boolean {
        return hasPurchasedBundle(id) || hasSubscribedBundle(id)
    }

    fun hasPreviouslyAcquiredBundle(id: Long): Boolean {
        return data.previouslyBoughtBundleIds.contains(id)
    }

    fun hasPurchasesOrSubscriptions(): Boolean {
        return hasPurchases() || hasSubscriptions()
    }

    fun hasPurchasedSpace(id: Long): Boolean {
        return data.purchasedSpaceIds.contains(id)
    }

    fun hasSubscribedSpace(id: Long): Boolean {
        return data.subscribedSpaceIds.contains(id)
    }

    /**
     * Paid access to a space means a purchase or a subscription. Free subscriptions are checked
     * separately by hasFreeSpace.
     */
    fun hasPaidForSpace(id: Long): Boolean {
        return hasPurchasedSpace(id) || hasSubscribedSpace(id)
    }

    fun hasFreeSpace(id: Long): Boolean {
        return data.subscribedFreeSpaceIds.contains(id)
    }

    fun hasPastDueSubscription(): Boolean {
        return data.hasPastDueSubscription
    }

    fun needsPaymentAuthorization(): Boolean {
        return data.needsPaymentAuthorization
    }

    fun isSpacePastDue(spaceId: Long): Boolean {
        return data.pastDueSpaceIds.contains(spaceId)
    }

    /**
     * Returns false while a past-due popup is on screen, onboarding is active or the network is
     * switching. A negative stored timestamp means the reminder has never been shown, so any
     * past-due subscription is enough. Otherwise the difference from getDateDiff (in the unit
     * passed to it) must be strictly greater than the configured throttle. This method does not
     * store a new timestamp.
     */
    fun shouldShowPastDueReminderPopup(): Boolean {
        val community = Community.current()
        val lastPastDueReminderTimestamp = community.getLastPastDueReminderTimestamp()
        // don't show twice
        if (FragmentNavigator.getCurrentFragment() is PastDuePopup
            || OnboardingManager.isActive() || AppManager.getInstance()
                .isSwitchingNetwork()
        ) {
            return false
        }
        if (lastPastDueReminderTimestamp < 0) { // first time
            return hasPastDueSubscription()
        }
        if (hasPastDueSubscription()) {
            val deltaDays = TimeKeeper.getDateDiff(
                lastPastDueReminderTimestamp,
                TimeKeeper.getInstance().getServerTimeMillis(),
                TimeUnit.SECONDS
            )
            if (deltaDays > AppConfigHelper.getPastDueReminderThrottle()) {
                return true
            }
        }
        return false
    }

    fun getPastDueBillingInfoText(fragment: MBFragment): String {
        // The authorization case takes precedence over the generic billing message. The wording
        // depends on whether the purchases settings screen is asking.
        if (needsPaymentAuthorization()) {
            return if (fragment is SettingsPurchasesFragment) {
                getString(R.string.payment_needs_authorization_purchase_settings)
            } else {
                getString(R.string.payment_needs_authorization_root_settings)
            }
        }
        val sb = StringBuilder(getString(R.string.not_able_to_process_last_payment))
        // Joins the two resource sentences, which hold no separator themselves.
        sb.append(" ") // extra space after our first string
        if (isPastDueSubscriptionApple) {
            sb.append(getString(R.string.update_billing_info_or_subscription_canceled_apple))
        } else {
            sb.append(getString(R.string.update_billing_info_or_subscription_canceled))
        }
        return sb.toString()
    }

    val isPastDueSubscriptionApple: Boolean
        get() = "apple" == data.nextPastDueSubscriptionPlatform
//# endregion Payment
    //# region Custom
    fun hasAcceptedPrivacyPolicy(): Boolean {
        // Acceptance counts if it is in the snapshot or if a timestamp is pending from
        // acceptHostPrivacyPolicy or acceptMemberPrivacyPolicy.
        val hostAccepted =
            data.privacyHostAcceptedAt.length > 0 || getStringChange("privacy_for_hosts_accepted_at")
                .length > 0
        val memberAccepted =
            data.privacyMemberAcceptedAt.length > 0 || getStringChange("privacy_for_members_accepted_at")
                .length > 0
        // Without strict privacy this is always true. Under strict privacy a host needs host
        // acceptance, while a non-host may use either. Example: a host with only a member
        // timestamp gets false.
        return (!AppConfigHelper.hasStrictPrivacy() || hostAccepted
                || !isHost() && memberAccepted)
    }

    fun acceptHostPrivacyPolicy() {
        // Uses server time so the timestamp matches the server's clock. It is written straight
        // into changes, not through trackChange, so the user is always dirty afterwards.
        val acceptedAt = TimeKeeper.getInstance().getServerTimeISO8601()
        changes["privacy_for_hosts_accepted_at"] = acceptedAt
    }

    fun acceptMemberPrivacyPolicy() {
        val acceptedAt = TimeKeeper.getInstance().getServerTimeISO8601()
        changes["privacy_for_members_accepted_at"] = acceptedAt
    }

    fun getRsvpStatus(postId: Long): String {
        var state = ""
        if (data.rsvpsMap.containsKey(postId)) {
            // Example: a stored "YES" becomes "yes". Any value outside yes, no and maybe, such as
            // "pending", yields "".
            val tempState = data.rsvpsMap[postId]?.toLowerCase(Locale.ROOT) ?: ""
            if (tempState == "no" || tempState == "yes" || tempState == "maybe") {
                state = data.rsvpsMap[postId]!!.toLowerCase(Locale.ROOT)
            }
        }
        return state
    }

    fun markRsvpStatus(postId: Long, response: String) {
        // Writes into the snapshot, not into changes. The value is not sent by commitChanges and
        // is lost when refresh or a save replaces data.
        data.rsvpsMap.put(postId, response)
    }

    fun shouldPromptForStoreReview(): Boolean {
        return data.promptForReview
    }

    //# region Notifications
    fun hasEmailSettings(): Boolean {
        return !data.emailSettings.isEmpty()
    }

    fun hasEmailNotificationMethod(): Boolean {
        return getEmailNotificationMethod().isNotEmpty()
    }

    fun getEmailNotificationMethod(): String {
        // Takes the value of the first email setting whose id is "notification_method", or "" when
        // none matches.
        return data.emailSettings.firstOrNull { it.id == "notification_method" }?.value
            ?: ""
    }

    fun setEmailNotificationMethod(value: String) {
        // When a list is already pending, this removes its earlier notification_method entry in
        // place. Repeated calls therefore leave one entry holding the latest value.
        getListChange("email_settings")
            .removeAll { (it["id"] ?: "") == "notification_method" }
        val settings = getListChange("email_settings")
        settings.add(
            HackUtil.createMap(
                arrayOf("id", "value"),
                arrayOf("notification_method", value)
            )
        )
        // The pending list holds only the entries set locally. fillChangesFromData leaves it alone
        // because the key is now present.
        changes["email_settings"] = settings
    }

    fun getEmailNotificationOptions(): List<EmailNotificationOption> {
        return if (hasEmailSettings()) {
            // Options come from the first email setting entry only.
            data.emailSettings.first().options.map { EmailNotificationOption(it) }
        } else listOf()
    }

    fun hasNotificationSettings(): Boolean {
        return !data.notificationSettings.isEmpty()
    }

    fun getNotificationSettings(): List<NotificationSetting> {
        return data.notificationSettings.map {
            NotificationSetting(
                it.id,
                it.label,
                it.value
            )
        }
    }

    fun toggleNotificationSetting(id: String, state: Boolean) {
        // Same pattern as setEmailNotificationMethod, keyed by setting id. Toggling "x" twice
        // leaves one entry with the last state.
        getListChange("notification_settings").removeAll { it["id"] == id }
        val settings = getListChange("notification_settings")
        settings.add(
            HackUtil.createMap(
                arrayOf("id", "value"),
                arrayOf<Any>(id, state)
            )
        )
        changes["notification_settings"] = settings
    }
    //# endregion Notifications
    //endregion end of Basic Data region
    //## region Permissions
    fun isModerator(): Boolean {
        // Roles are matched exactly and are case-sensitive.
        return "moderator" == data.role
    }

    fun isHost(): Boolean {
        return "host" == data.role
    }

    fun isModeratorOrHost(): Boolean {
        return isModerator() || isHost()
    }

    fun isSelf(member: MemberData?): Boolean {
        val id = data.id
        // A null member is never the current user.
        return member != null && id == member.id
    }

    fun isHostOf(spaceId: Long): Boolean {
        val community = Community.current()
        // An id equal to the current community's id is judged by the community host role. Any
        // other id is checked against both the circle-host and course-host sets.
        return if (spaceId == community.id) isHost()
        else isCircleHost(spaceId) || isCourseHost(spaceId)
    }

    // Space types: 0 community, 1 circle, 2 course, 3 topic
    fun isHostOf(spaceId: Long, spaceType: Int): Boolean {
        // Topic spaces (type 3) and unknown types return false, because no host set exists for
        // them.
        return when (spaceType) {
            0 -> isHost()
            1 -> isCircleHost(spaceId)
            2 -> isCourseHost(spaceId)
            else -> false
        }
    }

    fun isMemberOf(spaceId: Long, spaceType: Int): Boolean {
        return when (spaceType) {
            0 -> isMember
            1 -> hasJoinedCircle(spaceId)
            2 -> hasJoinedCourse(spaceId)
            // For topics, membership means the topic is followed.
            3 -> hasFollowedTopic(spaceId)
            else -> false
        }
    }

    fun canCreate(tag: Tag, vararg postTypes: String): Boolean {
        // Passes when any requested post type is allowed by the tag and the user belongs to the
        // tag's space. No post types means false.
        return postTypes.any { postType ->
            tag.canCreate(postType) && isMemberOf(
                tag.id,
                tag.spaceType
            )
        }
    }

    fun canCreate(space: SpaceInfo, vararg types: String): Boolean {
        // Type strings must match these literals exactly. Any other string contributes false, and
        // no types means false.
        return types.any { type ->
            when (type) {
                "Content:Events" ->
                    space.hasEventCreationLink() && space.canCreate("event")
                "Content:Posts" ->
                    space.isMember()
                "Content::Questions" ->
                    space.canCreate("poll")
                "Content::Articles" ->
                    space.hasArticleCreationLink() && space.canCreate("article")
                else -> false
            }
        }
    }

    fun canNetworkInvite(): Boolean {
        // Any of community features 11 or 50 enables invites, and hosts may always invite.
        return Community.current().isAnyFeatureEnabled(
            11,
            50
        ) || isHost()
    }
    //# endregion Permissions
    //## region Assets
    //  Prepare for some serious method bloat. There's a method
    //  for each type of Asset + Operation combination.

    // Circle Hosts
    fun isCircleHost(circleId: Long): Boolean {
        val idSet = idSets[KEY_CIRCLE_HOST]
        // A set that was never created means the user hosts no circles.
        return if (idSet == null) false else idSet.contains(circleId)
    }

    fun toggleCircleHost(circleId: Long, isHost: Boolean) {
        // Ids of zero or below are ignored. Adding creates the set lazily, and removing from a
        // missing set does nothing. Like the other toggles, this edits only the local cache:
        // commitChanges does not send it, and the next refreshTrackedIds may replace the set.
        if (circleId <= 0) return
        if (isHost) {
            getOrAdd(idSets, KEY_CIRCLE_HOST, LongArraySet()).add(circleId)
        } else {
            val idSet = idSets[KEY_CIRCLE_HOST]
            idSet?.remove(circleId)
        }
    }
    // Joined Circles
    /**
     * @param circleId - ID of the tag/group
     * @return a bool indicating if the user has joined a circle/tag/group or not
     */
    fun hasJoinedCircle(circleId: Long): Boolean {
        val idSet = idSets[KEY_CIRCLE_MEMBER]
        return if (idSet == null) false else idSet.contains(circleId)
    }

    fun toggleCircleJoin(circleId: Long, joined: Boolean) {
        // Joined-circle edits change joinedCirclesCount immediately.
        if (circleId <= 0) return
        if (joined) {
            getOrAdd(idSets, KEY_CIRCLE_MEMBER, LongArraySet()).add(circleId)
        } else {
            val idSet = idSets[KEY_CIRCLE_MEMBER]
            idSet?.remove(circleId)
        }
    }

    // Course Hosts
    fun isCourseHost(courseId: Long): Boolean {
        val idSet = idSets[KEY_COURSE_HOST]
        return if (idSet == null) false else idSet.contains(courseId)
    }

    fun toggleCourseHost(courseId: Long, isHost: Boolean) {
        // Same rules as toggleCircleHost, applied to the course-host set.
        if (courseId <= 0) return
        if (isHost) {
            getOrAdd(idSets, KEY_COURSE_HOST, LongArraySet()).add(courseId)
        } else {
            val idSet = idSets[KEY_COURSE_HOST]
            idSet?.remove(courseId)
        }
    }

    // Joined Courses
    /**
     * @param courseId - ID of the tag/group
     * @return a bool indicating if the user has joined a course/tag/group or not
     */
    fun hasJoinedCourse(courseId: Long): Boolean {
        val idSet = idSets[KEY_COURSE_MEMBER]
        return if (idSet == null) false else idSet.contains(courseId)
    }

    fun toggleCourseJoin(courseId: Long, joined: Boolean) {
        // Same rules as toggleCircleHost. Edits change joinedCoursesCount immediately.
        if (courseId <= 0) return
        if (joined) {
            getOrAdd(idSets, KEY_COURSE_MEMBER, LongArraySet()).add(courseId)
        } else {
            val idSet = idSets[KEY_COURSE_MEMBER]
            idSet?.remove(courseId)
        }
    }

    fun hasFollowedTopic(topicId: Long): Boolean {
        val idSet = idSets[KEY_TOPIC_FOLLOW]
        return if (idSet == null) false else idSet.contains(topicId)
    }

    fun toggleTopicFollow(topicId: Long, followed: Boolean) {
        // Same rules as toggleCircleHost. The followed-topic set also answers isMemberOf for type
        // 3.
        if (topicId <= 0) return
        if (followed) {
            getOrAdd(idSets, KEY_TOPIC_FOLLOW, LongArraySet()).add(topicId)
        } else {
            val idSet = idSets[KEY_TOPIC_FOLLOW]
            idSet?.remove(topicId)
        }
    }

    fun hasBlacklistedTopic(topicId: Long): Boolean {
        val idSet = idSets[KEY_TOPIC_BLACKLIST]
        return if (idSet == null) false else idSet.contains(topicId)
    }

    fun toggleTopicBlacklist(topicId: Long, blacklisted: Boolean) {
        // Same rules as toggleCircleHost, applied to the topic blacklist set.
        if (topicId <= 0) return
        if (blacklisted) {
            getOrAdd(idSets, KEY_TOPIC_BLACKLIST, LongArraySet()).add(topicId)
        } else {
            val idSet = idSets[KEY_TOPIC_BLACKLIST]
            idSet?.remove(topicId)
        }
    }

    fun hasCheeredPost(postId: Long): Boolean {
        val idSet = idSets[KEY_POST_CHEER]
        return if (idSet == null) false else idSet.contains(postId)
    }

    fun togglePostCheer(postId: Long, cheered: Boolean) {
        // Same rules as toggleCircleHost, applied to the post cheer set.
        if (postId <= 0) return
        if (cheered) {
            getOrAdd(idSets, KEY_POST_CHEER, LongArraySet()).add(postId)
        } else {
            val idSet = idSets[KEY_POST_CHEER]
            idSet?.remove(postId)
        }
    }

    fun hasCheeredComment(commentId: Long): Boolean {
        val idSet = idSets[KEY_COMMENT_CHEER]
        return if (idSet == null) false else idSet.contains(commentId)
    }

    fun toggleCommentCheer(commentId: Long, cheered: Boolean) {
        // Same rules as toggleCircleHost, applied to the comment cheer set.
        if (commentId <= 0) return
        if (cheered) {
            getOrAdd(idSets, KEY_COMMENT_CHEER, LongArraySet()).add(commentId)
        } else {
            val idSet = idSets[KEY_COMMENT_CHEER]
            idSet?.remove(commentId)
        }
    }

    fun hasCommentedOnPost(postId: Long): Boolean {
        val idSet = idSets[KEY_POST_COMMENT]
        return idSet?.contains(postId) ?: false
    }

    fun toggleCommentedOnPost(postId: Long, commented: Boolean) {
        // Same rules as toggleCircleHost, applied to the commented-post set.
        if (postId <= 0) return
        if (commented) {
            getOrAdd(idSets, KEY_POST_COMMENT, LongArraySet()).add(postId)
        } else {
            val idSet = idSets[KEY_POST_COMMENT]
            idSet?.remove(postId)
        }
    }

    fun hasRepliedToComment(commentId: Long): Boolean {
        val idSet = idSets[KEY_COMMENT_REPLY]
        return idSet?.contains(commentId) ?: false
    }

    fun toggleRepliedToComment(commentId: Long, replied: Boolean) {
        // Same rules as toggleCircleHost, applied to the replied-comment set.
        if (commentId <= 0) return
        if (replied) {
            getOrAdd(idSets, KEY_COMMENT_REPLY, LongArraySet()).add(commentId)
        } else {
            val idSet = idSets[KEY_COMMENT_REPLY]
            idSet?.remove(commentId)
        }
    }

    fun hasAnsweredPoll(postId: Long): Boolean {
        // indexOfKey returns a negative value for absent keys, so this tests presence without
        // allocating a default.
        return pollResponseMap.indexOfKey(postId) >= 0
    }

    fun addPollAnswer(postId: Long, data: UserPollData) {
        // The parameter named data shadows the snapshot field. Only the poll map is written here.
        pollResponseMap.put(postId, data)
    }

    fun getPollAnswer(postId: Long): UserPollData {
        // Absent posts get a fresh UserPollData that is not stored in the map.
        return pollResponseMap[postId, UserPollData()]
    }

    fun hasFollowedMember(memberId: Long): Boolean {
        val id = data.id
        // The user's own id always reports false, even if it sits in the set.
        if (id != memberId) {
            val idSet = idSets[KEY_MEMBER_FOLLOW]
            return idSet?.contains(memberId) ?: false
        }
        return false
    }

    fun hasFollowedMember(member: MemberData?): Boolean {
        // A null member maps to -1. The toggles reject ids of zero or below, so such an id is not
        // in the set.
        val id = member?.id ?: -1L
        return hasFollowedMember(id)
    }

    fun toggleMemberFollow(memberId: Long, followed: Boolean) {
        // Same rules as toggleCircleHost, applied to the followed-member set.
        if (memberId <= 0) return
        if (followed) {
            getOrAdd(idSets, KEY_MEMBER_FOLLOW, LongArraySet()).add(memberId)
        } else {
            val idSet = idSets[KEY_MEMBER_FOLLOW]
            idSet?.remove(memberId)
        }
    }

    fun hasBlacklistedMember(memberId: Long): Boolean {
        val idSet = idSets[KEY_MEMBER_BLACKLIST]
        return if (idSet == null) false else idSet.contains(memberId)
    }

    fun toggleMemberBlacklist(memberId: Long, blacklisted: Boolean) {
        // Same rules as toggleCircleHost, applied to the member blacklist set.
        if (memberId <= 0) return
        if (blacklisted) {
            getOrAdd(idSets, KEY_MEMBER_BLACKLIST, LongArraySet()).add(memberId)
        } else {
            val idSet = idSets[KEY_MEMBER_BLACKLIST]
            idSet?.remove(memberId)
        }
    }

    //# endregion Assets
    //region Utilities
    private fun applyUserData() {
        // Runs after every snapshot replacement. The ambassador, poll and id refreshes each
        // re-check emptiness on their own.
        if (isEmpty) return
        refreshAmbassadorLevels()
        refreshPollAnswers()
        refreshTrackedIds()
        // Account created less than two minutes ago
        if (TimeKeeper.getServerDeltaMillis(data.createdAt) < 120000L) {
            Timber.d("Marking flag to indicate conversion need to be sent...")
            // This method only sets the flag. Clearing it is left to whoever sends the conversion.
            AppModel.getInstance().needSendConversion = true
        }
        // The snapshot's unread counts are pushed into the app-wide model on each apply.
        val model = AppModel.getInstance()
        model.setUnreadChatCount(data.unreadChatCount)
        model.setUnreadNotificationCount(data.unreadNotificationCount)
    }

    private fun refreshAmbassadorLevels() {
        // Both levels are reset when the snapshot is empty or ambassador feature 11 is off.
        if (data.isEmpty() || !Community.current()
                .isFeatureEnabled(11)
        ) {
            currentAmbassadorLevel = AmbassadorLevel.empty()
            nextAmbassadorLevel = AmbassadorLevel.empty()
            return
        }
        Timber.d("Refreshing Ambassador Data...")
        val community = Community.current()
        val levelData = community.getData().ambassadorProgram.levels
        currentAmbassadorLevel = AmbassadorLevel.empty()
        nextAmbassadorLevel = AmbassadorLevel.empty()
        if (data.ambassadorLevelId > 0) {
            // Walks the configured levels in order: once the current level is found, the next
            // iteration takes the following level and stops. Example: levels with ids 1, 2, 3 and
            // user level 2 give current 2 and next 3. User level 3 leaves next empty, and an
            // unmatched id leaves both empty.
            for (level in levelData) {
                if (!currentAmbassadorLevel.isEmpty) {
                    nextAmbassadorLevel = AmbassadorLevel(level)
                    break
                } else if (level.id == data.ambassadorLevelId) {
                    currentAmbassadorLevel = AmbassadorLevel(level)
                }
            }
        } else {
            if (!levelData.isEmpty()) {
                // A user with no level is shown the first configured level as the next target.
                nextAmbassadorLevel = AmbassadorLevel(levelData.first())
            }
        }
    }

    private fun refreshPollAnswers() {
        if (data.isEmpty()) return
        Timber.d("Refreshing Poll Data (%s IDs)...", data.answeredPostIds.size)
        // Clearing first drops answers added locally with addPollAnswer. If a post id repeats, the
        // last entry wins.
        pollResponseMap.clear()
        for (pollData in data.answeredPostIds) {
            pollResponseMap.put(pollData.postId, pollData)
        }
    }

    private fun refreshTrackedIds() {
        if (data.isEmpty()) return
        Timber.d("Refreshing Tracked IDs...")
        // Each set is replaced only when the snapshot's list is non-empty. An empty list leaves
        // whatever set is already held, including local toggle edits.
        if (data.hostCircleIds.isNotEmpty()) {
            Timber.d("Found " + data.hostCircleIds.size + " Host Circle IDs")
            val newIds = LongArraySet.newLongArraySet(data.hostCircleIds)
            idSets[KEY_CIRCLE_HOST] = newIds
        }
        if (data.joinedCirclesIds.isNotEmpty()) {
            Timber.d("Found " + data.joinedCirclesIds.size + " Joined Circle IDs")
            val newIds = LongArraySet.newLongArraySet(data.joinedCirclesIds)
            idSets[KEY_CIRCLE_MEMBER] = newIds
        }
        if (data.hostCourseIds.isNotEmpty()) {
            Timber.d("Found " + data.hostCourseIds.size + " Host Course IDs")
            val newIds = LongArraySet.newLongArraySet(data.hostCourseIds)
            idSets[KEY_COURSE_HOST] = newIds
        }
        if (data.joinedCoursesIds.isNotEmpty()) {
            Timber.d("Found " + data.joinedCoursesIds.size + " Joined Course IDs")
            val newIds = LongArraySet.newLongArraySet(data.joinedCoursesIds)
            idSets[KEY_COURSE_MEMBER] = newIds
        }
        if (data.followedTopicIds.isNotEmpty()) {
            Timber.d("Found " + data.followedTopicIds.size + " Followed Topic IDs")
            val newIds = LongArraySet.newLongArraySet(data.followedTopicIds)
            idSets[KEY_TOPIC_FOLLOW] = newIds
        }
        if (data.blacklistedTopicIds.isNotEmpty()) {
            Timber.d("Found " + data.blacklistedTopicIds.size + " Blacklisted Topic IDs")
            val newIds = LongArraySet.newLongArraySet(data.blacklistedTopicIds)
            idSets[KEY_TOPIC_BLACKLIST] = newIds
        }
        if (data.cheeredPostIds.isNotEmpty()) {
            Timber.d("Found " + data.cheeredPostIds.size + " Cheered Post IDs")
            val newIds = LongArraySet.newLongArraySet(data.cheeredPostIds)
            idSets[KEY_POST_CHEER] = newIds
        }
        if (data.cheeredCommentIds.isNotEmpty()) {
            Timber.d("Found " + data.cheeredCommentIds.size + " Cheered Comment IDs")
            val newIds = LongArraySet.newLongArraySet(data.cheeredCommentIds)
            idSets[KEY_COMMENT_CHEER] = newIds
        }
        if (data.commentedPostIds.isNotEmpty()) {
            Timber.d("Found " + data.commentedPostIds.size + " Commented Post IDs")
            val newIds = LongArraySet.newLongArraySet(data.commentedPostIds)
            idSets[KEY_POST_COMMENT] = newIds
        }
        if (data.repliedCommentIds.isNotEmpty()) {
            Timber.d("Found " + data.repliedCommentIds.size + " Replied Comment IDs")
            val newIds = LongArraySet.newLongArraySet(data.repliedCommentIds)
            idSets[KEY_COMMENT_REPLY] = newIds
        }
        if (data.followedMemberIds.isNotEmpty()) {
            Timber.d("Found " + data.followedMemberIds.size + " Followed Member IDs")
            val newIds = LongArraySet.newLongArraySet(data.followedMemberIds)
            idSets[KEY_MEMBER_FOLLOW] = newIds
        }
        if (data.blacklistedMemberIds.isNotEmpty()) {
            Timber.d("Found " + data.blacklistedMemberIds.size + " Blacklisted Member IDs")
            val newIds = LongArraySet.newLongArraySet(data.blacklistedMemberIds)
            idSets[KEY_MEMBER_BLACKLIST] = newIds
        }
    }

    private fun updateTimeZone() {
        // Acts only for a non-empty snapshot whose time zone is blank.
        if (data.isEmpty() || data.timeZone.length > 0) return
        Timber.d("Updating user time zone...")
        timeZone = TimeKeeper.getDeviceTimeZoneID()
        val context = MBApplication.getMainActivity()
        // The commit runs with no spinner and no error dialog. It sends every pending edit, not
        // just the time zone.
        commitChanges(context, false, false)
    }

    //# region Changes
    private fun fillChangesFromData() {
        // The id is always written so the server knows which record to update. Every following
        // field is filled from the snapshot only when no edit is pending for it.
        changes["id"] = data.id
        if (!hasChange("first_name")) {
            changes["first_name"] = data.firstName
        }
        if (!hasChange("last_name")) {
            changes["last_name"] = data.lastName
        }
        if (!hasChange("email")) {
            changes["email"] = data.email
        }
        if (!hasChange("has_guessed_location")) {
            changes["has_guessed_location"] = data.hasGuessedLocation
        }
        if (!hasChange("location")) {
            changes["location"] = data.location
        }
        if (!hasChange("latitude")) {
            changes["latitude"] = data.latitude
        }
        if (!hasChange("longitude")) {
            changes["longitude"] = data.longitude
        }
        if (!hasChange(KEY_CANNED_BACKGROUND_IMAGE_ID)) {
            // The canned background id is sent as held in the snapshot, even when the saved
            // background is an uploaded image.
            changes[KEY_CANNED_BACKGROUND_IMAGE_ID] = data.cannedBackgroundImageId
        }
        if (!hasChange("short_bio")) {
            changes["short_bio"] = data.miniBio
        }
        if (!hasChange("primary_segment_id")) {
            changes["primary_segment_id"] = data.segment.id
        }
        if (!hasChange("primary_segment_name")) {
            changes["primary_segment_name"] = data.segment.title
        }
        if (!hasChange("website_link")) {
            changes["website_link"] = data.websiteLink
        }
        if (!hasChange("linkedin_profile_link")) {
            changes["linkedin_profile_link"] = data.linkedInProfileLink
        }
        if (!hasChange("facebook_profile_link")) {
            changes["facebook_profile_link"] = data.facebookProfileLink
        }
        if (!hasChange("time_zone")) {
            changes["time_zone"] = data.timeZone
        }
        if (!hasChange(KEY_NEW_AMBASSADOR_LEVEL_REACHED)) {
            changes[KEY_NEW_AMBASSADOR_LEVEL_REACHED] = data.newAmbassadorLevelReached
        }
        if (!hasChange("privacy_for_hosts_accepted_at")) {
            changes["privacy_for_hosts_accepted_at"] = data.privacyHostAcceptedAt
        }
        if (!hasChange("privacy_for_members_accepted_at")) {
            changes["privacy_for_members_accepted_at"] = data.privacyMemberAcceptedAt
        }
        // Copies the snapshot's settings list only when no local list is pending. The list may not
        // be an ArrayList, in which case getListChange would later treat it as absent.
        if (!hasChange("email_settings")) {
            changes["email_settings"] = data.emailSettings
        }
        if (!hasChange("notification_settings")) {
            changes["notification_settings"] = data.notificationSettings
        }
    }

    //# endregion
    private fun commitPendingUploads(handler: SubscriptionHandler,
                                     action: MNAction,
                                     consumer: MNConsumer<CommandError>) {

        // Check for # of ops needed, continuing if none
        val counter = AtomicInteger(0)
        // Counts the asynchronous steps, from zero to three, that must succeed before saving.
        if (changes.containsKey("avatar-bitmap")) counter.incrementAndGet()
        if (changes.containsKey("background-bitmap")) counter.incrementAndGet()
        if (changes.containsKey("introduction")) counter.incrementAndGet()

        // Set up a callback for tracking the completions from our handlers
        val onOperationComplete: () -> Unit = {
            val which = counter.decrementAndGet()
            if (which <= 0) {
                Timber.d("All async operations completed.")
                MNCallback.safeInvoke(action)
            }
        }

        // With nothing to upload the save proceeds at once. The blocks below then all skip because
        // their keys are absent.
        if (counter.get() == 0) {
            Timber.d("No async operations needed.")
            MNCallback.safeInvoke(action)
        }

        // Avatar
        if (changes.containsKey("avatar-bitmap")) {
            Timber.d("Uploading Avatar Image...")
            AssetHandler.uploadImage(handler,
                "avatar",
                getBitmapChange("avatar-bitmap"),
                MNConsumer { asset: AssetData ->
                    Timber.d("Avatar Uploaded. Asset ID: " + asset.id)
                    changes.remove("avatar-bitmap")
                    // The bitmap entry is swapped for the server asset id, so the save payload
                    // carries "avatar_id".
                    changes["avatar_id"] = asset.id
                    MNCallback.safeInvoke(onOperationComplete) },
                MNConsumer { error: CommandError ->
                    Timber.w("Failed to upload avatar image: " + error.message)
                    MNCallback.safeInvoke(consumer, error)
                })
        }

        // Background
        if (changes.containsKey("background-bitmap")) {
            Timber.d("Uploading Background Image...")
            AssetHandler.uploadImage(handler,
                "user_cover",
                getBitmapChange("background-bitmap"),
                MNConsumer { asset: AssetData ->
                    Timber.d("Background Uploaded. Asset ID: " + asset.id)
                    changes.remove("background-bitmap")
                    // Same swap for the cover image, sent as "background_image_id".
                    changes["background_image_id"] = asset.id
                    MNCallback.safeInvoke(onOperationComplete)
                },
                MNConsumer { error: CommandError ->
                    Timber.w("Failed to upload background image: " + error.message)
                    MNCallback.safeInvoke(
                        consumer, error
                    )
                })
        }

        // Introduction
        if (changes.containsKey("introduction")) {
            // No saved introduction means a new post is created. Otherwise the existing post is
            // updated by its id.
            if (data.introduction.isEmpty) {
                Timber.d("Posting Introduction Post...")

                // Create a personal introduction post on the network's feed
                val intro = DraftPost()
                intro.text = getStringChange("introduction")
                intro.postType = "introduction"
                NetworkPresenter.post(handler, intro,
                    MNConsumer { postData: PostData ->
                        Analytics.sendGAEvent(
                            "user_content_interaction",
                            "create_introduction",
                            null
                        )
                        changes.remove("introduction")
                        // Stores the created post into the snapshot so a later edit updates that
                        // post instead of creating another.
                        data.introduction = IntroductionData.fromPost(postData)
                        MNCallback.safeInvoke(onOperationComplete)
                    },
                    MNConsumer { error: CommandError ->
                        Timber.w("Failed to create introduction post: " + error.message)
                        MNCallback.safeInvoke(consumer, error)
                    })
            } else {
                Timber.d("Updating Introduction Post...")
                NetworkPresenter.updatePost(handler,
                    data.introduction.id,
                    getStringChange(
                        "introduction"
                    ),
                    false,
                    "introduction",
                    MNConsumer {
                        // Copies the sent text into the snapshot before removing the key, so
                        // introductionText keeps showing it.
                        data.introduction.text = getStringChange(
                            "introduction"
                        )
                        changes.remove("introduction")
                        MNCallback.safeInvoke(onOperationComplete)
                    },
                    MNConsumer { error: CommandError ->
                        Timber.w("Failed to update introduction post: " + error.message)
                        MNCallback.safeInvoke(consumer, error)
                    })
            }
        }
    }

    private fun hasChange(key: String): Boolean {
        return changes.containsKey(key)
    }

    private fun <V> trackChange(key: String, newValue: V?, oldValue: V?) {
        // Uses equals. Setting a field back to its snapshot value removes the edit, so isDirty
        // reflects only real differences.
        if (newValue == oldValue) {
            changes.remove(key)
        } else {
            changes[key] = newValue as Any
        }
    }

    private fun getStringChange(key: String, defaultValue: String = ""): String {
        // The default "" serves keys with no snapshot counterpart, such as the privacy timestamps.
        // The cast fails if a non-String is stored under the key.
        return HackUtil.getOrDefault(changes, key, defaultValue) as String
    }

    private fun getBooleanChange(key: String, defaultValue: Boolean): Boolean {
        return HackUtil.getOrDefault(changes, key, defaultValue) as Boolean
    }

    private fun getLongChange(key: String, defaultValue: Long): Long {
        // The cast expects a boxed Long, so an Int stored under the same key would fail here.
        return HackUtil.getOrDefault(changes, key, defaultValue) as Long
    }

    private fun getDoubleChange(key: String, defaultValue: Double): Double {
        return HackUtil.getOrDefault(changes, key, defaultValue) as Double
    }

    private fun getListChange(key: String): ArrayList<HashMap<String, Any>> {
        // A missing key or a value that is not an ArrayList yields a new empty list, which is not
        // stored until the caller puts it back.
        if (!changes.containsKey(key)) return ArrayList()
        val list = changes[key] as? ArrayList<HashMap<String, Any>>
        return list ?: ArrayList()
    }

    private fun getBitmapChange(key: String): Bitmap {
        // Fails for a missing key. Every caller checks containsKey or the matching has method
        // first.
        return changes[key] as Bitmap
    }
    //endregion Utilities
    companion object {
        /**
         * These two keys are server field names and travel in the save payload.
         */
        private const val KEY_NEW_AMBASSADOR_LEVEL_REACHED = "ambassador_new_level_reached"
        private const val KEY_CANNED_BACKGROUND_IMAGE_ID = "canned_background_image_id"
        /**
         * The remaining keys name local id sets in idSets only and are never sent.
         */
        private const val KEY_CIRCLE_HOST = "circle-host"
        private const val KEY_CIRCLE_MEMBER = "circle-member"
        private const val KEY_COURSE_HOST = "course-host"
        private const val KEY_COURSE_MEMBER = "course-member"
        private const val KEY_TOPIC_FOLLOW = "topic-follow"
        private const val KEY_TOPIC_BLACKLIST = "topic-blacklist"
        private const val KEY_POST_CHEER = "post-cheer"
        private const val KEY_COMMENT_CHEER = "comment-cheer"
        private const val KEY_POST_COMMENT = "post-comment"
        private const val KEY_COMMENT_REPLY = "comment-reply"
        private const val KEY_MEMBER_FOLLOW = "member-follow"
        private const val KEY_MEMBER_BLACKLIST = "member-blacklist"

        /**
         * @return an new, empty User with no data fields set
         */
        @JvmStatic
        fun empty(): User {
            // Each call builds a new instance around a default UserData.
            return User(UserData())
        }

        @JvmStatic
        fun hasCurrent(): Boolean {
            // Defers to AppManager, which holds the signed-in user.
            return AppManager.getInstance().hasCurrentUser()
        }

        @JvmStatic
        fun current(): User {
            val user = AppManager.getInstance().currentUser
            // Never null. With no current user, each call returns a new empty User, so edits made
            // to it are not kept between calls.
            return user ?: empty()
        }

        @JvmStatic
        fun from(userData: UserData): User {
            // Wraps the given snapshot and runs applyUserData on it, as the constructor always
            // does.
            return User(userData)
        }
    }
}
