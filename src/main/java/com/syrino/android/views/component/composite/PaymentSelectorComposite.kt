/*
 * Lets the user pay with either a saved card or a new card form. Two checkboxes sit in a container
 * and are linked by a CheckboxGroup, and that container is shown only when the model has a saved
 * card. Selecting the first box (the saved card) hides the card form, and any other toggle shows
 * it. Setup adds the components, rendering later settles visibility, and populating sets the saved
 * card label. Dark mode restyles the form and both checkboxes.
 */
package com.syrino.android.views.component.composite

import android.view.View

import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.iff
import com.syrino.android.models.component.composite.PaymentSelectorModel
import com.syrino.android.models.component.generic.CheckBoxModel
import com.syrino.android.models.component.generic.CheckboxGroup
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseCompositeComponent
import com.syrino.android.views.component.generic.CheckBoxComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.stripe.android.model.Card

class PaymentSelectorComposite(model: PaymentSelectorModel) : BaseCompositeComponent<PaymentSelectorComposite, PaymentSelectorModel>(model)
{
    /**
     * Declared before the components below, so style() and colorStyle() read false when their
     * initializers run.
     */
    private var darkMode: Boolean = false

    private val savedCardContainer = ContainerComponent.create()
    private val creditCardForm = CreditCardComposite(model.newCardModel)
        .setStyle(this.style())
        .withTopMarginRes(R.dimen.pixel_32dp)
    private val existingCardCheck = CheckBoxComponent(CheckBoxModel())
        .setStyle(1)
        .setColorStyle(this.colorStyle())
        .withTopMarginRes(R.dimen.pixel_32dp)
    private val newCardCheck = CheckBoxComponent(CheckBoxModel().setText(R.string.new_card))
        .setStyle(1)
        .setColorStyle(this.colorStyle())
    private val cardOptionGroup = CheckboxGroup(listOf(existingCardCheck, newCardCheck))

    /**
     * With a saved card and no box ticked yet, this counts as choosing the saved card. Without a
     * saved card it is false whatever the checkboxes hold.
     */
    fun savedCardSelected(): Boolean = this.model.hasSavedCard()
        && (this.cardOptionGroup.isFirstSelected || !this.cardOptionGroup.hasSelection())

    fun performValidation(card: Card?) = this.creditCardForm.performValidation(card)

    fun setCardFormReadOnly(readOnly: Boolean): PaymentSelectorComposite
    {
        this.creditCardForm.setReadOnlyMode(readOnly)
        return this
    }

    fun setOnFormSubmitListener(listener: MNConsumer<PaymentSelectorComposite>): PaymentSelectorComposite
    {
        // Forwards the form's submit so the listener receives this composite rather than the inner
        // form.
        this.creditCardForm.setOnFormSubmitListener { MNCallback.safeInvoke(listener, this) }
        return this
    }

    /**
     * Root view of the form's first error target, or null when there is none.
     */
    val firstErrorScrollTarget: View? get()
    {
        return this.creditCardForm.firstErrorScrollTarget?.rootView
    }

    override fun onSetupComponents()
    {
        this.cardOptionGroup.setToggleHandler {
            if (this.cardOptionGroup.isFirstSelected) {
                this.creditCardForm.removeView()
            } else {
                this.creditCardForm.showView()
            }
        }

        this.savedCardContainer
            .addChild(this.existingCardCheck)
            .addChild(this.newCardCheck)

        this.addComponent(this.savedCardContainer)
        this.addComponent(this.creditCardForm)

        // Hidden at setup when nothing is saved. onRenderLayout checks again later.
        if (!this.model.hasSavedCard()) {
            this.savedCardContainer.removeView()
        }
    }

    override fun onRenderLayout()
    {
        // Posted to the root view so this runs later on the UI thread, not during the render call
        // itself.
        this.rootView.post {
            if (this.model.hasSavedCard()) {
                this.savedCardContainer.showView()

                // For example, with a saved card and nothing ticked, savedCardSelected is true, so
                // the saved card box starts selected.
                if (this.savedCardSelected()) {
                    this.cardOptionGroup.toggleFirst()
                }
            } else {
                this.savedCardContainer.removeView()
                this.creditCardForm.showView()
            }
        }
    }

    override fun onPopulateView()
    {
        if (this.model.hasSavedCard()) {
            this.existingCardCheck.model.setText(
                R.string.existing_card_template.getStringTemplate(this.model.savedCardLast4)
            )
        }

        this.creditCardForm.prefillUsersName()
    }

    fun setIsDarkMode(isDarkMode: Boolean): PaymentSelectorComposite
    {
        // Must be assigned before the restyle calls, since style() and colorStyle() read it.
        this.darkMode = isDarkMode
        this.creditCardForm.setStyle(this.style())
        this.existingCardCheck.setColorStyle(this.colorStyle())
        this.newCardCheck.setColorStyle(this.colorStyle())

        return this
    }

    private fun style(): Int =
        iff(this.darkMode, 1, 0)
    private fun colorStyle() = iff(this.darkMode, 0, 3)
}
