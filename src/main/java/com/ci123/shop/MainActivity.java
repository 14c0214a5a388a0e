/*
 * Shows the shop's home screen. A background thread fetches the index JSON from the server, or
 * falls back to a locally cached copy, and posts it to a main-thread Handler. The handler parses
 * the launch images, four home buttons, special sales, hot items, slider and navbar links into
 * fields, then builds the list and its header from them. Home-button data then goes back through
 * the same handler as messages keyed by view id, so the handler must exist before the loader
 * thread or initHomeBtn sends anything. Back must be pressed twice within two seconds to quit.
 */
package com.ci123.shop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.shop.lazy.ImageLoader;
import com.ci123.shop.util.NetInfo;
import com.ci123.shop.util.Util;
import com.ci123.shop.widget.LazyVisibleAdapter;
import com.ci123.shop.widget.SlideShowView;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 频道客户端主Activity主界面
 * 
 */
public class MainActivity extends ActionBarActivity {
	private static final String TAG = "MainActivity";
	public static final String SP_ID = "com.ci123.shop.SP_ID";
	public final static String URL = "com.ci123.shop.URL";
	/**
	 * Time of the last back press that showed the exit toast. Starting at zero means the first
	 * press always warns instead of exiting.
	 */
	private long exitTime = 0;
	private ActionBar actionBar;
	ImageLoader imageLoaderApp;

	ArrayList<HashMap<String, String>> spDatalist;
	ArrayList<HashMap<String, String>> hotsDatalist;
	ArrayList<HashMap<String, String>> homeBtnDatalist;
	HashMap<String, String> launchData;
	/**
	 * Used both as keys in launchData and as the file names under which cacheLaunchImage stores
	 * the launch image URLs.
	 */
	public static String launchImgUrl1 = "launchImgUrl1";
	public static String launchImgUrl2 = "launchImgUrl2";
	private int spLength;
	private int hotsLength;
	private int slLength;
	/**
	 * Parallel to spDatalist: index i holds the id of special sale i, so list position p maps to
	 * index p - 1 because the header takes position 0.
	 */
	private ArrayList<String> spIds = new ArrayList<String>();
	private ArrayList<String> hotsIds = new ArrayList<String>();
	/**
	 * Slider link and image arrays, both sized from the server's "num" field rather than from the
	 * lengths of the JSON arrays.
	 */
	private String[] slUrls;
	private ArrayList<String> spUrls = new ArrayList<String>();
	private String[] slImgs;
	private SlideShowView slideShowView;
	private ListView listview;
	private ProgressDialog progressDialog;
	private Runnable getIndexRunnable;
	private Thread getIndexThread;
	/**
	 * Replaced on every initData call. The loader thread and setMsgToHandler read it through this
	 * static field, so their messages go to whichever handler is current when they send.
	 */
	private static Handler handler;
	private String cartUrl;
	private String userUrl;
	private String contactUrl;
	/**
	 * File name used both to store a fresh index response and to read it back when the network
	 * request returns empty.
	 */
	private String cacheSpecialsaleApiSlist = "specialsale_api_slist";

