/*
 * Carries the values parsed from one deep link and runs the static handler method the router chose
 * for it. The private constructor is reached only through Builder, which copies path and query
 * fields into a new instance and sets the success and error callbacks. invokeHandler passes the
 * context to the handler by reflection. The handler can call fetchRelevantData to resolve "muat"
 * and "invite_token" query values over the network, then report through signalSuccess or
 * signalError. The companion holds one process-wide bundle token, and every build() overwrites it.
 */
package com.syrino.android.presenters.link

import com.syrino.android.contexts.MBApplication
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.json.data.InviteData
import com.syrino.android.models.json.data.UserTokenData
import com.syrino.android.models.utils.UrlUtil
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.Analytics
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import timber.log.Timber
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicInteger

/**
 * The targetMethod is called with a null receiver, so it must be a static method that takes a
 * DeepLinkContext as its single argument.
 */
class DeepLinkContext private constructor(
    /**
     * The original uri this context was built from.
     */
    val originalUri: String,
    private val targetMethod: Method,
    private val requireAppReady: Boolean,
) {
    companion object {
        /**
         * Shared by every context. Builder.build() assigns it from each link's bundle_token query
         * value, so building a link without that value resets it to "".
         */
        var bundleToken: String = ""
            set(value) {
                Timber.d("Setting bundle token '$field' -> '$value'")
                field = value
            }
            get() = field

        /**
         * @return null if the token is blank, otherwise the token
         */
        @JvmStatic
        fun getBundleTokenOrNull(): String? {
            // A token made only of whitespace counts as absent here and returns null.
            return when {
                hasBundleToken().not() -> null
                else -> bundleToken
            }
        }

        fun hasBundleToken(): Boolean {
            return bundleToken.isBlank().not()
        }

        fun clearBundleToken() {
            Timber.d("Clearing bundle token '$bundleToken'")
            bundleToken = ""
        }
    }

    /*
        Path Fields
     */

    var networkId: Long? = null
        /**
         * Path fields are written only by Builder.build(). Each stays null when the route did not
         * capture that field.
         */
        private set
    var spaceId: Long? = null
        private set
    var topicId: Long? = null
        private set
    var bundleId: Long? = null
        private set
    var userId: Long? = null
        private set
    var postId: Long? = null
        private set
    var commentId: Long? = null
        private set
    var announcementId: Long? = null
        private set
    var notificationId: Long? = null
        private set
    var tabType: String? = null
        private set
    var postType: String? = null
        private set
    var pinnedType: String? = null
        private set

    /**
     *  Query Fields
     */
    private var queryFields: HashMap<String, List<String>>? = null

    /**
     * Extra path segments captured by the router.
     */
    private var wildcardCapture: ArrayList<String>? = null

    /*
        Strings
     */
    var wildcardPath: String = ""
        /**
         * Holds the joined wildcard segments, or "" when no segments were captured.
         */
        private set

    /**
     *  Filled in by [fetchRelevantData]; left empty if it was not called or the fetch failed.
     */
    var inviteData: InviteData = InviteData()
        /**
         * clearInviteToken and clearMuat reset these to fresh empty objects, not null.
         */
        private set
    var userTokenData: UserTokenData = UserTokenData()
        private set

    /*
        Callbacks
     */
    private lateinit var onSuccess: MNAction
    private lateinit var onError: MNConsumer<CommandError>

    /*
        Methods
     */

    fun requiresAppReady(): Boolean {
        return requireAppReady
    }

    fun invokeHandler() {
        try {
            // Only InvocationTargetException, thrown by the handler itself, is turned into a
            // deep-link failure. Other reflection exceptions are not caught here.
            targetMethod.invoke(null, this)
        } catch (ex: InvocationTargetException) {
            Timber.e("Deep Link handler crashed: %s", ex.message)
            // This overload also sends a server log that includes the original uri.
            signalError(CommandError.deepLinkFailure())
        }
    }

    fun fetchRelevantData(onComplete: MNAction) {
        // Counts the fetches still pending. The success and failure callbacks below share it, so
        // onComplete fires once, when it reaches zero.
        val fetchCount = AtomicInteger(0)

        if (hasMuatParam() && networkId.isNotNull()) {
            fetchCount.incrementAndGet()
        }
        if (hasInviteTokenParam() && networkId.isNotNull()) {
            fetchCount.incrementAndGet()
        }

        // Calls onComplete once every pending fetch has finished
        val complete = {
            if (fetchCount.decrementAndGet() <= 0) {
                Timber.d("All pending data fetched.")
                MNCallback.safeInvoke(onComplete)
            }
        }

        // For example, with muat, invite_token and networkId all present, the count is 2: the
        // first callback drops it to 1 and the second to 0, which calls onComplete. With neither
        // value present, the count is 0, onComplete runs here, and neither request block below
        // runs.
        if (fetchCount.get() == 0) {
            Timber.d("No fetches needed.")
            MNCallback.safeInvoke(onComplete)
        }

        // These conditions match the counting checks above, so each started request pairs with one
        // increment.
        if (hasMuatParam() && networkId.isNotNull()) {
            Timber.d("Fetching User Authorization Data...")
            // MBApplication.getMainActivity() must implement SubscriptionHandler, or this cast throws.
            NetworkPresenter.resolveMuat(MBApplication.getMainActivity() as SubscriptionHandler, networkId!!, muatParam!!, object : MNConsumer<UserTokenData> {
                override fun acceptThrows(data: UserTokenData) {
                    Timber.d("User Authorization Data Fetch Complete.")
                    userTokenData = data
                    complete.invoke()
                }
            }, object : MNConsumer<CommandError> {
                override fun acceptThrows(error: CommandError) {
                    Timber.w("User Authorization Data Fetch Failed: %s", error.message)
                    // A failed fetch removes the query value and resets the data, so
                    // hasMuatParam() is false afterwards. complete still runs, so onComplete fires
                    // on failure too.
                    clearMuat()
                    complete.invoke()
                }
            })
        }

        if (hasInviteTokenParam() && networkId.isNotNull()) {
            Timber.d("Fetching Invite Token Data...")
            NetworkPresenter.getInviteToken(MBApplication.getMainActivity() as SubscriptionHandler, networkId!!, inviteTokenParam!!, object : MNConsumer<InviteData> {
                override fun acceptThrows(data: InviteData) {
                    Timber.d("Invite Token Data Fetch Complete.")
                    inviteData = data
                    complete.invoke()
                }
            }, object : MNConsumer<CommandError> {
                override fun acceptThrows(error: CommandError) {
                    Timber.w("Invite Token Fetch Failed: %s", error.message)
                    // Same failure handling as muat: after this, hasInviteTokenParam() is false
                    // and inviteData is empty.
                    clearInviteToken()
                    complete.invoke()
                }
            })
        }
    }

    /**
     * Returns true when both IDs are null.
     */
    fun spaceIdSameAsNetworkId(): Boolean {
        return networkId == spaceId
    }

    fun hasMuatParam(): Boolean {
        // Returns false when no query map was set.
        return queryFields?.containsKey("muat") ?: false
    }

    /**
     * Uses only the first value when the key is repeated.
     */
    val muatParam: String? get() = queryFields?.get("muat")?.first()

    fun clearMuat() {
        queryFields?.remove("muat")
        userTokenData = UserTokenData()
    }

    fun hasInviteTokenParam(): Boolean {
        return queryFields?.containsKey("invite_token") ?: false
    }

    val inviteTokenParam: String? get() = queryFields?.get("invite_token")?.first()

    fun clearInviteToken() {
        queryFields?.remove("invite_token")
        inviteData = InviteData()
    }

    fun hasReferralTokenParam(): Boolean {
        return queryFields?.containsKey("referral_token") ?: false
    }

    val referralTokenParam: String? get() = queryFields?.get("referral_token")?.first()

    fun hasNotificationIdParam(): Boolean {
        return queryFields?.containsKey("notification_id") ?: false
    }

    /**
     * A non-numeric value such as "abc" gives null, even though hasNotificationIdParam() is true.
     */
    val notificationIdParam: Long? get() = queryFields?.get("notification_id")?.first()?.toLongOrNull()

    fun hasBundleTokenParam(): Boolean {
        // A bundle_token made of whitespace, or a missing one, gives false.
        return bundleTokenParam.isNotBlank()
    }

    val bundleTokenParam: String get() = queryFields?.get("bundle_token")?.first() ?: ""

    fun signalSuccess() {
        MNCallback.safeInvoke(onSuccess)
    }

    /**
     * Unlike the overload below, this sends no server log.
     */
    fun signalError() {
        MNCallback.safeInvoke(onError, CommandError.deepLinkFailure())
    }

    fun signalError(error: CommandError) {
        Analytics.sendServerLog("deep_link_error", "Failed to handle deep link: ${originalUri}, ${error.message}")
        MNCallback.safeInvoke(onError, error)
    }

    /**
     * Lets a handler swap in its own callbacks after build(). The lateinit callbacks are always
     * set by build(), so signalSuccess and signalError work without calling this.
     */
    fun replaceCallbacks(
        onSuccess: MNAction,
        onError: MNConsumer<CommandError>
    ) {
        this.onSuccess = onSuccess
        this.onError = onError
    }

    /**
     * Collects the routed fields and builds a [DeepLinkContext] for the target handler method.
     */
    class Builder(private val originalUri: String) {
        /**
         * Must be set through setTargetMethod before build(). Otherwise, reading this lateinit
         * property throws.
         */
        private lateinit var targetMethod: Method
        private var networkId: Long? = null
        private var spaceId: Long? = null
        private var topicId: Long? = null
        private var bundleId: Long? = null
        private var userId: Long? = null
        private var postId: Long? = null
        private var commentId: Long? = null
        private var announcementId: Long? = null
        private var notificationId: Long? = null
        private var tabType: String? = null
        private var postType: String? = null
        private var pinnedType: String? = null
        private var queryFields: HashMap<String, List<String>>? = null
        private var wildcardCapture: ArrayList<String>? = null

        /**
         * Defaults to true, so a context waits for app readiness unless setAppReadyState(false) is
         * called.
         */
        private var appReady = true
        private var onSuccess: MNAction = MNAction { }
        private var onError: MNConsumer<CommandError> = MNConsumer { error ->
            Timber.d("Default Error Handler Invoked. Error: %s", error.message)
        }

        /**
         * Create the context from the collected fields.
         */
        fun build(): DeepLinkContext {
            // appReady becomes requireAppReady, which is read through requiresAppReady().
            return DeepLinkContext(originalUri, targetMethod, appReady).also {
                it.networkId = networkId
                it.spaceId = spaceId
                it.topicId = topicId
                it.bundleId = bundleId
                it.userId = userId
                it.postId = postId
                it.commentId = commentId
                it.announcementId = announcementId
                it.notificationId = notificationId
                it.tabType = tabType
                it.postType = postType
                it.pinnedType = pinnedType
                it.queryFields = queryFields
                // This runs after queryFields is assigned, so bundleTokenParam reads this link's
                // map. It yields "" when bundle_token is absent.
                bundleToken = it.bundleTokenParam
                it.wildcardCapture = wildcardCapture
                // Null or empty captures leave wildcardPath at its "" default. Otherwise the
                // segments are joined by UrlUtil.concatenatePaths.
                if (wildcardCapture != null && wildcardCapture!!.isNotEmpty()) {
                    it.wildcardPath = UrlUtil.concatenatePaths(*wildcardCapture!!.toTypedArray())
                }

                it.onSuccess = onSuccess
                it.onError = onError
            }

        }

        fun setTargetMethod(method: Method) {
            this.targetMethod = method
        }

        /**
         * @param flag - false if the context should proceed without waiting for the app to be fully initialized
         */
        fun setAppReadyState(flag: Boolean) {
            appReady = flag
        }

        /**
         * Replaces the default success handler, which does nothing.
         */
        @Suppress("unused")
        fun setSuccessHandler(handler: MNAction) {
            this.onSuccess = handler
        }

        /**
         * Allows a handler of the DeepLinkContext to provide special error-handling functionality.
         * By default, the error is only logged.
         */
        @Suppress("unused")
        fun setErrorHandler(handler: MNConsumer<CommandError>) {
            this.onError = handler
        }

        fun setPathField(field: String, value: Long) {
            // The field name is trimmed of the characters in DeepLinkRouter.FIELD_TRIM before
            // matching. Names that match none of these cases are ignored silently.
            when (field.trim(*DeepLinkRouter.FIELD_TRIM.toCharArray())) {
                "bundle_id" -> bundleId = value
                "notification_id" -> notificationId = value
                "topic_id" -> topicId = value
                "network_id" -> networkId = value
                "post_id" -> postId = value
                "user_id" -> userId = value
                "comment_id" -> commentId = value
                "space_id" -> spaceId = value
                "announcement_id" -> announcementId = value
            }
        }

        fun setPathField(field: String, value: String) {
            // Only these three string fields are recognized. Any other name leaves the builder
            // unchanged.
            when (field.trim(*DeepLinkRouter.FIELD_TRIM.toCharArray())) {
                "tab_type" -> tabType = value
                "pinned_type" -> pinnedType = value
                "post_type" -> postType = value
            }
        }

        fun setQueryFields(fields: HashMap<String, List<String>>) {
            // The map is stored by reference, so clearMuat and clearInviteToken later remove
            // entries from the caller's own map.
            queryFields = fields
        }

        fun setWildcardCapture(capture: ArrayList<String>) {
            // Stored by reference. build() joins these segments into wildcardPath only when the
            // list is non-empty.
            this.wildcardCapture = capture
        }
    }
}
