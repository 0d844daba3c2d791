/*
 * Base for settings screens that builds each page as a vertical list of components: a fixed title
 * header, then a white body container reserved for a price summary, then whatever rows a subclass
 * appends through the add helpers, in the order it calls them. onSetupComponents runs reset, which
 * clears the body and re-adds the hidden container, so subclasses must append their rows after
 * that point. The container is only filled and shown by the price-summary path. A past-due check
 * picks a danger box from the user's state and the concrete fragment type, and wires click
 * consumers that call PaymentController. The nested consumer objects supply default no-op click
 * handlers and the glue between a checkbox and its button, a busy button and its caller, and a
 * link handler and its safe invocation.
 */
package com.syrino.android.views.fragments.settings

import androidx.annotation.StringRes
import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getString as getResourceString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.iff
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.content.shared.StackedAvatarModel
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.generic.CheckBoxModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.component.generic.DividerModel
import com.syrino.android.models.component.generic.PriceModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.component.settings.SettingsLabelModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.isNullOrEmpty
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.json.data.finance.PurchasedBundleData
import com.syrino.android.models.json.data.finance.SubscriptionData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.RxUtil
import com.syrino.android.views.component.content.shared.StackedAvatarComponent
import com.syrino.android.views.component.generic.BulletTextComponent
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.CheckBoxComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.PriceComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.component.settings.SettingsLabelComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.MBFragment
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.populators.TopBarPopulator
import com.syrino.android.views.utils.DialogHelper
import com.syrino.android.views.utils.ViewHelper

/**
 * Subclasses describe their page by calling the protected add helpers; each helper appends to the
 * body and returns the new component so the caller can adjust it later.
 */
abstract class BaseSettingsFragment<T : BaseSettingsFragment<T>> : FullComponentFragment() {

    /**
     * Built once per fragment instance and reused across resets; reset repopulates it and setTitle
     * mutates its model in place rather than replacing it.
     */
    private val headerComponent = FixedTitleHeaderComponent(
            FixedTitleHeaderModel.newInstance(this)
    )
            .setCornerStyle(1)
            .setStyle(401)

    /**
     * Also a long-lived field, so its children survive reset; only populatePriceSummary clears and
     * refills it, and reset only hides it.
     */
    private val bodyContainer =
            ContainerComponent(ContainerModel()
                    .setWhiteColor())
            .setStyle(10)
            .withDefaultLeftRightPadding()
            .withTopPaddingRes(R.dimen.pixel_28dp)
            .withBottomPaddingRes(R.dimen.pixel_42dp)

    /**
     * Delegating to reset means any later call to onSetupComponents, such as the one
     * PastDueBillingConsumer makes after a purchase, rebuilds the whole page from an empty body.
     */
    override fun onSetupComponents() {
        reset()
    }

    /**
     * Order matters: the body is cleared before the container is re-added, which puts the price
     * summary slot first, above every row a subclass appends afterwards.
     */
    fun reset() {
        TopBarPopulator.populate(headerComponent, this)
        headerComponent.setTitleOnClickListener { onTitleTextClicked() }
        setBackgroundColor(ViewHelper.getColor(R.color.white))
        // Clearing first keeps a second reset from stacking a duplicate container and duplicate
        // rows under the old ones.
        clearBodyComponents()
        addBodyComponent(bodyContainer)
        // Stays hidden until populatePriceSummary fills it, so pages without a price summary show
        // no empty white block.
        bodyContainer.toggleShowRemove(false)
    }

    protected fun onTitleTextClicked() {
        scrollToTop()
    }

    /**
     * markDirty is what makes the header redraw with the new title.
     */
    protected fun setTitle(title: String) {
        headerComponent.model.setTitle(title).markDirty()
    }

    protected fun setTitle(@StringRes stringId: Int) = setTitle(StringUtil.getStringTemplate(stringId))

