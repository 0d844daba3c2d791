/*
 * Builds a price summary from generic components. A styled price card holds a plain title or a
 * monthly/annual switch, one row per price entry plus a taxes row, a divider, and the due-today
 * and due-later totals. A footer below it holds the purchase button, the footnote and, on
 * confirmation pages, privacy and terms links. Both containers are added once in onSetupComponents
 * and styled in onRenderLayout, while onPopulateView clears and rebuilds their children from the
 * model on each call. The listener and button setters only store values in fields that the
 * populate methods read, so changes take effect at the next populate. User actions on child
 * components are forwarded to the stored listeners with this composite as the argument.
 */
package com.syrino.android.views.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.iff
import com.syrino.android.models.component.composite.PriceBreakdownModel
import com.syrino.android.models.component.generic.BulletTextModel
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.component.generic.SwitchModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.component.generic.TooltipModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.utils.LocaleUtil
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseCompositeComponent
import com.syrino.android.views.component.generic.BulletTextComponent
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.SplitContainerComponent
import com.syrino.android.views.component.generic.SwitchComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.generic.TooltipComponent
import com.syrino.android.views.component.generic.ViewComponent
import com.syrino.android.views.fragments.component.DynamicComponentFragment
import com.syrino.android.views.ui.BadgeView

class PriceBreakdownComposite(model: PriceBreakdownModel) : BaseCompositeComponent<PriceBreakdownComposite, PriceBreakdownModel>(model) {
    /**
     * Receives this composite and the new switch state when the monthly/annual switch is flipped;
     * it is only wired to a switch when the model has multiple intervals.
     */
    private var switchToggleListener: MNBiConsumer<PriceBreakdownComposite, Boolean>? = null
    /**
     * Called when the show-more line under a price entry's feature list is clicked.
     */
    private var seeMoreClickListener: MNConsumer<PriceBreakdownComposite>? = null
    /**
     * Called when the purchase button is clicked.
     */
    private var buttonClickListener: MNConsumer<PriceBreakdownComposite>? = null
    /**
     * Picks between the two values in every get*Style helper and between the price card's dark and
     * white colour.
     */
    private var darkMode: Boolean = false

    private val priceContainer = ContainerComponent.create()
    private val footerContainer = ContainerComponent.create()
    /**
     * Replaced by a new ButtonComponent on every populateFooter, so this initial instance only
     * serves calls made before the first populate.
     */
    private var purchaseButton = ButtonComponent(ButtonModel())

    /**
     * The style, space colour and enabled flag are applied when populateFooter builds a new
     * button, not to the button that already exists.
     */
    private var buttonStyle = 100
    private var buttonSpace: SpaceInfo = SpaceInfo.createFromCurrentCommunity()
    private var buttonEnabled: Boolean = true

    /**
     * Like the other setters, this returns this so calls can be chained.
     */
    fun setOnSwitchToggleListener(handler: MNBiConsumer<PriceBreakdownComposite, Boolean>?): PriceBreakdownComposite {
        this.switchToggleListener = handler
        return this
    }

    fun setOnSeeMoreClickListener(handler: MNConsumer<PriceBreakdownComposite>?): PriceBreakdownComposite {
        this.seeMoreClickListener = handler
        return this
    }

    fun setOnButtonClickListener(handler: MNConsumer<PriceBreakdownComposite>?): PriceBreakdownComposite {
        this.buttonClickListener = handler
        return this
    }

    fun setButtonStyle(style: Int): PriceBreakdownComposite {
        this.buttonStyle = style
        return this
    }

    fun setButtonSpace(buttonSpace: SpaceInfo): PriceBreakdownComposite {
        this.buttonSpace = buttonSpace
        return this
    }

    fun setButtonEnabled(enabled: Boolean): PriceBreakdownComposite {
        this.buttonEnabled = enabled
        return this
    }

    /**
     * Asks the fragment about whichever button the most recent populateFooter created.
     */
    fun isConfirmButtonWithinScrollBounds(fragment: DynamicComponentFragment) = fragment.isWithinScrollBounds(purchaseButton)

    fun setIsDarkMode(isDarkMode: Boolean) : PriceBreakdownComposite {
        this.darkMode = isDarkMode
        return this
    }

    /**
     * The price card is added before the footer; children are filled in later by onPopulateView.
     */
    override fun onSetupComponents() {
        addComponent(priceContainer)
        addComponent(footerContainer)
    }

