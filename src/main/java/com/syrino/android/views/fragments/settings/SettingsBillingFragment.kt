/*
 * Shows the user's saved payment card read-only in a popup settings screen and lets them replace
 * or delete it. A card passed to create is stored as a fragment argument and read back in
 * onCreateView, with an empty CardData used when none was given. onSetupComponents builds the
 * form, buttons and notices. From then on editMode switches between a display state and an edit
 * state. In display mode the action button enters edit mode; in edit mode that button, or
 * submitting the form, validates and commits the card through PaymentController, refreshes the
 * current user and returns to display mode.
 */
package com.syrino.android.views.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.FragmentModel
import com.syrino.android.models.component.composite.CreditCardModel
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.finance.CardData
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.composite.CreditCardComposite
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper
import com.stripe.android.model.Card
import java.io.Serializable
import timber.log.Timber

@PopupNavigation
class SettingsBillingFragment : BaseSettingsFragment<SettingsBillingFragment>() {

    /**
     * False means the form shows the stored card and the action button opens editing; true means
     * the form is editable and the same button saves.
     */
    private var editMode = false
    /**
     * Set in onCreateView, and replaced after a successful save or deletion; an empty CardData
     * means no card is on file.
     */
    private lateinit var card: CardData

    //region | Visuals
    private val creditCardForm = CreditCardComposite(CreditCardModel()).withDefaultLeftRightMargins()
    private lateinit var actionButton: ButtonComponent
    private lateinit var deleteButton: ButtonComponent
    private lateinit var firstBottomNotice: TextComponent
    private lateinit var secondBottomNotice: TextComponent
    //endregion

    companion object {
        fun create(card: CardData? = null): SettingsBillingFragment {
            return SettingsBillingFragment().also { fragment ->
                if (card.isNotNull()) {
                    // The "card" key must match the one read by getArgumentSafe in onCreateView;
                    // with no card, no arguments are attached and the empty default is used.
                    HackUtil.attachFragmentArgs(fragment, mapOf("card" to card))
                }
            }
        }
    }

    override fun onFragmentResult(requestId: String, result: Serializable?) {
        super.onFragmentResult(requestId, result)
        PaymentController.handleStripeCallback(this, requestId, result)
    }