    /**
     * Only an external bundle gets a leading avatar, taken from the current community;
     * isSubscribed is fixed to true here, which on an Apple payment selects the subscribed title.
     */
    protected fun setPriceSummary(bundle: PurchasedBundleData) {
        populatePriceSummary(
                avatarUrl = if (bundle.isExternalBundle) Community.current().avatarUrl else null,
                avatars = bundle.avatarUrls,
                plan = bundle.pendingPlanIfAvailable,
                priceSummary = bundle.getPriceSummaryText(),
                isSubscription = bundle.isSubscription(),
                isApplePayment = bundle.isApplePayment,
                isSubscribed = true
        )
    }

    /**
     * Passes an empty list rather than null because addAvatarHeader asserts the list is non-null;
     * isSubscribed false makes an Apple subscription show the next-charge title.
     */
    protected fun setPriceSummary(subscription: SubscriptionData) {
        populatePriceSummary(
                avatarUrl = null,
                avatars = arrayListOf(),
                plan = subscription.getPendingPlanIfAvailable(),
                priceSummary = subscription.getPriceSummaryText(false),
                isSubscription = true,
                isApplePayment = subscription.isApplePayment(),
                isSubscribed = false
        )
    }

    /**
     * A section is two rows, a title text and a full-width 1dp grey line directly under it.
     */
    protected fun addSection(title: String) {
        addBodyComponent(
                TextComponent.create(title, 4260641)
                        .withTopMarginRes(R.dimen.pixel_40dp)
                        .withBottomMarginRes(R.dimen.pixel_10dp)
                        .withDefaultLeftRightMargins(),
                DividerComponent(DividerModel()
                        .setHeightDimen(R.dimen.pixel_1dp)
                        .setFullWidth(true)
                        .showLine(getColor(R.color.grey_6)))
        )
    }

    protected fun addSection(@StringRes stringId: Int) = addSection(getStringTemplate(stringId))

    protected fun addSpacer() {
        addBodyComponent(DividerComponent.spaceDivider40dp())
    }

    /**
     * Same line as the one under a section title, but returned so the caller can keep a handle on
     * it.
     */
    protected fun addDivider(): DividerComponent {
        val divider = DividerComponent(DividerModel()
                .setHeightDimen(R.dimen.pixel_1dp)
                .setFullWidth(true)
                .showLine(getColor(R.color.grey_6)))
        addBodyComponent(divider)
        return divider
    }

    /**
     * Every addButton overload funnels into the five-argument version; the explicit null cast to
     * ArrayList picks the avatars overload, since a bare null would fit both the badge and the
     * avatars parameter types.
     */
    protected fun addButton(
            text: String,
            onClick: MNConsumer<SettingsButtonComponent> = NoOpSettingsButtonConsumer
    ): SettingsButtonComponent = addButton(text, null as ArrayList<String>?, onClick)

    /**
     * Badge-only variant: avatars are passed as null.
     */
    protected fun addButton(
            text: String,
            badge: BadgeModel?,
            onClick: MNConsumer<SettingsButtonComponent> = NoOpBadgeButtonConsumer
    ): SettingsButtonComponent = addButton(text, null, badge, onClick)

    protected fun addButton(
            @StringRes stringId: Int,
            onClick: MNConsumer<SettingsButtonComponent> = NoOpIndexedButtonConsumer
    ): SettingsButtonComponent = addButton(getStringTemplate(stringId), onClick)

    protected fun addButton(
            text: String,
            avatars: ArrayList<String>?,
            onClick: MNConsumer<SettingsButtonComponent> = NoOpAvatarButtonConsumer
    ): SettingsButtonComponent = addButton(text, avatars, null, onClick)

