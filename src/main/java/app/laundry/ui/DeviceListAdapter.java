/*
 * Backs an Android list of washers and dryers, holding DeviceItem rows that are re-sorted by
 * locale-aware name on every refresh before a redraw is posted to the UI thread. getView decides
 * each row's icon, background, status text and text styles from availability, selected course,
 * payment, reservation, error and run state. It also sets the card, reserve, heart and alarm
 * icons. Row taps go through onDeviceClicked to the DeviceListener and analytics, and heart taps
 * go through toggleFavorite, which saves favorites through PreferenceUtils. setContext and
 * setSelector must be called before rows are drawn or tapped.
 */
package app.laundry.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.AlarmItem;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DeviceListener;
import com.lge.lglaundrymanager.utils.DoneCallback;
import com.lge.lglaundrymanager.utils.ErrorCode;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;
import app.dialog.DialogHelper;
import app.dialog.DialogType;
import com.lge.lglaundrymanager.utils.ToastUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements DoneCallback so that onDone can re-sort and redraw the list.
 */
public class DeviceListAdapter extends BaseAdapter implements DoneCallback {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DeviceItem> items = new ArrayList<DeviceItem>();
	private DeviceListener selector;
	/**
	 * Reassigned to each row's background view as that row is bound, so outside getView it holds
	 * only the last row drawn.
	 */
	private FrameLayout backgroundView;
	private String typeLabel = "";
	private String deviceName = "";
	/**
	 * While true, onDeviceClicked ignores row taps.
	 */
	private boolean clickBlocked = false;

	public void setSelector(DeviceListener selector) {
		this.selector = selector;
	}