    /**
     * Only style, padding and margins are set here; the content comes from onPopulateView.
     */
    override fun onRenderLayout() {
        priceContainer.setStyle(20)
            .withTopPaddingRes(R.dimen.pixel_24dp)
            .withBottomPaddingRes(R.dimen.pixel_24dp)
            .withLeftPaddingRes(R.dimen.pixel_20dp)
            .withRightPaddingRes(R.dimen.pixel_20dp)
            .withLeftMarginRes(R.dimen.pixel_8dp)
            .withRightMarginRes(R.dimen.pixel_8dp)

        footerContainer.setStyle(0)
            .withTopPaddingRes(R.dimen.pixel_40dp)
            .withBottomPaddingRes(R.dimen.pixel_45dp)
            .withDefaultLeftRightPadding()
    }

    /**
     * Rebuilds both sections from scratch using the current model and fields.
     */
    override fun onPopulateView() {
        populatePriceSection()
        populateFooter()
    }

    /**
     * Marks the current button's model busy; populateFooter creates a fresh ButtonModel, so the
     * busy mark is not carried into a rebuilt footer.
     */
    override fun onShowSpinner(busy: Boolean) {
        purchaseButton.model.markBusy(busy)
    }

    /**
     * Each helper returns the dark-mode style when darkMode is set and the light one otherwise;
     * several helpers share the same pair of values.
     */
    private fun getTitleStyle() = if (darkMode) 2097184 else 2162976
    private fun getSwitchTitleStyle() = if (darkMode) 3 else 2
    private fun getSubTitleStyle() = if (darkMode) 4214784 else 4260864
    private fun getEntryTitleStyle() = if (darkMode) 3145728 else 3211520
    private fun getEntryValueStyle() = if (darkMode) 3145760 else 3211552
    private fun getBulletStyle() = if (darkMode) 0 else 1
    private fun getShowMoreStyle() = if (darkMode) 4214784 else 4260864
    private fun getTotalStyle() = if (darkMode) 3145760 else 3211552
    private fun getDueLaterStyle() = if (darkMode) 4214784 else 4260864
    private fun getFootnoteStyle() = if (darkMode) 31 else 30
    private fun getPrivacyStyle() = if (darkMode) 33 else 32
    private fun getTermsStyle() = if (darkMode) 35 else 34

    private fun populatePriceSection() {
        // Clearing first keeps repeated populate calls from stacking duplicate rows in the card.
        priceContainer.clearChildren()
        if(darkMode) {
            priceContainer.model.setDarkColor()
        } else {
            priceContainer.model.setWhiteColor(true)
        }

        // A single interval gets a plain title; multiple intervals get a monthly/annual switch
        // plus a tooltip. That path requires intervalToggle to be non-null, since !! throws
        // otherwise.
        if (!model.hasMultipleIntervals()) {
            val simpleTitle = TextComponent(TextModel())
            simpleTitle
                .setStyle(getTitleStyle())
                .model
                .setText(R.string.what_you_will_pay)
            priceContainer.addChild(simpleTitle)
        } else {
            //If there are multiple intervals, show the save tooltip
            val annualDiscountTooltip = TooltipComponent(
                TooltipModel.createPriceSaveToggle(
                    darkMode,
                    model.intervalToggle!!,
                    model.annualDiscount
                )
            )
            // The tooltip is only added to the card when there is an annual discount, and it
            // starts hidden until the switch has rendered and its position is known.
            if (model.hasAnnualDiscount()){
                priceContainer.addChild(annualDiscountTooltip)
            }
            annualDiscountTooltip.hideView()

            val toggleTitle = SwitchComponent(SwitchModel())
            toggleTitle
                .setTitleStyle(getSwitchTitleStyle())
                .setOnToggleListener(object : MNBiConsumer<SwitchComponent, Boolean>{
                    // Forwards the toggle to the composite-level listener, passing this composite
                    // rather than the inner SwitchComponent.
                    override fun accept(it: SwitchComponent, isToggled: Boolean) {
                        MNCallback.safeInvoke(
                            switchToggleListener,
                            this@PriceBreakdownComposite,
                            isToggled
                        )
                    }
                })
                .setOnRenderComplete(object : MNConsumer<SwitchComponent> {
                    // Runs when the switch reports render complete: the tooltip model is rebuilt
                    // from the current intervalToggle and discount, moved to the switch's
                    // on-screen centre x, marked dirty so it redraws, then shown.
                    override fun acceptThrows(toggleComponent: SwitchComponent) {
                        val tooltipModel = TooltipModel.createPriceSaveToggle(
                            darkMode,
                            model.intervalToggle!!,
                            model.annualDiscount
                        )
                        annualDiscountTooltip.model.copyModel(tooltipModel)
                        annualDiscountTooltip.adjustTooltipToXPosition(toggleComponent.toggleXCenterOnScreen)
                        annualDiscountTooltip.model.markDirty()
                        annualDiscountTooltip.showView()
                    }
                })
                .model
                .setTitle(R.string.what_you_will_pay)
                .setToggleText(R.string.monthly, R.string.annual)
                .setToggled(model.intervalToggle!!)
            priceContainer.addChild(toggleTitle)
        }

        // Price entries and due rows each get their own nested container, with a full-width
        // divider between them that matches the dark or light background.
        ContainerComponent(ContainerModel())
            .apply { addPriceEntries(this) }
            .apply { priceContainer.addChild(this) }

        priceContainer.addChild(if (darkMode) DividerComponent.lineDividerDarkBgFull() else DividerComponent.lineDividerLightBgFull())

        ContainerComponent(ContainerModel())
            .apply { addDueRows(this) }
            .apply { priceContainer.addChild(this) }
    }

