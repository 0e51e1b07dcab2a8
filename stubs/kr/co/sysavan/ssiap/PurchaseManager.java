/*
 * Stand-in for the store's billing service, which is not part of this project. It keeps the
 * registered items and what was bought, and answers unpaid: no purchase is ever charged, so a
 * purchase ends cancelled and a restore finds nothing.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
	public enum PublishingStore { GoogleStoreV3 }

	public enum ResultType { SUCCESS, SUCCESS_BUT_NO_PURCHASED_ITEM, ERROR_PURCHASED_ALREADY, ERROR_PURCHASE_CANCEL }

	public enum StoreItemType { COUNTABLE_ITEM, SINGLE_PERMANENCY_ITEM }

	public static class StoreConfig {
		public static boolean ConfirmBeforePurchase = true;
		public static boolean TryRestoreWhenFirstPurchase = true;
		public static String GoogleVendorPublicKey = "";
	}

	public static class StoreItem {
		final String itemId;
		final String price;
		final StoreItemType type;

		public StoreItem(String itemId, String productId, String title, String price, StoreItemType type) {
			this.itemId = itemId;
			this.price = price;
			this.type = type;
		}
	}

	public static class UnconsumedPurchasedItem {
	}

	public interface OnCompleteStoreProcessListener {
		boolean OnCompleteStoreProcess(ResultType result);
	}

	public interface OnCompleteConsumeItemListener {
		boolean OnCompleteConsumeItem(boolean allConsumed, Collection<UnconsumedPurchasedItem> consumedItems,
				Collection<UnconsumedPurchasedItem> unconsumedItems);
	}

	static PurchaseManager sInst = null;

	private final HashMap<String, StoreItem> mItems = new HashMap<String, StoreItem>();
	private final Set<String> mPurchasedIds = new HashSet<String>();

	public static void initialize(Application app, PublishingStore store) {
		if (sInst == null)
			sInst = new PurchaseManager();
	}

	public static PurchaseManager inst() {
		return sInst;
	}

	// The store would charge the user here; the stand-in never does.
	protected boolean charge(StoreItem item) {
		return false;
	}

	public void setCurrentActivity(Activity act) {
	}

	public void closeStoreActivity() {
	}

	public void clearRegisteredStoreItems() {
		mItems.clear();
	}

	public void registerStoreItem(StoreItem item) {
		mItems.put(item.itemId, item);
	}

	/**
	 * A completed purchase writes the item's price into extraData under "price". Only
	 * non-consumables stay purchased: a consumable is used up at once.
	 */
	public void purchaseItem(String itemId, OnCompleteStoreProcessListener listener, String developerPayload,
			JSONObject extraData) {
		StoreItem item = mItems.get(itemId);
		ResultType result = ResultType.ERROR_PURCHASE_CANCEL;
		if (item.type == StoreItemType.SINGLE_PERMANENCY_ITEM && mPurchasedIds.contains(itemId)) {
			result = ResultType.ERROR_PURCHASED_ALREADY;
		} else if (charge(item)) {
			if (item.type == StoreItemType.SINGLE_PERMANENCY_ITEM)
				mPurchasedIds.add(itemId);
			try {
				extraData.put("price", item.price);
			} catch (JSONException e) {
			}
			result = ResultType.SUCCESS;
		}
		listener.OnCompleteStoreProcess(result);
	}

	public ArrayList<UnconsumedPurchasedItem> getUnconsumedPurchaseItem() {
		return new ArrayList<UnconsumedPurchasedItem>();
	}

	public void consumeItems(ArrayList<UnconsumedPurchasedItem> items, OnCompleteConsumeItemListener listener) {
		listener.OnCompleteConsumeItem(true, items, new ArrayList<UnconsumedPurchasedItem>());
	}

	public void restoreAllItems(OnCompleteStoreProcessListener listener) {
		listener.OnCompleteStoreProcess(mPurchasedIds.isEmpty() ? ResultType.SUCCESS_BUT_NO_PURCHASED_ITEM : ResultType.SUCCESS);
	}

	public Set<String> getPurchasedStoreItemIds() {
		return new HashSet<String>(mPurchasedIds);
	}
}
