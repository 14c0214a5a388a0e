/*
 * Drives SpecialsaleActivity under Robolectric, opened either from the intent the home list starts
 * or directly with a sale id in the SP_ID extra. Tests that expect sale data call startShop first;
 * the last test opens a sale before that to reach the error screen. The grid is fetched through
 * grid, which waits for the view before the adapter is read. In the adapter, position 0 is the
 * sale header, then come rows of two item cells, and the last position is a footer of related
 * sales.
 */
package com.ci123.shop;

import static com.ci123.shop.MainActivityTest.openedUrl;
import static com.ci123.shop.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SpecialsaleActivityTest extends ShopTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views and menu exist
	 * when the test gets it.
	 */
	static SpecialsaleActivity open(Intent intent) {
		return Robolectric.buildActivity(SpecialsaleActivity.class, intent).setup().get();
	}

	static SpecialsaleActivity open(String id) {
		return open(new Intent(RuntimeEnvironment.getApplication(), SpecialsaleActivity.class).putExtra(SpecialsaleActivity.SP_ID, id));
	}

	static ListView grid(SpecialsaleActivity sp) throws InterruptedException {
		// The grid is only checked for after setup, and waitFor polls until it exists, so callers
		// can read it as soon as this returns.
		waitFor(5000, () -> sp.findViewById(R.id.spGridView) != null);
		return (ListView) sp.findViewById(R.id.spGridView);
	}

	@Test
	public void saleOpenedFromHomeShowsHeaderItemsAndRelatedSales() throws Exception {
		startShop();
		MainActivity main = launch();
		ListView list = MainActivityTest.homeList(main);
		// Clicks the home list's entry at position 1 so the sale id arrives in the intent
		// MainActivity builds, not one made by hand.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		SpecialsaleActivity sp = open(nextStarted(main));
		ListView grid = grid(sp);
		assertEquals("童装秋冬上新", sp.getTitle().toString());
		assertEquals("全场包邮", text(grid, R.id.gridheader_sp_title));
		assertEquals("剩3天", text(grid, R.id.gridheader_sp_dayleft));
		assertEquals("满199减20", text(grid, R.id.gridheader_sp_coupon));

		ListAdapter adapter = grid.getAdapter();
		// One header, two rows of item cells and one footer.
		assertEquals(1 + 2 + 1, adapter.getCount());
		ViewGroup row = (ViewGroup) adapter.getView(1, null, grid);
		View cell = row.getChildAt(0);
		assertEquals("加绒连帽卫衣", text(cell, R.id.griditem_item_title));
		assertEquals("230人已购买", text(cell, R.id.griditem_item_sales));
		assertEquals("￥99.00", text(cell, R.id.griditem_item_currentprice));
		assertEquals("￥199.00", text(cell, R.id.griditem_item_originalprice));
		// The discount traces through ShopApiServer.discountOf: 99.00 × 10 / 199.00 = 4.97…,
		// rounded half-up to one decimal gives 5.0, and stripping trailing zeros leaves "5".
		assertEquals("5折", text(cell, R.id.griditem_item_discount));
		row.getChildAt(1).performClick();
		assertEquals(BASE + "/item-102.html", openedUrl(sp));
		// ShopApiServer lists every catalogue sale except the open one as related, so two footer
		// children means two other sales.
		assertEquals(2, ((ViewGroup) adapter.getView(3, null, grid).findViewById(R.id.gridfooter_sp_list)).getChildCount());

		sp.findViewById(R.id.cart).performClick();
		assertEquals(BASE + "/cart", openedUrl(sp));
		shadowOf(sp).clickMenuItem(R.id.action_home);
		Intent home = nextStarted(sp);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// With CLEAR_TOP the existing MainActivity is brought forward rather than stacked, and
		// this screen is expected to finish as well.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(sp.isFinishing());
	}

	@Test
	public void emptyCouponIsHiddenOddLastCellOpensNothingRelatedTapOpensThatSale() throws Exception {
		startShop();
		SpecialsaleActivity sp = open("12");
		ListView grid = grid(sp);
		View coupon = grid.findViewById(R.id.gridheader_sp_coupon);
		// An empty coupon is hidden by giving it zero width and height, so the check reads the
		// layout params, not the visibility.
		assertEquals(0, coupon.getLayoutParams().width);
		assertEquals(0, coupon.getLayoutParams().height);

		ListAdapter adapter = grid.getAdapter();
		assertEquals(1 + 2 + 1, adapter.getCount());
		((ViewGroup) adapter.getView(2, null, grid)).getChildAt(1).performClick();
		// The test name says this sale has an odd number of items, so the last row's second cell
		// has no item and tapping it starts nothing.
		assertNull(nextStarted(sp));
		((ViewGroup) adapter.getView(3, null, grid).findViewById(R.id.gridfooter_sp_list)).getChildAt(0).performClick();
		// Related sales keep catalogue order minus the open one, so "11" is the first footer child
		// for sale "12".
		assertEquals("11", nextStarted(sp).getStringExtra(SpecialsaleActivity.SP_ID));

		// The up arrow only finishes this screen, unlike action_home, which starts MainActivity.
		shadowOf(sp).clickMenuItem(android.R.id.home);
		assertTrue(sp.isFinishing());
	}

	@Test
	public void noAnswerOrAnUnknownSaleShowsTheErrorScreenAndReloadLoads() throws Exception {
		// No startShop yet, so the load fails and the reload view appears.
		SpecialsaleActivity sp = open("11");
		waitFor(3000, () -> sp.findViewById(R.id.reload) != null);
		MainActivityTest.withoutConnection(() -> sp.findViewById(R.id.reload).performClick());
		assertEquals(sp.getString(R.string.network_conn_err), ShadowToast.getTextOfLatestToast());
		startShop();
		sp.findViewById(R.id.reload).performClick();
		// Returns only once the grid exists, so reaching it shows that reload fetched the sale.
		grid(sp);
		SpecialsaleActivity unknown = open("99");
		// ShopApiServer answers an unknown id with state "0", and the activity shows the same
		// reload screen as for a failed connection.
		waitFor(3000, () -> unknown.findViewById(R.id.reload) != null);
	}
}