    /**
     * Builds the row from the avatar list, which may be null, and the label; the badge is set on
     * the model only when one is given, so a null badge leaves the model unchanged.
     */
    protected fun addButton(
            text: String,
            avatars: ArrayList<String>?,
            badge: BadgeModel?,
            onClick: MNConsumer<SettingsButtonComponent> = NoOpAvatarBadgeButtonConsumer
    ): SettingsButtonComponent {
        val button = SettingsButtonComponent(SettingsButtonModel
                .usingAvatarsWithWhiteBorders(avatars)
                .setLabel(text))
                .setOnClickListener(onClick)
        badge?.let { button.model.setBadge(it) }
        addBodyComponent(button)
        return button
    }

    protected fun addButton(
            @StringRes stringId: Int,
            avatars: ArrayList<String>?,
            onClick: MNConsumer<SettingsButtonComponent> = NoOpAvatarIndexedButtonConsumer
    ): SettingsButtonComponent = addButton(getStringTemplate(stringId), avatars, onClick)

    /**
     * The label argument becomes the model's title and text becomes its label; the chevron icon
     * and a 24dp top margin set it apart from addLabeledText.
     */
    protected fun addLabeledButton(
            label: String,
            text: String,
            onClick: MNConsumer<SettingsLabelComponent> = NoOpLabeledButtonConsumer
    ): SettingsLabelComponent {
        val labelComponent = SettingsLabelComponent(SettingsLabelModel()
                .setLabel(text)
                .setTitle(label)
                .setIconChevron())
                .setOnClickListener(onClick)
                .withDefaultLeftRightMargins()
                .withTopMarginRes(R.dimen.pixel_24dp)
        addBodyComponent(labelComponent)
        return labelComponent
    }

    protected fun addLabeledButton(
            @StringRes labelStringId: Int,
            text: String,
            onClick: MNConsumer<SettingsLabelComponent> = NoOpIndexedLabeledButtonConsumer
    ): SettingsLabelComponent = addLabeledButton(getStringTemplate(labelStringId), text, onClick)

    protected fun addLabeledButton(
            @StringRes labelStringId: Int,
            @StringRes textStringId: Int,
            onClick: MNConsumer<SettingsLabelComponent> = NoOpLabelTextIndexedConsumer
    ): SettingsLabelComponent = addLabeledButton(
            getStringTemplate(labelStringId),
            getStringTemplate(textStringId),
            onClick
    )

    /**
     * solid selects one of two button style codes through iff; the button gets side margins and a
     * 24dp top margin.
     */
    protected fun addSimpleButton(
            solid: Boolean,
            text: String,
            onClick: MNConsumer<ButtonComponent> = NoOpSimpleButtonConsumer
    ): ButtonComponent {
        val buttonComponent = ButtonComponent
                .create(text, iff(solid, 100, 200))
                .setOnClickListener(onClick)
                .withDefaultLeftRightMargins()
                .withTopMarginRes(R.dimen.pixel_24dp)
        addBodyComponent(buttonComponent)
        return buttonComponent
    }

    protected fun addSimpleButton(
            solid: Boolean,
            @StringRes stringId: Int,
            onClick: MNConsumer<ButtonComponent> = NoOpIndexedSimpleButtonConsumer
    ): ButtonComponent = addSimpleButton(solid, getStringTemplate(stringId), onClick)

    /**
     * Like addSimpleButton but with the danger style codes and no top margin of its own.
     */
    protected fun addDangerButton(
            solid: Boolean,
            text: String,
            onClick: MNConsumer<ButtonComponent> = NoOpDangerButtonConsumer
    ): ButtonComponent {
        val buttonComponent = ButtonComponent
                .create(text, iff(solid, 121, 210))
                .setOnClickListener(onClick)
                .withDefaultLeftRightMargins()
        addBodyComponent(buttonComponent)
        return buttonComponent
    }

    protected fun addDangerButton(
            solid: Boolean,
            @StringRes stringId: Int,
            onClick: MNConsumer<ButtonComponent> = NoOpIndexedDangerButtonConsumer
    ): ButtonComponent = addDangerButton(solid, getStringTemplate(stringId), onClick)

