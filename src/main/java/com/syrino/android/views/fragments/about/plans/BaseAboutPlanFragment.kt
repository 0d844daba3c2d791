/*
 * Builds a scrollable purchase page for a bundle of one or two plans: a hero area with a colored
 * header, creator avatars, name, pitch, price cards and buy buttons, plus protected helpers that
 * subclasses call to add image boxes, an about card, benefits and a price breakdown to the body.
 * onCreate must run before onSetupComponents, because it sets selectedPlan, which the header's buy
 * button reads. The breakdown's toggle listener can later change selectedPlan. A scroll listener
 * shows the header's buy button only while both the hero price buttons and the breakdown's confirm
 * button are out of view. Every buy path goes through onBuyButtonClicked, which subclasses may
 * override.
 */
package com.syrino.android.views.fragments.about.plans

import android.os.Bundle
import com.syrino.android.R
import com.syrino.android.contexts.MediaActivity
import com.syrino.android.extensions.iff
import com.syrino.android.extensions.toArrayOf
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.component.composite.PriceBreakdownModel
import com.syrino.android.models.component.content.shared.StackedAvatarModel
import com.syrino.android.models.component.generic.BulletTextModel
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.generic.ImageBoxModel
import com.syrino.android.models.component.generic.LinkModel
import com.syrino.android.models.component.generic.PriceModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.component.generic.TooltipModel
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.constants.PlanInterval
import com.syrino.android.models.data.AvatarItem
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.data.VideoConfig
import com.syrino.android.models.data.VideoSource
import com.syrino.android.models.json.data.HeaderVideoData
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.composite.PriceBreakdownComposite
import com.syrino.android.views.component.composite.PriceBreakdownDriver
import com.syrino.android.views.component.content.shared.StackedAvatarComponent
import com.syrino.android.views.component.generic.BulletTextComponent
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.ImageBoxComponent
import com.syrino.android.views.component.generic.LinkComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.PriceComponent
import com.syrino.android.views.component.generic.SplitContainerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.generic.TooltipComponent
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.dialogs.ViewImageDialog
import com.syrino.android.views.fragments.component.DynamicComponentFragment
import com.syrino.android.views.fragments.component.content.BaseInfoFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.populators.TopBarPopulator
import timber.log.Timber
import java.util.ArrayList

/**
 * Abstract base with a self type parameter that is passed on to BaseInfoFragment; subclasses fill
 * the body area with the protected add* helpers.
 */
abstract class BaseAboutPlanFragment<T : BaseAboutPlanFragment<T>> : BaseInfoFragment<T>()
{
    companion object
    {
        // Argument key under which the BundleData for this page is stored.
        const val ARGUMENT_BUNDLE = "bundle"
        // A dimension resource id rather than a pixel value; the with*MarginRes calls resolve it.
        const val CARD_BOTTOM_MARGIN = R.dimen.pixel_12dp
        const val MAX_PRODUCTS_COUNT = 6
    }

    /**
     * Set only by addPriceBreakdown; while null, the scroll listener counts the confirm button as
     * out of view.
     */
    private var priceBreakdownDriver: PriceBreakdownDriver? = null

    /**
     * Re-reads the argument on every access, so space, the plans and every buy check go through
     * this lookup, with an empty BundleData passed as the fallback.
     */
    protected val bundle: BundleData get() = getArgumentSafe(ARGUMENT_BUNDLE, BundleData()) as BundleData

    /**
     * Starts as the bundle's default plan in onCreate and follows the breakdown toggle; reading it
     * before onCreate throws UninitializedPropertyAccessException.
     */
    protected lateinit var selectedPlan: PlanData

    //region Subcomponents
    private val aboutHeader: FixedTitleHeaderComponent = FixedTitleHeaderComponent(
        FixedTitleHeaderModel.newInstance(this))
        .setCornerStyle(1)
        .setStyle(201)