	/**
	 * Must run before getView, because the inflater used to build rows is created only here.
	 */
	public void setContext(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Sorts on the calling thread, then posts notifyDataSetChanged to the UI thread. If the
	 * context is not an Activity, which includes a null context, the list is neither sorted nor
	 * redrawn.
	 */
	public void refresh() {
		if (context instanceof Activity) {
			sortItems();
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					notifyDataChanged();
				}
			});
		}
	}

	private void notifyDataChanged() {
		super.notifyDataSetChanged();
	}

	public void sortItems() {
		// Uses a Collator for the default locale, so names are ordered by language rules and not
		// by raw char codes.
		Collections.sort(items, (d1, d2) -> DeviceComparator.compareByName(d1, d2));
	}

	/**
	 * Updates only the first row whose id matches, then refreshes and returns true. Returns false
	 * and changes nothing when no id matches. idx is kept only for the log line.
	 */
	public boolean updateItem(String deviceId, JsonObject itemJson) {
		int idx = 0;
		boolean update_result = false;

		for (DeviceItem item : items) {
			if (item.getDeviceId().equals(deviceId)) {
				LgeLog.d("update washer " + items.get(idx).getDeviceId());

				item.update(itemJson);

				refresh();

				update_result = true;
				break;
			}

			idx++;
		}

		return update_result;
	}

	@Override
	public void onDone() {
		refresh();
		LgeLog.d("onAlarmStateChanged DeviceListAdapter");
	}

	private final static class DeviceComparator {
		private static int compareByName(DeviceItem d1, DeviceItem d2) {
			// A new Collator is fetched for each comparison, so a sort of n items fetches about n
			// log n of them.
			Collator collator = Collator.getInstance();
			return collator.compare(d1.getName(), d2.getName());
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever a refresh re-sorts the list.
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Registers this adapter as the AlarmStore listener each time a row is bound.
		AlarmStore.getInstance().setListener(this);
		boolean isEnabledDevice = false;

		List<AlarmItem> alarmItems = LaundryMediator.getInstance().getPaymentAlarms().getItems();
		// Captured by the click and heart lambdas below, so a tap uses the store that was selected
		// when the row was drawn.
		String storeId = LaundryMediator.getInstance().getSelectedStore().getStoreId();
		if (view == null) {
			view = inflater.inflate(R.layout.item_machine_list, parent, false);
		}

		final DeviceItem item = items.get(position);
		// Refers to the same list element as item.
		final DeviceItem tempItem = items.get(position);
		final String deviceId = item.getDeviceId();
		final TextView machineNameTextView = view.findViewById(R.id.device_name);
		machineNameTextView.setText(item.getName());

		final TextView statusTextView = view.findViewById(R.id.device_status);
		statusTextView.setText(item.getState());
		LgeLog.d("DeviceListAdapter", "device_status : " + statusTextView.getText().toString());
		final ImageView imgDeviceStatus = view.findViewById(R.id.img_device_status);
		imgDeviceStatus.setVisibility(View.VISIBLE);

		final ImageView ivReserve = view.findViewById(R.id.img_reserve);
		ivReserve.setVisibility(View.GONE);

		final ImageView cardStatus = view.findViewById(R.id.img_card);
		cardStatus.setVisibility(View.GONE);

		backgroundView = view.findViewById((R.id.ivMachineBg));

		// Sets the default look: active icon and background only when both availability flags are
		// true. The branches below may override it.
		if (item.getAvailable() && item.isDeviceAvailable()) {
			if (item.isWasher()) {
				imgDeviceStatus.setImageResource(R.drawable.ic_wash_drop_act_small);
				backgroundView.setBackground(context.getResources().getDrawable(R.drawable.machine_list_iv_bg_normal, null));
			} else {
				imgDeviceStatus.setImageResource(R.drawable.ic_dry_wind_act_small);
				backgroundView.setBackground(context.getResources().getDrawable(R.drawable.machine_list_iv_bg_dryer_normal, null));
			}
		} else {
			if (item.isWasher()) {
				imgDeviceStatus.setImageResource(R.drawable.ic_wash_drop_dim_small);
				backgroundView.setBackground(context.getResources().getDrawable(R.drawable.device_list_iv_bg_not_available, null));
			} else {
				imgDeviceStatus.setImageResource(R.drawable.ic_dry_wind_dim_small);
				backgroundView.setBackground(context.getResources().getDrawable(R.drawable.device_list_iv_bg_not_available, null));
			}
		}

		// The "payment complete" branch runs only when all of these hold: the item is available, a
		// course is selected, AlarmStore reports a complete payment, and the device info reports
		// pay done. For example, an available washer with a course chosen but no payment recorded
		// in AlarmStore takes this first branch.
		if (!item.getAvailable()
				|| item.getCourse() == R.string.course_not_selected || !AlarmStore.getInstance().hasCompletePayment(item)
				|| tempItem == null || !tempItem.isPayDoneCheckByDeviceInfo()) {

			isEnabledDevice = true;

			// Among available devices the order of checks matters. A selected course shows
			// standby, then reservation ON shows the reservation state, then device-available
			// shows "available". Anything else shows "reserving" and disables the row.
			if (item.getAvailable()) {
				if (tempItem.getCourse() != R.string.course_not_selected) {
					machineNameTextView.setTextAppearance(view.getContext(), R.style.available_name);
					statusTextView.setTextAppearance(view.getContext(), R.style.h39_black_color);
					statusTextView.setText(R.string.standby);
				} else if (item.getReservedMode().equalsIgnoreCase("ON")) {
					LgeLog.d("Device List, someone reserved the device:" + deviceId + ", but I don't know if it's me or someone else.");
					AddedMyItems currentMyItems = PreferenceUtils.getMyItems();
					// Looked up by the device id. A result of -1 means no match, and the
					// reservation is then shown as someone else's.
					int arrayIdx = LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(item.getDeviceId());
					if (arrayIdx != -1) {
						LgeLog.d("Device List, I confirmed the reservation, I'm the one who made the reservation!");
						statusTextView.setText(R.string.status_my_reservation);
						machineNameTextView.setTextAppearance(view.getContext(), R.style.available_name);
						statusTextView.setTextAppearance(view.getContext(), R.style.booking_staus);
						ivReserve.setVisibility(View.VISIBLE);
						cardStatus.setVisibility(View.GONE);
					} else {
						LgeLog.d("Device List, I confirmed the reservation, but I am not the one who made the reservation.");
						statusTextView.setText(R.string.reserving);
						statusTextView.setTextAppearance(view.getContext(), R.style.unavailable_staus);
						machineNameTextView.setTextAppearance(view.getContext(), R.style.available_name);
						if (item.isWasher()) {
							imgDeviceStatus.setImageResource(R.drawable.ic_wash_drop_dim_small);
						} else {
							imgDeviceStatus.setImageResource(R.drawable.ic_dry_wind_dim_small);
						}
						backgroundView.setBackground(context.getResources().getDrawable(R.drawable.device_list_iv_bg_not_available, null));
						ivReserve.setVisibility(View.GONE);
						cardStatus.setVisibility(View.GONE);
					}
				} else if (item.isDeviceAvailable()) {
					statusTextView.setText(R.string.available_for_devicelist);
					machineNameTextView.setTextAppearance(view.getContext(), R.style.available_name);
					statusTextView.setTextAppearance(view.getContext(), R.style.available_staus);
					if (item.isWasher()) {
						LgeLog.d("DeviceListAdapter", "availabledevice : " + item.isWasher());
						imgDeviceStatus.setImageResource(R.drawable.ic_wash_drop_act_small);
						backgroundView.setBackground(context.getResources().getDrawable(R.drawable.machine_list_iv_bg_normal, null));
					} else {
						LgeLog.d("DeviceListAdapter", "availabledevice : " + item.isWasher());
						imgDeviceStatus.setImageResource(R.drawable.ic_dry_wind_act_small);
						backgroundView.setBackground(context.getResources().getDrawable(R.drawable.machine_list_iv_bg_dryer_normal, null));
					}
				} else {
					if (item.isWasher()) {
						imgDeviceStatus.setImageResource(R.drawable.ic_wash_drop_dim_small);
						backgroundView.setBackground(context.getResources().getDrawable(R.drawable.device_list_iv_bg_not_available, null));
					} else {
						imgDeviceStatus.setImageResource(R.drawable.ic_dry_wind_dim_small);
						backgroundView.setBackground(context.getResources().getDrawable(R.drawable.device_list_iv_bg_not_available, null));
					}
					statusTextView.setText(R.string.reserving);
					machineNameTextView.setTextAppearance(view.getContext(), R.style.time_data);
					statusTextView.setTextAppearance(view.getContext(), R.style.unavailable_staus);
					isEnabledDevice = false;
				}
			} else if (item.isUnavailable()) {
				statusTextView.setText(item.isOnline() ? R.string.unavailable : R.string.device_state_offline);
				isEnabledDevice = false;
				machineNameTextView.setTextAppearance(view.getContext(), R.style.time_data);
				statusTextView.setTextAppearance(view.getContext(), R.style.unavailable_staus);
			} else {
				if (item.getDefinedError() != 0) {
					// Error DE1 shows the close-door text. Any other error shows its constant name
					// with the "ERROR_" prefix removed.
					statusTextView.setText(item.getErrorInfo() == ErrorCode.ERROR_DE1 ?
							context.getString(R.string.close_door) :
							context.getString(R.string.error_status_text, item.getErrorInfo().name().replace("ERROR_", "")));
					machineNameTextView.setTextAppearance(view.getContext(), R.style.time_data);
					statusTextView.setTextAppearance(view.getContext(), R.style.unavailable_staus);
				} else {
					// The state string is compared without regard to case. Any state other than
					// pause or end is treated as running.
					if (item.getState().equalsIgnoreCase("pause")) {
						statusTextView.setText(R.string.device_status_pause);
						machineNameTextView.setTextAppearance(view.getContext(), R.style.available_name);
						statusTextView.setTextAppearance(view.getContext(), R.style.pause_status);
					} else if (item.getState().equalsIgnoreCase("end")) {
						statusTextView.setText(R.string.end);
						machineNameTextView.setTextAppearance(view.getContext(), R.style.h6_black_color);
						statusTextView.setTextAppearance(view.getContext(), R.style.h39_black_color);
					} else {                 // running: show remaining time
						// Uses the hour-and-minute format only when hours are above zero. For
						// example, 0 hours and 25 minutes uses the minute-only string with 25.
						if (item.getRemainHour() > 0) {
							statusTextView.setText(
									view.getContext().getString(R.string.remain_time_hour_min,
											item.getRemainHour(), item.getRemainMin())
							);
						} else {
							statusTextView.setText(
									view.getContext().getString(R.string.remain_time_min, item.getRemainMin())
							);
						}
						machineNameTextView.setTextAppearance(view.getContext(), R.style.available_name);
						statusTextView.setTextAppearance(view.getContext(), R.style.pause_status);
					}
				}
			}
		} else {
			// payment complete
			isEnabledDevice = true;
			machineNameTextView.setTextAppearance(view.getContext(), R.style.available_name);
			statusTextView.setTextAppearance(view.getContext(), R.style.h39_black_color);
			statusTextView.setText(R.string.state_payment_complete);
		}

		// The listener is set again on each bind, so recycled views always act on the item they
		// currently show.
		view.setOnClickListener(v -> {
			onDeviceClicked(item, deviceId, storeId, tempItem, v);
		});


		// Scans every alarm for this row's device, and the last matching alarm decides the card
		// icon. The card is shown, and the reserve icon hidden, only for an enabled row whose
		// device info reports pay done.
		for (int alarmIdx = 0; alarmIdx < alarmItems.size(); alarmIdx++) {
			AlarmItem tempItems = alarmItems.get(alarmIdx);
			if (tempItems.getDeviceItem().getDeviceId().equals(item.getDeviceId())) {
				if (isEnabledDevice && tempItem != null && tempItem.isPayDoneCheckByDeviceInfo()) {
					cardStatus.setVisibility(View.VISIBLE);
					ivReserve.setVisibility(View.GONE);
				} else {
					cardStatus.setVisibility(View.GONE);
				}
			}
		}

		ImageView machineIntrest = view.findViewById(R.id.img_device_interest);
		machineIntrest.setVisibility(View.VISIBLE);

		machineIntrest.setOnClickListener(view1 -> {
			toggleFavorite(tempItem, item, deviceId, storeId, machineIntrest, view1);
		});

		// This local variable shadows the items field for the rest of getView.
		AddedMyItems items = PreferenceUtils.getMyItems();
		if (items.isFavoritDevice(deviceId)) {
			if (item.isWasher()) {
				machineIntrest.setImageResource(R.drawable.ic_heart_fill_red);
			} else {
				machineIntrest.setImageResource(R.drawable.ic_heart_fill_red);
			}
		} else {
			machineIntrest.setImageResource(R.drawable.ic_heart_outline_gray);
		}

		ImageView ivAlarm = view.findViewById(R.id.img_device_alarm);
		// Hides the alarm icon for available devices and for state exactly "INITIAL". This check
		// is case-sensitive, unlike the state checks above.
		if (item.getAvailable()
				|| item.getState().equals("INITIAL")) {
			ivAlarm.setVisibility(View.GONE);
		} else {
			ivAlarm.setVisibility(View.VISIBLE);

			if (AlarmStore.getInstance().hasStoredAlarm(item.getDeviceId())) {
				ivAlarm.setImageResource(R.drawable.ic_alarm_fill_purple);
				ivAlarm.setContentDescription(context.getText(R.string.accessibility_alarm_on));
			} else {
				ivAlarm.setImageResource(R.drawable.ic_alarm_outline_gray);
				ivAlarm.setContentDescription(context.getText(R.string.accessibility_alarm_off));
			}
		}

		View layout = view.findViewById((R.id.rvDeviceList));
		// Builds the spoken row label: type, status, name, position and button. For example, the
		// first of 5 rows passes 1 and 5 to the count string.
		layout.setContentDescription(context.getString(item.isWasher() ? R.string.washing_machine : R.string.dryer) + ", " +
				statusTextView.getText().toString() + ", " +
				machineNameTextView.getText().toString() + ", " +
				context.getString(R.string.accessibility_count_list, (position + 1), getCount()) + ", " +
				context.getString(R.string.accessibility_button));

		return view;
	}

	private void onDeviceClicked(DeviceItem item,
								 String deviceId,
								 String storeId,
								 DeviceItem tempItem,
								 View view) {
		// Taps are dropped with no selection and no analytics while clicks are blocked.
		if (clickBlocked) return;

		// 1 = washer, 2 = dryer
		int machineType = item.isWasher() ? 1 : 2;

		LgeLog.d("DeviceListAdapter","item Click , DeviceId : " + deviceId + ", type : " + (machineType == 2 ? "DRYER" : "WASHER"));

		// (machineType & 1) is nonzero only for 1, so washers are looked up in the store's washer
		// adapter and dryers in its dryer adapter. The object passed on is therefore the one held
		// there, found by id, and not this row's item.
		DeviceItem selectedItem = ((machineType & 1) > 0 ?
				LaundryMediator.getInstance().getSelectedStore().getWasherListAdapter() :
				LaundryMediator.getInstance().getSelectedStore().getDryerListAdapter()).findDeviceById(deviceId);

		// Stops before the selector is told and before analytics are logged.
		if (selectedItem == null) {
			LgeLog.d("DeviceListAdapter","item is null, return, DeviceId : " + deviceId + ", type : " + (machineType != 2 ? "WASHER" : "DRYER"));
			return;
		}

		// selector starts null, so a tap before setSelector throws a NullPointerException here.
		selector.onDeviceSelected(selectedItem);
		// Any exception while building the analytics bundle is caught and printed. The selection
		// has already been delivered by this point.
		try {
			StoreItem sc = LaundryMediator.getInstance().getStoreCache().findStore(storeId);
			Bundle b = new Bundle();
			b.putString("center_name", sc.getName());
			b.putString("center_id", storeId);
			b.putString("wish_center",
					LaundryMediator.getInstance().isMyStore(tempItem.getStoreId()) ? "yes" : "no");
			b.putString("machine_sort", tempItem.getDeviceType());
			b.putString("model_name", tempItem.getModelNm());
			b.putString("machine_id", tempItem.getDeviceId());
			b.putString("online", tempItem.isOnline() + "");
			b.putString("status", tempItem.getState());
			b.putString("reserve", tempItem.getIsReserve());
			AnalyticsHelper.AnalyticsLogger.logEvent("select_machine_item", b);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used as the register dialog's callback, so the heart turns filled only when the dialog calls
	 * back.
	 */
	private static void setFavoriteFilled(DeviceItem item,
										  ImageView machineIntrest,
										  View vs) {
		if (item.isWasher()) {
			machineIntrest.setImageResource(R.drawable.ic_heart_fill_red);
		} else {
			machineIntrest.setImageResource(R.drawable.ic_heart_fill_red);
		}
	}

	/**
	 * Used as the unregister dialog's callback to show the empty heart.
	 */
	private static void setFavoriteOutline(ImageView machineIntrest,
									   View vs) {
		machineIntrest.setImageResource(R.drawable.ic_heart_outline_gray);
	}

	/**
	 * Flips the device's favorite state in the saved preferences. The selected state and
	 * accessibility text change at once, while the heart image changes in the dialog callback.
	 */
	private void toggleFavorite(DeviceItem tempItem,
								DeviceItem item,
								String deviceId,
								String storeId,
								ImageView machineIntrest,
								View view) {

		deviceName = tempItem.getName();
		typeLabel = String.valueOf((item.isWasher()) ? 1 : 2);
		typeLabel = typeLabel.equals("1") ? "Wahser" : "Dryer";
		AddedMyItems preItems = PreferenceUtils.getMyItems();

		if (preItems.isFavoritDevice(deviceId)) {
			preItems.removeDevice(storeId, deviceId, 4);
			PreferenceUtils.updateMyItems(preItems);
			machineIntrest.setSelected(false);
			machineIntrest.setContentDescription(context.getString(R.string.interested_machine) + ", " +
					context.getString(R.string.not_selected) + ", " +
					context.getString(R.string.accessibility_button));

			DialogHelper.createAndShowDialog(context, DialogType.UNREGISTER_FAVORITE_DEVICE_NOTI, null, vs -> {
				setFavoriteOutline(machineIntrest, vs);
			}, null);

		} else {
			// When the favorites list is full, only a toast is shown and nothing is saved. The
			// analytics event below is still logged.
			if (preItems.isFavoriteDeviceFull()) {
				ToastUtils.showToast(context, context.getString(R.string.max_favorite_devices), Toast.LENGTH_SHORT);
			} else {
				// item type: machine type (1 washer, 2 dryer) + 4
				preItems.addDevice(storeId, deviceId, ((item.isWasher()) ? 1 : 2) + 4);
				PreferenceUtils.updateMyItems(preItems);
				machineIntrest.setSelected(true);
				machineIntrest.setContentDescription(context.getString(R.string.interested_machine) + ", " +
						context.getString(R.string.select) + ", " +
						context.getString(R.string.accessibility_button));

				DialogHelper.createAndShowDialog(context, DialogType.REGISTER_FAVORITE_DEVICE_NOTI, null, vs -> {
					setFavoriteFilled(item, machineIntrest, vs);
				}, null);
			}
		}

		// Logged after every tap, whether the device was added, removed or refused because the
		// list is full.
		try {
			StoreItem sc = LaundryMediator.getInstance().getStoreCache().findStore(storeId);
			Bundle b = new Bundle();
			b.putString("center_name", sc.getName());
			b.putString("center_id", storeId);
			b.putString("wish_center",
					LaundryMediator.getInstance().isMyStore(tempItem.getStoreId()) ? "yes" : "no");
			b.putString("machine_sort", tempItem.getDeviceType());
			b.putString("model_name", tempItem.getModelNm());
			b.putString("machine_name", tempItem.getName());
			AnalyticsHelper.AnalyticsLogger.logEvent("machine_wish", b);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addItem(DeviceItem svc) {
		// refresh re-sorts the list, so the added item takes its place by name, not at the end.
		// With a non-Activity context it stays at the end.
		items.add(svc);

		refresh();
	}

	public void clearItems() {
		// Refreshes so the list view shows no rows.
		items.clear();

		refresh();
	}

	public int countAppPayDevices() {
		int count = 0;
		for (int i = 0; i < items.size(); ++i) {
			// Pay type is compared without regard to case, so "app" also counts.
			if (items.get(i).getPayType().equalsIgnoreCase("APP")) {
				count++;
			}
		}

		return count;
	}


	public int countAvailable() {
		int count = 0;
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i).getAvailable()) {
				count++;
			}
		}

		return count;
	}


	public int countAvailableNotReserved() {
		int count = 0;
		for (int i = 0; i < items.size(); ++i) {
			// Reserved mode must be exactly "OFF". Other casings are not counted.
			if (items.get(i).getAvailable() && items.get(i).getIsReservedMode().equals("OFF")) {
				count++;
			}
		}

		return count;
	}


	/**
	 * Returns the first available item in list order, which is name order after a refresh. Items
	 * with reserve value "IMPOSSIBLE" are skipped unless an order index is found for their device
	 * id. Returns null when none qualify.
	 */
	public DeviceItem findFirstAvailable() {
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i).getAvailable()) {
				if (items.get(i).getIsReserve().equalsIgnoreCase("IMPOSSIBLE")) {
					LgeLog.d("DeviceListAdapter","##### isReserved");
					AddedMyItems preItems = PreferenceUtils.getMyItems();

					int arrayIdx = LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(items.get(i).getDeviceId());
					if (arrayIdx == -1) {
						continue;
					} else {
						LgeLog.d("DeviceListAdapter","##### isReserved : my reserve");
					}

				} else {
					LgeLog.d("DeviceListAdapter","##### notReserved : ");
				}

				return items.get(i);
			}
		}

		return null;
	}


	public int indexOfDevice(String deviceId) {
		for (int i = 0; i < items.size(); ++i) {
			// TextUtils.equals treats two nulls as equal, so a null id matches a row whose id is
			// null. Returns -1 when nothing matches.
			if (TextUtils.equals(items.get(i).getDeviceId(), deviceId)) {
				return i;
			}
		}

		return -1;
	}


	@Override
	public DeviceItem getItem(int location) {
		// An out-of-range location throws IndexOutOfBoundsException.
		return items.get(location);
	}

	/**
	 * Same matching as indexOfDevice, but returns the item itself, or null when nothing matches.
	 */
	public DeviceItem findDeviceById(String id) {
		for (int i = 0; i < items.size(); ++i) {
			if (TextUtils.equals(items.get(i).getDeviceId(), id)) {
				return items.get(i);
			}
		}

		return null;
	}


	public int countDeviceAvailable() {
		int count = 0;
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i).isDeviceAvailable()) {
				count++;
			}
		}

		return count;
	}

	public DeviceItem findFirstAvailableAppPay() {

		for (int i = 0; i < items.size(); ++i) {
			// Returns the first device that is available by device state and paid through the app,
			// or null.
			if (items.get(i).isDeviceAvailable() && items.get(i).getPayType().equalsIgnoreCase("APP")) {
				return items.get(i);
			}
		}

		return null;
	}


	public int countActive() {
		int count = 0;
		for (int i = 0; i < items.size(); ++i) {
			// Counts a device when either availability flag is true, so it counts the same or more
			// than countAvailable.
			if (items.get(i).getAvailable() || items.get(i).isDeviceAvailable()) {
				count++;
			}
		}

		return count;
	}

	public void logDevices() {
		for (int i = 0; i < items.size(); ++i) {
			// Writes every name and id at error level.
			Log.e("DeviceListAdapter", "###### NAME : " + items.get(i).getName());
			Log.e("DeviceListAdapter", "###### Id : " + items.get(i).getDeviceId());
		}
	}
}