    /**
     * The checkbox is created unchecked from the model's defaults and uses fixed style and color
     * codes.
     */
    protected fun addCheckbox(
            text: String,
            onClick: MNConsumer<CheckBoxComponent> = NoOpCheckboxConsumer
    ): CheckBoxComponent {
        val checkBoxComponent = CheckBoxComponent(CheckBoxModel().setText(text))
                .setStyle(0)
                .setColorStyle(3)
                .setOnClickListener(onClick)
                .withDefaultLeftRightMargins()
        addBodyComponent(checkBoxComponent)
        return checkBoxComponent
    }

    protected fun addCheckbox(
            @StringRes stringId: Int,
            onClick: MNConsumer<CheckBoxComponent> = NoOpIndexedCheckboxConsumer
    ): CheckBoxComponent = addCheckbox(getStringTemplate(stringId), onClick)

    /**
     * The button starts disabled and is only enabled while the checkbox is checked; clicking it
     * marks it busy and hands onButtonClick an action that marks it idle again, so the caller must
     * run that action when its work ends or the button stays busy.
     */
    protected fun addCheckboxAndButton(
            checkboxText: String,
            buttonText: String,
            onButtonClick: MNConsumer<MNAction>
    ) {
        val checkboxComponent = addCheckbox(checkboxText)
        // The 32dp top margin is set on the button after addSimpleButton has already added it to
        // the body.
        val buttonComponent = addSimpleButton(true, buttonText, ButtonBusyConsumer(onButtonClick))
                .withTopMarginRes(R.dimen.pixel_32dp)

        (buttonComponent.model as ButtonModel).markDisabled()
        // The sync listener is attached after both components exist because it needs references to
        // each of them.
        checkboxComponent.setOnClickListener(CheckboxButtonSyncConsumer(checkboxComponent, buttonComponent))
    }

    protected fun addCheckboxAndButton(
            @StringRes checkBoxStringId: Int,
            @StringRes buttonStringId: Int,
            onButtonClick: MNConsumer<MNAction>
    ) = addCheckboxAndButton(getStringTemplate(checkBoxStringId), getStringTemplate(buttonStringId), onButtonClick)

    /**
     * The caller's handler is wrapped in LinkClickConsumer so it is invoked through
     * MNCallback.safeInvoke; the text uses the same style code as addText.
     */
    protected fun addTextWithLinkHandler(
            htmlText: String,
            onLinkClicked: MNBiConsumer<TextComponent, String>
    ): TextComponent = addStyledText(htmlText, 3212288, onLinkClicked = LinkClickConsumer(onLinkClicked))

    protected fun addTextWithLinkHandler(
            @StringRes htmlStringId: Int,
            onLinkClicked: MNBiConsumer<TextComponent, String>
    ): TextComponent = addTextWithLinkHandler(getStringTemplate(htmlStringId), onLinkClicked)

    /**
     * addText, addBoldText and addDangerText differ only in the style code passed to
     * addStyledText; the string is treated as HTML in every case.
     */
    protected fun addText(htmlText: String): TextComponent = addStyledText(htmlText, 3212288)

    protected fun addText(@StringRes stringId: Int): TextComponent = addText(getStringTemplate(stringId))

    protected fun addBoldText(htmlText: String): TextComponent = addStyledText(htmlText, 3212320)

    protected fun addBoldText(@StringRes stringId: Int): TextComponent = addBoldText(getStringTemplate(stringId))

    protected fun addDangerText(htmlText: String): TextComponent = addStyledText(htmlText, 3346688)

    protected fun addDangerText(@StringRes stringId: Int): TextComponent = addDangerText(getStringTemplate(stringId))

    /**
     * Blank entries are skipped, so addBullets("A", "", " ") adds exactly one bullet; an empty
     * call adds nothing.
     */
    protected fun addBullets(vararg items: String) {
        for (item in items) {
            if (item.isBlank()) continue
            addBodyComponent(
                BulletTextComponent.createTextBullet(item, 1)
                    .withDefaultLeftRightMargins())
        }
    }

