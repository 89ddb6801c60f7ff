/*
 * Checks that the contact screen's map button starts the office locations screen. With no location
 * permission granted, that screen places five office markers, centres the camera at zoom 6, and
 * shows an office's multi-line address in its info window after a marker tap.
 */
package com.welsafen.zambia.customer.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.locations.StoresTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfficeLocationsTest {

    @Test
    public void contactsMapButtonShowsTheOfficesOverZimbabweWithoutLocationPermission() {
        Contact contact = Robolectric.buildActivity(Contact.class).setup().get();
        contact.findViewById(R.id.map_button).performClick();
        // The click only records the started intent. The Locations screen is then built from that
        // same intent, so it gets whatever extras the contact screen put in it.
        Intent intent = shadowOf(contact).getNextStartedActivity();
        assertEquals(Locations.class.getName(), intent.getComponent().getClassName());

        GoogleMap map = StoresTest.mapOf(Robolectric.buildActivity(Locations.class, intent).setup().get());
        assertEquals(5, map.getMarkers().size());
        Marker headquarters = map.getMarkers().get(0);
        assertEquals("Headquarters", headquarters.getTitle());
        assertEquals(-17.831579, headquarters.getPosition().latitude, 1e-9);
        assertEquals(-19.0158364, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(6f, map.getCameraPosition().zoom, 0f);

        map.clickMarker(headquarters);
        assertEquals("1st Floor\nExample House,\nExample City",
                ((TextView) map.getInfoWindowView().findViewById(R.id.snippet)).getText().toString());
    }
}
