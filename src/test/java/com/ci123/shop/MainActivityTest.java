package com.ci123.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends ShopTest {

	static ListView homeList(MainActivity main) throws InterruptedException {
		waitFor(5000, () -> main.findViewById(R.id.mainListView) != null
				&& ((TextView) main.findViewById(R.id.subnav_item4_title)) != null
				&& "美妆".contentEquals(((TextView) main.findViewById(R.id.subnav_item4_title)).getText()));
		return (ListView) main.findViewById(R.id.mainListView);
	}

	static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void homeShowsWhatTheShopComputed() throws Exception {
		startShop();
		MainActivity main = launch();
		ListView list = homeList(main);
		ListAdapter adapter = list.getAdapter();
		assertEquals(1 + 3, adapter.getCount());
		View sale = adapter.getView(1, null, list);
		assertEquals("童装秋冬上新", text(sale, R.id.listitem_sp_title));
		assertEquals("剩3天", text(sale, R.id.listitem_clock_txt));
		assertEquals("3.8折", text(sale, R.id.listitem_sp_discount));
		assertEquals("满199减20", text(sale, R.id.coupon_name));
		assertEquals(null, text(adapter.getView(2, null, list), R.id.coupon_name));

		View header = adapter.getView(0, null, list);
		assertEquals("保暖打底裤", text(header, R.id.hots_item_title_0));
		assertEquals("¥ 29.90", text(header, R.id.hots_item_price_0));
		assertEquals("孕妇保湿霜", text(header, R.id.hots_item_title_1));
		assertEquals("加绒连帽卫衣", text(header, R.id.hots_item_title_2));
		assertEquals("我的收藏", text(header, R.id.subnav_item1_title));
		assertEquals(2, ((android.view.ViewGroup) header.findViewById(R.id.slideshowView)).getChildCount());
	}
}