    /**
     * Same skipping rule as addBullets, only with a different bullet style code.
     */
    protected fun addDangerBullets(vararg items: String) {
        for (item in items) {
            if (item.isBlank()) continue
            addBodyComponent(
                BulletTextComponent.createTextBullet(item, 4)
                    .withDefaultLeftRightMargins())
        }
    }

    /**
     * Each string becomes one danger-styled text child, in argument order; with no arguments the
     * box is still added, empty.
     */
    protected fun addDangerBox(vararg text: String): ContainerComponent {
        val dangerBoxComponent = ContainerComponent(ContainerModel().setDangerColor())
                .setStyle(20)
                .withPaddingRes(R.dimen.pixel_15dp)
                .withDefaultLeftRightMargins()
        for (str in text) {
            dangerBoxComponent.addChild(TextComponent.create(str, 3346688))
        }
        addBodyComponent(dangerBoxComponent)
        return dangerBoxComponent
    }

    /**
     * Resources are resolved through getStringTemplate before spreading into the String overload.
     */
    protected fun addDangerBox(@StringRes vararg stringIds: Int) = addDangerBox(
            *stringIds.map { getStringTemplate(it) }.toTypedArray()
    )

    /**
     * The inner button gets no listener here; the caller attaches the click handler to the
     * returned container, as the plan-screen branch of the past-due check does.
     */
    protected fun addDangerBoxWithButton(
            text: String,
            buttonText: String
    ): ContainerComponent {
        val dangerBoxComponent = ContainerComponent(ContainerModel().setDangerColor())
                .setStyle(20)
                .withPaddingRes(R.dimen.pixel_15dp)
                .withDefaultLeftRightMargins()
        dangerBoxComponent.addChild(TextComponent.create(text, 3346688))
        dangerBoxComponent.addChild(ButtonComponent
                .create(buttonText, 11017)
                .withTopMarginRes(R.dimen.pixel_10dp))
        addBodyComponent(dangerBoxComponent)
        return dangerBoxComponent
    }

    /**
     * Read-only counterpart of addLabeledButton: same title and label mapping and margin, but no
     * chevron and no click listener.
     */
    protected fun addLabeledText(label: String, text: String): SettingsLabelComponent {
        val labelComponent = SettingsLabelComponent(SettingsLabelModel()
                .setLabel(text)
                .setTitle(label))
                .withDefaultLeftRightMargins()
                .withTopMarginRes(R.dimen.pixel_24dp)
        addBodyComponent(labelComponent)
        return labelComponent
    }

    /**
     * Same as the two-argument form, plus a caller-supplied style applied before the margins.
     */
    protected fun addLabeledText(
            label: String,
            text: String,
            style: Int
    ): SettingsLabelComponent {
        val labelComponent = SettingsLabelComponent(SettingsLabelModel()
                .setLabel(text)
                .setTitle(label))
                .withStyle(style)
                .withDefaultLeftRightMargins()
                .withTopMarginRes(R.dimen.pixel_24dp)
        addBodyComponent(labelComponent)
        return labelComponent
    }

    protected fun addLabeledText(
            @StringRes labelStringId: Int,
            text: String
    ): SettingsLabelComponent = addLabeledText(getStringTemplate(labelStringId), text)

    protected fun addLabeledText(
            @StringRes labelStringId: Int,
            @StringRes textStringId: Int
    ): SettingsLabelComponent = addLabeledText(getStringTemplate(labelStringId), getStringTemplate(textStringId))