    protected val space: SpaceInfo get() = bundle.associatedSpace
    /**
     * Lazy, so each plan is read from the bundle once on first use; single-plan bundles still go
     * through leftPlan.
     */
    private val leftPlanLazy = lazy { bundle.firstPlan }
    private val rightPlanLazy = lazy { bundle.secondPlan }
    protected val leftPlan: PlanData get() = leftPlanLazy.value
    protected val rightPlan: PlanData get() = rightPlanLazy.value

    private val aboutAvatars: StackedAvatarComponent = StackedAvatarComponent(StackedAvatarModel()
        .setLayout(0)
        .setSize(R.dimen.pixel_64dp)
        .setSpacing(1))
        .withTopMarginRes(R.dimen.pixel_20dp)
        .withBottomMarginRes(R.dimen.pixel_20dp)

    private val aboutName: TextComponent = TextComponent(TextModel())
        .setStyle(2162976)
        .withBottomMarginRes(R.dimen.pixel_8dp)

    private val aboutPitch: TextComponent = TextComponent(TextModel())
        .setStyle(4128768)
        .withBottomMarginRes(CARD_BOTTOM_MARGIN)

    /**
     * Stays a placeholder in the lite version, so togglePriceButtons and the scroll check then act
     * on the placeholder rather than real buttons.
     */
    private var aboutPriceButtonsContainer: BaseComponent<*, *> = PlaceholderComponent()

    private val aboutSecondaryActionButton: ButtonComponent = ButtonComponent(ButtonModel())
        .setStyle(201)
        .setOnClickListener { this.onSecondaryActionClicked() }
    //endregion

    fun togglePriceButtons(show: Boolean)
    {
        aboutPriceButtonsContainer.toggleShowRemove(show)
    }

    fun setSecondaryButton(text: String, style: Int = 201)
    {
        // All changes are applied before markDirty at the end, so the button is redrawn once with
        // the new title, color, style and visibility.
        aboutSecondaryActionButton.model.setTitle(text)
        aboutSecondaryActionButton
            .setSpaceColor(space)
            .setStyle(style)
        toggleSecondaryButton(true)
        aboutSecondaryActionButton.model.markDirty()
    }


    fun toggleSecondaryButton(show: Boolean)
    {
        aboutSecondaryActionButton.toggleShowRemove(show)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        selectedPlan = bundle.defaultPlan
        // The header's buy button is hidden at setup and only revealed here, once the user scrolls
        // the other buy buttons out of view.
        setScrollListener { _, _, _, _, _ ->

            val breakdownComposite = this.priceBreakdownDriver

            // Both conditions must hold: the hero price buttons are off screen, and the confirm
            // button is off screen or there is no breakdown at all (the ?: false).
            if(!isWithinScrollBounds(aboutPriceButtonsContainer)
                && !(breakdownComposite?.isConfirmButtonWithinScrollBounds(this as DynamicComponentFragment) ?: false))
            {
                aboutHeader.toggleRightButton(true)
            }
            else
            {
                aboutHeader.toggleRightButton(false)
            }
        }
    }