    /**
     * Entries are added in model order, and a taxes row always follows them, even when there are
     * no entries.
     */
    private fun addPriceEntries(container: ContainerComponent) {
        container.clearChildren()
        if (model.hasPriceEntries()) {
            for (entry in model.priceEntries) {
                addPriceEntry(entry, container)
            }
        }

        // The tax is formatted without the currency symbol, the same as each entry price.
        SplitContainerComponent()
            .setColumnWidth(1)
            .setLeftComponent(
                TextComponent.create(R.string.taxes, getEntryTitleStyle())
            )
            .setRightComponent(
                TextComponent.create(formatPrice(model.tax, false), getEntryValueStyle())
                    .setAlignment(2)
                    .withLeftMarginRes(R.dimen.pixel_16dp)
            )
            .withTopMarginRes(R.dimen.pixel_15dp)
            .also { container.addChild(it) }
    }

    /**
     * Adds one entry's block in this order: the title and price row, then an optional badge,
     * subtitle and feature bullets; clicks on the title are handed to PriceEntryClickListener.
     */
    private fun addPriceEntry(entry: PriceBreakdownModel.PriceEntry, container: ContainerComponent) {
        SplitContainerComponent()
            .setColumnWidth(1)
            .setLeftComponent(
                TextComponent.create(entry.title, getEntryTitleStyle())
                    .setOnClickListener(PriceEntryClickListener(entry))
            )
            .setRightComponent(
                TextComponent.create(formatPrice(entry.price, false), getEntryValueStyle())
                    .setAlignment(2)
                    .withLeftMarginRes(R.dimen.pixel_16dp)
            )
            .withTopMarginRes(R.dimen.pixel_15dp)
            .also { container.addChild(it) }

        if (entry.hasBadge()) {
            // BadgeView is a plain Android view, so it is built with the root view's context and
            // wrapped in a ViewComponent before it goes into the container.
            val badgeView = BadgeView(rootView.context).apply {
                setBadgeModel(entry.badge)
            }
            container.addChild(ViewComponent(badgeView))
        }

        if (entry.hasSubTitle()) {
            TextComponent.create(entry.subTitle, getSubTitleStyle())
                .also { container.addChild(it) }
        }

        if (entry.hasFeaturesList()) {
            // The bullets and the show-more line share this one indented container.
            val bulletListContainer = ContainerComponent(ContainerModel())
                .withLeftPaddingRes(R.dimen.pixel_20dp)
            container.addChild(bulletListContainer)
            for (feature in entry.featureList) {
                BulletTextComponent(BulletTextModel().setBulletAsDot().setText(feature))
                    .setStyle(getBulletStyle())
                    .also { bulletListContainer.addChild(it) }
            }

            if (entry.hasMoreFeatures()) {
                // For example, a moreFeatureCount of 3 fills the show-more template with 3; a
                // click forwards only this composite to seeMoreClickListener, not which entry was
                // clicked.
                TextComponent.create(StringUtil.getStringTemplate(R.string.show_more_template, entry.moreFeatureCount), getShowMoreStyle())
                    .withTopMarginRes(R.dimen.pixel_15dp)
                    .withLeftPaddingRes(R.dimen.pixel_20dp)
                    .setOnClickListener(object : MNConsumer<TextComponent> {
                        override fun acceptThrows(it: TextComponent) {
                            MNCallback.safeInvoke(
                                seeMoreClickListener,
                                this@PriceBreakdownComposite
                            )
                        }
                    })
                    .also { bulletListContainer.addChild(it) }
            }
        }
    }

