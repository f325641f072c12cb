/*
 * Backs a filterable store list. allStores is the master list; filteredStores is what getCount,
 * getItem and getView show, and StoreFilter replaces it with stores whose name or address contains
 * the typed text. attach must run first to supply the context and inflater. updateDistances
 * measures each store's distance from a point on a background thread and reorders allStores
 * nearest first, or by name when there is no point. It then rebuilds storeIndex, the
 * id-to-position map that updateStore uses to copy fresh washer, dryer and day-off data into
 * existing entries.
 */
package app.laundry.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.LgeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StoreListAdapter5 extends BaseAdapter implements Filterable {
	/**
	 * Created lazily on the first getFilter call and reused afterwards.
	 */
	Filter filter;
	/**
	 * Fallback images picked by position modulo 4, so the same image repeats every four rows.
	 */
	private static int[] storeImages = new int[] {
			R.drawable.store1,
			R.drawable.store2,
			R.drawable.store3,
			R.drawable.store4,
	};
	private String filterKey = "";
	/**
	 * When true, getView hides each row's info icon.
	 */
	private boolean hideInfo = false;
	private Context context;
	private List allStores = new ArrayList();
	/**
	 * After resetFilter this is the same object as allStores, so changes to the master list then
	 * show up directly.
	 */
	private List filteredStores = new ArrayList();
	private LayoutInflater inflater;
	/**
	 * Maps store id to position in allStores. It goes stale whenever allStores is reordered or
	 * changed, until rebuildIndex runs.
	 */
	private HashMap storeIndex = new HashMap();
	/**
	 * Upper-cased constraint from the last filtering pass; notifyChangedOnUiThread clears it,
	 * which turns highlighting off.
	 */
	String filterText;
	private int cardLayoutId = R.layout.content_marker_item;

	private void notifyChanged() {
		notifyDataSetChanged();
	}

	/**
	 * Lower-cases both names with the default locale and compares character codes, not locale
	 * collation.
	 */
	private static int compareByName(StoreItem storeItem1, StoreItem storeItem2) {
		return storeItem1.getName().toLowerCase().compareTo(storeItem2.getName().toLowerCase());
	}


	// Highlights the part of the name that matches the current filter text
	private void highlightMatch(String name, StoreViewHolder holder) {
		// Matching ignores case under US rules. For the name "Sunny Wash" and filter "WASH", the
		// match starts at 6 and ends at 6 + 4 = 10.
		if (this.filterText != null && !this.filterText.isEmpty()) {
			int indexOf = name.toLowerCase(Locale.US).indexOf(this.filterText.toLowerCase(Locale.US));
			int length = this.filterText.length() + indexOf;
			if (indexOf != -1) {
				SpannableString spannableString = new SpannableString(name);
				ColorStateList colorStateList = new ColorStateList(new int[][] { new int[0] }, new int[] { -8736267 });
				spannableString.setSpan(new TextAppearanceSpan((String) null, 1, -1, colorStateList, (ColorStateList) null), indexOf, length, 33);
				holder.nameView.setText(spannableString);
				return;
			}
		}

		holder.nameView.setText(name);
	}

	public void addStore(StoreItem store) {
		this.allStores.add(store);
	}

	/**
	 * Location.distanceTo returns metres; the two provider names only label the points.
	 */
	public double distanceBetween(LatLng from, LatLng to) {
		Location fromLocation = new Location("A");
		fromLocation.setLatitude(from.latitude);
		fromLocation.setLongitude(from.longitude);
		Location toLocation = new Location("B");
		toLocation.setLatitude(to.latitude);
		toLocation.setLongitude(to.longitude);

		return fromLocation.distanceTo(toLocation);
	}

	/**
	 * Clears only the master list. filteredStores keeps its entries unless it is the same object
	 * as allStores, which happens after resetFilter.
	 */
	public void reload() {
		this.allStores.clear();
		notifyChangedOnUiThread();
	}

	public int getCount() {
		return this.filteredStores.size();
	}

	public Filter getFilter() {
		if (this.filter == null) {
			filter = new StoreFilter();
		}
		return this.filter;
	}

	public long getItemId(int i) {
		return (long) i;
	}

	/**
	 * Holder pattern: child views are looked up once per inflated row and cached in the view tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreViewHolder view;

		if (convertView == null) {
			convertView = this.inflater.inflate(this.cardLayoutId, parent, false);
			view = new StoreViewHolder();
			view.nameView = (TextView) convertView.findViewById(R.id.tv_map_card_shop_name);
			view.distanceView = (TextView) convertView.findViewById(R.id.tv_map_card_distance);
			view.infoLayout = (LinearLayout) convertView.findViewById(R.id.tv_map_card_infdo);
			view.addressView = (TextView) convertView.findViewById(R.id.tv_map_card_address);
			view.infoIcon = (ImageView) convertView.findViewById(R.id.img_detail_shop_info);
			view.statusView = (TextView) convertView.findViewById(R.id.content_item_device_status);
			view.storeLayout = (LinearLayout) convertView.findViewById(R.id.img_store_linear);
			view.storeImage = (ImageView) convertView.findViewById(R.id.img_store);
			convertView.setTag(view);
		} else {
			view = (StoreViewHolder) convertView.getTag();
		}

		view.nameView.setText(((StoreItem) this.filteredStores.get(position)).getName());
		view.distanceView.setText(((StoreItem) this.filteredStores.get(position)).getStrDistance());
		view.addressView.setText(((StoreItem) this.filteredStores.get(position)).getAddress().getSimpleAddress());
		// Each count array needs at least two entries. With washers {3, 10} and dryers {1, 4}, the
		// text reads "<washer label> 3/10 | <dryer label> 1/4".
		String statusText = this.context.getString(R.string.text_washer) + " " + ((StoreItem) this.filteredStores.get(position)).getWashers()[0] + "/" + ((StoreItem) this.filteredStores.get(position)).getWashers()[1] + " | " + this.context.getString(R.string.text_dryer) + " " + ((StoreItem) this.filteredStores.get(position)).getDryers()[0] + "/" + ((StoreItem) this.filteredStores.get(position)).getDryers()[1];
		view.statusView.setText(statusText);

		// Three specific pin codes get dedicated images; every other store gets a fallback image
		// by position.
		if(((StoreItem) this.filteredStores.get(position)).getPinCode().equals("214984")){
			Glide.with(context).load(R.drawable.gohyun1).into(view.storeImage);
		}else if(((StoreItem) this.filteredStores.get(position)).getPinCode().equals("449438")){
			Glide.with(context).load(R.drawable.gohyun2).into(view.storeImage);
		}else if(((StoreItem) this.filteredStores.get(position)).getPinCode().equals("929032")){
			Glide.with(context).load(R.drawable.ph_bocoho1).into(view.storeImage);
		}else{
			Glide.with(context).load(storeImages[position % 4]).into(view.storeImage);
		}

		// getItem reads the same filteredStores entry, so the highlighted name replaces the plain
		// name set above.
		highlightMatch(this.getItem(position).getName(), view);
		if (this.hideInfo) {
			view.infoIcon.setVisibility(View.GONE);
		} else {
			view.infoIcon.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Makes both fields the same list object without notifying the list.
	 */
	public void resetFilter() {
		this.filteredStores = this.allStores;
	}

	public List getFilteredStores() {
		return this.filteredStores;
	}

	/**
	 * Returns a position in allStores, not in the filtered list; linear scan, -1 when absent.
	 */
	public int indexOfStore(String storeId) {
		for (int i = 0; i < this.allStores.size(); i++) {
			if (((StoreItem) allStores.get(i)).getStoreId().equals(storeId)) return i;
		}
		return -1;
	}

	public StoreItem getItem(int arg2) {
		return (StoreItem) this.filteredStores.get(arg2);
	}

	/**
	 * Linear scan returning the first store with this id, or null when none matches.
	 */
	public StoreItem findStore(String id) {
		Iterator iterator = this.allStores.iterator();

		StoreItem store;
		do {
			if (!iterator.hasNext()) {
				return null;
			}
			store = (StoreItem) iterator.next();
		} while (!store.getStoreId().equals(id));
		return store;

	}

	public List<StoreItem> getAllStores() {
		return this.allStores;
	}

	/**
	 * Copies allStores into a new list, so later filtering and clearing of the master do not alter
	 * it. It then notifies, which also clears filterText.
	 */
	public void makeFilteredData() {
		LgeLog.d("LocationListAdapter", "makeFilteredData");
		filteredStores = new ArrayList<>();
		this.filteredStores.clear();
		this.filteredStores.addAll(this.allStores);
		LgeLog.d("LocationListAdapter", "makeFilteredData Size : " + filteredStores.size());
		notifyChangedOnUiThread();
	}

	/**
	 * filterText is cleared before the refresh is posted, and neither happens without an Activity
	 * context.
	 */
	public void notifyChangedOnUiThread() {
		if (this.context != null && this.context instanceof Activity) {
			this.filterText = null;
			((Activity)this.context).runOnUiThread(new Runnable() {
				public void run() {
					notifyChanged();
				}
			});
		}
	}

	/**
	 * Mutates allStores off the UI thread and does not notify the list. The index is rebuilt only
	 * after the reordering, so it matches the new positions.
	 */
	public void updateDistances(final LatLng location) {
		new Thread(new Runnable() {
			public void run() {
				updateDistances(location, allStores);
				rebuildIndex();
			}
		}).start();
	}

	/**
	 * With a point, each store that has coordinates gets its distance, then an exchange sort swaps
	 * any earlier store that is farther than a later one. For distances 5, 2, 3, pass 0 gives 2,
	 * 5, 3 and pass 1 gives 2, 3, 5. Stores with an empty distance string are never swapped.
	 * Without a point, located stores get distance -1 and the list is sorted by name.
	 */
	public void updateDistances(LatLng aLatLng, List aList) {
		LgeLog.d("LocationListAdapter", "setAllDistance");
		int i = 0;
			if ((aLatLng != null) ) {
			for (int j = 0; j < aList.size(); j++) {
				if (((StoreItem) aList.get(j)).getLatLng() != null) {
						double distance = distanceBetween(aLatLng, ((StoreItem) aList.get(j)).getLatLng());
						((StoreItem) aList.get(j)).setDistance(distance);
					}
				}
				while (i < aList.size()) {
					for (int j = i + 1; j < aList.size(); ++j) {

						StoreItem storeItem = ((StoreItem) aList.get(i));
						if (!storeItem.getDistance().equals("") && !((StoreItem) aList.get(j)).getDistance().equals("") && storeItem.getDoubleDistance() > ((StoreItem) aList.get(j)).getDoubleDistance()) {
							Collections.swap(aList, i, j);
						}
					}
					i++;
				}
			} else {
				while (i < aList.size()) {
					if (((StoreItem) aList.get(i)).getLatLng() != null) {
						((StoreItem) aList.get(i)).setDistance(-1.0);
					}
					i++;
				}
				Collections.sort(aList, (eStore, other)->compareByName((StoreItem) eStore, (StoreItem) other));
			}
		}

	/**
	 * Must run before getView, which inflates rows through the inflater set here.
	 */
	public void attach(Context ctx) {
		this.context = ctx;
		// This method must run before getView, which uses the inflater.
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setFilterKey(String aString) {
		this.filterKey = aString;
	}

	public void setHideInfo(Boolean hideInfo) {
		this.hideInfo = hideInfo;
		notifyChangedOnUiThread();
	}

	/**
	 * Maps each store id to its current position; with duplicate ids, the last position wins.
	 */
	public void rebuildIndex() {
		this.storeIndex.clear();

		for (int i = 0; i < this.allStores.size(); i++) {
			storeIndex.put(((StoreItem) allStores.get(i)).getStoreId(), i);
		}

	}

	/**
	 * Rebuilds the index when it is empty. Skips ids it does not know, and returns when the
	 * indexed entry no longer carries this id, as after a reorder without a rebuild. Only washers,
	 * dryers and day off are copied, and nothing is notified.
	 */
	public void updateStore(StoreItem aStore) {
		if (this.storeIndex.size() == 0) {
			rebuildIndex();
		}
		if (this.storeIndex.size() > 0 && this.storeIndex.containsKey(aStore.getStoreId())) {
			int index = (Integer) this.storeIndex.get(aStore.getStoreId());
			StoreItem eStore = (StoreItem) this.allStores.get(index);
			if (eStore == null || !eStore.getStoreId().equals(aStore.getStoreId())) {
				return;
			}

			((StoreItem) this.allStores.get(index)).setWashers(aStore.getWashers());
			((StoreItem) this.allStores.get(index)).setDryers(aStore.getDryers());
			((StoreItem) this.allStores.get(index)).setDayOff(aStore.getDayOff());
		}
	}

	private class StoreFilter extends Filter {
		private StoreFilter() {
		}

		/**
		 * Filter runs this on its worker thread. An empty constraint returns allStores itself.
		 * Otherwise a store matches when its upper-cased name or simple address contains the
		 * upper-cased constraint, so "wash" matches "Sunny Wash".
		 */
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			filterText = constraint.toString().toUpperCase(Locale.getDefault());
			if (filterText.length() == 0) {
				result.values = allStores;
				result.count = allStores.size();
			} else {
				ArrayList<StoreItem> filteredValues = new ArrayList<StoreItem>();
				// Capitalize all letters in the constraint string
				String filterPatternUpper = constraint.toString().toUpperCase(Locale.getDefault());
				for (StoreItem store : (List<StoreItem>) allStores) {
					if (store.getName().toUpperCase().contains(filterPatternUpper) ||
							store.getAddress().getSimpleAddress().toUpperCase().contains(filterPatternUpper)) {
						filteredValues.add(store);
					}
				}
				result.values = filteredValues;
				result.count = filteredValues.size();// Count of matched stores
			}
				return result;
		}

		/**
		 * results.values is cast to ArrayList, which holds for both branches above while allStores
		 * is an ArrayList. Zero matches invalidate the list instead of just refreshing it.
		 */
		protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
			filteredStores = (ArrayList)results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
	/**
	 * Cached child views of one row, stored in the row's tag by getView.
	 */
	static class StoreViewHolder {
		TextView addressView, distanceView, nameView;
		LinearLayout infoLayout;
		ImageView infoIcon;
		TextView statusView;
		ImageView storeImage;
		LinearLayout storeLayout;
	}
}
