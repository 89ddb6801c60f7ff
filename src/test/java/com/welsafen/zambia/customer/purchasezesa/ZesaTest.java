package com.welsafen.zambia.customer.purchasezesa;

import static com.welsafen.zambia.customer.account.Screens.*;
import static com.welsafen.zambia.customer.account.wallet.WalletTest.*;
import static org.robolectric.Shadows.shadowOf;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.Topup;
import com.welsafen.zambia.customer.testing.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying ZESA from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ZesaTest {

    @Test
    public void zesaIsBoughtFromTheSideMenuByEcoCash() throws Exception {
        Api.start();
        signIn();
        PurchaseZesa zesa = open(PurchaseZesa.class, menu(open(Topup.class), "Purchase ZESA"));
        type(zesa, R.id.meter_number, "04040404040");
        shadowOf(zesa).setCurrentFocus(zesa.findViewById(R.id.meter_number));
        zesa.titlebar_right_button.performClick();
        payByEcoCash(follow(ZesaPayment.class), "120");
    }
}
