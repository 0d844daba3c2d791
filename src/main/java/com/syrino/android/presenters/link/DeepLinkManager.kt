package com.syrino.android.presenters.link

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.extensions.isNumeric
import com.syrino.android.models.data.MarketingInfo
import com.syrino.android.models.utils.KeyedTree
import com.syrino.android.models.utils.UrlUtil
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.OsUtil
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.bootstrap.SplashFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogHelper
import io.branch.referral.Branch
import io.branch.referral.BranchError
import java.lang.reflect.Method
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class DeepLinkManager private constructor() {
	companion object {
		private var deferredContext: DeepLinkContext? = null
		private var completionCallback: MNAction? = null
		private var handlingDeepLink = false

		private val routeTree = KeyedTree<String, LinkNodeEntry>("root", null)

		init {
			Timber.d("Initializing Deep Link Mapping...")
			DeepLinkRouter::class.java.declaredMethods.forEach { method ->
				method.annotations.forEach { annotation ->
					when (annotation) {
						is MNDeepLink -> bindRoute(method, annotation)
						else -> Unit
					}
				}
			}
		}

		private data class LinkNodeEntry(
			val method: Method,
			val requireSession : Boolean
		)

		@JvmStatic
		fun tryToHandleIntentLink(intent: Intent)
		{
			when
			{
				// Notification
				intent.getStringExtra("link") != null ->
				{
					Timber.d("Attempting to handle Deep Link from Notification...")

					val stringExtra = intent.getStringExtra("link")

					if (handleLink(stringExtra)) {
						intent.removeExtra("link")
					}
				}
				// App Link
				intent.data != null ->
				{
					Timber.d("Attempting to handle Deep Link from Intent...")

					if (UrlUtil.hasUrlQuery(intent.data?.toString(), "link_click_id", true))
					{
						Timber.d("Link contains a Branch IO Click ID. Not Handling as Intent Link.")
					}
					else
					{
						if (handleLink(intent.data!!.toString()))
						{
							intent.data = null
						}
					}
				}
				else ->
				{
					Timber.d("No Deep Link Detected")
				}
			}
		}

		@JvmStatic
		fun tryToHandleBranchIOLink(activity: Activity, intent: Intent)
		{
			if (intent.data == null || !UrlUtil.hasUrlQuery(intent.data!!.toString(), "link_click_id", true)) return

			Branch.getInstance().initSession(object : Branch.BranchReferralInitListener
			{
				override fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
				{
					if (error == null)
					{
						try
						{
							MarketingInfo.getInstance().handleBranchIOParams(referringParams!!)

							var uriString = referringParams.getString("\$deeplink_path")

							Timber.d("Handling Branch IO link: "+uriString+", referring params: "+referringParams)

							if (!referringParams.optBoolean("+match_guaranteed", false))
							{
								Timber.d("Removing MUAT from Branch IO link because match wasn't guaranteed")
								uriString = UrlUtil.removeMuat(uriString)
							}

							if (referringParams.optBoolean("+clicked_branch_link", false))
							{
								Timber.d("Executing Branch IO URI: $uriString")

								handleLink(uriString)
							}
						}
						catch (ex: JSONException)
						{
							Timber.w("Could not parse Branch IO Data: ${ex.message}")
						}
					}
					else
					{
						Timber.w("Could not initialize Branch Deep Link Session: ${error.message}")
					}
				}
			}, intent.data, activity)
		}

		/**
		 * Attempts to resolve and execute a deep link. Invokes the associated [DeepLinkRouter] method
		 * and returns true if successful. If [showSpinner] is true, a [LoadingDialog] will be shown while
		 * relevant data is being fetched. If [showError] is true, errors will be shown to the user via
		 * a [ErrorDialog]. Errors can still be handled via [DeepLinkContext.setErrorHandler].
		 *
		 * @param uri String representation of the deep link URI containing relevant params and info.
		 * @param showSpinner Whether or not to show a [LoadingDialog] while fetching data.
		 * @param showError Whether or not to show errors to the user via an [ErrorDialog].
		 */
		@JvmOverloads
		@JvmStatic
		fun handleLink(uri: String, showSpinner: Boolean = false, showError: Boolean = true): Boolean {
			if (showSpinner) {
				LoadingDialog.showDark()
			}

			return handleLink(uri, object : MNAction {
				override fun runThrows() {
					LoadingDialog.close()
					Timber.d("Deep Link executed successfully.")
				}
			}, object : MNConsumer<CommandError> {
				override fun acceptThrows(error: CommandError) {
					LoadingDialog.close()

					if (showError) {
						DialogHelper.showErrorDialog(error)
					}

					Timber.e("Deep Link failed: %s", error.message)
				}
			})
		}

		/**
		 * Attempts to resolve and execute a deep link. Invokes the associated [DeepLinkRouter] method
		 * and returns true if successful. Executes the provided [onSuccess] and [onError] callbacks
		 * based on the result of executing the handler. Note: it is the user's responsibility to handle
		 * loading and errors in this case.
		 *
		 * @param uri String representation of the deep link URI containing relevant params and info.
		 * @param onSuccess An [MNAction] to execute if the handler executed successfully.
		 * @param onError A [CommandError] consumer to execute if the handler did not execute successfully.
		 */
		@JvmStatic
		fun handleLink(uri: String, onSuccess: MNAction, onError: MNConsumer<CommandError>): Boolean {
			Timber.d("Handling Deep Link URI: %s", uri)

			clearDeferredLink()

			val handleSuccess = object : MNAction {
				override fun runThrows() {
					markHandlingEnded()
					onSuccess.run()
				}
			}

			val handleFailure = object : MNConsumer<CommandError> {
				override fun acceptThrows(error: CommandError) {
					markHandlingEnded()
					onError.accept(error)
				}
			}

			// Parse the deep link. If its invalid, return false and stop resolution.
			val contextBuilder = parseLink(uri)

			if (contextBuilder == null) {
				Timber.w("Deep Link could not be resolved.")
				handleFailure.accept(CommandError.deepLinkFailure())

				return false
			}

			contextBuilder.setSuccessHandler(handleSuccess)
			contextBuilder.setErrorHandler(handleFailure)

			val context = contextBuilder.build()

			// If we need to wait for the app to be ready or other various reasons,
			// store this deep link, and handle it later
			if (shouldDeferLink(context)) {
				deferredContext = context
			}
			else {
				markHandlingStarted()

				context.fetchRelevantData(object : MNAction {
					override fun runThrows() {
						// If MNAction is fired, relevant data was fetched.
						// Now handle network redirection, which MUST occur before invoking.

						processDeferredLink(context)
					}
				})
			}

			return true
		}

		/**
		 * Attempts to resolve and execute a deferred link stored by [handleLink]. Executes [onResult]
		 * with a result of true if the link was handled successfully, otherwise false.
		 */
		@JvmOverloads
		@JvmStatic
		fun handleDeferredLink(onResult: MNConsumer<Boolean>, showSpinner: Boolean = false) {
			if (isHandlingDeepLink()) {
				return
			}

			if (deferredContext == null) {
				Timber.d("There is no deferred link to handle.")
				MNCallback.safeInvoke(onResult, false)

				return
			}

			Timber.d("Handling Deferred Deep Link: %s", deferredContext!!.originalUri)

			if (shouldDeferLink(deferredContext!!)) {
				MNCallback.safeInvoke(onResult, false)

				return
			}

			markHandlingStarted()

			if (showSpinner) {
				LoadingDialog.showDark()
			}

			deferredContext!!.replaceCallbacks(
				object : MNAction {
					override fun runThrows() {
						LoadingDialog.close()
						markHandlingEnded()

						Timber.d("Deep Link executed successfully.")

						onResult.accept(true)
					}
				}, object : MNConsumer<CommandError> {
				override fun acceptThrows(error: CommandError) {
					LoadingDialog.close()
					markHandlingEnded()

					DialogHelper.showErrorDialog(error)

					Timber.e("Deep Link failed: %s", error.message)

					onResult.accept(false)
				}
			})

			val context = deferredContext!!
			context.fetchRelevantData(object : MNAction
			{
				override fun runThrows()
				{
					processDeferredLink(context)
				}
			})
		}

		/**
		 * If a deferred link exists and hasn't been handled yet, clear it so it doesn't get handled
		 * later (ex. if the user manually taps to navigate)
		 */
		@JvmStatic
		fun clearDeferredLink() {
			if (deferredContext != null) {
				Timber.d("Clearing deferred link: %s", deferredContext!!.originalUri)
				deferredContext = null
			}
		}

		@JvmStatic
		fun isHandlingDeepLink() = handlingDeepLink

		/**
		 * Optional callback, executed once and then cleared, when a link's network or session
		 * handling succeeds or fails.
		 */
		@JvmStatic
		fun setCompletionCallback(action: MNAction) {
			completionCallback = action
		}

		/**
		 * Tests whether or not the deep link should be deferred to be handled later or not.
		 * Links wait while the app is dead or initializing. After that, a link carrying a MUAT,
		 * an invite token or a referral token, or a link that does not require app ready, is handled
		 * immediately. Any other link waits until the app is ready.
		 */
		private fun shouldDeferLink(context: DeepLinkContext): Boolean {
			val status = AppManager.getInstance().status

			when {
				status.isEqualAny(0, 1) -> {
					Timber.d("App is either dead or initializing, waiting a bit")

					return true
				}

				context.hasMuatParam() || context.hasInviteTokenParam() || context.hasReferralTokenParam() -> {
					Timber.d("Handling link immediately, since we have ${if (context.hasMuatParam()) "a MUAT" else if (context.hasInviteTokenParam()) "an invite token" else if (context.hasReferralTokenParam()) "a referral token" else ""}")

					return false
				}

				!context.requiresAppReady() -> {
					Timber.d("Handling link immediately, we're in LAUNCH, and the link does not require app ready")

					return false
				}

				else -> {
					if (status != 4) {
						Timber.d("App is not ready, deferring link")

						return true
					}

					return false
				}
			}
		}

		private fun handleFailure(context: DeepLinkContext, error: CommandError) {
			if (completionCallback != null) {
				Timber.d("Executing deferred link handler after link failure: $completionCallback")

				MNCallback.safeInvoke(completionCallback)

				completionCallback = null
			}
			else {
				Timber.d("No deferred link handler to execute after failure")
			}

			markHandlingEnded()

			context.signalError(error)
		}

		private fun bindRoute(method: Method, link: MNDeepLink) {
			Timber.d("Binding handler %s() to path: %s", method.name, link.value)

			// Make sure that if Android Build is Oreo or above, the method signature matches
			if (OsUtil.isOreoOrAbove()) {
				if (method.parameterCount == 1) {
					when (method.parameterTypes.first()) {
						DeepLinkContext::class.java -> Unit
						else -> {
							Timber.e("Invalid link handler method signature!")
						}
					}
				}
				else {
					Timber.e("Invalid link handler method signature!")
				}
			}

			// Insert the hierarchical route into the mapping, adding types and ambiguous path
			// segments as necessary to detect invalid paths
			// Ex. /networks/:number
			// 'number' is an ID segment, so name and random string paths should NOT exist under
			// 'networks'
			var node = routeTree.root

			link.value.split("/").forEach { segment ->
				if (!node.hasChild(segment)) {
					node.putChild(segment, null)
				}
				else {
					// We have the field name for an ID
					// So, we know this node must ONLY contain IDs, nothing else
					if (node.hasAnyChild(*DeepLinkRouter.ALL_ID_FIELDS.filter { f -> f != segment }.toTypedArray())) {
						if (segment.isEqualAny(*DeepLinkRouter.ALL_ID_FIELDS)) {
							Timber.e("Could not bind route! Ambiguous field segment conflicts with existing value segment!")

							return
						}
					}

					// We have the field name for a String
					// So, we know this node must ONLY contain strings, nothing else
					if (node.hasAnyChild(*DeepLinkRouter.ALL_STRING_FIELDS.filter { f -> f != segment }.toTypedArray())) {
						if (segment.isEqualAny(*DeepLinkRouter.ALL_STRING_FIELDS)) {
							Timber.e("Could not bind route! Ambiguous field segment conflicts with existing type segment!")

							return
						}
					}
				}

				node = node.getChild(segment)!!
			}

			if (node.value == null) {
				node.value = LinkNodeEntry(method, link.requireAppReady)
			}
			else {
				Timber.e("Could not bind route! Ambiguous path matches with an existing path")
			}
		}

		private fun parseLink(link: String): DeepLinkContext.Builder? {
			Timber.d("Resolving Deep Link: %s", link)

			val uri = Uri.parse(link)
			val builder = DeepLinkContext.Builder(link)

			// Build query fields
			// Can optionally be used by handlers
			builder.setQueryFields(HashMap(uri.queryParameterNames.associateBy({ it }, { uri.getQueryParameters(it) })))

			// Build path segments
			val pathSegments = ArrayList(uri.pathSegments)
			Timber.d("Path segments before web link/hosts check: $pathSegments")

			when {
				uri.path!!.startsWith("${getString(R.string.old_link_path)}/") -> {
					Timber.d("Removing App Link Prefix (Old Style)")

					pathSegments.removeAt(0)
					pathSegments.removeAt(0)
				}

				uri.path!!.startsWith("${getString(R.string.link_path)}/") -> {
					Timber.d("Removing App Link Prefix (New Style)")

					pathSegments.removeAt(0)
				}

				else -> { // Otherwise, use the host as the first path segment
					if (!uri.host.isNullOrBlank()) {
						Timber.d("Not a web link, adding host: ${uri.host}")

						pathSegments.add(0, uri.host)
					}
				}
			}

			Timber.d("Parsed Path Segments: $pathSegments")

			// With segments, create a route to the appropriate Method node
			var node = routeTree.root
			val wildcardSegments = arrayListOf<String>()

			var reachedPathEnd = false

			pathSegments.forEach { segment ->
				if (reachedPathEnd) {
					wildcardSegments.add(segment)

					return@forEach
				}

				if (node.hasChild(segment)) {
					node = node.getChild(segment)!!
					return@forEach
				}
				// Path Items
				else if (node.hasAnyChild(*DeepLinkRouter.ALL_ID_FIELDS) && segment.isNumeric) {
					val children = node.findAnyChildrenKeys(*DeepLinkRouter.ALL_ID_FIELDS)
					val fieldName = children.first()
					val value = segment.toLongOrNull()

					if (value == null) {
						Timber.w("Path segment \"%s\" expected numeric value but could not be parsed", segment)

						return null
					}

					// Add value to the builder
					builder.setPathField(fieldName, value)

					// Put the resolved node as the current node
					node = node.getChild(fieldName)!!
				}
				// Path Items
				else if (node.hasAnyChild(*DeepLinkRouter.ALL_STRING_FIELDS)) {
					val children = node.findAnyChildrenKeys(*DeepLinkRouter.ALL_STRING_FIELDS)
					val fieldName = children.first()

					// Add value to the builder
					builder.setPathField(fieldName, segment)

					// Put the resolved node as the current node
					node = node.getChild(fieldName)!!
				}
				else if (node.hasChild("*")) {
					wildcardSegments.add(segment)

					reachedPathEnd = true
				}
				else {
					Timber.w("Deep Link segment \"%s\" did not match any known path node", segment)

					return null
				}
			}

			if (node.value == null) {
				// Try to resolve any optional fields
				val optionalFields = node.findAnyChildrenKeys(*DeepLinkRouter.ALL_OPTIONAL_FIELDS)

				if (optionalFields.isNotEmpty()) {
					val optionalFieldName = optionalFields.first()

					Timber.d("Found node \"%s\" with optional field \"%s\"", node.key, optionalFieldName)

					node = node.getChild(optionalFieldName)!!
				}
				else if (node.hasChild("*")) {
					Timber.d("Found node \"%s\" with wildcard field", node.key)

					node = node.getChild("*")!!
				}
				else {
					Timber.w("Deep Link path did not resolve to an actionable handler")

					return null
				}
			}

			val entry = node.value!!

			builder.setTargetMethod(entry.method)
			builder.setAppReadyState(entry.requireSession)

			// Set wildcard params if necessary
			if (reachedPathEnd) {
				builder.setWildcardCapture(wildcardSegments)
			}

			return builder
		}

		private fun processDeferredLink(context: DeepLinkContext) {
			// If bundle token exists, set the global bundle token to the context global
			if (context.hasBundleTokenParam()) {
				DeepLinkContext.bundleToken = context.bundleTokenParam
			}

			// Next, check to see if this link contains a MUAT
			// If it does, and it matches the user credentials for the current app session, its safe to continue
			// loading and discard the MUAT. Otherwise, we should switch to the target session.
			if (!context.userTokenData.isEmpty() && context.networkId != null) {
				Timber.d("Deep Link came with a valid-looking MUAT.")

				val token = context.userTokenData.tokenString
				val app = AppManager.getInstance()
				val networkId = context.networkId!!

				// This MUAT does not match the active session, switch!
				if (!app.isActiveSession(networkId, token)) {
					Timber.d("Deferring link and switching to network session %s", networkId)

					context.clearMuat()
					deferredContext = context

					if (FragmentNavigator.getCurrentFragmentNonDialog() !is SplashFragment) {
						LoadingDialog.showDark()
					}

					app.switchToSession(networkId, token, null, null,
						object : MNAction {
							override fun runThrows() {
								LoadingDialog.close()

								Timber.d("Successfully switched to target network")

								handleSuccess(context)
							}
						},
						object : MNConsumer<CommandError> {
							override fun acceptThrows(error: CommandError) {
								LoadingDialog.close()

								Timber.d("Could not switch to target network %s: %s", context.networkId, error.message)

								clearDeferredLink()
								handleFailure(context, error)
							}
						})

					return
				} else {
					Timber.d("Already on the current network and user session. Discarding MUAT.")

					handleSuccess(context)

					context.clearMuat()
				}
			}
			else if (!context.userTokenData.isEmpty() && context.networkId == null) {
				Timber.w("Deep Link came with a MUAT, but no network ID. Discarding MUAT.")

				context.clearMuat()
			}

			if (context.networkId != null) {
				val app = AppManager.getInstance()
				val networkId = context.networkId!!

				// If the target network is not the current active network
				if (!app.isActiveNetwork(networkId)) {
					Timber.d("Deep Link target network does not correspond to the currently active network")

					deferredContext = context

					// If there's a stored user token for that network, switch to that session and network.
					// Otherwise, immediately show the default onboarding UI for that network
					if (app.hasUserToken(networkId)) {
						Timber.d("Deferring link and switching to network %s", networkId)

						if (FragmentNavigator.getCurrentFragmentNonDialog() !is SplashFragment) {
							LoadingDialog.showDark()
						}

						app.switchToSession(networkId, app.getUserToken(networkId),
							context.inviteData, context.referralTokenParam,
							object : MNAction {
								override fun runThrows() {
									LoadingDialog.close()

									Timber.d("Successfully switched to target network")

									handleSuccess(context)
								}
							},
							object : MNConsumer<CommandError> {
								override fun acceptThrows(error: CommandError) {
									LoadingDialog.close()

									Timber.d("Could not switch to target network %s: %s", context.networkId, error.message)

									clearDeferredLink()
									handleFailure(context, error)
								}
							})
					}
					else {
						Timber.d("Deferring link and starting onboarding for network %s", networkId)

						val onboardingManager = OnboardingManager.getInstance()
						onboardingManager.userCredentials.let { credentials ->
							if (!context.inviteData.isEmpty()) {
								credentials.inviteToken = context.inviteData.token
								credentials.setCanSkipPayment(context.inviteData.skipNetworkPayment)
							}
							context.referralTokenParam?.let { credentials.setReferralToken(it) }
						}

						onboardingManager.beginLoadNetworkWithId(networkId,
							object : MNAction {
								override fun runThrows() {
									Timber.d("Successfully started onboarding for network %s", context.networkId)

									if (!context.requiresAppReady()) {
										Handler().post {
											context.invokeHandler()

											clearDeferredLink()
										}
									}
									else {
										context.signalSuccess()
									}
								}
							},
							object : MNConsumer<CommandError> {
								override fun acceptThrows(error: CommandError) {
									Timber.e("Onboarding failed for network %s: %s", context.networkId, error.message)

									clearDeferredLink()
									handleFailure(context, error)
								}
							})
					}

					return
				}
			}

			// If the link came with a notification ID, mark that notification as read
			if (context.hasNotificationIdParam()) {
				Timber.d("Deep Link came with a Notification ID.")

				val handler = FragmentNavigator.getCurrentFragment() as SubscriptionHandler

				NetworkPresenter.readNotification(handler, context.notificationIdParam!!,
					object : MNConsumer<Any> {
						override fun acceptThrows(it: Any) {
							Timber.d("Notification %s got marked as read", context.notificationIdParam)
						}
					},
					object : MNConsumer<CommandError> {
						override fun acceptThrows(error: CommandError) {
							Timber.w("Failed to mark notification %s as read: %s", context.notificationIdParam, error.message)
						}
					})
			}

			Timber.d("Invoking Link Handler...")

			context.invokeHandler()

			clearDeferredLink()
		}

		private fun handleSuccess(context: DeepLinkContext) {
			if (completionCallback != null) {
				Timber.d("Executing deferred link handler after link success: $completionCallback")

				MNCallback.safeInvoke(completionCallback)

				completionCallback = null
			}
			else {
				Timber.d("No deferred link handler to execute after success")
			}

			markHandlingEnded()

			context.signalSuccess()
		}

		private fun markHandlingStarted() {
			Timber.d("Deep link handling has started")

			handlingDeepLink = true
		}

		private fun markHandlingEnded() {
			Timber.d("Deep link handling has ended")

			handlingDeepLink = false
		}
	}
}
