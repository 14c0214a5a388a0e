package com.ci123.shop;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric as Android would start it, prints what the
 * home screen shows and saves it as target/home.png. Not one of the tests: its name keeps it out of them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ShopTest {

	@Test
	public void start() throws Exception {
		// Decodes a file on this thread first: native graphics set up here, not on the image loader's
		// threads, where setting up aborted the JVM (class not found: java/nio/DoubleBuffer).
		android.graphics.BitmapFactory.decodeFile("src/main/res/drawable/launch1.png");
		startShop();
		MainActivity main = launch();
		ListView list = MainActivityTest.homeList(main);
		ListAdapter adapter = list.getAdapter();
		View header = adapter.getView(0, null, list);
		System.out.println("特卖专场:");
		for (int i = 1; i < adapter.getCount(); i++) {
			View sale = adapter.getView(i, null, list);
			System.out.println("  " + MainActivityTest.text(sale, R.id.listitem_sp_title) + "  " + MainActivityTest.text(sale, R.id.listitem_clock_txt)
					+ "  " + MainActivityTest.text(sale, R.id.listitem_sp_discount) + "  " + java.util.Objects.toString(MainActivityTest.text(sale, R.id.coupon_name), ""));
		}
		System.out.println("热门商品:");
		int[][] hots = {{R.id.hots_item_title_0, R.id.hots_item_price_0}, {R.id.hots_item_title_1, R.id.hots_item_price_1},
				{R.id.hots_item_title_2, R.id.hots_item_price_2}};
		for (int[] hot : hots) {
			System.out.println("  " + MainActivityTest.text(header, hot[0]) + "  " + MainActivityTest.text(header, hot[1]));
		}
		System.out.println("首页按钮:");
		for (int id : new int[] {R.id.subnav_item1_title, R.id.subnav_item2_title, R.id.subnav_item3_title, R.id.subnav_item4_title}) {
			System.out.println("  " + MainActivityTest.text(main.getWindow().getDecorView(), id));
		}

		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/home.png");
	}
}