    override fun onSetupComponents()
    {
        super.onSetupComponents()

        aboutHeader.model.apply()
        {
            // The header gets no buy action at all if the user already owns the bundle or in the
            // lite version; unlike isAlreadyPurchased, this reads User.current() without checking
            // hasCurrent.
            if (!User.current().hasAcquiredBundle(bundle.id) && !isLiteVersion)
            {
                // The label is fixed to the plan selected at setup, but the click lambda reads
                // selectedPlan when tapped, so a later breakdown toggle changes which plan is
                // bought.
                setRightButtonText(PaymentUtils.getBuyButtonShort(bundle, selectedPlan))
                aboutHeader.setRightButtonOnClickListener { onBuyButtonClicked(aboutHeader.model, selectedPlan) }
            }
        }

        TopBarPopulator.populate(this.aboutHeader, this as DynamicComponentFragment)

        // Hidden here even when a buy action was set; the scroll listener decides later.
        aboutHeader
            .toggleRightButton(false)
            .setSpaceColor(space)
            .setStyle(202)

        //#region Creator Area
        (aboutAvatars.model as StackedAvatarModel)
            .setAvatars(bundle.avatarUrls.toArrayOf { AvatarItem(it, 1) })

        // External bundles also get the community avatar placed in front of the creator avatars.
        if (bundle.isExternalBundle)
        {
            aboutAvatars.model.setLeadingAvatar(Community.current().avatarUrl)
        }

        addHeroComponent(aboutAvatars)

        //#endregion

        aboutName.model.text = bundle.name
        addHeroComponent(aboutName)

        aboutPitch.model.setTextAsHtml(bundle.pitch)
        addHeroComponent(aboutPitch)

        // With one plan, a single price card and one full-width buy button are shown; otherwise,
        // two cards and two buttons sit side by side.
        if (bundle.isSinglePlan)
        {
            val plan = leftPlan
            addHeroComponent(createPriceComponent(
                PriceModel.createFromAmount(plan.amount, plan.currency)
                    .setInterval(getPlanIntervalText(plan)),
                MNConsumer<PriceComponent> { }))

            if (!isLiteVersion)
            {
                // The field is replaced so that togglePriceButtons and the scroll listener target
                // the real button.
                aboutPriceButtonsContainer = createBuyButton(PaymentUtils.getBuyButtonText(bundle, plan))
                { onBuyButtonClicked(it.model, plan) }
                addHeroComponent(aboutPriceButtonsContainer)
            }
        }
        else
        {
            // The discount tooltip is added hidden before the price row, because its x position is
            // only known after that row has rendered.
            val tooltip = if (bundle.hasAnnualDiscount())
            {
                TooltipComponent(TooltipModel.createPriceSave(bundle.annualDiscountPercent))
                    .also {
                        it.hideView()
                        addHeroComponent(it)
                    }
            }
            else
            {
                null
            }

            addHeroComponent(SplitContainerComponent()
                .setLeftComponent(createPriceComponent(PriceModel.createFromAmount(leftPlan.amount, leftPlan.currency)
                    .setInterval(getPlanIntervalText(leftPlan)),
                    MNConsumer<PriceComponent> { })
                    .withRightMarginRes(R.dimen.pixel_8dp))
                .setRightComponent(createPriceComponent(PriceModel.createFromAmount(rightPlan.amount, rightPlan.currency)
                    .setInterval(getPlanIntervalText(rightPlan)),
                    MNConsumer<PriceComponent> { })
                    .withLeftMarginRes(R.dimen.pixel_8dp))
                .setOnRenderComplete { split ->

                    // Point the discount tooltip at the center of the right-hand price
                    tooltip?.let { t ->
                        t.model
                            .setXPosition(split.rightComponent.xCenterOnScreen
                                - split.xOnScreen)
                            .markDirty()
                        // The offset set above is relative to the split container: with the
                        // container at x=16 and the right price centered at x=270 on screen, the
                        // tooltip gets x=254; it is rendered and shown only after that.
                        t.renderAndPopulate()
                        t.showView()
                    }
                })


            if (!isLiteVersion)
            {
                // The field is typed as BaseComponent, so the cast is needed to set both halves.
                aboutPriceButtonsContainer = SplitContainerComponent()
                (aboutPriceButtonsContainer as SplitContainerComponent)
                    .setLeftComponent(createBuyButton(PaymentUtils.getBuyButtonText(bundle, leftPlan))
                        { onBuyButtonClicked(it.model, leftPlan) }
                        .withRightMarginRes(R.dimen.pixel_8dp))
                    .setRightComponent(createBuyButton(PaymentUtils.getBuyButtonText(bundle, rightPlan))
                        { onBuyButtonClicked(it.model, rightPlan) }
                        .withLeftMarginRes(R.dimen.pixel_8dp))
                addHeroComponent(aboutPriceButtonsContainer)
            }
        }

        if (!isLiteVersion)
        {
            addHeroComponent(aboutSecondaryActionButton)
            // Already-bought bundles inside the network have their price buttons hidden, and the
            // secondary button takes their place with the already-purchased text; otherwise, the
            // secondary button is removed.
            if (shouldDisableBuy())
            {
                togglePriceButtons(false)
                setSecondaryButton(com.syrino.android.extensions.getString(R.string.already_purchased), 600)
            }
            else
            {
                aboutSecondaryActionButton.toggleShowRemove(false)
            }
        }
    }

