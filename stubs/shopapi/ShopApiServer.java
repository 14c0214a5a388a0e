/*
 * Stand-in for the shop's JSON API server (http://shop.example/flashsale), which can't be had here:
 * a small working replacement that builds the answers the app reads from catalogue.json beside this
 * file, computing days left, discounts and hot items, and serves the image urls it hands out as
 * small PNG files. Java's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=its port) send
 * the app's own HttpURLConnection calls to http://shop.example/... here with no code change.
 */
package shopapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ShopApiServer {

	private static final long DAY = 24 * 3600 * 1000L;
	private final JSONObject catalogue;
	private final long opened = System.currentTimeMillis();

	private ShopApiServer(JSONObject catalogue) {
		this.catalogue = catalogue;
	}

	/** Serves on 127.0.0.1:port. */
	public static HttpServer start(int port) throws IOException, JSONException {
		String data = new String(Files.readAllBytes(new File("stubs/shopapi/catalogue.json").toPath()), "UTF-8");
		final ShopApiServer shop = new ShopApiServer(new JSONObject(data));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> shop.handle(exchange));
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/flashsale";
		String path = exchange.getRequestURI().getPath().replaceFirst("^/flashsale", "");
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.equals("/api/specialsale_api/slist")) {
				body = ok(index(base)).getBytes("UTF-8");
			} else if (path.startsWith("/api/specialsale_api/index/")) {
				JSONObject sale = findSale(path.substring("/api/specialsale_api/index/".length()));
				String answer = sale == null ? new JSONObject().put("state", "0").put("msg", "no such sale").toString() : ok(sale(base, sale));
				body = answer.getBytes("UTF-8");
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				body = png(path);
				type = "image/png";
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String ok(JSONObject result) throws JSONException {
		return new JSONObject().put("state", "1").put("result", result).toString();
	}

	private JSONObject index(String base) throws JSONException {
		JSONObject launch = new JSONObject();
		JSONArray densities = catalogue.getJSONArray("launch_densities");
		for (int i = 0; i < densities.length(); i++) {
			int dpi = densities.getInt(i);
			launch.put("launch_image_1_" + dpi, base + "/img/launch-1-" + dpi + ".png");
			launch.put("launch_image_2_" + dpi, base + "/img/launch-2-" + dpi + ".png");
		}
		JSONArray buttons = new JSONArray();
		JSONArray homeButtons = catalogue.getJSONArray("home_buttons");
		for (int i = 0; i < homeButtons.length(); i++) {
			JSONObject button = homeButtons.getJSONObject(i);
			buttons.put(new JSONObject().put("title", button.getString("title"))
					.put("img", base + "/img/" + button.getString("img") + ".png").put("url", base + button.getString("path")));
		}

		JSONArray sales = catalogue.getJSONArray("sales");
		JSONArray specialsales = new JSONArray();
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < sales.length(); i++) {
			JSONObject sale = sales.getJSONObject(i);
			String id = sale.getString("id");
			specialsales.put(new JSONObject().put("special_sale_id", id).put("name", sale.getString("name"))
					.put("day_left", dayLeft(sale)).put("low_deal", lowDeal(sale)).put("photo", base + "/img/sale-" + id + ".png")
					.put("coupon_name", sale.getString("coupon")).put("view_type", sale.getString("view_type"))
					.put("url", base + sale.optString("path", "/specialsale/index/" + id)));
			JSONArray saleItems = sale.getJSONArray("items");
			for (int j = 0; j < saleItems.length(); j++) {
				items.add(saleItems.getJSONObject(j));
			}
		}
		// hot items: the most sold first
		items.sort((a, b) -> b.optInt("sale_num") - a.optInt("sale_num"));
		JSONArray hots = new JSONArray();
		for (JSONObject item : items.subList(0, Math.min(3, items.size()))) {
			hots.put(new JSONObject().put("item_id", item.getString("id")).put("title", item.getString("name"))
					.put("real_price", item.getString("real_price")).put("display_sale_num", item.getInt("sale_num"))
					.put("cover", base + "/img/item-" + item.getString("id") + ".png"));
		}

		JSONArray slides = catalogue.getJSONArray("slides");
		JSONArray links = new JSONArray();
		JSONArray imgs = new JSONArray();
		for (int i = 0; i < slides.length(); i++) {
			links.put(base + slides.getJSONObject(i).getString("path"));
			imgs.put(base + "/img/" + slides.getJSONObject(i).getString("img") + ".png");
		}
		return new JSONObject()
				.put("android", new JSONObject().put("launch", launch).put("homeBtnData", buttons))
				.put("specialsales", specialsales).put("hot_items", hots)
				.put("index_slider", new JSONObject().put("num", slides.length()).put("links", links).put("imgs", imgs))
				.put("navbar", navbar(base));
	}

	private JSONObject sale(String base, JSONObject sale) throws JSONException {
		String id = sale.getString("id");
		JSONObject info = new JSONObject().put("name", sale.getString("name"))
				.put("postage", new JSONObject().put("name", sale.getString("postage"))).put("day_left", dayLeft(sale))
				.put("coupon_name", sale.getString("coupon")).put("brand_detail", base + "/img/brand-" + id + ".png");
		JSONArray items = new JSONArray();
		JSONArray saleItems = sale.getJSONArray("items");
		for (int i = 0; i < saleItems.length(); i++) {
			JSONObject item = saleItems.getJSONObject(i);
			String itemId = item.getString("id");
			items.put(new JSONObject().put("name", item.getString("name")).put("sale_num", item.getInt("sale_num"))
					.put("real_price", item.getString("real_price")).put("market_price", item.getString("market_price"))
					.put("low_deal", discount(item)).put("photo", base + "/img/item-" + itemId + ".png")
					.put("link", base + "/item-" + itemId + ".html"));
		}
		JSONArray related = new JSONArray();
		JSONArray sales = catalogue.getJSONArray("sales");
		for (int i = 0; i < sales.length(); i++) {
			String otherId = sales.getJSONObject(i).getString("id");
			if (!otherId.equals(id)) {
				related.put(new JSONObject().put("special_sale_id", otherId).put("photo", base + "/img/sale-" + otherId + ".png"));
			}
		}
		return new JSONObject().put("specialsaleinfo", info).put("items", items).put("navbar", navbar(base)).put("related", related);
	}

	private JSONObject navbar(String base) throws JSONException {
		JSONObject paths = catalogue.getJSONObject("navbar");
		return new JSONObject().put("cart", base + paths.getString("cart")).put("user", base + paths.getString("user"))
				.put("connect", base + paths.getString("connect"));
	}

	private JSONObject findSale(String id) throws JSONException {
		JSONArray sales = catalogue.getJSONArray("sales");
		for (int i = 0; i < sales.length(); i++) {
			if (sales.getJSONObject(i).getString("id").equals(id)) {
				return sales.getJSONObject(i);
			}
		}
		return null;
	}

	/** Whole days, rounded up, until the sale ends; it runs "days" days from when the server opened. */
	private long dayLeft(JSONObject sale) throws JSONException {
		long end = opened + sale.getInt("days") * DAY;
		return Math.max(0, (end - System.currentTimeMillis() + DAY - 1) / DAY);
	}

	/** Price as tenths of the market price ("折"), one decimal: 99.00 of 199.00 gives "5". */
	private static BigDecimal discountOf(JSONObject item) throws JSONException {
		BigDecimal real = new BigDecimal(item.getString("real_price"));
		BigDecimal market = new BigDecimal(item.getString("market_price"));
		return real.multiply(BigDecimal.TEN).divide(market, 1, RoundingMode.HALF_UP);
	}

	private static String discount(JSONObject item) throws JSONException {
		return discountOf(item).stripTrailingZeros().toPlainString();
	}

	/** The lowest discount among the sale's items. */
	private static String lowDeal(JSONObject sale) throws JSONException {
		JSONArray items = sale.getJSONArray("items");
		BigDecimal low = null;
		for (int i = 0; i < items.length(); i++) {
			BigDecimal d = discountOf(items.getJSONObject(i));
			low = low == null || d.compareTo(low) < 0 ? d : low;
		}
		return low.stripTrailingZeros().toPlainString();
	}

	/** A small solid PNG whose colour comes from its name. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