	/**
	 * create app
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册个推
		PushManager.getInstance().initialize(getApplicationContext());

		// 检查App更新
		UmengUpdateAgent.update(this);

		// 友盟Push服务
		Util.setUpUmengPush(this);

		// 友盟反馈
		Util.setUpUmengFeedback(this);

		// 菜单栏
		Util.getOverflowMenu(this);

		//创建自定义ActionBar
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_main);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		// Created with 0 as its second argument, unlike the header loader, which gets a loading
		// drawable. It loads home-button icons and prefetches launch images.
		imageLoaderApp = new ImageLoader(getApplicationContext(), 0);

		create();
	}

	/**
	 * The dialog is built once and reused by reload(); each call starts a new loader thread in place
	 * of the one before.
	 */
	private void create() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中，请稍后。。。");
			progressDialog.setCancelable(true);
		}

		// The thread starts before the dialog is shown. That is still fine, because its messages
		// are handled on this same main thread only after show() returns, and the handler
		// dismisses the dialog.
		initData();
		progressDialog.show();
	}

	/**
	 * 初始化handler
	 */
	private void initHandlerIndex() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Code 1 carries index JSON from the loader thread. The other cases are view ids
				// sent by initHomeBtn, one message per field.
				switch (msg.what) {
				case 1: // 获取首页数据
					Bundle data = msg.getData();
					String index_list = data.getString("index_list");
					try {
						Object jsonObject = (new JSONTokener(index_list))
								.nextValue();
						if (jsonObject instanceof JSONObject) {
							JSONObject indexData = (JSONObject) jsonObject;
							// Any state other than "1" shows the error screen.
							if ("1".equals(indexData.getString("state"))) {
								JSONObject indexResult = indexData.getJSONObject("result");
								// 获取启动页图片地址
								JSONObject androidObj = indexResult.getJSONObject("android");
								launchData = new HashMap<String, String>();
								JSONObject launchObj = androidObj.getJSONObject("launch");
								DisplayMetrics metric = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metric);
								int densityDpi = metric.densityDpi;
								// The key includes the screen density, e.g. 480 dpi gives
								// "launch_image_1_480". A density the server does not list gives "",
								// so the launch screen keeps its own images.
								String launchImageUrl1 = launchObj.optString(String.format("launch_image_1_%d", densityDpi));
								String launchImageUrl2 = launchObj.optString(String.format("launch_image_2_%d", densityDpi));
								launchData.put(launchImgUrl1, launchImageUrl1);
								launchData.put(launchImgUrl2, launchImageUrl2);
								// 获取首页4个按钮数据
								homeBtnDatalist = new ArrayList<HashMap<String,String>>();
								// Each button entry needs img, title and url. A missing key throws
								// JSONException and sends the whole response to the error screen.
								JSONArray homeBtnArray = androidObj.getJSONArray("homeBtnData");
								for (int i = 0; i < homeBtnArray.length(); i ++) {
									JSONObject obj = homeBtnArray.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("img", obj.getString("img"));
									map.put("title", obj.getString("title"));
									map.put("url", obj.getString("url"));
									homeBtnDatalist.add(map);
								}

								// 获取专场信息
								JSONArray spArray = indexResult.getJSONArray("specialsales");
								spLength = spArray.length();
								spDatalist = new ArrayList<HashMap<String, String>>();
								// Cleared here so that a second parse, from cache then network or
								// from reload, does not append to the old ids and shift the
								// position-to-id mapping.
								spIds.clear();
								// 获取热门商品信息
								JSONArray hotsArray = indexResult.getJSONArray("hot_items");
								hotsLength = hotsArray.length();
								hotsDatalist = new ArrayList<HashMap<String, String>>();
								hotsIds.clear();
								// 专场数据
								for(int i =0;i < spLength;i++){
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject spObj = spArray.getJSONObject(i);
									map.put("title", spObj.getString("name"));
									// For example, day_left "3" becomes "剩3天", and low_deal "5.5"
									// on the next line becomes "5.5折".
									map.put("clock", "剩" + spObj.getString("day_left") + "天");
									map.put("discount", spObj.getString("low_deal") + "折");
									map.put("image", spObj.getString("photo"));
									map.put("coupon_name", spObj.getString("coupon_name"));
									map.put("view_type", spObj.getString("view_type"));
									map.put("url", spObj.getString("url"));

									spDatalist.add(map);
									spIds.add(spObj.getString("special_sale_id"));
								}
								// 热门商品数据
								for(int i =0;i < hotsLength;i++){
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject hotObj = hotsArray.getJSONObject(i);
									map.put("title", hotObj.getString("title"));
									map.put("price", hotObj.getString("real_price"));
									map.put("sale_num", hotObj.getString("display_sale_num"));
									map.put("image", hotObj.getString("cover"));

									hotsDatalist.add(map);
									hotsIds.add(hotObj.getString("item_id"));
								}
								// 轮播信息
								JSONObject sliderObj = indexResult.getJSONObject("index_slider");
								// If num is larger than the links or imgs array, getString throws
								// at that index and the error screen is shown.
								slLength = sliderObj.getInt("num");
								JSONArray sliderUrlsArray = sliderObj.getJSONArray("links");
								JSONArray sliderImgsArray = sliderObj.getJSONArray("imgs");
								slUrls = new String[slLength];
								slImgs = new String[slLength];
								for(int i =0;i < slLength;i++){
									slUrls[i] = sliderUrlsArray.getString(i);
									slImgs[i] = sliderImgsArray.getString(i);
								}
								// 导航栏
								JSONObject navbarObj = indexResult.getJSONObject("navbar");
								cartUrl = navbarObj.getString("cart");
								userUrl = navbarObj.getString("user");
								contactUrl = navbarObj.getString("connect");
							} else {
								// Thrown only to reach the shared catch below, which shows the
								// error screen.
								throw new JSONException("state is not 1");
							}
						} else {
							throw new JSONException("json result is not an instance of org.json.JSONObject");
						}

					} catch (JSONException e) {
						// 解析失败，显示提示信息
						setContentView(R.layout.activity_networkerror);
						Util.showToast(MainActivity.this, getString(R.string.network_recv_err), Toast.LENGTH_SHORT);
						// Nulling these makes the checks below skip building the main layout and
						// home buttons, so the error layout stays. launchData is not nulled here,
						// so it may still hold values from this parse or an earlier one.
						spDatalist = null;
						homeBtnDatalist = null;
						e.printStackTrace();
					}
					// 关闭加载框
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// 解析成功，显示内容
					if (spDatalist != null) {
						// Runs for every successful message, so a cached copy followed later by a
						// fresh response builds the layout twice.
						setContentView(R.layout.activity_main);
						//自定义NavBar
						initNavBar();
						initListView(spDatalist, hotsDatalist);
					}
					// 预加载启动图
					if (launchData != null) {
						cacheLaunchImage(launchData);
					}
					// 首页四个按钮
					if (homeBtnDatalist != null) {
						initHomeBtn(homeBtnDatalist);
					}
					break;
				// These view ids are looked up in whatever layout is current when the message is
				// handled, not when initHomeBtn sent it.
				case R.id.subnav_item1: // 首页四个按钮
				case R.id.subnav_item2:
				case R.id.subnav_item3:
				case R.id.subnav_item4:
					LinearLayout item = (LinearLayout) findViewById(msg.what);
					final String url = msg.getData().getString("url");
					item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.openWebPage(MainActivity.this, url);
						}
					});
					break;
				case R.id.subnav_item1_img: // 首页四个按钮图片
				case R.id.subnav_item2_img:
				case R.id.subnav_item3_img:
				case R.id.subnav_item4_img:
					ImageView imgView = (ImageView) findViewById(msg.what);
					String imgUrl = msg.getData().getString("img");
					// Each icon is loaded by the ImageLoader into the view found by its id.
					imageLoaderApp.DisplayImage(imgUrl, imgView);
					break;
				case R.id.subnav_item1_title: // 首页四个按钮标题
				case R.id.subnav_item2_title:
				case R.id.subnav_item3_title:
				case R.id.subnav_item4_title:
					TextView txtView = (TextView) findViewById(msg.what);
					String title = msg.getData().getString("title");
					txtView.setText(title);
					break;
				}
			}
		};
	}

	/**
	 * 载入数据
	 */
	private void initData() {
		this.initHandlerIndex();
		getIndexRunnable = new Runnable() {
			public void run() {
				String cache = null;
				// Retries every 5 seconds until a non-empty response arrives. After the first
				// failure it reads the cache and sends it; while cache stays non-null, later
				// failures send nothing. An interrupt ends the loop only when it lands in or
				// before the sleep.
				while (true) {
					Message msg = handler.obtainMessage();
					String indexcontent = Util.posturl(Config.INDEX_URL);
					if (!indexcontent.equals("")) {
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("index_list", indexcontent);
						msg.setData(data);
						handler.sendMessage(msg);
	                    // 获取到了首页内容信息缓存在本地
						Util.writeFileData(MainActivity.this, cacheSpecialsaleApiSlist, indexcontent);
						break;
					} else if(cache == null) {
						// 获取缓存数据
						cache = Util.readFileData(MainActivity.this, cacheSpecialsaleApiSlist);
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("index_list", cache);
						msg.setData(data);
						handler.sendMessage(msg);
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}

			}
		};
		// The previous loader is interrupted before a new one starts. If it is mid-request rather
		// than sleeping, it can still send one more message, which reaches the new handler through
		// the static field.
		if (getIndexThread != null) {
			getIndexThread.interrupt();
		}
		getIndexThread = new Thread(getIndexRunnable);
		getIndexThread.start();
	}

	/**
	 * The click handlers read the URL fields when clicked, so they always use the values from the
	 * latest successful parse.
	 */
	private void initNavBar() {
		findViewById(R.id.cart).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openWebPage(MainActivity.this, cartUrl);
			}
		});
		findViewById(R.id.user).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openWebPage(MainActivity.this, userUrl);
			}
		});
		findViewById(R.id.contact).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openWebPage(MainActivity.this, contactUrl);
			}
		});
	}

	/**
	 * Entry i of data goes to the i-th subnav item. Its url, img and title are sent as three
	 * separate messages that the handler applies one by one.
	 */
	private void initHomeBtn(ArrayList<HashMap<String, String>> data) {
		// 获取全局动态资源，即ID值
		ArrayList<Integer> itemArr = new ArrayList<Integer>();
		itemArr.add(R.id.subnav_item1);
		itemArr.add(R.id.subnav_item2);
		itemArr.add(R.id.subnav_item3);
		itemArr.add(R.id.subnav_item4);
		ArrayList<Integer> imgArr = new ArrayList<Integer>();
		imgArr.add(R.id.subnav_item1_img);
		imgArr.add(R.id.subnav_item2_img);
		imgArr.add(R.id.subnav_item3_img);
		imgArr.add(R.id.subnav_item4_img);
		ArrayList<Integer> txtArr = new ArrayList<Integer>();
		txtArr.add(R.id.subnav_item1_title);
		txtArr.add(R.id.subnav_item2_title);
		txtArr.add(R.id.subnav_item3_title);
		txtArr.add(R.id.subnav_item4_title);

		for (int i = 0; i < data.size(); i++){
			HashMap<String, String> map = data.get(i);
			String img = map.get("img");
			String title = map.get("title");
			String url = map.get("url");

			setMsgToHandler(itemArr.get(i), "url", url);
			setMsgToHandler(imgArr.get(i), "img", img);
			setMsgToHandler(txtArr.get(i), "title", title);
		}
	}

	/**
	 * Builds the header (slider, subnav, up to three hot items) and the special-sale list. The
	 * slider arrays and hotsIds must already be filled by the handler's parse.
	 */
	private void initListView(ArrayList<HashMap<String, String>> datalist, ArrayList<HashMap<String, String>> hotslist) {
		listview = (ListView) findViewById(R.id.mainListView);
		View listheaderView = View.inflate(this, R.layout.listheader_main, null);
		// 轮播
		slideShowView = (SlideShowView) listheaderView.findViewById(R.id.slideshowView);
		slideShowView.initData(slImgs, slUrls);
		slideShowView.initUI(this);
		slideShowView.startPlay();

		// subnav
		listheaderView.findViewById(R.id.subnav_item1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openWebPage(MainActivity.this, Config.BASE_URL + "/user/markList");
			}
		});
		listheaderView.findViewById(R.id.subnav_item2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openWebPage(MainActivity.this, Config.BASE_URL + "/yilucaifu/main");
			}
		});
		listheaderView.findViewById(R.id.subnav_item3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openWebPage(MainActivity.this, Config.BASE_URL + "/specialsale/catList/4");
			}
		});
		listheaderView.findViewById(R.id.subnav_item4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.openWebPage(MainActivity.this, Config.BASE_URL + "/specialsale/catList/18");
			}
		});

		// get dynamic resource id
		ImageLoader imageLoader = new ImageLoader(listheaderView.getContext(), R.drawable.ph_item_loading);
		int items[] = new int[] {R.id.hots_item_0, R.id.hots_item_1, R.id.hots_item_2};
		int item_images[] = new int[] {R.id.hots_item_image_0, R.id.hots_item_image_1, R.id.hots_item_image_2};
		int item_titles[] = new int[] {R.id.hots_item_title_0, R.id.hots_item_title_1, R.id.hots_item_title_2};
		int item_prices[] = new int[] {R.id.hots_item_price_0, R.id.hots_item_price_1, R.id.hots_item_price_2};
		int item_nums[] = new int[] {R.id.hots_item_num_0, R.id.hots_item_num_1, R.id.hots_item_num_2};
		// 热门产品
		for (int i = 0; i < 3 && i < hotslist.size(); i ++) {
			imageLoader.DisplayImage(hotslist.get(i).get("image"), (ImageView) listheaderView.findViewById(item_images[i]));
			TextView titleView = (TextView) listheaderView.findViewById(item_titles[i]);
			titleView.setText(hotslist.get(i).get("title"));
			TextView priceView = (TextView) listheaderView.findViewById(item_prices[i]);
			priceView.setText(String.format("¥ %s", hotslist.get(i).get("price")));
			TextView numView = (TextView) listheaderView.findViewById(item_nums[i]);
			numView.setText("马上抢购");
			String item_id = hotsIds.get(i);
            // For example, item_id "123" gives BASE_URL followed by "/item-123.html".
            final String url = String.format(Config.BASE_URL + "/item-%s.html", item_id);
            listheaderView.findViewById(items[i]).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    Util.openWebPage(MainActivity.this, url);
                }
            });
		}

		listview.addHeaderView(listheaderView);

		// Keys and view ids are paired by position, so "title" goes to listitem_sp_title and so
		// on. coupon_name is passed as its own key-and-id pair.
		LazyVisibleAdapter lAdapter = new LazyVisibleAdapter(
				this,
				datalist,
				R.layout.listitem_main,
				new String[]{"title","clock", "discount", "image"},
				new int[]{R.id.listitem_sp_title, R.id.listitem_clock_txt, R.id.listitem_sp_discount, R.id.listitem_sp_image},
				R.drawable.ph_sp_loading,
				new String[]{"coupon_name"},
				new int[]{R.id.coupon_name}
				);

		listview.setAdapter(lAdapter);
		listview.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header view and is ignored. view_type "1" opens the sale's url
				// in a web page; any other value opens SpecialsaleActivity with the sale id.
				if (position > 0) {

					HashMap<String, String> map = spDatalist.get(position - 1);
					if (map.get("view_type").equals("1")) {
						String url = map.get("url");
						Util.openWebPage(MainActivity.this, url);
					}
					else {
						Intent intent = new Intent(MainActivity.this, SpecialsaleActivity.class);
						intent.putExtra(SP_ID, spIds.get(position - 1));
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Posts one key/value pair to the current handler with what set to a view id. It must run
	 * after initHandlerIndex has set handler.
	 */
	private void setMsgToHandler(int what, String key, String val) {
	        Message msg = handler.obtainMessage();
		    msg.what = what;
		    Bundle bundle = new Bundle();
		    bundle.putString(key, val);
		    msg.setData(bundle);
	        handler.sendMessage(msg);
	}

	private void  cacheLaunchImage(HashMap<String, String> data) {
		String url1 = data.get(launchImgUrl1);
		String url2 = data.get(launchImgUrl2);

		// The URLs are stored under files named by the launchImgUrl keys, so they can be read back
		// by those names.
		Util.writeFileData(MainActivity.this, launchImgUrl1, url1);
		Util.writeFileData(MainActivity.this, launchImgUrl2, url2);

		// The throwaway ImageViews are never shown; they only make the loader fetch both images
		// ahead of time.
		imageLoaderApp.DisplayImage(url1, new ImageView(this));
		imageLoaderApp.DisplayImage(url2, new ImageView(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The slideshow exists only after a successful parse, so it is null-checked here and in
		// onPause.
		if (slideShowView != null) {
			slideShowView.startPlay();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		if (slideShowView != null) {
			slideShowView.stopPlay();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Ends the loader if it is sleeping between retries or is interrupted before its next
		// sleep.
		getIndexThread.interrupt();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, a press at 10000 ms with exitTime 0 shows the toast and sets exitTime
			// to 10000. A second press at 11500 ms is only 1500 ms later, so the app exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Util.showToast(MainActivity.this, getString(R.string.exit_msg), Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
				return true;
			} else {
				finish();
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the overflow menu, then still falls through to the default key
			// handling.
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重新获取数据
	 */
	public void reload(View view) {
		// Takes a View so a layout button can call it. It refetches only when a network is
		// connected; otherwise it just shows a toast.
		if (NetInfo.isNetworkConnected(getApplicationContext())) {
			create();
		} else {
			Util.showToast(this, getString(R.string.network_conn_err), Toast.LENGTH_SHORT);
		}
	}
}
