// Stands in for Google Play services' GoogleApiAvailability as the barcode scanner asks it: the
// stand-in detector needs no Play services, so they count as available; the error dialog is the real
// one from play-services-base.
package playservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesAvailability {

    private static final PlayServicesAvailability INSTANCE = new PlayServicesAvailability();

    public static PlayServicesAvailability getInstance() {
        return INSTANCE;
    }

    public int checkAvailability(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode);
    }
}