    /**
     * Adds a danger box with the matching follow-up action when the current user has a past due subscription.
     */
    fun addPastDueSubscriptionDangerBoxIfNecessary(
            fragment: MBFragment,
            bundle: PurchasedBundleData = PurchasedBundleData()
    ): ContainerComponent? {
        // Acts only when the user is past due and the bundle either has no subscription or its
        // subscription is itself past due; otherwise it adds nothing and returns null.
        val subscription = bundle.subscription
        if (User.current().hasPastDueSubscription() && (subscription.isEmpty() || subscription.isPastDue)) {
            val pastDueBillingInfoText = when {
                // With no subscription the text comes from the user, otherwise from the
                // subscription, using the bundle name.
                subscription.isNullOrEmpty() -> User.current().getPastDueBillingInfoText(fragment)
                else -> subscription.getPastDueBillingInfoText(bundle.name)
            }

            // Outcome: needing authorization on the purchases screen gives a plain box; on the
            // plan screen, a box with an authorize button; elsewhere, a box with a link line to
            // purchases; without authorization, a box with an update-billing line that opens
            // billing info.
            return if (User.current().needsPaymentAuthorization()) {
                when (fragment) {
                    is SettingsPurchasesFragment -> {
                        // No click handler is attached on this screen.
                        addDangerBox(pastDueBillingInfoText)
                    }
                    is SettingsPlanFragment -> {
                        // PastDueBillingConsumer is created only in this branch, which is why its
                        // later cast of the fragment to SettingsPlanFragment holds.
                        addDangerBoxWithButton(
                                text = pastDueBillingInfoText,
                                buttonText = getResourceString(R.string.authorize)
                        ).setOnClickListener(PastDueBillingConsumer(fragment, bundle, subscription))
                    }
                    else -> {
                        addDangerBox(
                                pastDueBillingInfoText,
                                getStringTemplate(R.string.go_to_purchases_bold_arrow_template)
                        ).setOnClickListener(PurchasesLaunchConsumer)
                    }
                }
            } else {
                addDangerBox(
                        pastDueBillingInfoText,
                        getStringTemplate(R.string.update_billing_info_arrow_template)
                ).setOnClickListener(BillingInfoConsumer)
            }
        }

        // Reached only when the past-due condition above is false.
        return null
    }

    /**
     * avatars must be non-null because of the !! below, and at most MAX_PRICE_AVATARS of them are
     * shown; a non-null avatarUrl is set as the leading avatar.
     */
    private fun addAvatarHeader(
            avatarUrl: String?,
            avatars: ArrayList<String>?
            ) {
        val avatarHeaderComponent = StackedAvatarComponent(StackedAvatarModel
                .createAllWithWhiteBorders(avatars!!).setLayout(0)
                .setSpacing(1)
                .setSize(R.dimen.pixel_64dp)
                .setMaxItemCount(MAX_PRICE_AVATARS)
        )
                .withBottomMarginRes(R.dimen.pixel_16dp)
        if (avatarUrl.isNotNull()) {
            avatarHeaderComponent.model.setLeadingAvatar(avatarUrl!!)
        }

        // Added to the container, not the body, so it sits at the top of the price summary.
        bodyContainer.addChild(avatarHeaderComponent)
    }

    /**
     * Shared builder for all text helpers: text is parsed as HTML, and both listeners default to
     * null, so plain text rows get none.
     */
    private fun addStyledText(
            text: String,
            textStyle: Int,
            onClick: MNConsumer<TextComponent>? = null,
            onLinkClicked: MNBiConsumer<TextComponent, String>? = null
    ): TextComponent {
        val component = TextComponent(TextModel().setTextAsHtml(text))
                .setStyle(textStyle)
                .withDefaultLeftRightMargins()
                .setOnClickListener(onClick)
                .setOnLinkClickedListener(onLinkClicked)
        addBodyComponent(component)
        return component
    }