    /**
     * The due-today amount is always shown with the currency symbol; a due-later row follows only
     * when the model has one.
     */
    private fun addDueRows(container: ContainerComponent) {
        container.clearChildren()
        SplitContainerComponent()
            .also { it.setColumnWidth(1) }
            .setLeftComponent(
                TextComponent.create(R.string.due_today, getTotalStyle())
            )
            .setRightComponent(
                TextComponent.create(formatPrice(model.priceDueToday, true), getTotalStyle())
                    .setAlignment(2)
                    .withLeftMarginRes(R.dimen.pixel_16dp)
            )
            .also { container.addChild(it) }


        if (model.hasPriceDueLater()) {
            // Resubscriptions label the later amount as due on the next billing date and all
            // others as due later, chosen through iff on isResubscription.
            val dueLaterTextRes = model.isResubscription.iff(R.string.due_on_next_billing_date, R.string.due_later)
            // priceDueLater is read with !!, relying on hasPriceDueLater having confirmed it is
            // set.
            SplitContainerComponent()
                .also { it.setColumnWidth(1) }
                .setLeftComponent(
                    TextComponent.create(getString(dueLaterTextRes), getDueLaterStyle())
                )
                .setRightComponent(
                    TextComponent.create(formatPrice(model.priceDueLater!!, true), getDueLaterStyle())
                        .setAlignment(2)
                        .withLeftMarginRes(R.dimen.pixel_16dp)
                )
                .withTopMarginRes(R.dimen.pixel_10dp)
                .also { container.addChild(it) }
        }
    }

    private fun populateFooter() {
        // Clearing first means each call leaves one button, one footnote and at most one link row.
        footerContainer.clearChildren()
        //Button and footnote
        purchaseButton = ButtonComponent(ButtonModel())
            .apply { toggleShowRemove(this@PriceBreakdownComposite.model.hasButtonText()) }
            .setStyle(buttonStyle)
            .setSpaceColor(buttonSpace)
            .setOnClickListener(object : MNConsumer<ButtonComponent> {
                override fun acceptThrows(it: ButtonComponent) {
                    // Forwards the click with this composite, not the ButtonComponent.
                    MNCallback.safeInvoke(buttonClickListener, this@PriceBreakdownComposite)
                }
            })
            .withBottomMarginRes(R.dimen.pixel_25dp)
            .also { buttonComponent ->
                buttonComponent.model
                    .markEnabled(buttonEnabled)
                    .setTitle(model.buttonText)
                // The button is always added to the footer; whether it shows is passed to
                // toggleShowRemove from hasButtonText.
                footerContainer.addChild(buttonComponent)
            }

        val footnote = TextComponent(TextModel())
        // Like the button, the footnote is always added, and its shown state comes from
        // hasFootnote.
        footnote.toggleShowRemove(model.hasFootnote())
        footnote
            .setStyle(getFootnoteStyle())
            .setAlignment(1)
            .model
            .setText(model.footnote)
        footerContainer.addChild(footnote)

        // The privacy policy and terms links only appear on the confirmation page.
        if(model.isConfirmationPage) {
            SplitContainerComponent()
                .setLeftComponent(
                    TextComponent.create(R.string.privacy_policy, getPrivacyStyle())
                        .setOnClickListener(PrivacyPolicyClickListener)
                )
                .setRightComponent(
                    TextComponent.create(R.string.terms, getTermsStyle())
                        .setOnClickListener(TermsClickListener)
                )
                .withTopMarginRes(R.dimen.pixel_16dp)
                .also { footerContainer.addChild(it) }
        }
    }

    /**
     * Formats an Int amount in the model's currency; showCurrency is false for the entry and tax
     * rows and true for the due rows.
     */
    private fun formatPrice(price: Int, showCurrency: Boolean): String = LocaleUtil.formatCurrency(model.priceCurrency, price, true, showCurrency)

    companion object {
        // @JvmField exposes this as a plain static field to Java callers.
        @JvmField
        val SPLIT_PRICE_MARGIN = R.dimen.pixel_16dp
    }
}
