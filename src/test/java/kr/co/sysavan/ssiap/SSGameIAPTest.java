/*
 * Tests SSGameIAP against PurchaseManager from the same package. Results reach native as recorded
 * callbacks that carry the purchase type codes listed above the class. Setup creates the game
 * activity and initialises IAP. The default manager never charges; payingStore installs one whose
 * charge succeeds. After each test the static instance is cleared, so the next test starts unpaid.
 */
package kr.co.sysavan.ssiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fendalix.ActionPainting.ActionPainting;
import com.fendalix.ActionPainting.NativeCalls;

import java.util.Arrays;

import kr.co.sysavan.SSGameIAP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// purchase types: 0 none, 1 purchased, 2 restored, 3 failed
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "kr.co.sysavan", shadows = NativeCalls.IAP.class)
public class SSGameIAPTest {
	@Before
	public void startGame() {
		Robolectric.setupActivity(ActionPainting.class);
		SSGameIAP.initIAP("test-key");
		NativeCalls.calls.clear();
	}

	@After
	public void unpaid() {
		// initialize creates a manager only while sInst is null, so clearing it lets the next
		// initIAP build a fresh, unpaid one.
		PurchaseManager.sInst = null;
	}

	// only here does the store take the money
	private static void payingStore() {
		// Set before initIAP runs again, because initialize keeps an existing instance instead of
		// replacing it.
		PurchaseManager.sInst = new PurchaseManager() {
			@Override
			protected boolean charge(StoreItem item) {
				return true;
			}
		};
		SSGameIAP.initIAP("test-key");
	}

	@Test
	public void unpaidPurchaseReportsNone() {
		SSGameIAP.purchaseItem("ink.100", "100 ink", "$0.99", 1);
		// The unpaid manager ends the purchase cancelled, and native sees type 0.
		assertEquals(Arrays.asList("SSGameIAP_PurchaseProductResult(ink.100, 0)"), NativeCalls.calls);
	}

	@Test
	public void unknownItemTypeStartsNothing() {
		// Item type 3 is rejected up front: false is returned and no callback is made.
		assertFalse(SSGameIAP.purchaseItemInternal("ink.100", "100 ink", "$0.99", 3));
		assertEquals(0, NativeCalls.calls.size());
	}

	@Test
	public void restoreWithNothingOwnedReportsEmptyList() {
		SSGameIAP.restoreNonConsumableItems();
		// With nothing bought, restore reports an empty list with type 2.
		assertEquals(Arrays.asList("SSGameIAP_RestoreProductResult([], 2)"), NativeCalls.calls);
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void paidPurchaseReportsPurchasedWithItsPrice() {
		payingStore();
		SSGameIAP.purchaseItem("ink.1000", "1000 ink", "$1,234.56", 1);
		assertEquals(Arrays.asList("SSGameIAP_PurchaseProductResult(ink.1000, 1)"), NativeCalls.calls);
		// Under en-US, "$1,234.56" becomes price "1234.56" with currency USD and country US.
		assertEquals("{\"price\":\"1234.56\",\"currencyCode\":\"USD\",\"countryCode\":\"US\"}", SSGameIAP.getExtraData());
	}

	@Test
	public void nonConsumableBoughtTwiceStaysPurchased() {
		payingStore();
		SSGameIAP.purchaseItem("brush.gold", "Gold brush", "$2.99", 2);
		// The manager answers the second purchase with ERROR_PURCHASED_ALREADY, yet native still
		// sees type 1; the restore then lists the item once.
		SSGameIAP.purchaseItem("brush.gold", "Gold brush", "$2.99", 2);
		SSGameIAP.restoreNonConsumableItems();
		assertEquals(Arrays.asList("SSGameIAP_PurchaseProductResult(brush.gold, 1)", "SSGameIAP_PurchaseProductResult(brush.gold, 1)",
				"SSGameIAP_RestoreProductResult([\"brush.gold\"], 2)"), NativeCalls.calls);
	}
}
