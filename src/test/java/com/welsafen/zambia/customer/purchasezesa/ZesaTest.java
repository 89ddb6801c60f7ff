/*
 * Robolectric test of buying ZESA. It opens PurchaseZesa from the side menu of Topup and checks
 * that an empty meter number and an unknown one are both rejected on the field. It then continues
 * to ZesaPayment, lets the first payment fail and pays again by EcoCash. The helpers from Screens
 * and WalletTest do the sign-in, typing, menu navigation and EcoCash payment.
 */
package com.welsafen.zambia.customer.purchasezesa;

import static com.welsafen.zambia.customer.account.Screens.*;
import static com.welsafen.zambia.customer.account.wallet.WalletTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welsafen.zambia.apistub.Billing;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.Topup;
import com.welsafen.zambia.customer.testing.Api;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying ZESA from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ZesaTest {

    @Test
    public void aMetersZesaIsBoughtFromTheSideMenuByEcoCash() throws Exception {
        Api.start();
        signIn();
        PurchaseZesa zesa = open(PurchaseZesa.class, menu(open(Topup.class), "Purchase ZESA"));
        EditText meter = zesa.findViewById(R.id.meter_number);
        // Pressing done on the empty field validates it locally and sets the required error.
        meter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("This field is required", String.valueOf(meter.getError()));

        type(zesa, R.id.meter_number, "04040404040");
        zesa.titlebar_right_button.performClick();
        // The unknown meter is reported on the field itself once the lookup answers, hence the
        // wait.
        Wait.until(() -> "Unknown meter number 04040404040".equals(String.valueOf(meter.getError())), 10000);
        // A rejected meter leaves the user on this screen, so no activity has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        type(zesa, R.id.meter_number, "37123456789");
        zesa.titlebar_right_button.performClick();
        ZesaPayment payment = follow(ZesaPayment.class);
        assertEquals("35.5", text(payment, R.id.amount));
        payment.titlebar_right_button.performClick();
        Wait.until(() -> text(payment, R.id.feedback_title).equals("Pending"), 10000);
        // The failure is set on the last billing record itself, and the screen must notice it and
        // report it as a toast.
        Billing.markFailed(Billing.last().id);
        after(15000);
        Wait.until(() -> "Could not complete payment".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After the failure the pay button is shown again, so the same screen can retry.
        assertTrue(payment.titlebar_right_button.isShown());
        payByEcoCash(payment, "35.5");
        // The retried payment's description carries both the paying EcoCash number and the meter
        // number.
        assertEquals("EcoCash payment from 260971234567 for 37123456789", Billing.last().description);
    }
}