    /**
     * The model is marked busy for the whole payment flow, and the action passed in returns it to
     * idle; subclasses may override this to change what a purchase does.
     */
    protected open fun onBuyButtonClicked(model: BaseComponentModel<*>, plan: PlanData)
    {
        model.markBusy()
        PaymentController.beginPaymentFlow(bundle, plan, MNAction { model.markIdle() })
    }

    protected open fun onSecondaryActionClicked()
    {
        // When the bundle is already purchased, a click does nothing; otherwise, it navigates to
        // the space.
        if (!isAlreadyPurchased)
        {
            ContentController.selectSpaceInfo(space).go()
        }
    }

    protected fun addImageBox(imageUrl: String, headerVideoData: HeaderVideoData = HeaderVideoData())
    {
        // A blank URL adds no component at all.
        if (imageUrl.isBlank()) return

        // The default HeaderVideoData is used as an empty value, so callers that pass only a URL
        // get a plain image that opens in a dialog; a non-empty one makes the box a video that
        // opens the media player.
        val isVideo = !headerVideoData.isEmpty()
        val imageBoxModel = ImageBoxModel()
            .setIsVideo(isVideo)
            .setImageUrl(imageUrl)
        val imageBoxComponent = ImageBoxComponent(imageBoxModel)
            .setOnClickListener {
                if (isVideo)
                {
                    MediaActivity.openVideo(VideoSource.createFromHeader(headerVideoData), VideoConfig())
                }
                else
                {
                    FragmentNavigator.showDialog(ViewImageDialog.createUsingUrl(imageUrl))
                }
            }
            .withTopMarginRes(R.dimen.pixel_10dp)
            .withLeftMarginRes(R.dimen.pixel_8dp)
            .withRightMarginRes(R.dimen.pixel_8dp)

        addBodyComponent(imageBoxComponent)
    }

    protected val presenceFilterID: String get() = iff(space.isCourse, "instructors", "hosts_moderators")

    /**
     * Adds a card titled with the space's silo name and appends one row per code in links, in the
     * order given; repeated codes add repeated rows, and any other value adds nothing.
     */
    protected fun addAboutCard(showLink: Boolean, vararg links: Int): ContainerComponent
    {
        val contentArea = addCardedComponent(StringUtil.getStringTemplate(R.string.about_this_space_template,
            space.getSiloName()))

        for (link in links)
        {
            when (link)
            {
                // Space info row with the community avatar
                0 ->
                {
                    val model = LinkModel()
                        .setTitle(SpaceInfo.buildInfoText(space))
                        .setTitleAvatarUrl(Community.current().avatarUrl)
                    contentArea.addChild(LinkComponent(model)
                        .setSpaceColor(space)
                        .withDefaultLeftRightMargins())
                }

                // Member count row
                1 ->
                {
                    val model = LinkModel()
                        .setTitleIconPerson()
                        .setTitle(SpaceInfo.buildMemberCountText(space.memberCount))
                        .setMoreIconChevron(false)
                    contentArea.addChild(LinkComponent(model)
                        .setSpaceColor(space)
                        .withDefaultLeftRightMargins())
                }

                // Company website link
                2 ->
                {
                    // The website row needs both a non-blank company URL and showLink; otherwise,
                    // code 2 adds no row.
                    if (space.companyUrl.isNotBlank() && showLink)
                    {
                        contentArea.addChild(LinkComponent(LinkModel()
                            .setTitleIconLink()
                            .setMoreIconChevron(showLink)
                            .setTitle(R.string.visit_our_website))
                            .setSpaceColor(space)
                            .withDefaultLeftRightMargins()
                            .setOnClickListener {
                                if (showLink)
                                {
                                    Timber.d("Opening Link: %s", space.companyUrl)
                                    AppUtil.launchBrowser(space.companyUrl)
                                }
                            }
                        )
                    }
                }

                // Location row
                3 ->
                {
                    // The location row also depends on a community feature flag, and is skipped
                    // when the location is blank.
                    if (Community.current().isFeatureEnabled(10))
                    {
                        if (space.location.isNotBlank())
                        {
                            contentArea.addChild(LinkComponent(LinkModel()
                                .setTitleIconLocation()
                                .setTitle(space.location))
                                .withDefaultLeftRightMargins())
                        }
                    }
                }
            }
        }

        return contentArea
    }

