/*
 * Binds laundry device rows for a list. Each row shows the device name, a status text and style,
 * and payment, reservation, favorite and alarm icons, all chosen from the device's availability,
 * error, run state, course and reservation. getView reads shared singletons on every bind: the
 * mediator's payment alarms and selected store, the alarm store and the saved favorites. It also
 * registers the adapter with the alarm store, so onDone later redraws all rows on the UI thread. A
 * row tap resolves the device through the selected store's washer or dryer adapter and hands it to
 * the device listener. The favorite icon toggles the saved favorites and shows a confirmation
 * dialog.
 */
package app.laundry.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.AlarmItem;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.utils.DeviceListener;
import com.lge.lglaundrymanager.utils.DoneCallback;
import com.lge.lglaundrymanager.utils.ErrorCode;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.alarm.AlarmStore;
import app.dialog.DialogFactory;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceListAdapter2 extends BaseAdapter implements DoneCallback {
	
	/**
	 * Receives onDeviceSelected from onItemClick, which calls it without a null check, so it must
	 * be set before a row can be tapped.
	 */
	private DeviceListener selectionHandler;
	/**
	 * Supplies strings and drawables, and acts as the Activity for dialogs and UI-thread
	 * refreshes; refreshOnUiThread does nothing when it is not an Activity.
	 */
	private Context context;
	private String typeLabel = "";
	/**
	 * Overwritten with the device name on each favorite toggle.
	 */
	private String selectedDeviceName = "";
	/**
	 * Inflates a row only when the list offers no recycled view.
	 */
	private LayoutInflater inflater;
	/**
	 * When true, onItemClick ignores row taps.
	 */
	private boolean clickDisabled = false;
	/**
	 * Raw list whose entries are cast to DeviceItem; adapter positions index it directly.
	 */
	private ArrayList items = new ArrayList<>();

	/**
	 * Collator uses the default locale's collation rules rather than raw character codes.
	 */
	private static int compareByName(DeviceItem eDeviceItem, DeviceItem otherItem) {
		Collator instance = Collator.getInstance();
		return instance.compare(eDeviceItem.getName(), otherItem.getName());
	}

	/**
	 * Called back by the alarm store because getView registers this adapter; posting keeps
	 * notifyDataSetChanged on the UI thread whichever thread the callback arrives on.
	 */
	@Override
	public void onDone() {
			refreshOnUiThread();
	    LgeLog.d("onAlarmStateChanged DeviceListAdapter");

	}

	public int getCount() {
		return this.items.size();
	}

	/**
	 * The position doubles as the id, so ids change when sortItems reorders the list.
	 */
	public long getItemId(int i) {
		return (long) i;
	}


	public View getView(int position, View view, ViewGroup parent) {

		// Re-registers this adapter on every bind, so alarm changes reach onDone as long as any
		// row has been drawn.
		AlarmStore.getInstance().setListener(this);
		List<AlarmItem> listPaymentAlarmItem = LaundryMediator.getInstance().getPaymentAlarms().getItems();
		// Captured for the favorite click handler, which stores the favorite under this store id.
		final String shopId = LaundryMediator.getInstance().getSelectedStore().getStoreId();

		// A recycled row keeps the previous device's state, so every icon and text below is reset
		// or set again.
		if (view == null) {
			view = this.inflater.inflate(R.layout.device_list_item, parent, false);
		}

		final DeviceItem item = (DeviceItem)items.get(position);
		boolean isStateDone = false;
		// Same entry as item; the payment and favorite checks read this reference.
		final DeviceItem eDeviceItem = (DeviceItem)items.get(position);
		String strDeviceid = item.getDeviceId();
		TextView view2 = (TextView) view.findViewById(R.id.device_name);
		view2.setText(item.getName());

		TextView status = (TextView) view.findViewById(R.id.device_status);
		status.setText(item.getState());
		ImageView deviceImageState = (ImageView) view.findViewById(R.id.img_device_status);
		deviceImageState.setVisibility(View.VISIBLE);

      // Shows the washer or dryer variant, but stays hidden unless the row turns out to be the
      // user's own reservation.
      ImageView reserveImageState = (ImageView) view.findViewById(R.id.img_reserve);
			reserveImageState.setImageResource(item.isWasher() ? R.drawable.reserved_icon_washer : R.drawable.reserved_icon_dryer);
      reserveImageState.setVisibility(View.GONE);

      ImageView cardImageState = (ImageView) view.findViewById(R.id.img_card);
      cardImageState.setVisibility(View.GONE);

			// Availability alone picks the base icon; the reservation branch may switch it to the
			// unavailable variant later.
			if (item.getAvailable() != false) {
				deviceImageState.setImageResource(item.isWasher() ? R.drawable.washer_available : R.drawable.dyer_available);
			} else if (item.isWasher()) {
				deviceImageState.setImageResource(R.drawable.washer_unavailable);
			} else {
				deviceImageState.setImageResource(R.drawable.dyer_unavailable);
			}
			// Payment-complete needs all five conditions: available, a course chosen, a completed
			// payment in the alarm store, and the device's own pay-done flag.
			if (item.getAvailable() != false
					&& item.getCourse() != R.string.course_not_selected
					&& AlarmStore.getInstance().hasCompletePayment(item)
					&& eDeviceItem != null
					&& eDeviceItem.isPayDoneCheckByDeviceInfo()
			) {
				view2.setTextAppearance(view.getContext(), R.style.available_name);
				status.setTextAppearance(view.getContext(), R.style.h39_black_color);
				status.setText(R.string.state_payment_complete);
				isStateDone = true;
			} else if (item.getAvailable() == false) {
				if (item.isUnavailable() == false) {
					// A nonzero error shows the code name without its prefix, so ERROR_X reads as
					// X. ERROR_DE1 shows the close-door text instead.
					if (item.getDefinedError() != 0) {
						String error = context.getString(R.string.error_status_text, item.getErrorInfo().name().replace("ERROR_", ""));
						if(item.getErrorInfo() == ErrorCode.ERROR_DE1)
							error = context.getString(R.string.close_door);
						status.setText(error);
						status.setContentDescription(view.getContext().getString(item.getDefinedError()));
						view2.setTextAppearance(view.getContext(), R.style.time_data);
						status.setTextAppearance(view.getContext(), R.style.unavailable_staus);
						isStateDone = true;
					} else if (item.getState().equalsIgnoreCase("pause")) {
						status.setText(R.string.device_status_pause);
						status.setContentDescription(view.getContext().getString(R.string.device_status_pause));
						view2.setTextAppearance(view.getContext(), R.style.available_name);
						status.setTextAppearance(view.getContext(), R.style.pause_status);
					} else if (item.getState().equalsIgnoreCase("end")) {
							status.setText(R.string.end);
							status.setContentDescription(view.getContext().getString(R.string.end));
							view2.setTextAppearance(view.getContext(), R.style.h6_black_color);
							status.setTextAppearance(view.getContext(), R.style.h39_black_color);
					} else {
						// Hours above zero use the hour-and-minute format. With 0 hours and 40
						// minutes, only the 40-minute format is used.
						if (item.getRemainHour() > 0) {
							status.setText(view.getContext().getString(R.string.remain_time_hour_min, item.getRemainHour(), item.getRemainMin()));
							status.setContentDescription(view.getContext().getString(R.string.accessibility_hour_left, item.getRemainHour(), item.getRemainMin(), view.getContext().getString(item.getStateName())));
						} else {
							status.setText(view.getContext().getString(R.string.remain_time_min, item.getRemainMin()));
							status.setContentDescription(view.getContext().getString(R.string.accessibility_min_left, item.getRemainMin(), view.getContext().getString(item.getStateName())));
						}
						view2.setTextAppearance(view.getContext(), R.style.available_name);
						status.setTextAppearance(view.getContext(), R.style.pause_status);
					}
					// Every busy sub-state marks the row as done. The offline and unavailable
					// branch below does not, so a matching payment alarm never shows the card icon
					// there.
					isStateDone = true;
				} else {
					if (!item.isOnline()) {
						status.setText(R.string.device_state_offline);
						status.setContentDescription(view.getContext().getString(R.string.device_state_offline));
					} else {
						status.setText(R.string.unavailable);
						status.setContentDescription(view.getContext().getString(R.string.unavailable));
					}
					view2.setTextAppearance(view.getContext(), R.style.time_data);
					status.setTextAppearance(view.getContext(), R.style.unavailable_staus);
				}
			} else if (eDeviceItem.getCourse() == R.string.course_not_selected) {
				if (item.getReservedMode().equalsIgnoreCase("ON") == true) {
					LgeLog.d("Device List, someone reserved the device:" + strDeviceid + ", but I don't know if it's me or someone else.");
					PreferenceUtils.getMyItems();
					// A hit in the order status store for this device id is taken as the user's
					// own reservation.
					int reservationIndex = LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(item.getDeviceId());
						if (reservationIndex != -1){
							LgeLog.d("Device List, I confirmed the reservation, I'm the one who made the reservation!");
							status.setText(R.string.status_my_reservation); // my reservation
							status.setContentDescription(view.getContext().getString(R.string.status_my_reservation));
							view2.setTextAppearance(view.getContext(), R.style.available_name);
							status.setTextAppearance(view.getContext(), R.style.booking_staus);
							reserveImageState.setVisibility(View.VISIBLE);
						} else {
							LgeLog.d("Device List, I confirmed the reservation, but I am not the one who made the reservation.");
							status.setText(R.string.reserving); // not my reservation
							status.setContentDescription(view.getContext().getString(R.string.reserving));
							status.setTextAppearance(view.getContext(), R.style.unavailable_staus);
							view2.setTextAppearance(view.getContext(), R.style.available_name);
							// Another user's reservation shows the device as unavailable and keeps
							// the reserve icon hidden.
							deviceImageState.setImageResource(item.isWasher() ? R.drawable.washer_unavailable : R.drawable.dyer_unavailable);
							reserveImageState.setVisibility(View.GONE);
						}
						cardImageState.setVisibility(View.GONE);

					isStateDone = true;
				} else {
					status.setText(R.string.available_for_devicelist);
					status.setContentDescription(view.getContext().getString(R.string.available_for_devicelist));
					view2.setTextAppearance(view.getContext(), R.style.available_name);
					status.setTextAppearance(view.getContext(), R.style.available_staus);
					isStateDone = true;
				}
			} else {
				view2.setTextAppearance(view.getContext(), R.style.available_name);
				status.setTextAppearance(view.getContext(), R.style.h39_black_color);
				status.setText(R.string.standby);
				isStateDone = true;
			}
			// Set again on each bind so a recycled row taps through to its current device.
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					DeviceListAdapter2.this.onItemClick(item, strDeviceid, view);
				}
			});

		// Each payment alarm for this device either shows the paid card icon, hiding the reserve
		// icon, or hides it. With several matching alarms, the last one decides.
		for (int i = 0; i < listPaymentAlarmItem.size(); i++) {

			AlarmItem selectedPaymentItem = listPaymentAlarmItem.get(i);
			DeviceItem deviceItem = selectedPaymentItem.getDeviceItem();
			if (deviceItem.getDeviceId().equals(item.getDeviceId())) {
				if (isStateDone && eDeviceItem != null && eDeviceItem.isPayDoneCheckByDeviceInfo()) {
					// 1 means washer and 2 means dryer; the bit test below is true only for 1.
					int iType = item.isWasher() ? 1 : 2;
					if (context != null) {
						if ((iType & 1) > 0) {
							cardImageState.setImageDrawable(context.getDrawable(R.drawable.paid_icon_washer));

						} else {
							cardImageState.setImageDrawable(context.getDrawable(R.drawable.paid_icon_dryer));
						}
					}
					cardImageState.setVisibility(View.VISIBLE);
					reserveImageState.setVisibility(View.GONE);
				} else {
					cardImageState.setVisibility(View.GONE);
				}
			}

		}

		ImageView interestIcon = (ImageView) view.findViewById(R.id.img_device_interest);
		interestIcon.setVisibility(View.VISIBLE);
		interestIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				DeviceListAdapter2.this.toggleFavorite(eDeviceItem, item, strDeviceid, shopId, interestIcon, view);
			}
		});
		// Favorite state is re-read from saved preferences on every bind, so toggles made
		// elsewhere show after the next refresh.
		AddedMyItems myItem = PreferenceUtils.getMyItems();
		if (myItem.isFavoritDevice(strDeviceid)) {
			interestIcon.setImageResource(item.isWasher() ? R.drawable.interest_device_foc_washer : R.drawable.interest_device_foc_dryer);
		} else {
			interestIcon.setImageResource(R.drawable.interest_device_nor);
		}

		ImageView alarmIcon = (ImageView) view.findViewById(R.id.img_device_alarm);
		alarmIcon.setVisibility(View.VISIBLE);
		// Focused washer or dryer alarm icon when the alarm store holds an alarm for this device;
		// otherwise the neutral icon. The accessibility text follows.
		if (AlarmStore.getInstance().hasStoredAlarm(item.getDeviceId())) {
			alarmIcon.setImageResource(
					item.isWasher() ?
							R.drawable.ic_alarm_washer_foc : R.drawable.ic_alarm_dryer_foc);
			alarmIcon.setContentDescription(
					context.getText(
							R.string.accessibility_alarm_on));
		} else {
			alarmIcon.setImageResource(R.drawable.alarm_icon_nor);
			alarmIcon.setContentDescription(
					context.getText(
							R.string.accessibility_alarm_off));
		}

		return view;

	}

	public DeviceItem getItem(int i){
		return (DeviceItem) this.items.get(i);
	}

	/**
	 * Looks the device up again by id in the selected store's washer or dryer adapter, so the
	 * listener receives that adapter's instance. If the id is not found there, it only logs.
	 */
	private void onItemClick(DeviceItem deviceItem, String str, View view) {

		if (!this.clickDisabled) {

			// 1 = washer, 2 = dryer
			int iWasherOrDryer = deviceItem.isWasher() ? 1 : 2;


			LgeLog.d("DeviceListAdapter",
					"item Click , DeviceId : " + str + ", type : " + (iWasherOrDryer == 2 ? "DRYER" : "WASHER"));

			DeviceItem selectedItem = ((iWasherOrDryer & 1) > 0 ?
					LaundryMediator.getInstance().getSelectedStore().getWasherListAdapter()
					: LaundryMediator.getInstance().getSelectedStore().getDryerListAdapter()).findDeviceById(str);

			if (selectedItem != null) {

				selectionHandler.onDeviceSelected(selectedItem);
            
				return;
			}
			LgeLog.d("DeviceListAdapter",
					"item is null, return, DeviceId : " + str + ", type : " + (iWasherOrDryer != 2 ? "WASHER" : "DRYER"));
		}
	}

	/**
	 * Run from the dialog's confirm click, so the focused icon appears once the user confirms.
	 */
	private static void setFavoriteFocusIcon(DeviceItem eDeviceItem, ImageView interestIcon, View clickedView) {
		interestIcon.setImageResource(eDeviceItem.isWasher() ? R.drawable.interest_device_foc_washer : R.drawable.interest_device_foc_dryer);
	}

	private static void setFavoriteNormalIcon(ImageView interestIcon, View view) {
		interestIcon.setImageResource(R.drawable.interest_device_nor);
	}

	/**
	 * Saves the change at once, then shows a non-cancelable notice whose confirm click swaps the
	 * icon image; the selected state changes immediately. A device is added with type code 1 or 2
	 * plus 4 (washer 5, dryer 6) and removed with code 4.
	 */
	private void toggleFavorite(DeviceItem eDeviceItem, DeviceItem deviceItem, String strDeviceId, String strStoreId, ImageView interestIcon, View clickedView) {
		AddedMyItems myItem;
        
		selectedDeviceName = eDeviceItem.getName();
		int isWasher = deviceItem.isWasher() ? 1 : 2;
		typeLabel = String.valueOf(isWasher);
		typeLabel = typeLabel.equals("1") ? "Wahser" : "Dryer";
		myItem = PreferenceUtils.getMyItems();

		if (!myItem.isFavoritDevice(strDeviceId)) {
			myItem.addDevice(strStoreId, strDeviceId, (deviceItem.isWasher() ? 1 : 2) + 4);
			PreferenceUtils.updateMyItems(myItem);
            interestIcon.setSelected(true);
            showDialog(DialogType.REGISTER_FAVORITE_DEVICE_NOTI, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFavoriteFocusIcon(deviceItem, interestIcon, v);
                }
            }, null);
		} else {
			myItem.removeDevice(strStoreId, strDeviceId, 4);
            PreferenceUtils.updateMyItems(myItem);
            interestIcon.setSelected(false);
            showDialog(DialogType.UNREGISTER_FAVORITE_DEVICE_NOTI, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFavoriteNormalIcon(interestIcon, v);
                }
            }, null);
		}
	}

	private void refreshList() {
        notifyDataSetChanged();
    }


	/**
	 * Without an Activity context no refresh is posted.
	 */
	public void refreshOnUiThread() {
		if (this.context instanceof Activity) {
			((Activity) this.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshList();
				}
			});
		}
	}

	/**
	 * The context is cast to Activity, so this throws when the adapter holds any other Context.
	 * The window background is replaced with a fully transparent colour after show.
	 */
	public AlertDialog showDialog(DialogType dialogType, View.OnClickListener listener, View.OnClickListener confirmListener, Bundle args){
		AlertDialog dialog = DialogFactory.createDialog(dialogType, (Activity)this.context, listener, confirmListener, args);
		dialog.show();
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		return dialog;
	}

	/**
	 * Sorts in place without notifying; call refreshOnUiThread afterwards to redraw.
	 */
	public void sortItems() {
		Collections.sort(this.items,(se, other) -> compareByName((DeviceItem) se, (DeviceItem) other));
	}
}
