package com.welsafen.zambia.customer.extramarks;

import static com.welsafen.zambia.customer.account.Screens.*;
import static com.welsafen.zambia.customer.account.wallet.WalletTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.ServiceStatus;
import com.welsafen.zambia.customer.account.Topup;
import com.welsafen.zambia.customer.testing.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ExtraMarks from the side menu: the services, each leading to its health or its top-up. */
@RunWith(RobolectricTestRunner.class)
public class ExtraMarksTest {

    @Test
    public void extraMarksListsTheServicesWithHealthOrTopUp() throws Exception {
        Api.start();
        signIn();
        ExtraMarks marks = open(ExtraMarks.class, menu(open(Topup.class), "ExtraMarks"));
        loaded(marks);
        ListView list = marks.findViewById(R.id.list);
        assertEquals(4, list.getCount());
        assertEquals(ServiceStatus.class.getName(), tap(list, 1).getComponent().getClassName());
        Intent topup = tap(list, 2);
        assertEquals(Topup.class.getName(), topup.getComponent().getClassName());
        assertTrue(topup.getStringExtra("data").contains("\"ServiceId\":\"LTE-260971234567\""));
    }
}
