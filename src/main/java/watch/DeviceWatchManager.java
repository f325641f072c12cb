package watch;

import android.content.Context;

/**
 * Keeps the device whose detail sheet is being watched; release drops it when the sheet hides.
 */
public class DeviceWatchManager {
    private static DeviceWatchManager instance;
    public Object current;

    public static synchronized DeviceWatchManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceWatchManager();
        }
        return instance;
    }

    public void release(Object device) {
        if (current == device) {
            current = null;
        }
    }
}
