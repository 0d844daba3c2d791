/*
 * Builds the about screen for a space: a header, a subtitle and info text in the hero area, and a
 * row of action buttons chosen from the space's privacy, its type and whether the viewer is a
 * member. The space is read lazily from the fragment arguments, or taken from the current
 * community when no argument is given, and every later read returns that same object.
 * onSetupComponents lays out the hero components, then onViewCreated fills in the buttons, and
 * subclasses call setupHeader and the add*Card helpers to build the rest. Each click handler marks
 * its button busy, calls the network or navigation layer, and marks it idle again from a callback.
 */
package com.syrino.android.views.fragments.about

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.contexts.MediaActivity
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getString as getResourceString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.FragmentModel
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.component.generic.LinkModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.component.headers.DynamicTitleHeaderModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.DiscoveryEmpty
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.data.VideoConfig
import com.syrino.android.models.data.VideoSource
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.PostData
import com.syrino.android.models.json.data.ReferralLinkData
import com.syrino.android.models.json.data.SpaceRequestData
import com.syrino.android.models.json.data.UserData
import com.syrino.android.models.json.data.space.TopicData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.AppPresenter
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.PlanAboutLauncher
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.ExternalServiceHelper
import com.syrino.android.presenters.utils.RxUtil
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.adapters.DiscoveryCardAdapter
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.LinkComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.headers.DynamicTitleHeaderComponent
import com.syrino.android.views.fragments.SpaceMembersFragment
import com.syrino.android.views.fragments.WebUiNavigator
import com.syrino.android.views.fragments.component.content.BaseInfoFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.fragments.settings.SettingsRootFragment
import com.syrino.android.views.fragments.settings.SpaceManagementFragment
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.populators.TopBarPopulator
import com.syrino.android.views.utils.DialogHelper
import timber.log.Timber

/**
 * Self-typed so BaseInfoFragment can work with the concrete subclass. This class owns the header
 * and the action row, and its protected helpers add the body cards.
 */
abstract class BaseAboutFragment<T : BaseAboutFragment<T>> : BaseInfoFragment<T>() {

    /**
     * Resolved on first read, so the arguments must be in place by then. The second argument to
     * getArgumentSafe is the fallback used for a missing space argument.
     */
    private val spaceLazy: Lazy<SpaceInfo> = lazy {
        getArgumentSafe(ARGUMENT_SPACE, SpaceInfo.createFromCurrentCommunity())
    }

    /**
     * Every read returns the one lazily created SpaceInfo. Changes made through it, such as
     * setIsMember or the member count bump in onMembershipGained, are therefore seen by all later
     * reads, including isMember.
     */
    val space: SpaceInfo
        get() = spaceLazy.value

    override fun onCreateFragmentModel() = FragmentModel(this, "about")

    /**
     * Only the header's fixed corner and background styles are set here. Title, image, badge and
     * listeners come later from setupHeader.
     */
    private val aboutHeader: DynamicTitleHeaderComponent = DynamicTitleHeaderComponent(DynamicTitleHeaderModel.newInstance(this))
        .setCornerStyle(1)
        .setBackgroundStyle(1)

    /**
     * Starts with a 30dp bottom margin. setSubText drops it to 8dp while infoText is shown beneath
     * it.
     */
    private val subTitle = TextComponent(TextModel())
        .setStyle(4128768)
        .withBottomMarginRes(R.dimen.pixel_30dp)

    private val infoText = TextComponent(TextModel())
        .setStyle(3212544)

    /**
     * Holds primaryButton, primaryText and secondaryButton in that order. It is attached only
     * outside the lite version.
     */
    private val actionsContainer = ContainerComponent.create()

    private val primaryButton = ButtonComponent(ButtonModel())
        .setStyle(101)

    private val primaryText = TextComponent(TextModel())
        .setStyle(22)

    private val secondaryButton = ButtonComponent(ButtonModel())
        .setStyle(201)

