/*
 * Fills a store detail screen from the store currently selected in LaundryMediator, and shows a
 * map preview of its location that cannot be panned or zoomed. onCreateView inflates the layout
 * and calls bindStoreDetails, which writes the address, description, opening hours, weekly and
 * temporary days off, reservation support, phone numbers and business details into the view. It
 * then sets screen-reader descriptions from the text it has just written. When the location is
 * shown, the child map fragment calls back onMapReady, which places a marker drawn from a layout
 * and, on marker click, offers a dialog that opens SmartMainActivity. The rootView field is shared
 * by every binding step and must be inflated before any of them run.
 */
package app.devicestatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.LaundryMediator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.dialog.DialogHelper;
import app.dialog.DialogType;

/**
 * The host activity must be a NewStoreMainActivity, since the phone click listeners cast
 * getActivity() to it; captureView also casts its context to Activity.
 */
public class StoreInfoFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Log tag for the debug output written while converting times and binding store data.
     */
    private final String TAG = "StoreInfoFragment";
    /**
     * Map handed over by onMapReady; stays null until the map fragment finishes loading.
     */
    private GoogleMap googleMap;

    /**
     * Layout inflated in onCreateView; every findViewById in this class goes through it, so
     * binding before inflation would throw.
     */
    private View rootView;
    /**
     * Store read from LaundryMediator in bindStoreDetails and reused by the accessibility text and
     * the phone click listeners.
     */
    private StoreItem store;
    /**
     * Suffixes appended after a formatted time; H24_SUFFIX marks an always-open schedule and has a
     * leading space so it can follow a day label directly.
     */
    private final String AM_SUFFIX = " AM";
    private final String PM_SUFFIX = " PM";
    private final String H24_SUFFIX = " 24H";

    /**
     * Turns a 24-hour "HH:mm" string into 12-hour text with an AM or PM suffix, e.g. "13:30"
     * becomes "01:30 PM" and "00:30" becomes "12:30 AM". The input must be digits once colons are
     * removed, or Integer.parseInt throws NumberFormatException.
     */
    private String formatTime(String time) {
        // Removing the colon lets the time be handled as one number, so "09:05" becomes 905.
        time = time.replaceAll(":", "");

        // The AM/PM choice is taken from this value before it is shifted, so noon (1200) and later
        // count as PM and the midnight hour stays AM.
        int timeInt = Integer.parseInt(time);
        //타임을 분리하여 비교한다
        boolean isAm = timeInt < 1200;

        LgeLog.d(TAG, "before convert time : " + timeInt);
        // Values under 100 fall in the midnight hour and become 12xx; values over 1259 lose twelve
        // hours, so 1330 becomes 130; values from 100 to 1259 are kept as they are.
        if(timeInt < 100) {
            timeInt = timeInt + 1200;
        } else if(timeInt > 1259) {
            timeInt = timeInt - 1200;
        }

        //모두 타임을 12시 체계로 변경한수 몇시 몇분를 표시해준다
        String convertTime = String.valueOf(timeInt);
        // After the shift the value is at least 100, so one leading zero is enough to reach four
        // digits, e.g. 130 becomes "0130".
        if(Integer.parseInt(convertTime) < 1000) {
            convertTime = "0" + convertTime;
        }
        LgeLog.d(TAG, "after convert time : " + convertTime);

        // The first two characters of the padded four-digit string are the hour and the last two
        // the minutes.
        StringBuilder timeStr = new StringBuilder();
        timeStr.append(convertTime.substring(0 , 2));
        timeStr.append(":");
        timeStr.append(convertTime.substring(convertTime.length() - 2, convertTime.length()));
        timeStr.append(isAm ? AM_SUFFIX : PM_SUFFIX);

        return timeStr.toString();
    }


    /**
     * Copies the address as currently shown in tvStoreAddress rather than re-reading the store, so
     * it copies whatever bindStoreDetails wrote, including an empty string when the store has no
     * address.
     */
    private void copyAddressToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("copy_address",
                ((TextView) rootView.findViewById(R.id.tvStoreAddress)).getText().toString());
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Renders a view that is not attached to any window into a bitmap; onMapReady uses it as the
     * marker icon. The context must be an Activity because of the cast used to read the display
     * size.
     */
    public static Bitmap captureView(Context context, View view) {

        // The screen size in pixels supplies the bounds for measuring and laying out the detached
        // view.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Wrap-content parameters are given to the view, which was inflated without a parent.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displaymetrics.widthPixels, displaymetrics.heightPixels);
        view.layout(0, 0, displaymetrics.widthPixels, displaymetrics.heightPixels);
        view.buildDrawingCache();

        // The bitmap takes the measured size, not the screen size used for layout, so the icon is
        // only as large as the view measured itself.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Maps an index in the Monday-first order of the times and daySupports arrays in
     * bindStoreDetails to the key DateUtil localizes; 0 gives "mon" and 6 gives "sun".
     */
    public static String dayKey(int dayIndex) {
        switch(dayIndex) {
            case 0:
                return "mon";
            case 1:
                return "tue";
            case 2:
                return "wed";
            case 3:
                return "thu";
            case 4:
                return "fri";
            case 5:
                return "sat";
            case 6:
                return "sun";
            // Any index outside 0 to 6 yields an empty key.
            default:
                return "";
        }
    }

    /**
     * Builds the text for one operation-time entry with a leading space, so it can be appended
     * straight after a day label, e.g. " 09:00 AM ~ 06:00 PM".
     */
    private String formatHours(StoreItem.OperationTime times) {
        // The 24-hour flag is a string compared with "true"; when it matches, the start and end
        // times are not read.
        if(times.getIs24Hours().equals("true")) {
            return H24_SUFFIX;
        }
        StringBuilder timeStr = new StringBuilder();
        timeStr.append(" ");
        timeStr.append(formatTime(times.getStartTime()));
        timeStr.append(" ~ ");
        timeStr.append(formatTime(times.getEndTime()));
        return timeStr.toString();
    }

    /**
     * Writes every section of the store screen from the selected store. Sections whose data is
     * absent are hidden with View.GONE, and the accessibility descriptions are set last because
     * they read the TextView contents filled here.
     */
    private void bindStoreDetails() {
        // Read again on each call, so a view created later shows whichever store is selected at
        // that time.
        store = LaundryMediator.getInstance().getSelectedStore();
        // With no selected store the inflated layout is left as it is, and
        // setAccessibilityDescriptions is not reached.
        if(store == null) {
            return;
        }

        // The map, address and copy action are bound only when the location flag is true; a null
        // flag is treated like false and hides the whole location block.
        if(store.getOpenLocation() != null && store.getOpenLocation()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.storeMap);
            if (mapFragment == null)
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.storeMap);
            // Loading is asynchronous; onMapReady runs later with the map.
            mapFragment.getMapAsync(this);

            ((TextView) rootView.findViewById(R.id.tvStoreAddress)).setText(store.getAddress() == null ? "" :
                    store.getAddress().getSimpleAddress());
            rootView.findViewById(R.id.tvCopyAddress).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyAddressToClipboard();
                }
            });
        } else {
            rootView.findViewById(R.id.rvLocationInfo).setVisibility(View.GONE);
        }

        // A null or empty description hides the information block.
        if(store.getInformation() == null || store.getInformation().equals("") ||
                store.getInformation().length() == 0) {
            rootView.findViewById(R.id.rvStoreInfo).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(R.id.tvStoreDescription)).setText(store.getInformation());
        }

        // Opening hours are gathered per weekday, then printed either under a daily, weekday or
        // weekend label or as one line per day.
        if(store.getOperationTime() != null) {
            // Index 0 is Monday and 6 is Sunday, matching dayKey; times holds the joined ranges
            // for each day and daySupports whether any entry names that day.
            String[] times = new String[7];
            Boolean[] daySupports = new Boolean[7];

            // Daily needs exactly one entry naming seven days; weekday needs an entry with five
            // days and neither "sat" nor "sun"; weekend needs an entry with exactly two days,
            // "sat" and "sun".
            Boolean isDaily = false;
            Boolean isWeekday = false;
            Boolean isWeekend = false;
            // Every slot starts as an empty string and false, so a day no entry names stays empty
            // and counts as closed below.
            for (int i = 0; i < 7; i++) {
                times[i] = "";
                daySupports[i] = false;
            }

            // Entries that are null or lack a start or end time are skipped, so their days are
            // neither marked open nor given a range.
            for (int i = 0; i < store.getOperationTime().size(); i++) {
                if (store.getOperationTime().get(i) == null ||
                        store.getOperationTime().get(i).getStartTime() == null ||
                        store.getOperationTime().get(i).getEndTime() == null) {
                    continue;
                }

                LgeLog.d(TAG, "op days : " + store.getOperationTime().get(i).getDayOfWeek());
                String timeRange = formatHours(store.getOperationTime().get(i));
                if(store.getOperationTime().size() == 1 &&
                        store.getOperationTime().get(i).getDayOfWeek().size() == 7) {
                    isDaily = true;
                } else if(store.getOperationTime().get(i).getDayOfWeek().size() == 5) {

                    if(!store.getOperationTime().get(i).getDayOfWeek().contains("sat") &&
                            !store.getOperationTime().get(i).getDayOfWeek().contains("sun")) {
                        isWeekday = true;
                    }
                } else if(store.getOperationTime().get(i).getDayOfWeek().size() == 2) {
                    if(store.getOperationTime().get(i).getDayOfWeek().contains("sat") &&
                            store.getOperationTime().get(i).getDayOfWeek().contains("sun")) {
                        isWeekend = true;
                    }
                }


                // Each day listed in the entry gets this entry's range appended, so a day named by
                // two entries shows both, e.g. " 09:00 AM ~ 12:00 PM 01:00 PM ~ 06:00 PM". Day
                // strings outside "mon" to "sun" are ignored.
                for (int l = 0; l < store.getOperationTime().get(i).getDayOfWeek().size(); l++) {
                    switch (store.getOperationTime().get(i).getDayOfWeek().get(l)) {
                        case "mon":
                            times[0] = times[0] + timeRange;
                            daySupports[0] = true;
                            break;
                        case "tue":
                            times[1] = times[1] + timeRange;
                            daySupports[1] = true;
                            break;
                        case "wed":
                            times[2] = times[2] + timeRange;
                            daySupports[2] = true;
                            break;
                        case "thu":
                            times[3] = times[3] + timeRange;
                            daySupports[3] = true;
                            break;
                        case "fri":
                            times[4] = times[4] + timeRange;
                            daySupports[4] = true;
                            break;
                        case "sat":
                            times[5] = times[5] + timeRange;
                            daySupports[5] = true;
                            break;
                        case "sun":
                            times[6] = times[6] + timeRange;
                            daySupports[6] = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            // Monday's ranges are printed under the daily or weekday label and Sunday's under the
            // weekend label. E.g. one entry for Monday to Friday 09:00–18:00 and one for Saturday
            // and Sunday 10:00–14:00 give two lines: the weekday label with " 09:00 AM ~ 06:00 PM"
            // and the weekend label with " 10:00 AM ~ 02:00 PM".
            String timeInfo = "";
            if(isDaily) {
                timeInfo += DateUtil.getLocalizedScheduleName("daily",
                        getActivity().getApplicationContext()) + times[0];
            }
            else {
                if (isWeekday) {
                    timeInfo += DateUtil.getLocalizedScheduleName("weekday",
                            getActivity().getApplicationContext()) + times[0];
                } else {
                    // Without a weekday group, each open day from Monday to Friday gets its own
                    // line; a newline is added only once something has been written.
                    for (int i = 0; i < 5; i++) {
                        if(daySupports[i]) {
                            timeInfo += (timeInfo.equals("") ? "" : "\n") +
                                    DateUtil.getLocalizedScheduleName(dayKey(i),
                                    getActivity().getApplicationContext()) + times[i];
                        }
                    }
                }

                if (isWeekend) {
                    timeInfo += (timeInfo.equals("") ? "" : "\n") +
                            DateUtil.getLocalizedScheduleName("weekend",
                                    getActivity().getApplicationContext()) + times[6];
                } else {
                    // Saturday and Sunday are listed one by one the same way when they do not form
                    // a weekend group.
                    for (int i = 5; i < 7; i++) {
                        if(daySupports[i]) {
                            timeInfo += (timeInfo.equals("") ? "" : "\n") +
                                    DateUtil.getLocalizedScheduleName(dayKey(i),
                                            getActivity().getApplicationContext()) + times[i];
                        }
                    }
                }
            }

            // When nothing was printed, as with an empty entry list or all entries skipped, the
            // hours fall back to the localized daily string plus " 24H".
            if(timeInfo.equals("")) {
                timeInfo += getActivity().getText(R.string.daily) + H24_SUFFIX;
            }
            ((TextView) rootView.findViewById(R.id.tvSalesTime)).setText(timeInfo);

            // Lists the days no entry marks as open, collapsed to the weekday label when all of
            // Monday to Friday are closed and to the weekend label when both Saturday and Sunday
            // are closed; with no open day at all this gives both labels joined by a comma.
            String canHoliday;
            if(daySupports[0].equals(false) && daySupports[1].equals(false) &&
                    daySupports[2].equals(false) && daySupports[3].equals(false) && daySupports[4].equals(false)) {
                canHoliday = "";
                canHoliday += DateUtil.getLocalizedScheduleName("weekday",
                        getActivity().getApplicationContext());
            } else {
                canHoliday = "";
                for (int i = 0; i < 5; i++) {
                    if(daySupports[i].equals(false)) {
                        // The nested conditional spells out the same keys dayKey returns for 0 to
                        // 4.
                        canHoliday += (canHoliday.equals("") ? "" : ", ") +
                                DateUtil.getLocalizedScheduleName(i == 0 ? "mon" :
                                        (i == 1 ? "tue" : (i == 2 ? "wed" :
                                                (i == 3 ? "thu" : (i == 4 ? "fri" : "mon")))),
                                        getActivity().getApplicationContext());
                    }
                }
            }

            if(daySupports[5].equals(false) && daySupports[6].equals(false)) {
                canHoliday += (canHoliday.equals("") ? "" : ", ") +
                        DateUtil.getLocalizedScheduleName("weekend",
                        getActivity().getApplicationContext());
            } else {
                for (int i = 5; i < 7; i++) {
                    if(daySupports[i].equals(false)) {
                        canHoliday += (canHoliday.equals("") ? "" : ", ") +
                                DateUtil.getLocalizedScheduleName((i == 5 ? "sat" : "sun"),
                                        getActivity().getApplicationContext());
                    }
                }
            }
            // An empty list means every day is open, so the weekly day-off row is hidden;
            // otherwise it reads the localized "weekly" label, a space, then the list, e.g. the
            // Sunday label alone for a store open Monday to Saturday.
            if(canHoliday.equals("") || canHoliday.length() <= 0) {
                rootView.findViewById(R.id.rvHolidayInfo).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.rvHolidayInfo).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tvDayOff)).setText(
                        DateUtil.getLocalizedScheduleName("weekly",
                                getActivity().getApplicationContext()) +
                                " " + canHoliday);
            }

            // Temporary days off arrive as "yyyy-MM-dd" strings; runs of consecutive dates are
            // merged into "start. ~ end." and lone dates become "date.", one per line. Each date
            // is compared only with the end of the current run, so the list is expected in
            // ascending order.
            if(store.getDayOff() == null) {
                rootView.findViewById(R.id.rvTempHolyDayOff).setVisibility(View.GONE);
            } else {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                String result = "";
                Date previous = null;

                // date is the start of the run being collected, lastDate its latest day, and
                // previous the parsed form of lastDate.
                String date = "", lastDate = "";
                Date next = null;
                try {
                    for (String dayOff : store.getDayOff()) {

                        // The first entry only opens a run; nothing is written until a later entry
                        // ends it.
                        if(previous == null && date.equals("")) {
                            previous = sdf.parse(dayOff);
                            next = previous;
                            date = dayOff;
                            lastDate = date;
                            continue;
                        }
                        else {
                            next = sdf.parse(dayOff);
                            // Day difference from the end of the current run, truncated to whole
                            // days by TimeUnit.
                            long days = TimeUnit.DAYS.convert(next.getTime() - previous.getTime(), TimeUnit.MILLISECONDS);

                            // A next-day entry extends the run; if it is also the final entry the
                            // run is written at once, since no later entry will close it.
                            if(days == 1) {
                                if(dayOff.equals(store.getDayOff().get(store.getDayOff().size() - 1))) {
                                    result = result.equals("") ? (date + ". ~ " + dayOff + ".") : (result + "\n" + date + ". ~ " + dayOff + ".");
                                }
                                else {
                                    previous = next;
                                    lastDate = dayOff;
                                }
                            } else if(days != 1) {

                                // A gap, including a repeated date with a difference of 0, closes
                                // the current run as a single date or a range and starts a new run
                                // at this entry.
                                if (date.equals(lastDate))
                                    result = result.equals("") ? (date + ".") : (result + "\n" + date + ".");
                                else
                                    result = result.equals("") ? (date + ". ~ " + lastDate + ".") :
                                            (result + "\n" + date + ". ~ " + lastDate + ".");

                                date = dayOff;
                                previous = next;
                                lastDate = date;
                            }

                            // A run that starts at the final entry is written here as a single
                            // date. Trace for days 1, 2 and 5 of one month: day 2 extends the run,
                            // day 5 writes "1. ~ 2." and opens a run that is written here, giving
                            // two lines.
                            if (date.equals(store.getDayOff().get(store.getDayOff().size() - 1)))
                                result = result.equals("") ? (date + ".") : (result + "\n" + date + ".");
                        }
                    }
                    // a single day off never reaches the range logic above
                    if (store.getDayOff().size() == 1)
                        result = date + ".";
                } catch (ParseException e) {
                    // A date that fails to parse is logged and rethrown unchecked, so view
                    // creation fails instead of showing a partial list.
                    LgeLog.e("Temporary day off parsing error");
                    throw new RuntimeException(e);
                }

                // Dashes become dots, so each shown date reads as "yyyy.MM.dd." with its appended
                // period.
                result = result.replaceAll("-", ".");
                // An empty day-off list leaves result empty and hides the row.
                if(result.equals("") || result.equals("null")) {
                    rootView.findViewById(R.id.rvTempHolyDayOff).setVisibility(View.GONE);
                } else {

                    rootView.findViewById(R.id.rvTempHolyDayOff).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tvTempDayOff)).setText(result);
                }
            }

        } else {
            ((TextView) rootView.findViewById(R.id.tvSalesTime)).setText(
                    getActivity().getText(R.string.daily) + H24_SUFFIX);
            // Without operation-time data the hours read as daily 24H, and both day-off rows are
            // hidden, including any temporary days off the store has.
            rootView.findViewById(R.id.rvHolidayInfo).setVisibility(View.GONE);
            rootView.findViewById(R.id.rvTempHolyDayOff).setVisibility(View.GONE);
        }

        ((TextView) rootView.findViewById(R.id.tvSupportReserve)).setText(
                store.getIsReservationEnable().equals("true") ? getString(R.string.supported) : getString(R.string.not_supported));

        ((TextView) rootView.findViewById(R.id.tvCompanyName)).setText(store.getName());

        LgeLog.d(TAG, "image data : " + store.getImages().size());

        //Store Phone NUmber 1
        SpannableString content = new SpannableString(store.getPhone());
        // The underline spans the whole number; clicking it is handled by the listener set below.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        ((TextView) rootView.findViewById(R.id.vPhoneNumber)).setText(content);

        //Store Phone NUmber 2
        if(store.getPhone2() == null || store.getPhone2().equals("")) {
            ((TextView) rootView.findViewById(R.id.vPhoneNumber2)).setVisibility(View.GONE);
        } else {
            SpannableString content2 = new SpannableString(store.getPhone2());
            content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
            ((TextView) rootView.findViewById(R.id.vPhoneNumber2)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.vPhoneNumber2)).setText(content2);
        }

        // The phone row is hidden when the first number's text is empty; a second number alone
        // does not keep the row visible.
        if(((TextView) rootView.findViewById(R.id.vPhoneNumber)).getText().toString().length()==0){
            rootView.findViewById(R.id.rvPhoneNum).setVisibility(View.GONE);
        }



        if (store.getBusinessInfo() != null)
            rootView.findViewById(R.id.rvBusinessInfo).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.rvBusinessInfo).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.vPhoneNumber)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event carries the store name, its id, and "yes" or "no" from
                // LaundryMediator.isMyStore, and is logged before the host activity is asked to
                // call.
                Bundle bundle = new Bundle();
                bundle.putString("center_name", store.getName());
                bundle.putString("center_id", store.getStoreId());
                bundle.putString("wish_center", LaundryMediator.getInstance().isMyStore(store.getStoreId()) ?
                        "yes" : "no");
                AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", bundle);

                ((NewStoreMainActivity) getActivity()).callStore(0);
            }
        });

        ((TextView) rootView.findViewById(R.id.vPhoneNumber2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewStoreMainActivity) getActivity()).callStore(1);
            }
        });

        ((TextView) rootView.findViewById(R.id.tvCompanyAddress)).setText(store.getAddress() == null ? "" :
                store.getAddress().getSimpleAddress());
        ((TextView) rootView.findViewById(R.id.tvRepresentative)).setText(store.getBusinessInfo() == null ? "" : store.getBusinessInfo().getOwnerName());
        ((TextView) rootView.findViewById(R.id.tvIdentificationNumber)).setText(
                store.getBusinessInfo() != null ? store.getBusinessInfo().getLicenseNumber() : "");

        // Runs last because the descriptions copy text set above, such as the hours and day-off
        // lists.
        setAccessibilityDescriptions();
    }

    /**
     * Gives each section a screen-reader description of its heading string plus its current text,
     * separated by ", ". Hidden rows still get descriptions; tvDayOff and tvTempDayOff contribute
     * whatever text they hold, which is the layout's text when bindStoreDetails left them
     * untouched.
     */
    private void setAccessibilityDescriptions() {
        rootView.findViewById(R.id.tvStoreInfo).setContentDescription(
                getString(R.string.store_info_report) + ", ");
        rootView.findViewById(R.id.tvLocationInfo).setContentDescription(
                getString(R.string.location_information) + ", ");
        rootView.findViewById(R.id.fvAddr).setContentDescription(
                ((TextView) rootView.findViewById(R.id.tvStoreAddress)).getText().toString() + ", " +
                getString(R.string.copy_address) + ", ");
        rootView.findViewById(R.id.tvSalesInfo).setContentDescription(
                getString(R.string.sales_information) + ", ");
        rootView.findViewById(R.id.rvOperationInfo).setContentDescription(
                getString(R.string.operating_hours) + ", " +
                ((TextView) rootView.findViewById(R.id.tvSalesTime)).getText().toString());
        rootView.findViewById(R.id.rvHolidayInfo).setContentDescription(
                getString(R.string.dayoff_holidays) + ", " +
                ((TextView) rootView.findViewById(R.id.tvDayOff)).getText().toString());
        rootView.findViewById(R.id.rvReservationInfo).setContentDescription(
                getString(R.string.machine_reservation) + ", " +
                ((TextView) rootView.findViewById(R.id.tvSupportReserve)).getText().toString());
        rootView.findViewById(R.id.rvTempHolyDayOff).setContentDescription(
                getString(R.string.temporary_holiday) + ", " +
                ((TextView) rootView.findViewById(R.id.tvTempDayOff)).getText().toString());
        rootView.findViewById(R.id.tvBusinessInfo).setContentDescription(
                getString(R.string.business_info) + ", ");
        rootView.findViewById(R.id.rvBusinessName).setContentDescription(
                getString(R.string.business_name) + ", " +
                        store.getName());
        // Business fields default to empty text when business info or one of its values is
        // missing, so each description still starts with its label.
        if (store.getBusinessInfo() != null) {
            rootView.findViewById(R.id.rvCeoName).setContentDescription(
                    getString(R.string.ceo_name) + ", " + (store.getBusinessInfo().getOwnerName() == null ? "" :
                            store.getBusinessInfo().getOwnerName()));
            rootView.findViewById(R.id.rvBRN).setContentDescription(
                    getString(R.string.business_registration_number) + ", " +
                            (store.getBusinessInfo().getLicenseNumber() != null ? store.getBusinessInfo().getLicenseNumber() : ""));
        } else {
            rootView.findViewById(R.id.rvCeoName).setContentDescription(
                    getString(R.string.ceo_name) + ", ");
            rootView.findViewById(R.id.rvBRN).setContentDescription(
                    getString(R.string.business_registration_number) + ", ");
        }
        rootView.findViewById(R.id.rvWpAddr).setContentDescription(
                getString(R.string.workplace_address) + ", " +
                        ((TextView) rootView.findViewById(R.id.tvCompanyAddress)).getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment framework attaches the returned view, so attachToRoot is false.
        rootView = inflater.inflate(R.layout.fragment_store_info, container, false);

        // Binding runs on every view creation, so returning to this fragment rebuilds all sections
        // from the currently selected store.
        bindStoreDetails();

        return rootView;
    }

    /**
     * Builds and shows a dialog through DialogHelper, then adjusts its window and returns it so
     * the caller can dismiss it. In landscape the window width is set to 88% of the screen height
     * in pixels with wrap-content height, e.g. a 1080-pixel-tall screen gives a width of 950
     * pixels.
     */
    public AlertDialog showInfoDialog(DialogType type, View.OnClickListener onLeftBtnSelectListener,
                                      View.OnClickListener onRightBtnSelectListener, Bundle args) {
        AlertDialog alertDialog = DialogHelper.buildDialog(type, getActivity(),
                onLeftBtnSelectListener, onRightBtnSelectListener, args);
        DialogHelper.showDialog(alertDialog);

        LgeLog.d("size", "orientation : " + getResources().getConfiguration().orientation);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            int displayWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);

            int displayHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.88);
            LgeLog.d("size", "\nsize : " + displayHeight + "\n" + displayWidth);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
            layoutParams.width = DisplayUtils.dpToPx(getActivity(), displayHeight);
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            alertDialog.getWindow().setLayout(displayHeight, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The default window background is replaced with transparency, so only the dialog's
        // content view is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return alertDialog;
    }

    /**
     * Called by the map fragment once getMapAsync completes. Centres the camera at a fixed zoom on
     * the selected store and adds a marker drawn from the item_map_pin layout. The map becomes a
     * static preview whose only action is the marker.
     */
    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;

        googleMap.setContentDescription("google map, ");

        // The store is fetched again rather than taken from the store field, and no camera move or
        // marker happens when there is no store or no coordinates.
        StoreItem currentStore = LaundryMediator.getInstance().getSelectedStore();
        if(currentStore != null && currentStore.getLatLng() != null) {
            // Zoom level 14 on the Google Maps scale.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    currentStore.getLatLng(), 14);
            googleMap.moveCamera(cameraUpdate);

            View view = getLayoutInflater().inflate(R.layout.item_map_pin, null, false);
            MarkerOptions markerOptions = new MarkerOptions().position(currentStore.getLatLng())
                    .icon(BitmapDescriptorFactory.fromBitmap(captureView(getActivity(), view)));
            // The title joins the store name with the view-map and button strings so screen
            // readers announce the marker as an action.
            Marker marker = googleMap.addMarker(markerOptions);
            marker.setTitle(LaundryMediator.getInstance().getSelectedStore().getName() + ", " + getResources().getString(R.string.view_map) + ", "
                    + getResources().getString(R.string.accessibility_button));
        }

        // All gestures are off, so the preview cannot be panned or zoomed; marker clicks still
        // arrive.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = new Bundle();
                bundle.putString("store_name", LaundryMediator.getInstance().getSelectedStore().getName());
                // Only the right button has an action; the dialog receives the store name under
                // "store_name".
                showInfoDialog(DialogType.MOVE_TO_MAP, null, (v1) -> {
                    openSmartMain(v1);
                }, bundle);
                // Returning true consumes the click, so the map skips its default marker behaviour
                // of showing an info window and moving the camera.
                return true;
            }

            private void openSmartMain(View v) {
                PreferenceUtils.putString("previousactivity", "locationdetail");
                Intent intent = new Intent(getActivity(), SmartMainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, a SmartMainActivity already in the task is
                // brought forward and the activities above it are closed, instead of a new copy
                // being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

}
