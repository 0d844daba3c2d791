/*
 * Checks that CreditCardUtil turns card-form text into a Stripe Card, with "04/29" split into
 * month 4 and year 29, and that a blank field gives null instead of a card.
 */
package com.syrino.android.models.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.stripe.android.model.Card;

import org.junit.Test;

public class CreditCardUtilTest
{
    @Test
    public void cardFormBuildsStripeCardFromMonthSlashYear()
    {
        Card card = CreditCardUtil.buildStripeCard("Ada Lovelace", "4242424242424242", "123", "04/29", "10001");

        assertEquals(Integer.valueOf(4), card.getExpMonth());
        assertEquals(Integer.valueOf(29), card.getExpYear());
        assertEquals("10001", card.getAddressZip());
        // The month comes back padded with a space, not a zero.
        assertEquals(" 4/29", CreditCardUtil.buildExpirationString(4, 29));
    }

    @Test
    public void blankFieldGivesNoCard()
    {
        assertNull(CreditCardUtil.buildStripeCard("Ada Lovelace", "4242424242424242", " ", "04/29", "10001"));
    }
}