    /**
     * Clears the container first, so repeated calls replace the summary instead of adding to it;
     * children are added in the order avatars, title or price, then summary text, and only then is
     * the container shown.
     */
    private fun populatePriceSummary(
            avatarUrl: String?,
            avatars: ArrayList<String>?,
            plan: PlanData?,
            priceSummary: String?,
            isSubscription: Boolean,
            isApplePayment: Boolean,
            isSubscribed: Boolean
    ) {
        bodyContainer.clearChildren()

        addAvatarHeader(avatarUrl, avatars)

        // Apple case: a subscription gives the subscribed or next-charge title depending on
        // isSubscribed, and anything else gives the purchased title; for example
        // setPriceSummary(subscription) with an Apple payment yields the next-charge title.
        if (isApplePayment) {
            val title = when {
                isSubscription -> if (isSubscribed) {
                    getResourceString(R.string.apple_plan_subscribed)
                } else {
                    getResourceString(R.string.apple_plan_next_charge)
                }
                else -> getResourceString(R.string.apple_plan_purchased)
            }

            bodyContainer.addChild(TextComponent.create(title, 3211536))
        } else {
            // Outside Apple payments a plan is required; a null plan throws at the !!.
            bodyContainer.addChild(PriceComponent(PriceModel.createFromPlan(plan!!))
                    .setStyle(0)
                    .withBottomMarginRes(R.dimen.pixel_16dp))
        }

        bodyContainer.addChild(TextComponent.create(priceSummary, 3212032))
        bodyContainer.toggleShowRemove(true)
    }

