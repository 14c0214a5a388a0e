/*
 * Shows one special sale. A background thread posts to Config.SP_URL plus the SP_ID extra and
 * hands the raw response to a main-thread Handler. That Handler parses the response into header
 * fields, an item list with a matching list of item links, navbar links and related sales. On
 * success it swaps in the sale layout and builds a two-column grid with a header and, when there
 * are related sales, a footer. If parsing fails or the state is not "1", it shows the
 * network-error layout instead. A progress dialog covers the load, and reload repeats the whole
 * fetch when a network is connected.
 */
package com.ci123.shop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.shop.lazy.ImageLoader;
import com.ci123.shop.util.NetInfo;
import com.ci123.shop.util.Util;
import com.ci123.shop.widget.GridAdapter;
import com.ci123.shop.widget.LazyAdapter;
import com.ci123.shop.widget.SlideShowView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpecialsaleActivity extends ActionBarActivity {
	/**
	 * Intent extra key that holds the sale id; each related-sale tile in the footer also uses it
	 * to open another instance of this activity.
	 */
	public final static String SP_ID = "com.ci123.shop.SP_ID";
    private final static String TAG = "SpecialsaleActivity";

    private ActionBar actionBar;
    
    private Handler handler;
    private Runnable getSpRunnable;
    private ProgressDialog progressDialog;
    
    private SlideShowView slideShowView;
    
    /**
     * Index-aligned with itemDatalist: entry i is the link of grid item i, so a grid click can
     * look up its link by position.
     */
    private ArrayList<String> itemUrls = new ArrayList<String>();
    
    private ListView gridview;
    
    private ArrayList<HashMap<String, String>> itemDatalist;
    private int itemLength;
    
    /**
     * Each map holds "spId" and "image"; relatedLength decides whether a footer is built at all.
     */
    private ArrayList<HashMap<String, String>> relatedDatalist;
    private int relatedLength;
    
    String spTitle;
    String spPostage;
    String spDayleft;
    String spCoupon;
    String spImg;
    
    /**
     * Navbar targets taken from the response; only the click listeners set in initNavBar read
     * them, and those exist only after a successful parse.
     */
    private String cartUrl;
    private String userUrl;
    private String contactUrl;
    
    @Override   
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        create();
    }
    
    /**
     * Called from onCreate and again from reload; each call makes a new Handler and thread but
     * reuses the dialog once it exists.
     */
    private void create(){
		initData();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中，请稍后。。。");
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sp, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
	private void initData() {
		
        // The Handler is built on the thread that runs initData, which is the main thread in both
        // callers, so handleMessage runs there and may change the layout.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String sp_list = msg.getData().getString("sp_list");
                    try {

						JSONTokener jsonParser = new JSONTokener(sp_list);
						JSONObject spData = (JSONObject) jsonParser.nextValue();
						// A state other than "1" is turned into a JSONException so it takes the
						// same error path as malformed JSON.
						if("1".equals(spData.getString("state"))){
							JSONObject spResult = spData.getJSONObject("result");
							
							JSONObject spInfo = spResult.getJSONObject("specialsaleinfo");
							spTitle = spInfo.getString("name");
							SpecialsaleActivity.this.setTitle(spTitle);
							spPostage = spInfo.getJSONObject("postage").getString("name");
							// For example, day_left "3" becomes "剩3天".
							spDayleft = "剩"+spInfo.getString("day_left")+"天";
							spCoupon = spInfo.getString("coupon_name");
							spImg = spInfo.getString("brand_detail");
							
							JSONArray itemArray = spResult.getJSONArray("items");
							itemLength = itemArray.length();
							itemDatalist = new ArrayList<HashMap<String, String>>();
							// Cleared before refilling so a reload cannot leave links from an
							// earlier response out of line with the new item list.
							itemUrls.clear();
							for (int i=0; i<itemLength; i++) {
								 HashMap<String, String> map = new HashMap<String, String>();
								 JSONObject itemObj = itemArray.getJSONObject(i);
								 map.put("title", itemObj.getString("name"));
								 // Worked example: sale_num "120", real_price "59", market_price
								 // "99" and low_deal "5.5" become "120人已购买", "￥59", "￥99" and
								 // "5.5折".
								 map.put("sales", itemObj.getString("sale_num")+"人已购买");
								 map.put("currentprice", "￥"+itemObj.getString("real_price"));
								 map.put("originalprice", "￥"+itemObj.getString("market_price"));
								 map.put("discount", itemObj.getString("low_deal")+"折");
								 map.put("image", itemObj.getString("photo"));
								 itemDatalist.add(map);
								 // Added in the same pass as its map, so both lists keep the same
								 // index.
								 itemUrls.add(itemObj.getString("link"));
							}
							
							JSONObject navbarObj = spResult.getJSONObject("navbar");
							cartUrl = navbarObj.getString("cart");
							userUrl = navbarObj.getString("user");
							contactUrl = navbarObj.getString("connect");
							
							JSONArray relatedArray = spResult.getJSONArray("related");
							relatedLength = relatedArray.length();
							relatedDatalist = new ArrayList<HashMap<String, String>>();
							for (int i=0; i<relatedLength; i++) {
								 HashMap<String, String> map = new HashMap<String, String>();
								 JSONObject relatedObj = relatedArray.getJSONObject(i);
								 map.put("spId", relatedObj.getString("special_sale_id"));
								 map.put("image", relatedObj.getString("photo"));
								 relatedDatalist.add(map);
							}
							
						} else {
							throw new JSONException("state is not 1");
						}
						

					} catch (JSONException e) {
						// A missing key or wrong type anywhere also lands here, possibly after the
						// item loop has filled part of the list; nulling itemDatalist stops the
						// success branch below from replacing the error layout.
						setContentView(R.layout.activity_networkerror);
						itemDatalist = null;
						e.printStackTrace();
					}

                    // The dialog is dismissed on both paths, before the layout is chosen.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(itemDatalist!=null){
	                    setContentView(R.layout.activity_sp);
						initGridView();
						initNavBar();
                    }
                }
            }
        };

		getSpRunnable = new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
		        // Runs off the main thread; Util.posturl blocks here, and its result reaches
		        // handleMessage in the message Bundle under "sp_list".
		        String spId = getIntent().getStringExtra(SP_ID);
		        String url = Config.SP_URL + spId;
				String spcontent = Util.posturl(url);
				msg.what = 1;
				Bundle data = new Bundle();
				data.putString("sp_list", spcontent);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		};
		Thread getSpThread = new Thread(getSpRunnable);
		getSpThread.start();
	}
	/**
	 * Must run after setContentView(R.layout.activity_sp), because the cart, user and contact
	 * views come from that layout.
	 */
	private void initNavBar() {
		findViewById(R.id.cart).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Util.openWebPage(SpecialsaleActivity.this, cartUrl);
			}
		});
		
		findViewById(R.id.user).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Util.openWebPage(SpecialsaleActivity.this, userUrl);
			}
		});
		
		findViewById(R.id.contact).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Util.openWebPage(SpecialsaleActivity.this, contactUrl);
			}
		});
	}
    
	@Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        if(slideShowView!=null)slideShowView.startPlay();
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics agent sees each period the
        // screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        if(slideShowView!=null)slideShowView.stopPlay();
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
        // Dismissing here keeps the dialog from outliving the activity window, for example when
        // the screen closes mid-load.
        if(progressDialog!=null)progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Reads the fields that handleMessage filled, so it is called only after a successful parse;
     * the header and footer are attached before setAdapter at the end.
     */
    private void initGridView() {
	    RelativeLayout gridheaderView = (RelativeLayout) View.inflate(this, R.layout.gridheader_sp, null);
	    ((TextView)gridheaderView.findViewById(R.id.gridheader_sp_title)).setText(spPostage);
	    ((TextView)gridheaderView.findViewById(R.id.gridheader_sp_dayleft)).setText(spDayleft);
	    TextView couponView = ((TextView)gridheaderView.findViewById(R.id.gridheader_sp_coupon));
	    // An empty coupon_name shrinks the coupon view to 0×0 so it takes no space instead of
	    // showing blank text.
	    if("".equals(spCoupon)){
	    	LayoutParams lp = new LayoutParams(0, 0);       	
	    	couponView.setLayoutParams(lp);
	    }else{
	    	couponView.setText(spCoupon);
	    }
	    
	    // One loader serves the header image and every related-sale image below.
	    ImageLoader imageLoader = new ImageLoader(getApplicationContext(), R.drawable.ph_sp_loading);
	    imageLoader.DisplayImage(spImg, (ImageView)gridheaderView.findViewById(R.id.gridheader_sp_image));
	    
	    //主商品列表
	    gridview = (ListView) findViewById(R.id.spGridView);
	    // On older Android versions, addHeaderView and addFooterView must come before setAdapter,
	    // which is why both happen ahead of it.
	    gridview.addHeaderView(gridheaderView);
	    
	    //相关专场
	    if(relatedLength>0){
		    // Built only when the response listed related sales; with zero, the list gets no
		    // footer.
		    View gridfooterView = View.inflate(this, R.layout.gridfooter_sp, null);
		    LinearLayout footitemLayout = (LinearLayout) gridfooterView.findViewById(R.id.gridfooter_sp_list);
		    
		    for (int i=0; i< relatedLength; i++) {
		    	RelativeLayout itemLayout = (RelativeLayout) View.inflate(this, R.layout.gridfootitem_sp, null);		
		    	ImageView imageView = (ImageView) itemLayout.findViewById(R.id.gridfootitem_sp_img);
		    	imageLoader.DisplayImage(relatedDatalist.get(i).get("image"), imageView);
		    	// Copied into a final local on each pass so each tile's listener opens its own
		    	// sale id.
		    	final String spId = relatedDatalist.get(i).get("spId");
		    	
		    	itemLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Opens a new SpecialsaleActivity on top of this one rather than reloading
						// this screen.
						Intent intent = new Intent(SpecialsaleActivity.this,
								SpecialsaleActivity.class);
						intent.putExtra(SpecialsaleActivity.SP_ID,
								spId);
						startActivity(intent);
						
					}
				});
		    	footitemLayout.addView(itemLayout);
		    }
		    
		    gridview.addFooterView(gridfooterView);
	    }
	    
	    
	    LazyAdapter lAdapter = new LazyAdapter(this, itemDatalist,
				R.layout.griditem_sp, new String[] { "title", "sales", "currentprice", "originalprice","discount","image" },
    				new int[] {R.id.griditem_item_title, R.id.griditem_item_sales, R.id.griditem_item_currentprice, R.id.griditem_item_originalprice,R.id.griditem_item_discount,R.id.griditem_item_image },R.drawable.ph_item_loading);
	    // GridAdapter wraps the LazyAdapter, which binds the six map keys to the six view ids in
	    // order, and lays the items out two per row.
	    GridAdapter<LazyAdapter> gAdapter = new GridAdapter<LazyAdapter>(this, lAdapter);
	    gAdapter.setNumColumns(2);
	    
	    gAdapter.setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {
			
			@Override
			public void onItemClick(int position, int realPos) {
				// Only a non-negative realPos is used as an index into itemUrls.
				if(realPos>=0){
					Util.openWebPage(SpecialsaleActivity.this, itemUrls.get(realPos));
				}
				
			}
		});
	    
	    
	    gridview.setAdapter(gAdapter);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            b = back();
            break;
        case R.id.action_home:
        	Intent intent = new Intent(this, MainActivity.class);
    		// CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes the
    		// activities above it.
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    		finish();
            // falls through to the default handling
        default:
            b = super.onOptionsItemSelected(item);
            break;
        }
        return b;
    }
    
    private boolean back() {
        finish();
        return true;
    }
	
	/**
	 * Has the View-argument signature of a layout onClick handler; with no connection it shows a
	 * toast and keeps the current layout.
	 */
	public void reload(View view) {
		if (NetInfo.isNetworkConnected(getApplicationContext())) {
			create();
		} else {
			Util.showToast(this, getString(R.string.network_conn_err), Toast.LENGTH_SHORT);
		}
	}
}