    /**
     * An empty list adds no Benefits card; otherwise, each string becomes one checkmark bullet, in
     * list order.
     */
    protected fun addBenefits(benefits: ArrayList<String>)
    {
        if (benefits.isEmpty()) return

        val bullets: Array<BulletTextComponent> =
            Array(benefits.size) { index -> createBenefitBullet(benefits[index]) }

        addCardedComponent(R.string.benefits, *bullets)
    }

    protected fun addPriceBreakdown(bundle: BundleData, plan: PlanData)
    {
        val component = PriceBreakdownComposite(PriceBreakdownModel())
            .withTopMarginRes(R.dimen.pixel_8dp)
        // The driver is kept in a field so the scroll listener can check whether its confirm
        // button is visible.
        this.priceBreakdownDriver = PriceBreakdownDriver(
            component,
            bundle,
            plan,
            false,
            false
        )
            .setOnConfirmClickListener { selectedPlan ->
                if(!this.shouldDisableBuy())
                {
                    // The plan comes from the driver's confirm callback, not from the field; the
                    // buy is skipped when shouldDisableBuy holds.
                    this.onBuyButtonClicked(component.model, selectedPlan)
                }
            }
            .setOnToggleListener { selectedPlan = it }

        addBodyComponent(component)
    }

    /**
     * Purchase is blocked only for a bundle the user already owns, and only when the page is not
     * outside the network; e.g. no current user makes isOutsideOfNetwork true and
     * isAlreadyPurchased false, so buying stays enabled.
     */
    protected fun shouldDisableBuy(): Boolean
    {
        return !isOutsideOfNetwork && isAlreadyPurchased
    }

    //#region Utilities
    protected val isOutsideOfNetwork: Boolean
        get()
        {
            // Without a current user, the page counts as outside the network; with one, it is
            // outside only for a network space whose id differs from the current community's id.
            return if (User.hasCurrent())
            {
                space.isNetwork && space.getSpaceId() != Community.current().id
            }
            else
            {
                true
            }
        }

    protected val isAlreadyPurchased: Boolean
        get()
        {
            // Is false when there is no current user, so User.current() is never reached in that
            // case.
            return User.hasCurrent() && User.current().hasAcquiredBundle(bundle.id)
        }

    /**
     * Wraps the consumer so that each click passes the clicked PriceComponent to it; all callers
     * in this class pass empty consumers.
     */
    private fun createPriceComponent(priceModel: PriceModel, onClick: MNConsumer<PriceComponent>): PriceComponent
    {
        return PriceComponent(priceModel)
            .withBottomMarginRes(R.dimen.pixel_8dp)
            .setStyle(1)
            .setSpaceColor(space)
            .setOnClickListener { onClick.accept(it) }
    }

    private fun createBuyButton(text: String, onClick: MNConsumer<ButtonComponent>): ButtonComponent
    {
        return ButtonComponent(ButtonModel().setTitle(text))
            .setStyle(101)
            .setSpaceColor(space)
            .setOnClickListener { onClick.accept(it) }
    }

    private fun createBenefitBullet(text: String): BulletTextComponent
    {
        return BulletTextComponent(BulletTextModel()
            .setBulletAsCheckmark16()
            .setText(text))
            .setStyle(2)
            .setSpaceColor(space)
            .withRightPaddingRes(R.dimen.pixel_20dp)
    }


    private fun getPlanIntervalText(plan: PlanData): String
    {
        // One-time and free plans show no interval text; for example, a free monthly plan still
        // gets an empty string.
        return if (plan.isOneTimePurchase() || plan.isFree())
            ""
        else
            PlanInterval.getIntervalText(plan.interval)
    }
    //#endregion
}
