/*
 * Builds a credit card entry form from five EditComponent fields (name, number, CVC, expiration,
 * postal code) and mirrors their text into a shared CreditCardModel. onSetupComponents registers
 * the fields, onRenderLayout configures each one and wires text-change listeners that write into
 * the composite model, and onPopulateView copies model values back into the fields. Keyboard Next
 * actions walk focus through the fields in form order, and Done on the postal code field fires the
 * submit listener. Callers run performValidation, optionally with a Stripe Card, and then read
 * firstErrorScrollTarget to find the first flagged field.
 */
package com.syrino.android.views.component.composite

import android.text.InputType
import android.view.inputmethod.EditorInfo
import com.syrino.android.R
import com.syrino.android.extensions.isNull
import com.syrino.android.models.component.composite.CreditCardModel
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.data.User
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.BaseCompositeComponent
import com.syrino.android.views.component.generic.EditComponent
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.stripe.android.model.Card

@Suppress("unused")
class CreditCardComposite(model: CreditCardModel)
    : BaseCompositeComponent<CreditCardComposite, CreditCardModel>(model)
{

    /**
     * Groups the two style values accepted by setStyle; the annotation is kept only in source, so
     * setStyle takes a plain Int, and any value other than DARK_BACKGROUND is handled like
     * LIGHT_BACKGROUND by resolveStyle.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Style
    {
        companion object
        {
            const val LIGHT_BACKGROUND = 0
            const val DARK_BACKGROUND  = 1
        }
    }

    /**
     * Each field owns its own EditModel for display state such as text, errors and enabled; the
     * values the form reports live in the composite's model and stay in sync through the listeners
     * set in onRenderLayout.
     */
    private val cardNameComponent       = EditComponent(EditModel())
    private val cardNumberComponent     = EditComponent(EditModel())
    private val cardCvcComponent        = EditComponent(EditModel())
    private val cardExpirationComponent = EditComponent(EditModel())
    private val postalCodeComponent     = EditComponent(EditModel())

    /**
     * Receives this composite when the user presses Done on the postal code field.
     */
    private var formSubmitListener: MNConsumer<CreditCardComposite>? = null
    /**
     * Read only by resolveStyle during onRenderLayout, so setStyle must be called before the
     * layout is rendered to affect the fields.
     */
    private var style: Int = Style.LIGHT_BACKGROUND

    /**
     * Returns this so configuration calls can be chained, like the other setters here.
     */
    fun setStyle(style: Int): CreditCardComposite
    {
        this.style = style

        return this
    }

    /**
     * Replaces any earlier handler; passing null clears it.
     */
    fun setOnFormSubmitListener(handler: MNConsumer<CreditCardComposite>?): CreditCardComposite
    {
        formSubmitListener = handler

        return this
    }

    /**
     * Focuses the name field, the start of the Next-action chain.
     */
    fun setFocus(): CreditCardComposite
    {
        cardNameComponent.requestFocus()

        return this
    }

    /**
     * Toggles only each field's enabled flag and marks it dirty so it redraws; the composite
     * model's values are left untouched.
     */
    fun setReadOnlyMode(readOnly: Boolean): CreditCardComposite
    {
        cardNameComponent.model.markEnabled(!readOnly).markDirty()
        cardNumberComponent.model.markEnabled(!readOnly).markDirty()
        cardCvcComponent.model.markEnabled(!readOnly).markDirty()
        cardExpirationComponent.model.markEnabled(!readOnly).markDirty()
        postalCodeComponent.model.markEnabled(!readOnly).markDirty()

        return this
    }

    fun clearFields()
            : CreditCardComposite
    {
        // Resets the composite model first, then blanks each field's text and error text so no
        // stale validation message stays visible.
        model.clearAll()

        cardNameComponent.model.clearInputText().clearErrorText().markDirty()
        cardNumberComponent.model.clearInputText().clearErrorText().markDirty()
        cardCvcComponent.model.clearInputText().clearErrorText().markDirty()
        cardExpirationComponent.model.clearInputText().clearErrorText().markDirty()
        postalCodeComponent.model.clearInputText().clearErrorText().markDirty()

        return this
    }

    fun prefillUsersName()
            : CreditCardComposite
    {
        // The signed-in user's full name wins over onboarding credentials; if neither is present
        // the name is left unchanged. The field is filled from model.name after setName, so it
        // shows whatever the model stored.
        when
        {
            User.hasCurrent() ->
            {
                model.setName(User.current().fullName)
                cardNameComponent.model.setInputText(model.name).markDirty()
            }

            OnboardingManager.isActive() ->
            {
                model.setName(OnboardingManager.getInstance().userCredentials.fullName)
                cardNameComponent.model.setInputText(model.name).markDirty()
            }
        }

        return this
    }

    fun performValidation(card: Card?)
            : Boolean
    {
        // Errors from an earlier run are cleared first, so only this run's failures stay flagged.
        cardNameComponent.model.clearErrorText().markDirty()
        cardNumberComponent.model.clearErrorText().markDirty()
        cardCvcComponent.model.clearErrorText().markDirty()
        cardExpirationComponent.model.clearErrorText().markDirty()
        postalCodeComponent.model.clearErrorText().markDirty()

        var errored = false

        // With no Card, only emptiness is checked, and every blank field is flagged rather than
        // stopping at the first. Example: name filled and the other four blank gives four errors,
        // a false result, and firstErrorScrollTarget returning the number field.
        if (card.isNull())
        {
            if (model.name.isBlank())
            {
                cardNameComponent.model.setErrorText(R.string.error_card_name_blank).markDirty()
                errored = true
            }

            if (model.cardNumber.isBlank())
            {
                cardNumberComponent.model.setErrorText(R.string.error_card_number_blank).markDirty()
                errored = true
            }

            if (model.cardCvc.isBlank())
            {
                cardCvcComponent.model.setErrorText(R.string.error_card_cvc_blank).markDirty()
                errored = true
            }

            if (model.cardExpiration.isBlank())
            {
                cardExpirationComponent.model.setErrorText(R.string.error_card_expire_date_blank).markDirty()
                errored = true
            }

            if (model.postalCode.isBlank())
            {
                postalCodeComponent.model.setErrorText(R.string.error_card_zip_blank).markDirty()
                errored = true
            }
        }
        else
        {
            // With a Card, Stripe's own checks decide number, CVC and expiry; name and postal code
            // are not examined in this branch.
            if (!card!!.validateNumber())
            {
                cardNumberComponent.model.setErrorText(R.string.error_card_number_invalid).markDirty()
                errored = true
            }

            if (!card.validateCVC())
            {
                cardCvcComponent.model.setErrorText(R.string.error_card_cvc_invalid).markDirty()
                errored = true
            }

            if (!card.validateExpiryDate())
            {
                cardExpirationComponent.model.setErrorText(R.string.error_card_expire_date_invalid).markDirty()
                errored = true
            }
        }

        // True only when no check above set an error.
        return !errored
    }

    /**
     * Convenience method meant to provide the fields to scroll to.
     * This works in conjunction with performValidation().
     * You should call performValidation() before calling this method,
     * as this method looks for highlighted fields
     *
     * @return An EditComponent that needs to be focused on
     */
    val firstErrorScrollTarget: EditComponent? get()
    {
        // Checks in form order, so the topmost flagged field is returned; null when no field has
        // error text.
        return when
        {
            cardNameComponent.model.hasErrorText()       -> cardNameComponent
            cardNumberComponent.model.hasErrorText()     -> cardNumberComponent
            cardCvcComponent.model.hasErrorText()        -> cardCvcComponent
            cardExpirationComponent.model.hasErrorText() -> cardExpirationComponent
            postalCodeComponent.model.hasErrorText()     -> postalCodeComponent
            else                                         -> null
        }
    }

    /**
     * Registration order matches the on-screen and focus order of the form.
     */
    override fun onSetupComponents()
    {
        this.addComponent(cardNameComponent)
        this.addComponent(cardNumberComponent)
        this.addComponent(cardCvcComponent)
        this.addComponent(cardExpirationComponent)
        this.addComponent(postalCodeComponent)
    }

    override fun onRenderLayout()
    {
        cardNameComponent.apply {
            setAutoTrim(true)
            setInputStyle(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            setStyle(resolveStyle())
            setImeOptions(EditorInfo.IME_ACTION_NEXT)
            // Next moves focus to the card number field and returns true to consume the action;
            // any other action returns false so default handling proceeds.
            setEditorActionListener { _, actionId, _ ->
                when (actionId)
                {
                    EditorInfo.IME_ACTION_NEXT   ->
                    {
                        cardNumberComponent.requestFocus()
                        return@setEditorActionListener true
                    }
                    else                         -> return@setEditorActionListener false
                }
            }
            setTextChangedListener { _, value -> this@CreditCardComposite.model.setName(value) }

            model.setTitleText(R.string.cc_name)
                 .setHintText(R.string.cc_name_hint)
        }

        cardNumberComponent.apply {
            setAutoTrim(true)
            setKeepMaskFormat(false)
            setInputStyle(InputType.TYPE_CLASS_PHONE)
            setStyle(resolveStyle())
            setImeOptions(EditorInfo.IME_ACTION_NEXT)
            // Next continues the chain to the CVC field.
            setEditorActionListener { _, actionId, _ ->
                when (actionId)
                {
                    EditorInfo.IME_ACTION_NEXT   ->
                    {
                        cardCvcComponent.requestFocus()
                        return@setEditorActionListener true
                    }
                    else                         -> return@setEditorActionListener false
                }
            }
            setTextChangedListener { _, value -> this@CreditCardComposite.model.setCardNumber(value) }

            model.setInputMask("[0000] [0000] [0000] [0000]")
                 .setTitleText(R.string.cc_number)
                 .setHintText(R.string.cc_number_hint)
        }

        cardCvcComponent.apply {
            setAutoTrim(true)
            setInputStyle(InputType.TYPE_CLASS_PHONE)
            setStyle(resolveStyle())
            setImeOptions(EditorInfo.IME_ACTION_NEXT)
            // Next continues the chain to the expiration field.
            setEditorActionListener { _, actionId, _ ->
                when (actionId)
                {
                    EditorInfo.IME_ACTION_NEXT   ->
                    {
                        cardExpirationComponent.requestFocus()
                        return@setEditorActionListener true
                    }
                    else                         -> return@setEditorActionListener false
                }
            }
            setTextChangedListener { _, value -> this@CreditCardComposite.model.setCardCvc(value) }

            model.setInputMask("[0009]")
                 .setTitleText(R.string.cc_cvc)
                 .setHintText(R.string.cc_cvc_hint)
        }

        cardExpirationComponent.apply {
            setAutoTrim(true)
            setInputStyle(InputType.TYPE_CLASS_PHONE)
            setKeepMaskFormat(true)
            setStyle(resolveStyle())
            setImeOptions(EditorInfo.IME_ACTION_NEXT)
            // Next continues the chain to the postal code field, the last one.
            setEditorActionListener { _, actionId, _ ->
                when (actionId)
                {
                    EditorInfo.IME_ACTION_NEXT   ->
                    {
                        postalCodeComponent.requestFocus()
                        return@setEditorActionListener true
                    }
                    else                         -> return@setEditorActionListener false
                }
            }
            setTextChangedListener { _, value -> this@CreditCardComposite.model.setCardExpiration(value) }

            model.setInputMask("[00]/[00]")
                 .setTitleText(R.string.cc_expiration)
                 .setHintText(R.string.cc_expiration_hint)
        }

        postalCodeComponent.apply {
            setAutoTrim(true)
            setInputStyle(InputType.TYPE_CLASS_TEXT)
            setStyle(resolveStyle())
            setImeOptions(EditorInfo.IME_ACTION_DONE)
            // Done ends the form: the keyboard is hidden before the submit listener receives this
            // composite, and the action is consumed.
            setEditorActionListener { _, actionId, _ ->
                when (actionId)
                {
                    EditorInfo.IME_ACTION_DONE     ->
                    {
                        AppUtil.hideKeyboard()
                        MNCallback.safeInvoke(formSubmitListener, this@CreditCardComposite)
                        return@setEditorActionListener true
                    }
                    else                           -> return@setEditorActionListener false
                }
            }
            setTextChangedListener { _, value -> this@CreditCardComposite.model.postalCode = value }

            model.setInputMask("[___-------]")
                 .setTitleText(R.string.cc_zip)
                 .setHintText(R.string.cc_zip_hint)
        }
    }

    /**
     * Pushes the composite model's current values into the fields, the reverse direction of the
     * text listeners, so the fields reflect the model after a render.
     */
    override fun onPopulateView()
    {
        cardNameComponent.model.setInputText(model.name)
        cardNumberComponent.model.setInputText(model.cardNumber)
        cardCvcComponent.model.setInputText(model.cardCvc)
        cardExpirationComponent.model.setInputText(model.cardExpiration)
        postalCodeComponent.model.setInputText(model.postalCode)
    }

    // Maps this composite's style to the style value of its edit fields
    private fun resolveStyle() : Int
    {
        // Only DARK_BACKGROUND is singled out; LIGHT_BACKGROUND and any other value take the
        // default branch.
        return when (style)
        {
            Style.DARK_BACKGROUND  -> 1
            else                   -> 20
        }
    }
}