    /**
     * The order of the addHeroComponent calls sets the vertical order: subtitle, info text, then
     * the action row. In the lite version the row is never added, and onViewCreated skips
     * configuring its buttons.
     */
    override fun onSetupComponents() {
        super.onSetupComponents()

        TopBarPopulator.populate(aboutHeader, this)

        addHeroComponent(subTitle)
        addHeroComponent(infoText)

        if (!isLiteVersion) {
            addHeroComponent(actionsContainer)

            // Children are added in display order, and the space colour is applied to both buttons
            // once, at setup time.
            actionsContainer.addChild(primaryButton)
            primaryButton.setSpaceColor(space)

            actionsContainer.addChild(primaryText)

            actionsContainer.addChild(secondaryButton)
            secondaryButton.setSpaceColor(space)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading this property is what sets up the action buttons, once their views exist. Its
        // getter runs the whole privacy switch, so deleting this bare expression leaves both
        // buttons unconfigured.
        if (!isLiteVersion) {
            // primaryText is hidden up front. Only showRequestAccessButton shows it again, and
            // only when a request is already pending.
            primaryText.toggleShowRemove(false)
            shouldScrollToBottomInitial
        }
    }

    /**
     * Fills the header from space and is not called within this class, so subclasses call it. The
     * badge is passed through to the model unchanged, null included.
     */
    fun setupHeader(badge: BadgeModel?) {
        aboutHeader.model
            .setTitle(space.spaceTitle)
            .setImageUrl(space.headerImageUrl)
            .setBarColor(space.bgColor)
            .showPlayIcon(space.hasHeaderVideo())
            .setBadge(badge)

        // Network spaces get no context label. All other spaces show their typeName.
        if (!space.isNetwork) {
            aboutHeader.model.setContext(space.typeName)
        }

        // The image click handler is registered only when a header video exists, which matches the
        // play icon set just above.
        if (space.hasHeaderVideo()) {
            aboutHeader.setImageClickListener(MNConsumer<DynamicTitleHeaderComponent> {
                Timber.d("Video Link Clicked: %s", space.headerVideo.url)
                MediaActivity.openVideo(
                    VideoSource.createFromHeader(space.headerVideo),
                    VideoConfig()
                )
            })
        }

        // Non-topic spaces get an avatar and a subtitle. Topics get neither and show a more menu
        // instead.
        if (!space.isTopic) {
            aboutHeader.model.setAvatarUrl(space.avatarUrl)
            subTitle.model.setText(space.spaceSubTitle)
        } else {
            // Captured once, when setupHeader runs: the owning space for AboutTopicFragment,
            // otherwise the current community.
            val info = if (this is AboutTopicFragment) this.owningSpace else SpaceInfo.createFromCurrentCommunity()

            aboutHeader.model.setRightIconResId(R.drawable.more_24)
            aboutHeader.setRightButtonOnClickListener(MNConsumer<DynamicTitleHeaderComponent> {
                // The blacklist state is read when the menu opens, not when the header was set up.
                // The menu's action re-runs updateTopicButton so the button follows any hide or
                // unhide.
                DialogHelper.showTopicsMoreMenu(
                    User.current().hasBlacklistedTopic(space.spaceId),
                    info,
                    space.topic,
                    MNAction { updateTopicButton() }
                )
            })
        }
    }

    /**
     * For null or empty text the info line is hidden and the subtitle gets its 30dp margin back.
     * Otherwise the subtitle tightens to 8dp and infoText shows the text with 30dp below it. Both
     * models are marked dirty so the margins and visibility re-render together, and a later call
     * replaces the earlier text.
     */
    protected fun setSubText(text: String?) {
        if (text.isNullOrEmpty()) {
            subTitle.withBottomMarginRes(R.dimen.pixel_30dp)
            infoText.toggleShowRemove(false)
        } else {
            subTitle.withBottomMarginRes(R.dimen.pixel_8dp)
            infoText.withBottomMarginRes(R.dimen.pixel_30dp).model.setText(text)
            infoText.toggleShowRemove(true)
        }
        subTitle.model.markDirty()
        infoText.model.markDirty()
    }

    /**
     * Starts from a fixed baseline: primary shown, secondary hidden. Only showPreviewButton and
     * showAlreadyMemberButton(false) show the secondary button again. Topics skip the privacy
     * switch entirely.
     */
    private val shouldScrollToBottomInitial: Unit
        get() {
            primaryButton.toggleShowRemove(true)
            secondaryButton.toggleShowRemove(false)

            if (space.isTopic) {
                updateTopicButton()
            } else {
                // The when on privacy has no else branch. For a privacy value not listed here, no
                // branch runs and the primary button stays visible with whatever its model already
                // held.
                when (space.privacy) {
                    "public" -> {
                        // A public member always gets Invite, whatever the space type.
                        if (isMember) {
                            showInviteButton()
                            return
                        }
                        // Type 0 gets no action button
                        when (space.type) {
                            0 -> {
                                primaryButton.removeView()
                            }
                            // Example: a public type-2 space viewed by a non-member gets the
                            // start-group primary button, plus Preview in the secondary slot if
                            // shouldShowPreview allows it. Any other non-zero type gets Join.
                            2 -> {
                                showStartGroupButton()
                                showPreviewButton()
                            }
                            else -> showJoinButton()
                        }
                    }
                    "secret" -> {
                        // Secret spaces give non-members an explanatory subtext. Networks then
                        // offer "already a member" in the primary slot, while other spaces get no
                        // button at all.
                        if (!isMember) {
                            setSubText(getStringTemplate(R.string.space_secret_request_access_template, space.spaceTitle, space.typeName))
                            if (space.isNetwork) {
                                showAlreadyMemberButton(isPrimary = true)
                            } else {
                                primaryButton.removeView()
                            }
                        } else {
                            // A secret-space member who cannot invite gets a disabled-invite
                            // message and no button.
                            if (space.canInvite()) {
                                showInviteButton()
                            } else {
                                setSubText(getResourceString(R.string.space_secret_invite_disabled))
                                primaryButton.removeView()
                            }
                        }
                    }
                    "private" -> {
                        // A private-space non-member gets the request-access flow in the primary
                        // slot, and network spaces add "already a member" as the secondary button.
                        if (!isMember) {
                            showRequestAccessButton()
                            if (space.isNetwork) {
                                showAlreadyMemberButton(isPrimary = false)
                            }
                        } else {
                            // A member who cannot invite is told the host approves invites and is
                            // offered Share instead.
                            if (space.canInvite()) {
                                showInviteButton()
                            } else {
                                setSubText(getStringTemplate(R.string.space_private_host_approve_invite_template, space.spaceTitle, space.typeName))
                                showShareButton()
                            }
                        }
                    }
                    "paid" -> if (isMember) {
                        if (space.canInvite()) {
                            showInviteButton()
                        } else {
                            showShareButton()
                        }
                    } else {
                        // With no suggested plan, the button only shows the not-available title in
                        // style 213. This branch sets no click listener.
                        if (!space.hasSuggestedPlan()) {
                            primaryButton.model.setTitle(getResourceString(R.string.not_available_for_purchase)).markDirty()
                            primaryButton.setStyle(213)
                            return
                        }

                        primaryButton.model.setTitle(PaymentUtils.getSpacePaidButtonText(space)).markDirty()
                        primaryButton.setOnClickListener(MNConsumer<ButtonComponent> {
                            // A bundle type of multiple makes the button call scrollToBottom.
                            // Otherwise it launches the plan flow for the suggested bundleId with
                            // a spinner, and the button stays busy until that flow's success or
                            // error handler runs.
                            when {
                                space.isSuggestedPlanBundleTypeMultiple -> {
                                    scrollToBottom()
                                    return@MNConsumer
                                }

                                else -> {
                                    it.model.markBusy()
                                    PlanAboutLauncher
                                        .forBundle(space.suggestedPlan.bundleId)
                                        .withSpinner(true)
                                        .withSuccessHandler(MNAction { it.model.markIdle() })
                                        .withErrorHandler(MNConsumer { error: CommandError ->
                                            it.model.markIdle()
                                            DialogHelper.showErrorDialog(error)
                                        })
                                        .go()
                                }
                            }
                        })
                    }
                }
            }
        }

    /**
     * The card is titled from the space's siloName. Link ids are handled in the order passed, so
     * the caller sets the row order; unknown ids add nothing, and a repeated id adds its row
     * again. For example, addAboutCard(false, 1, 0) adds the member-count row, without a chevron
     * and with a click that does nothing, then the info row.
     */
    protected fun addAboutCard(isManageable: Boolean, vararg links: Int): ContainerComponent {
        val card = addCardedComponent(
            StringUtil.getStringTemplate(R.string.about_this_space_template, space.siloName)
        )

        links.forEach {
            when (it) {
                Links.SPACE_WEBSITE -> {
                    val url = space.companyUrl
                    // The website row needs both a non-blank URL and isManageable. Its chevron
                    // argument is therefore always true here.
                    if (url.isNotBlank() && isManageable) {
                        val websiteLink =
                            LinkModel()
                                .setTitleIconLink()
                                .setMoreIconChevron(isManageable)
                                .setTitle(R.string.visit_our_website)

                        card.addChild(
                            LinkComponent(websiteLink)
                                .setSpaceColor(space)
                                .withDefaultLeftRightMargins()
                                .setOnClickListener(MNConsumer<LinkComponent> {
                                    Timber.d("Opening Link: %s", space.companyUrl)
                                    AppUtil.launchBrowser(space.companyUrl)
                                })
                        )
                    }
                }

                // The member-count row is always added, but its click opens SpaceMembersFragment
                // only when isManageable is true.
                Links.MEMBER_COUNT -> {
                    val memberLink =
                        LinkModel()
                            .setTitleIconPerson()
                            .setTitle(SpaceInfo.buildMemberCountText(space.memberCount))
                            .setMoreIconChevron(isManageable)

                    card.addChild(
                        LinkComponent(memberLink)
                            .setSpaceColor(space)
                            .withDefaultLeftRightMargins()
                            .setOnClickListener(MNConsumer<LinkComponent> {
                                if (isManageable) {
                                    FragmentNavigator.showFragment(SpaceMembersFragment.newInstance(space))
                                }
                            })
                    )
                }

                // The location row needs community feature flag 10 and a non-blank location. It
                // gets no click listener and no space colour.
                Links.COMMUNITY_NAME -> if (Community.current().isFeatureEnabled(10)) {
                    if (space.location.isNotBlank()) {
                        card.addChild(
                            LinkComponent(
                                LinkModel()
                                    .setTitleIconLocation()
                                    .setTitle(space.location)
                            )
                                .withDefaultLeftRightMargins()
                        )
                    }
                }

                // The info row shows the current community's avatar, not the space's.
                Links.ABOUT -> card.addChild(
                    LinkComponent(
                        LinkModel()
                            .setTitle(SpaceInfo.buildInfoText(space))
                            .setTitleAvatarUrl(Community.current().avatarUrl)
                    )
                        .setSpaceColor(space)
                        .withDefaultLeftRightMargins()
                )
            }
        }

        return card
    }

    /**
     * Adds nothing in the lite version or for non-members.
     */
    protected fun addManageCard() {
        if (isLiteVersion) return

        if (isMember) {
            val manageCard = addCardedComponent(R.string.manage)

            manageCard.addChild(
                LinkComponent(
                    LinkModel()
                    .setTitle(R.string.personal_settings)
                    .setTitleIconSettings()
                    .setMoreIconChevron())
                    .setSpaceColor(space)
                    .withDefaultLeftRightMargins()
                    .setOnClickListener(MNConsumer<LinkComponent> {
                        // In a network, personal settings open the general settings root. For any
                        // other space they open that space's management screen.
                        if (space.isNetwork) {
                            Timber.v("Launching General Settings")
                            FragmentNavigator.showFragment(SettingsRootFragment())
                        } else {
                            Timber.v("Launching Space Settings for: %s", space.spaceTitle)
                            FragmentNavigator.showFragment(SpaceManagementFragment.newInstance(space))
                        }
                    })
            )

            // Hosts also get a row that opens the space settings web UI.
            if (space.isHost) {
                manageCard.addChild(
                    LinkComponent(
                        LinkModel()
                        .setTitle(StringUtil.getStringTemplate(R.string.space_settings_template, space.siloName))
                        .setTitleIconSettings()
                        .setMoreIconChevron())
                        .setSpaceColor(space)
                        .withDefaultLeftRightMargins()
                        .setOnClickListener(MNConsumer<LinkComponent> {
                            WebUiNavigator.inSpace(space).settings().show()
                        })
                )
            }
        }
    }

    /**
     * In the lite version this returns a fresh container that is never attached, so callers can
     * still use the return value.
     */
    protected fun addWelcomePostsCard(): ContainerComponent {
        if (isLiteVersion) return ContainerComponent.create()

        // The card holds a welcome title followed by a recycler that stays empty until the fetch
        // succeeds.
        val card = ContainerComponent(ContainerModel().setWhiteColor())
            .setStyle(10)
            .withTopPaddingRes(R.dimen.pixel_16dp)

        val recycler = RecyclerComponent(RecyclerModel())

        card.addChild(
            TextComponent
            .create(R.string.welcome, 2162976)
            .withLeftMarginRes(R.dimen.pixel_20dp)
        )
        card.addChild(recycler)
        // The card is added before the fetch so it keeps its place in the body, and only where
        // content can be seen. It is hidden later if the list is empty or the request fails.
        if (!canSeeSpaceContent()) {
            card.toggleShowRemove(false)
            return card
        }
        addBodyComponent(card)

        // Fetches pinned posts for this space with the welcome filter. An empty list or an error
        // hides the card instead of leaving an empty title.
        NetworkPresenter.getPinnedPosts(this, space.spaceId, FIRST_PAGE, MAX_PAGE_COUNT, WELCOME_POSTS_FILTER,
            MNConsumer { posts: ListData<PostData> ->
                if (posts.isEmpty()) {
                    card.toggleShowRemove(false)
                    return@MNConsumer
                }

                // The adapter is bound to this fragment and fed the posts converted by
                // PostData.toHackSearchResult, and the recycler scrolls horizontally.
                val adapter = DiscoveryCardAdapter(space)
                adapter.updateFragment(this)
                adapter.updateModels(DiscoveryEmpty(),
                    PostData.toHackSearchResult(posts))
                adapter.setSideMargins(getDimen(R.dimen.pixel_20dp))
                val layout = LinearLayoutManager(viewContext, RecyclerView.HORIZONTAL, false)
                recycler
                    .withTopMarginRes(R.dimen.pixel_8dp)
                    .withBottomMarginRes(R.dimen.pixel_8dp)
                    .setAdapter(adapter)
                    .setLayoutManager(layout)
                recycler.renderAndPopulate()
                // Sunk edges on inner_layout are applied 500 ms after renderAndPopulate, not in
                // the same pass.
                runWithDelay(Runnable {
                    recycler.applySunkEdges(
                        R.id.inner_layout,
                        true,
                        true
                    )
                }, 500)
            }, MNConsumer<CommandError> {
                Timber.w("Failed loading welcome posts")
                card.toggleShowRemove(false)
            })

        return card
    }

    /**
     * This is false only when all three hold: a user token exists, the space is either not a
     * network or is the current community, and onboarding is not active. For example, a signed-in
     * user viewing the current community's network gets false, but the same user gets true while
     * onboarding is active.
     */
    protected val isOutsideOfNetwork: Boolean
        get() {
            if (AppManager.getInstance().hasUserToken()
                && (!space.isNetwork || space.spaceId == Community.current().id)
                && !OnboardingManager.isActive()
            ) {
                return false
            }
            return true
        }

    /**
     * For networks, membership means being inside the network as judged by isOutsideOfNetwork. For
     * other spaces it is the space's own flag, which onMembershipGained sets.
     */
    protected val isMember: Boolean
        get() {
            if (space.isNetwork) {
                return !isOutsideOfNetwork
            }
            return space.isMember
        }

    /**
     * Requires being inside the network, and then either membership or a public space. For
     * example, a private-space non-member gets false, and so does anyone viewing a public space
     * while onboarding is active.
     */
    protected fun canSeeSpaceContent(): Boolean {
        return !isOutsideOfNetwork && (isMember || space.isPublic)
    }

    /**
     * Guards against double taps by marking the button busy before running the action. The
     * action's callbacks must call markIdle, or the button stays busy.
     */
    private fun ButtonComponent.runIfNotBusy(action: () -> Unit) {
        if (!model.isBusy) {
            model.markBusy()
            action()
        }
    }

    /**
     * Chooses among three states, and the blacklist check wins even for members. After a
     * successful follow or unfollow, the method re-runs itself so the title, style and listener
     * are rebuilt from the current state.
     */
    private fun updateTopicButton() {
        if (User.current().hasBlacklistedTopic(space.spaceId)) {
            primaryButton.model.setTitle(getResourceString(R.string.hidden))
            primaryButton.setStyle(130)
                .setOnClickListener(MNConsumer<ButtonComponent> { RxUtil.getEmptyConsumer<ButtonComponent>() })
        } else if (space.isMember) {
            primaryButton.model.setTitle(getResourceString(R.string.following))
            primaryButton.setStyle(101)
            primaryButton.setOnClickListener(MNConsumer<ButtonComponent> { button ->
                button.runIfNotBusy {
                    NetworkPresenter.unfollowTopic(this, space.spaceId, MNAction {
                        updateTopicButton()
                        button.model.markIdle()
                    }, MNConsumer { error: CommandError ->
                        button.model.markIdle()
                        DialogHelper.showErrorDialog(error)
                    })
                }
            })

        } else {
            primaryButton.model.setTitle(getResourceString(R.string.follow))
            primaryButton.setStyle(201)
            primaryButton.setOnClickListener(MNConsumer<ButtonComponent> { button ->
                button.runIfNotBusy {
                    NetworkPresenter.followTopics(this,
                        mutableListOf(space.spaceId),
                        MNConsumer { _: ListData<TopicData> ->
                            updateTopicButton()
                            button.model.markIdle()
                        },
                        MNConsumer { error: CommandError ->
                            button.model.markIdle()
                            DialogHelper.showErrorDialog(error)
                        })
                }
            })

        }
        // Marked dirty once, after whichever branch ran, so the button re-renders a single time.
        primaryButton.model.markDirty()
    }

    /**
     * Opens the space's web invite view with an empty invite argument. Either outcome idles the
     * button, and a failure also shows a generic error dialog.
     */
    private fun showInviteButton() {
        primaryButton.model.setTitle(R.string.invite)
        primaryButton.setOnClickListener(MNConsumer<ButtonComponent> { button ->
            button.runIfNotBusy {
                WebUiNavigator.inSpace(space).invite("").show(MNAction {
                    button.model.markIdle()
                }, MNAction {
                    button.model.markIdle()
                    DialogHelper.showErrorDialog(CommandError.genericError(2))
                })
            }
        })

        primaryButton.model.markDirty()
    }

    /**
     * Fetches a referral link for the space and hands it to the system share flow, idling the
     * button first.
     */
    private fun showShareButton() {
        primaryButton.model.setTitle(getResourceString(R.string.share))
        primaryButton.setOnClickListener(MNConsumer<ButtonComponent> { button ->
            button.runIfNotBusy {
                NetworkPresenter.getReferralLink(
                    this,
                    space.spaceId,
                    MNConsumer { result: ReferralLinkData ->
                        button.model.markIdle()
                        ExternalServiceHelper.share(this, result.referralLink)
                    },
                    MNConsumer { error: CommandError ->
                        button.model.markIdle()
                        DialogHelper.showErrorDialog(error)
                    })
            }
        })

        primaryButton.model.markDirty()
    }

    /**
     * On a successful join, onMembershipGained updates the shared space. An error idles the button
     * and shows the error.
     */
    private fun showJoinButton() {
        primaryButton.model.setTitle(getResourceString(R.string.join))
        primaryButton.setOnClickListener(MNConsumer<ButtonComponent> { button ->
            button.runIfNotBusy {
                NetworkPresenter.joinCircle(
                    this,
                    space.spaceId,
                    MNConsumer { _: UserData -> onMembershipGained() },
                    MNConsumer { error: CommandError ->
                        button.model.markIdle()
                        DialogHelper.showErrorDialog(error)
                    })
            }
        })

        primaryButton.model.markDirty()
    }

    /**
     * Same flow as Join but through joinCourse, with a title built from the space's typeName.
     */
    private fun showStartGroupButton() {
        primaryButton.model.setTitle(getStringTemplate(R.string.start_this_group_template, space.typeName))
        primaryButton.setOnClickListener(MNConsumer<ButtonComponent> { button ->
            button.runIfNotBusy {
                NetworkPresenter.joinCourse(
                    this,
                    space.spaceId,
                    MNConsumer { _: UserData -> onMembershipGained() },
                    MNConsumer { error: CommandError ->
                        button.model.markIdle()
                        DialogHelper.showErrorDialog(error)
                    })
            }
        })

        primaryButton.model.markDirty()
    }

    /**
     * Without shouldShowPreview, the secondary button stays hidden as the baseline left it. With
     * it, a click opens the space's overview post through ContentController.
     */
    private fun showPreviewButton() {
        if (!space.shouldShowPreview()) {
            return
        }

        secondaryButton.model.setTitle(getResourceString(R.string.preview))
        secondaryButton.setOnClickListener(MNConsumer<ButtonComponent> { button ->
            button.runIfNotBusy {
                ContentController
                    .selectPostId(space.overviewId)
                    .withSuccessHandler(MNAction { button.model.markIdle() })
                    .withErrorHandler(MNConsumer { commandError: CommandError ->
                        DialogHelper.showErrorDialog(commandError.message)
                        button.model.markIdle()
                    })
                    .go()
            }
        })

        secondaryButton.showView()
        secondaryButton.model.markDirty()
    }

    /**
     * Sets the request-access subtext, then either shows "request sent" text in place of the
     * button or shows the button itself.
     */
    private fun showRequestAccessButton() {
        setSubText(getStringTemplate(R.string.space_private_request_access_template, space.spaceTitle, space.typeName))

        if (space.hasPendingInviteRequest()) {
            // For courses the host name is the singular form of the instructor silo. For other
            // spaces it is the generic host string.
            val hostName = if (space.isCourse)
                StringUtil.getSiloPart(space.course.instructorSilo, StringUtil.SiloPart.SINGULAR)
            else
                StringUtil.getString(R.string.host)

            primaryText.model.setText(getStringTemplate(R.string.request_sent_space_template, hostName))
            primaryText.setOnClickListener(MNConsumer<TextComponent> { RxUtil.getEmptyConsumer<TextComponent>() })
                .showView()

            primaryButton.removeView()
        } else {
            primaryButton.model.setTitle(getResourceString(R.string.request_access))
            primaryButton.setOnClickListener(MNConsumer<ButtonComponent> { button ->
                button.runIfNotBusy {
                    Timber.d("Clicked Request Access")
                    button.model.markBusy()
                    // Networks go through the onboarding request-access flow, and a true result
                    // sets a return intent with popup_cancelled set to false.
                    if (space.isNetwork) {
                        OnboardingManager.getInstance().beginRequestAccess(MNConsumer { b: Boolean ->
                            button.model.markIdle()
                            if (b) {
                                Timber.d("Begin Request Access Flow Success: %b", b)
                                val returnIntent = Intent()
                                returnIntent.putExtra("Key:popup_cancelled", false)
                                FragmentNavigator.setReturnIntent(returnIntent)
                            }
                        })

                    } else {
                        // On success the pending flag is set and this method runs again. It then
                        // takes the pending branch and swaps the button for the "request sent"
                        // text.
                        NetworkPresenter.requestInviteForSpace(
                            this,
                            space.spaceId,
                            MNConsumer { _: SpaceRequestData ->
                                button.model.markIdle()
                                space.setHasPendingInviteRequest(true)
                                showRequestAccessButton()
                            },
                            MNConsumer<CommandError> { error ->
                                button.model.markIdle()
                                DialogHelper.showErrorDialog(error.message)
                                Timber.e("Request Access Failed for Space: %d because %s",
                                    space.spaceId, error.message)
                            })
                    }
                }
            }).showView()

            primaryText.removeView()
        }

        primaryButton.model.markDirty()
        primaryText.model.markDirty()
    }

    /**
     * isPrimary chooses the slot. Secret non-members use the primary slot because it would
     * otherwise be empty, while private ones use the secondary slot because request access holds
     * the primary.
     */
    private fun showAlreadyMemberButton(isPrimary: Boolean) {
        val button = if (isPrimary) primaryButton else secondaryButton

        button.model.setTitle(getResourceString(R.string.already_a_member))
        button.setOnClickListener(MNConsumer<ButtonComponent> { clicked ->
            clicked.runIfNotBusy {
                Timber.d("Clicked Already a Member")

                // Sets a return intent marking the popup as not cancelled and dismisses any
                // full-screen dialog before moving into onboarding.
                val returnIntent = Intent()
                returnIntent.putExtra("Key:popup_cancelled", false)
                FragmentNavigator.setReturnIntent(returnIntent)
                FullScreenContainerDialog.dismissIfShowing()

                // Outside onboarding this starts sign-in. Inside it, this branches to flow 200
                // unless that flow is already active.
                if (!OnboardingManager.isActive()) {
                    OnboardingManager.getInstance().beginSignIn()
                } else {
                    if (OnboardingManager.getActiveFlow() != 200) {
                        OnboardingManager.getInstance().branchOnboarding(200)
                    }
                }
            }
        })

        button.showView()
        button.model.markDirty()
    }

    /**
     * Updates the shared SpaceInfo first, setting the member flag and raising the count, for
     * example from 41 to 42. Later reads of isMember and the member count then reflect the join.
     * The accessGroup outcome is only logged.
     */
    private fun onMembershipGained() {
        space.setIsMember(true)
        space.memberCount = space.memberCount + 1

        AppPresenter.accessGroup(this, space.spaceId,
            MNAction {
                Timber.d("Group Access Success")
            },
            MNConsumer<CommandError> { Timber.w(it) }
        )
    }

    /**
     * Integer ids matched by addAboutCard. Their values do not set the display order; the caller's
     * argument order does.
     */
    private object Links {
        const val SPACE_WEBSITE = 2
        const val MEMBER_COUNT = 1
        const val COMMUNITY_NAME = 3
        const val ABOUT = 0
    }

    companion object {
        /**
         * Argument key read by spaceLazy when resolving the space.
         */
        const val ARGUMENT_SPACE = "space"
        /**
         * Filter value sent with the pinned-post request in addWelcomePostsCard.
         */
        const val WELCOME_POSTS_FILTER = "welcome"
    }
}
