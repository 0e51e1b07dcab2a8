/*
 * Static bridge between native game code and PurchaseManager for in-app purchases. setApplication
 * and setActivity store the context that initIAP then passes to PurchaseManager, so they have to
 * be called first. On the Google store, purchaseItem first consumes leftover purchases and then
 * registers and buys the item. restoreNonConsumableItems collects the ids of owned items. Outcomes
 * go back asynchronously through the two native methods, carrying SSGameIAPPurchaseType ordinals.
 */
package kr.co.sysavan;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.sysavan.ssiap.PurchaseManager;
import kr.co.sysavan.ssiap.PurchaseManager.OnCompleteConsumeItemListener;
import kr.co.sysavan.ssiap.PurchaseManager.OnCompleteStoreProcessListener;
import kr.co.sysavan.ssiap.PurchaseManager.PublishingStore;
import kr.co.sysavan.ssiap.PurchaseManager.ResultType;
import kr.co.sysavan.ssiap.PurchaseManager.StoreConfig;
import kr.co.sysavan.ssiap.PurchaseManager.StoreItem;
import kr.co.sysavan.ssiap.PurchaseManager.StoreItemType;
import kr.co.sysavan.ssiap.PurchaseManager.UnconsumedPurchasedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSGameIAP {

	static Application mApp = null;
	static Activity mAct = null;
	/**
	 * Stays GoogleStoreV3 unless the two-argument initIAP sets another store; purchaseItem
	 * consumes leftover purchases first only on GoogleStoreV3.
	 */
	static PublishingStore mPublishingStore = PublishingStore.GoogleStoreV3;
	
	/**
	 * The ordinals are the int item-type codes that callers pass in: 1 is consumable and 2 is
	 * non-consumable, while 0 maps to no store type.
	 */
	enum SSGameIAPItemType{SSGameIAPItemTypeNone, SSGameIAPItemTypeConsumable, SSGameIAPItemTypeNonConsumable};
	
	/**
	 * The ordinals are the purchaseType codes sent to the native callbacks: 0 for a cancelled
	 * purchase, 1 for purchased, 2 for restored and 3 for failed.
	 */
	enum SSGameIAPPurchaseType {
		PurchaseTypeNone,
		PurchaseTypePurchased,
		PurchaseTypeRestored,
		PurchaseTypeFailed,
		PurchaseTypeFailedByHack,
	};
	
	public static void setApplication( Application app )
	{
		mApp = app;
	}
	
	public static void setActivity( Activity act )
	{
		mAct = act;
	}
	
	public static void initIAP( String publicKey )
	{
		initIAP(publicKey, PublishingStore.GoogleStoreV3);
	}
	
	/**
	 * Turns off the store's confirm-before-purchase and restore-on-first-purchase steps, and
	 * clears items registered earlier so that each init starts with none.
	 */
	public static void initIAP( String publicKey, PublishingStore publishingStore )
	{
		StoreConfig.ConfirmBeforePurchase = false;
		StoreConfig.TryRestoreWhenFirstPurchase = false;
		StoreConfig.GoogleVendorPublicKey = publicKey;			
		mPublishingStore = publishingStore;
		
		PurchaseManager.initialize(mApp, mPublishingStore);
		PurchaseManager.inst().setCurrentActivity(mAct);

		PurchaseManager.inst().clearRegisteredStoreItems();
	}
	
	public static void consumePrevItems( final String productId, final String title, final String price, final int itemType )
	{
	}
	
	public static boolean purchaseItemInternal( final String productId, final String title, final String price, final int itemType) {
		// Maps the caller's type code to a store type. For example, itemType 2 gives
		// SINGLE_PERMANENCY_ITEM, while 0 or any unknown code finds nothing and returns false
		// before any purchase starts.
		Hashtable<Integer, StoreItemType> itemTable = new Hashtable<Integer, StoreItemType>();
		itemTable.put(SSGameIAPItemType.SSGameIAPItemTypeConsumable.ordinal(), StoreItemType.COUNTABLE_ITEM);
		itemTable.put(SSGameIAPItemType.SSGameIAPItemTypeNonConsumable.ordinal(), StoreItemType.SINGLE_PERMANENCY_ITEM);

		StoreItemType storeItemType = itemTable.get(itemType);

		if(storeItemType == null)
		{
			return false;
		}
		// productId is passed as both of the first two constructor arguments.
		StoreItem storeItem = new StoreItem((String)productId,
				(String)productId, 
				(String)title,
				(String)price, 
				storeItemType);

		PurchaseManager.inst().registerStoreItem(storeItem);

		final String fProductId = productId;
		// The outcome arrives later in this listener, which closes the store screen and reports
		// through SSGameIAP_PurchaseProductResult; the true returned below only means the request
		// was made.
		PurchaseManager.inst().purchaseItem(productId, new OnCompleteStoreProcessListener() {
			@Override
			public boolean OnCompleteStoreProcess(ResultType result) {
				PurchaseManager.inst().closeStoreActivity();

				// an already owned non-consumable counts as purchased
				if (result == ResultType.SUCCESS || (itemType == SSGameIAPItemType.SSGameIAPItemTypeNonConsumable.ordinal() && result == ResultType.ERROR_PURCHASED_ALREADY) )
				{					
					SSGameIAP.SSGameIAP_PurchaseProductResult(fProductId, SSGameIAPPurchaseType.PurchaseTypePurchased.ordinal());
				}
				else if (result == ResultType.ERROR_PURCHASE_CANCEL)
				{		
					SSGameIAP.SSGameIAP_PurchaseProductResult(fProductId, SSGameIAPPurchaseType.PurchaseTypeNone.ordinal());
				}
				else {
					SSGameIAP.SSGameIAP_PurchaseProductResult(fProductId, SSGameIAPPurchaseType.PurchaseTypeFailed.ordinal());
				}
				
				return false;
			}

		}, null, mExtraData);

		return true;
	}

	static JSONObject mExtraData = new JSONObject();
	
	/**
	 * Builds a JSON string holding a numeric price plus currency and country codes, which are
	 * taken from the default locale and not from the price text. The first run of digits, commas
	 * and dots is kept with its commas removed, so "USD 1,299.00" gives "1299.00". If mExtraData
	 * has no "price" key, getString throws, the exception is swallowed, and "{}" is returned.
	 */
	public static String getExtraData(){
		JSONObject jsondata = new JSONObject();
		try {
			if(mExtraData != null)
			{
				String szPrice = mExtraData.getString("price");
				if (szPrice != null)
				{
					String szPureNumber = szPrice;
					
					Pattern allowChars = Pattern.compile("([0-9,.]+)");
					
					Matcher m = allowChars.matcher(szPrice);
					if (m.find()) {
						szPureNumber = m.group().replace(",", "");		        	
					}

					Locale defaultloc = Locale.getDefault();		          
					String szCurrencyCode = Currency.getInstance(defaultloc).getCurrencyCode();		 
					String szCountryCode = defaultloc.getCountry();		    

					jsondata.put("price" , szPureNumber);
					jsondata.put("currencyCode" , szCurrencyCode);
					jsondata.put("countryCode" , szCountryCode);
				}
			}
		} catch (JSONException e) {
		}

		return jsondata.toString();
	}
	
	public static boolean purchaseItem( final String productId, final String title, final String price, final int itemType)
	{
		final String fPID = productId;
		final String fTitle = title;
		final String fPrice = price;
		final int fItemType = itemType;
		
		// Leftover unconsumed purchases are consumed first, and the new purchase starts from the
		// completion callback whether or not all of them were consumed.
		if (mPublishingStore == PublishingStore.GoogleStoreV3)
		{
			// consume any leftover purchases before starting the new one
			final ArrayList<UnconsumedPurchasedItem> unconsumedItems = PurchaseManager.inst().getUnconsumedPurchaseItem();
    
			PurchaseManager.inst().consumeItems(unconsumedItems, new OnCompleteConsumeItemListener() {
				@Override
				public boolean OnCompleteConsumeItem(final boolean allConsumed, Collection<UnconsumedPurchasedItem> consumedItems, Collection<UnconsumedPurchasedItem> unconsumedItems) {
					purchaseItemInternal(fPID, fTitle, fPrice, fItemType);
					return true;
				}
			});
		}
		else
		{
			purchaseItemInternal(fPID, fTitle, fPrice, fItemType);
		}		
	
		// Returns true even when purchaseItemInternal returns false for an unknown type; results
		// reach native code only through the callbacks.
		return true;
	}

	public static void restoreNonConsumableItems()
	{		
		 PurchaseManager.inst().restoreAllItems(new OnCompleteStoreProcessListener() {
	            @Override
	            public boolean OnCompleteStoreProcess(ResultType result) {
	                PurchaseManager.inst().closeStoreActivity();
	                // Having nothing to restore also counts as success, so the native side can
	                // receive "[]" with the restored code; any other result sends "[]" with the
	                // failed code.
	                if (result == ResultType.SUCCESS || result == ResultType.SUCCESS_BUT_NO_PURCHASED_ITEM) {
	                	Set<String> purchasedID = PurchaseManager.inst().getPurchasedStoreItemIds();
	                	
	                	JSONArray pidArray = new JSONArray();
	                	
	                	Iterator<String> pidIter = purchasedID.iterator();
	                	while(pidIter.hasNext())
	                	{	                		
		                	pidArray.put(pidIter.next());	                		
	                	}
	                	
	                	SSGameIAP.SSGameIAP_RestoreProductResult(pidArray.toString(), SSGameIAPPurchaseType.PurchaseTypeRestored.ordinal());
	                } else {
	                	SSGameIAP.SSGameIAP_RestoreProductResult("[]", SSGameIAPPurchaseType.PurchaseTypeFailed.ordinal());
	                }
	                return false; 
	            }
		 });
	}
		
	/**
	 * Implemented in native code. productIds is a JSON array string of purchased ids, and
	 * purchaseType is an SSGameIAPPurchaseType ordinal.
	 */
	public native static void SSGameIAP_PurchaseProductResult(String productId, int purchaseType);
	public native static void SSGameIAP_RestoreProductResult(String productIds, int purchaseType);
}