    //region | MBFragment
    override fun onCreateFragmentModel(): FragmentModel {
        return when {
            // Reuses a model that is already set instead of letting the base class build a new
            // one.
            fragmentModel != null -> fragmentModel
            else -> super.onCreateFragmentModel()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assigned before the base call so that card is initialized before anything built
        // afterwards reads it.
        card = getArgumentSafe("card", CardData())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSetupComponents() {
        super.onSetupComponents()
        setTitle(R.string.billing_information)

        addBodyComponent(creditCardForm)
        // Completing the form saves right away, just as pressing Save does in edit mode.
        creditCardForm.withTopMarginRes(R.dimen.pixel_40dp).setOnFormSubmitListener { onFormCompleted() }
        refreshCardFields()

        actionButton = addSimpleButton(false, getActionButtonTitle()) { it.onActionClicked() }

        deleteButton = addDangerButton(false, R.string.delete_card) { it.onDeleteClicked() }
            .withTopMarginRes(R.dimen.pixel_8dp)

        firstBottomNotice = addTextWithLinkHandler(R.string.delete_card_blocked) { _, _ -> onBlockedLinkClicked() }
            .withTopMarginRes(R.dimen.pixel_24dp)
        secondBottomNotice = addText(R.string.authorize_mighty_payments)
            .withTopMarginRes(R.dimen.pixel_24dp)
        // The authorization notice is created here but taken out at once; only enterEditMode shows
        // it.
        secondBottomNotice.removeView()

        updateNoticeVisibility()

        addSpacer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

    //region | Visual Configuration
    private fun refreshCardFields() {
        // Editing is only possible after enterEditMode. An empty card clears the fields; otherwise
        // the card's data is copied into the form model.
        creditCardForm.setReadOnlyMode(true)
        when {
            card.isEmpty() -> creditCardForm.clearFields()
            else -> creditCardForm.model.fromCardData(card).markDirty()
        }
    }

    private fun updateNoticeVisibility() {
        // The text is reset here because enterEditMode replaces it with the update description.
        firstBottomNotice.model.setTextAsHtml(getStringTemplate(R.string.delete_card_blocked)).markDirty()

        // With no card, neither delete nor notice is shown. With a card and no ongoing
        // subscription, deletion is offered. With an ongoing subscription, deletion is hidden and
        // the notice with its link is shown instead.
        when {
            card.isEmpty() -> {
                deleteButton.removeView()
                firstBottomNotice.removeView()
            }
            !User.current().hasOngoingSubscription() -> {
                deleteButton.showView()
                firstBottomNotice.removeView()
            }
            else -> {
                deleteButton.removeView()
                firstBottomNotice.showView()
            }
        }
    }

    private fun getActionButtonTitle(): String {
        return when {
            card.isEmpty() -> getString(R.string.add_billing_info)
            else -> getString(R.string.update_billing_info)
        }
    }

    private fun enterEditMode() {
        editMode = true

        actionButton.model.setTitle(getString(R.string.save)).markDirty()
        deleteButton.removeView()
        firstBottomNotice.model.setTextAsHtml(getStringTemplate(R.string.update_billing_info_description_template)).markDirty()
        firstBottomNotice.showView()
        secondBottomNotice.showView()

        scrollToTop()

        // Existing values are wiped, so a replacement card is always entered from scratch,
        // starting from the user's name.
        creditCardForm.clearFields()
            .setReadOnlyMode(false)
            .prefillUsersName()
            .setFocus()
    }

    private fun exitEditMode() {
        editMode = false

        refreshCardFields()
        creditCardForm.setReadOnlyMode(true)
        actionButton.model.setTitle(getActionButtonTitle()).markDirty()
        updateNoticeVisibility()

        // The authorization notice belongs to edit mode only.
        secondBottomNotice.removeView()

        scrollToTop()
        AppUtil.hideKeyboard()
    }
    //endregion

    //region | Interaction
    private fun ButtonComponent.onActionClicked() {
        when {
            editMode -> {
                Timber.d("Edit Mode: Save Card")
                saveCard()
            }
            else -> {
                Timber.d("Display Mode: Enter Edit Mode")
                enterEditMode()
            }
        }
    }

    private fun ButtonComponent.onDeleteClicked() {
        DialogHelper.showDeleteCardDialog {
            // On success card becomes empty, so exitEditMode switches to the add title and
            // updateNoticeVisibility hides the delete button.
            NetworkPresenter.deletePaymentCard(this@SettingsBillingFragment, card.id, card.paymentMethodId, {
                card = CardData()

                exitEditMode()
                ToastUtil.showLong(R.string.card_deleted)
            }, { error ->
                Timber.e(error)
                DialogHelper.showErrorDialog(error)
            })
        }
    }

    private fun onBlockedLinkClicked() {
        LoadingDialog.showDark()
        // The loading dialog stays up until the callback given to launchPurchases runs.
        PaymentController.launchPurchases({
            LoadingDialog.close()
        })
    }

    private fun onFormCompleted() {
        Timber.d("Credit Card Form Completed")
        saveCard()
    }

    private fun saveCard() {
        // A null result means the form did not validate, and then no dialog or network call
        // follows.
        val card: Card? = PaymentController.buildAndValidateCard(creditCardForm, this)

        if (card != null) {
            LoadingDialog.showDark()

            PaymentController.commitCard(this, card, { cardData: CardData ->
                val action = MNAction {
                    LoadingDialog.close()
                    // this.card is the fragment's CardData field; the local Card declared above
                    // shadows the bare name.
                    this.card = cardData
                    ToastUtil.showShort(R.string.payment_method_updated_successfully)
                    exitEditMode()
                }

                // The card is committed either way, so a failed user refresh still finishes the flow
                User.current().refresh(this, action) {
                    action.run()
                }
            }, { error ->
                LoadingDialog.close()
                DialogHelper.showErrorDialog(error)
            })
        }
    }
    //endregion
}