    /**
     * This object and the other NoOp objects below are only default click handlers for the add
     * helpers; each does nothing, so a row added without a handler still accepts taps without
     * effect.
     */
    private object NoOpSettingsButtonConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(component: SettingsButtonComponent) {
        }
    }

    private object NoOpBadgeButtonConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(component: SettingsButtonComponent) {
        }
    }

    private object NoOpIndexedButtonConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(component: SettingsButtonComponent) {
        }
    }

    private object NoOpAvatarButtonConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(component: SettingsButtonComponent) {
        }
    }

    private object NoOpAvatarBadgeButtonConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(component: SettingsButtonComponent) {
        }
    }

    private object NoOpAvatarIndexedButtonConsumer : MNConsumer<SettingsButtonComponent> {
        override fun acceptThrows(component: SettingsButtonComponent) {
        }
    }

    private object NoOpCheckboxConsumer : MNConsumer<CheckBoxComponent> {
        override fun acceptThrows(component: CheckBoxComponent) {
        }
    }

    private object NoOpIndexedCheckboxConsumer : MNConsumer<CheckBoxComponent> {
        override fun acceptThrows(component: CheckBoxComponent) {
        }
    }

    /**
     * Reads the captured checkbox rather than the argument, which refers to the same component
     * since this listener is only set on that checkbox.
     */
    private class CheckboxButtonSyncConsumer(
            val checkbox: CheckBoxComponent,
            val button: ButtonComponent
    ) : MNConsumer<CheckBoxComponent> {
        override fun acceptThrows(component: CheckBoxComponent) {
            when {
                // Re-evaluated on every click, so the button state always follows the checkbox
                // state after the click.
                checkbox.model.isChecked -> button.model.markEnabled()
                else -> button.model.markDisabled()
            }
        }
    }

    /**
     * Used only by addCheckboxAndButton; the busy state is set before the caller runs, and only
     * the action it receives clears it.
     */
    private class ButtonBusyConsumer(
            val onButtonClick: MNConsumer<MNAction>
    ) : MNConsumer<ButtonComponent> {
        override fun acceptThrows(button: ButtonComponent) {
            button.model.markBusy()
            onButtonClick.accept(object : MNAction {
                override fun runThrows() {
                    button.model.markIdle()
                }
            })
        }
    }

    private object NoOpDangerButtonConsumer : MNConsumer<ButtonComponent> {
        override fun acceptThrows(component: ButtonComponent) {
        }
    }

    private object NoOpIndexedDangerButtonConsumer : MNConsumer<ButtonComponent> {
        override fun acceptThrows(component: ButtonComponent) {
        }
    }

    private object NoOpLabeledButtonConsumer : MNConsumer<SettingsLabelComponent> {
        override fun acceptThrows(component: SettingsLabelComponent) {
        }
    }

    private object NoOpIndexedLabeledButtonConsumer : MNConsumer<SettingsLabelComponent> {
        override fun acceptThrows(component: SettingsLabelComponent) {
        }
    }

    private object NoOpLabelTextIndexedConsumer : MNConsumer<SettingsLabelComponent> {
        override fun acceptThrows(component: SettingsLabelComponent) {
        }
    }

    /**
     * Shows a loading dialog, then buys the subscription's pending plan for the bundle; the dialog
     * is closed on both the success path and the error path.
     */
    private class PastDueBillingConsumer(
            val fragment: MBFragment,
            val bundle: PurchasedBundleData,
            val subscription: SubscriptionData
    ) : MNConsumer<ContainerComponent> {
        override fun acceptThrows(component: ContainerComponent) {
            LoadingDialog.showDark()
            PaymentController.buyBundle(
                    fragment,
                    bundle,
                    subscription.getPendingPlanIfAvailable().id,
                    null,
                    object : MNAction {
                        override fun runThrows() {
                            // Success waits on onBundleBuyOrCancel before rebuilding the plan
                            // screen through onSetupComponents, which resets the whole page, then
                            // closes the dialog and shows a toast.
                            PaymentController.onBundleBuyOrCancel(object : MNAction {
                                override fun runThrows() {
                                    (fragment as SettingsPlanFragment).onSetupComponents()
                                    LoadingDialog.close()
                                    ToastUtil.showShort(R.string.subscription_now_active)
                                }
                            })
                        }
                    },
                    object : MNConsumer<CommandError> {
                        override fun acceptThrows(e: CommandError) {
                            // The loading dialog is closed before the error dialog appears.
                            LoadingDialog.close()
                            DialogHelper.showErrorDialog(e)
                        }
                    }
            )
        }
    }

    private object PurchasesLaunchConsumer : MNConsumer<ContainerComponent> {
        override fun acceptThrows(component: ContainerComponent) {
            // Launches the purchases screen with an empty completion action.
            PaymentController.launchPurchases(RxUtil.getEmptyAction())
        }
    }

    private object BillingInfoConsumer : MNConsumer<ContainerComponent> {
        override fun acceptThrows(component: ContainerComponent) {
            // Apple past-due users are sent to the subscription management link in a browser with
            // no loading dialog; everyone else gets a loading dialog that the billing-info
            // callback closes.
            if (User.current().isPastDueSubscriptionApple) {
                AppUtil.launchBrowser(AppConfigHelper.getSubscriptionAppleManageLink())
            } else {
                LoadingDialog.showDark()
                PaymentController.launchBillingInfo(object : MNAction {
                    override fun runThrows() {
                        LoadingDialog.close()
                    }
                })
            }
        }
    }

    private object NoOpSimpleButtonConsumer : MNConsumer<ButtonComponent> {
        override fun acceptThrows(component: ButtonComponent) {
        }
    }

    private object NoOpIndexedSimpleButtonConsumer : MNConsumer<ButtonComponent> {
        override fun acceptThrows(component: ButtonComponent) {
        }
    }

    /**
     * Forwards both arguments, which may be null, to the wrapped handler through
     * MNCallback.safeInvoke.
     */
    private class LinkClickConsumer(
            private val onLinkClicked: MNBiConsumer<TextComponent, String>
    ) : MNBiConsumer<TextComponent, String> {
        override fun accept(component: TextComponent?, s: String?) {
            MNCallback.safeInvoke(onLinkClicked, component, s)
        }
    }

    companion object {
        /**
         * Cap passed to the stacked avatar model in addAvatarHeader.
         */
        const val MAX_PRICE_AVATARS = 5
    }
}
