/*
 * Tests that services built from server JSON are written to the app's Realm store and can be read
 * back after the application's onCreate runs again. It also checks that a file created at schema
 * version 0 is migrated when the app opens it. storeServices writes the same service id twice with
 * different day counts plus one new-style service. assertServices then checks that the later write
 * replaced the earlier one and that every field reads back from managed proxy objects. The delete
 * case checks that a removed record stays gone after onCreate runs again.
 */
package com.welsafen.zambia.customer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.dao.NewUserService;
import com.welsafen.zambia.customer.dao.UserService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.DynamicRealm;
import io.realm.NewUserServicesRealmProxy;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.ServicesRealmProxy;

@RunWith(RobolectricTestRunner.class)
public class RealmStoreTest {

    /**
     * org.json accepts unquoted keys and single-quoted strings, so these literals parse as
     * ordinary JSON objects.
     */
    private static final String SERVICE = "{ServiceId: 'SVC-1', TotalDays: 30, DaysRemaining: 12, TotalData: 50000,"
            + " DataRemaining: 20500.5, MSISDN: '260971000001', Speed: 10, Title: 'Home 10'}";
    /**
     * data_remaining_raw is beyond the int range, and the assertion below expects the exact value
     * back as a double.
     */
    private static final String NEW_SERVICE = "{id: 'LTE-260971000001', customer_id: 'C-77', name: 'LTE PAYG',"
            + " subscriber_username: '260971000001', days_remaining: 9, data_remaining: 3.5,"
            + " data_remaining_raw: 3758096384, is_unlimited: true, alias: 'Home'}";

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void servicesAreStoredAndReadBackThroughTheProxiesAfterAReopen() throws Exception {
        storeServices();
        // Runs the application's onCreate again between writing and reading, so the checks cover
        // data that survives that restart.
        app.onCreate();
        assertServices();

        // Wraps the first stored new-style service and deletes it. After another onCreate no rows
        // remain, so the delete was persisted.
        new NewUserService(MyApplication.realm.where(NewUserServices.class).findFirst()).deleteRecord();
        app.onCreate();
        assertEquals(0, MyApplication.realm.where(NewUserServices.class).findAll().size());
    }

    @Test
    public void aVersionZeroFileIsMigratedOnOpen() throws Exception {
        // Builds a file at schema version 0 whose Services class has only six fields, with no
        // Title or Speed, so the onCreate that follows has a migration to perform.
        Realm old = Realm.getInstance(new RealmConfiguration.Builder(app).schemaVersion(0).build());
        old.beginTransaction();
        RealmObjectSchema services = new DynamicRealm(old).getSchema().create("Services");
        services.addField("serviceId", String.class);
        services.addField("MSISDN", String.class);
        services.addField("totalDays", int.class);
        services.addField("daysRemaining", int.class);
        services.addField("totalData", double.class);
        services.addField("dataRemaining", double.class);
        old.commitTransaction();

        app.onCreate();
        // Storing after the migration works with fields the old schema lacked, such as Title.
        storeServices();
        assertServices();
    }

    /** Stores one service of each kind, then sends the first again with a changed value. */
    private void storeServices() throws Exception {
        new UserService(new JSONObject(SERVICE.replace("DaysRemaining: 12", "DaysRemaining: 13")));
        new NewUserService(new JSONObject(NEW_SERVICE));
        new UserService(new JSONObject(SERVICE));
    }

    private void assertServices() {
        // A single row for SVC-1 with days remaining 12 shows that the later write of the same id
        // replaced the row holding 13 instead of adding a second row.
        assertEquals(1, MyApplication.realm.where(Services.class).findAll().size());
        Services stored = MyApplication.realm.where(Services.class).equalTo("serviceId", "SVC-1").findFirst();
        // A proxy instance means the query returned a managed Realm object, not a plain Java copy.
        assertTrue(stored instanceof ServicesRealmProxy);
        UserService service = new UserService(stored);
        assertEquals(12, service.daysRemaining);
        assertEquals(20500.5, service.dataRemaining, 0);
        assertEquals("260971000001", service.MSISDN);
        assertEquals("Home 10", service.Title);

        NewUserServices newStored = MyApplication.realm.where(NewUserServices.class).equalTo("id", "LTE-260971000001").findFirst();
        assertTrue(newStored instanceof NewUserServicesRealmProxy);
        assertEquals("260971000001", newStored.getSubscriberUsername());
        assertEquals(3758096384.0, newStored.getData_remaining_raw(), 0);
        assertTrue(newStored.getIs_unlimited());
        // The flag must also survive wrapping in NewUserService.
        assertTrue(new NewUserService(newStored).is_unlimited);
        assertEquals("Home", newStored.getAlias());
    }
}
