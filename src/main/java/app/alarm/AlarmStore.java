/*
 * Keeps per-device integers in one process-wide map keyed "<id>_<type>", where -1 from getValue
 * means absent, plus a separate name map, and mirrors some values into preferences through
 * PreferenceUtils under the same key form. putValue, putStoredValue and putName update the maps
 * and then run every registered callback, while clear and the removal methods change state
 * silently. The has* checks treat negative values as missing.
 */
package app.alarm;

import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.utils.DoneCallback;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class AlarmStore {

    /**
     * The JVM initializes this holder on the first getInstance call, which builds the single store
     * at that moment.
     */
    private static abstract class InstanceHolder {
        private static final AlarmStore INSTANCE = new AlarmStore();
    }

    private String lastType;
    private HashMap values;
    private HashMap names;
    // every list shown registers itself; each hears of every change while it lives
    private final Set<DoneCallback> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Produces the same string as key(deviceId, s), which is why hasValue finds entries written by
     * putValue.
     */
    private String deviceKey(DeviceItem deviceItem, String s) {
        return deviceItem.getDeviceId() + "_" + s;
    }

    private String key(String s, String s2) {
        return s + "_" + s2;
    }

    private AlarmStore() {
        this.values = new HashMap();
        this.names = new HashMap();
    }

    public static AlarmStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Empties only the values map; names and preferences remain, and no callback runs.
     */
    public void clear() {
        this.values.clear();
    }

    /**
     * Matches s anywhere in each key and returns the piece after the first underscore, e.g. s "d1"
     * with key "d1_alarm" yields "alarm"; keys without an underscore are skipped.
     */
    public ArrayList listIds(String s) {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.values.keySet().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str.contains(s)) {
                // keys have the form "<first>_<second>"; collect the second part
                String[] split = str.split("_");
                if (split.length >= 2) {
                    arrayList.add(split[1]);
                }
            }
        }
        return arrayList;
    }

    public int getAlarm(DeviceItem deviceItem) {
        return getValue(deviceItem.getDeviceId(), "alarm");
    }

    /**
     * Reads preferences only, never the in-memory map, and gives -1 when nothing was stored.
     */
    public int getStoredAlarm(String str) {
        return PreferenceUtils.getInt(str + "_alarm", -1);
    }

    public int getValue(String str, String str2) {
        return this.values.containsKey(key(str, str2)) ? ((Integer) this.values.get(key(str, str2))).intValue() : -1;
    }

    public boolean hasAlarm(DeviceItem deviceItem) {
        return hasValue(deviceItem, "alarm");
    }

    public boolean hasValue(DeviceItem deviceItem, String str) {
        return this.values.containsKey(deviceKey(deviceItem, str)) && ((Integer) this.values.get(deviceKey(deviceItem, str))).intValue() >= 0;
    }

    public boolean hasStoredValue(String str, String str2) {
        return PreferenceUtils.getInt(key(str, str2), -1) >= 0;
    }

    /**
     * Unlike hasStoredValue, a stored 0 counts as no alarm here.
     */
    public boolean hasStoredAlarm(String str) {
        return PreferenceUtils.getInt(key(str, "alarm"), -1) > 0;
    }

    public boolean hasCompletePayment(DeviceItem deviceItem) {
        return hasValue(deviceItem, "completePayment");
    }

    /**
     * Removes each listed type from memory only; preferences keep their copies and no callback
     * runs.
     */
    public void removeAllFor(String str) {
        ArrayList listIds = listIds(str);
        if (listIds.size() > 0) {
            for (int i = 0; i < listIds.size(); i++) {
                removeValue(str, (String) listIds.get(i));
            }
        }
    }

    public void removeValue(String str, String str2) {
        HashMap hashMap = this.values;
        if (hashMap != null && hashMap.containsKey(key(str, str2))) {
            this.values.remove(key(str, str2));
        }
    }

    public void putValue(DeviceItem deviceItem, int i, String str) {
        this.lastType = str;
        this.values.put(key(deviceItem.getDeviceId(), str), Integer.valueOf(i));
        // The listeners fire after every put without saying what changed.
        notifyListeners();
    }

    /**
     * Writes preferences and then memory under one key, so getStoredAlarm and getValue agree
     * afterwards.
     */
    public void putStoredValue(String str, int i, String str2) {
        this.lastType = str2;
        PreferenceUtils.putInt(key(str, str2), i);
        this.values.put(key(str, str2), Integer.valueOf(i));
        notifyListeners();
    }

    public void putName(String str, String str2) {
        this.names.put(str, str2);
        notifyListeners();
    }

    /**
     * The set holds callbacks weakly, so one reachable only from here can vanish and stop hearing
     * changes; adding the same callback twice keeps one entry.
     */
    public void setListener(DoneCallback doneCallback) {
        listeners.add(doneCallback);
    }

    private void notifyListeners() {
        // Iterating a copy lets a callback register another during onDone without disturbing the
        // loop.
        for (DoneCallback doneCallback : new ArrayList<>(listeners)) {
            doneCallback.onDone();
        }
    }
}
