/*
 * Checks the store rules: how many machines count as free, how remaining times convert, how
 * reservations are counted per country, what removing a favourite keeps, and that expired
 * reservations are dropped.
 */
package app.laundry.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.laundry.LaundryMediator;

/** The rules the store's machine list, reservations and their expiry rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * The washerDryer text is pasted in as the body of the snapshot's washerDryer object, so each
     * test supplies only the state fields it needs.
     */
    private static DeviceItem device(String id, String type, boolean online, String washerDryer) {
        return new Gson().fromJson("{\"deviceId\":\"" + id + "\",\"deviceType\":\"" + type + "\",\"modelNm\":\"M\",\"snapshot\":{\"online\":"
                + online + ",\"washerDryer\":{" + washerDryer + "}}}", DeviceItem.class);
    }

    @Test
    public void freeMachinesCountAndRunningOnesShowTheirRemainingTime() {
        DeviceListAdapter washers = new DeviceListAdapter();
        washers.addItem(device("W1", "211", true, "\"CurState\":\"INITIAL\",\"ErrorCode\":\"ERROR_NO\",\"reservedMode\":\"OFF\""));
        washers.addItem(device("W2", "211", true, "\"CurState\":\"INITIAL\",\"ErrorCode\":\"ERROR_NO\",\"reservedMode\":\"ON\""));
        washers.addItem(device("W3", "211", false, "\"CurState\":\"INITIAL\",\"ErrorCode\":\"ERROR_NO\",\"reservedMode\":\"OFF\""));
        DeviceItem running = device("W4", "211", true, "\"CurState\":\"WASHING\",\"ErrorCode\":\"ERROR_NO\",\"RemainHour\":1,\"RemainMin\":5");
        washers.addItem(running);
        // W1 and W2 are online and INITIAL, so two are free; W3 is offline and W4 is washing. Only
        // W1 is both free and not reserved.
        assertEquals(2, washers.countAvailable());
        assertEquals(1, washers.countAvailableNotReserved());
        // Washers give hours and minutes apart: 1 hour and 5 minutes make 65 minutes, and 65
        // minutes make 1 whole hour.
        assertEquals(65, running.getRemain());
        assertEquals(1, running.getRemainHour());
        // Type 212 reads other field names, with one remainTime in minutes: 75 gives 75 and 1
        // whole hour.
        DeviceItem dryer = device("D1", "212", true, "\"process\":\"DRYING\",\"error\":\"ERROR_NO\",\"remainTime\":75");
        assertEquals(75, dryer.getRemain());
        assertEquals(1, dryer.getRemainHour());
    }

    @Test
    public void ticketLimitCountsReservationsOfThisCountryOnly() {
        PreferenceUtils.putString("country_code", "US");
        AddedMyItems items = new AddedMyItems();
        items.addDevice("US0001", "W1", 16 + 1);
        items.addDevice("US0001", "D1", 16 + 2);
        items.addDevice("US0001", "W2", 4 + 1);  // a favourite, no reservation
        PreferenceUtils.putString("country_code", "PH");
        items.addDevice("PH0001", "W1", 16 + 1);
        PreferenceUtils.putString("country_code", "US");
        // Only W1 and D1 of US0001 are counted: W2 is a plain favourite, and the entry added while
        // the country was PH is left out now that it is US again.
        assertEquals(2, items.getReservationSize());
        items.cancelReservation("D1");
        assertEquals(1, items.getReservationSize());
        // a reserved favourite that is no longer a favourite keeps its reservation; a plain favourite goes
        items.addDevice("US0001", "W1", 4 + 1);
        // Removing with 4 takes W1 off the favourites but keeps its reservation, so the count
        // stays 1; W2 had nothing else and is dropped.
        items.removeDevice("US0001", "W1", 4);
        items.removeDevice("US0001", "W2", 4);
        assertEquals(1, items.getReservationSize());
        assertFalse(items.containDevice("US0001", "W2"));
    }

    @Test
    public void expiredReservationsAreAllDropped() {
        ReservationListAdapter reservations = LaundryMediator.getInstance().getOrderStatusStore();
        long now = System.currentTimeMillis() / 1000;
        reservations.addDevice("A", 0, 17, 0);
        reservations.updateEndTime("A", now - 5);
        reservations.addDevice("B", 0, 18, 1);
        reservations.updateEndTime("B", now - 1);
        reservations.addDevice("C", 0, 17, 2);
        reservations.updateEndTime("C", now + 600);
        // A and B ended 5 and 1 seconds ago and go; C ends in 600 seconds and stays, at index 0.
        reservations.removeTimedOutReservations();
        assertEquals(1, reservations.getItemCount());
        assertEquals(0, reservations.findIndexByStoreId("C"));
        // The store comes from a shared mediator, so C is removed to leave it empty for later
        // tests.
        reservations.removeReservation("C");
    }
}
