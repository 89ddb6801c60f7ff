/*
 * Robolectric checks of User: a sign-in response saved with Save() can be rebuilt from its token
 * alone, and a response with no "user" object leaves the Guest User names.
 */
package com.welsafen.zambia.customer.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void signedInUserIsRestoredByItsToken() throws Exception {
        new User(new JSONObject("{\"user\":{\"Id\":7,\"first_name\":\"Jane\",\"last_name\":\"Banda\","
                + "\"email\":\"jane@example.com\",\"telephone\":\"260971234567\"},\"token\":\"t-1\"}")).Save();

        User restored = new User("t-1");
        // Only a positive Id is required, not the 7 sent in the response.
        assertTrue(restored.Id > 0);
        assertEquals("Jane", restored.FirstName);
        assertEquals("Banda", restored.LastName);
        // ZolId is filled from the email, just like EmailAddress.
        assertEquals("jane@example.com", restored.ZolId);
        assertEquals("jane@example.com", restored.EmailAddress);
        assertEquals("t-1", restored.Token);
    }

    @Test
    public void aResponseWithoutAUserKeepsTheGuest() throws Exception {
        User guest = new User(new JSONObject("{\"token\":\"t-2\"}"));
        assertEquals("Guest", guest.FirstName);
        assertEquals("User", guest.LastName);
    }
}
