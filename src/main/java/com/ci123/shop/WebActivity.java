/*
 * Hosts a WebView that loads the URL from the Config.URL extra, with JavaScript on and an extended
 * user agent. It exposes a "mamagou" bridge for share data, sharing, feedback and a stored client
 * id. The web view client keeps the url field set to the page being loaded, so each bridge method
 * acts only while that page's host matches Config.BASE_URL. Links that are not web links are
 * either parsed as a payment request or handed to another app. Load errors swap in a network-error
 * layout that reload undoes, and the back key walks the web history before closing.
 */
package com.ci123.shop;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ci123.shop.lazy.ImageLoader;
import com.ci123.shop.share.SharePopupWindow;
import com.ci123.shop.share.WebShareData;
import com.ci123.shop.util.AppInfo;
import com.ci123.shop.util.DeviceInfo;
import com.ci123.shop.util.NetInfo;
import com.ci123.shop.util.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends ActionBarActivity {
    private final static String TAG = "WebActivity";

    /**
     * Kept so reload can put this layout back after onReceivedError has replaced it.
     */
    private View webLayout;
    private WebView webview;
    /** The page that the web view shows; the script bridge answers only the shop's own pages. */
    private volatile String url;
    
    /**
     * Holds app-level defaults until a shop page calls setShareInfo; the share popup reads
     * whatever is current when it opens.
     */
    private WebShareData webShareData;
    private boolean shareable=false;
    
    private ProgressDialog progressDialog;
    
    private ActionBar actionBar;
    private Menu menu;
    private MenuItem actionShare;
    private MenuItem actionHome;
    
    private ImageLoader imageLoader;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        webLayout = getLayoutInflater().inflate(R.layout.activity_web, null);  
        setContentView(webLayout);
        
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        url = this.getIntent().getStringExtra(Config.URL);
        //设为默认分享数据
        webShareData = new WebShareData("http://store.example/flashsale",getString(R.string.app_name_zh),getString(R.string.app_description),BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        
        imageLoader = new ImageLoader(this, R.drawable.ic_launcher);
        
        webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        
        //webview的ua+网络类型
        String defaultUserAgent = webview.getSettings().getUserAgentString();
        // The result is the default agent followed by the network type, the English app name and
        // version joined by a slash, and the device id, all separated by spaces, e.g. "<default>
        // <network> <name>/<version> <device id>".
        String userAgent = defaultUserAgent + " " + NetInfo.getConnectedTypeName(this) + " " + getString(R.string.app_name_en) + 
        		"/" + AppInfo.getVerName(this) + " " + DeviceInfo.getDeviceId(this);
        webview.getSettings().setUserAgentString(userAgent);
        Log.d(TAG,"useragent:"+userAgent);
        /*
         * 提供给js的接口
         * mamagou.setShareInfo(info)[info包含title,content,url,imgurl]
         * mamagou.share()
         * mamagou.feedback()
         * mamagou.getGetuiCID()
         */
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void setShareInfo(String jsonInfo){
            	// Bridge calls arrive on a WebView background thread, not the UI thread, which is
            	// why url is volatile and why share below posts its work.
            	if (!isShopPage()) return;
            	JSONTokener jsonParser = new JSONTokener(jsonInfo);   
               	try {
               		Object jsonObject = jsonParser.nextValue();
                    // A JSON array or a bare value is rejected through the same catch as a missing
                    // key, and the earlier share data stays in place.
                    if (!(jsonObject instanceof JSONObject)) {
                        throw new JSONException("json result is not an instance of org.json.JSONObject");
                    }
                    JSONObject json = (JSONObject) jsonObject;
                    Bitmap thumb = imageLoader.getBitmap(json.getString("imgurl"));
                    webShareData = new WebShareData(json.getString("url"),json.getString("title"),json.getString("content"),thumb);
               	} catch (JSONException e) {
            		e.printStackTrace();
            	}
            } 
            @JavascriptInterface
            public void share() {
            	if (!isShopPage()) return;
            	// The popup must be shown from the UI thread, so the call is posted there.
            	runOnUiThread(new Runnable() {
            		public void run() {
            			WebActivity.this.share();
            		}
            	});
            }
            @JavascriptInterface
            public void feedback(){
            	if (!isShopPage()) return;
            	Intent intentFeedback = new Intent();
    	        intentFeedback.setClass(WebActivity.this, FeedbackActivity.class);
    	        FeedbackAgent agent = new FeedbackAgent(WebActivity.this);
    	        // The default conversation's id is passed on so the feedback screen opens that
    	        // conversation.
    	        String id = agent.getDefaultConversation().getId();
    	        intentFeedback.putExtra("conversation_id", id);
    	        startActivity(intentFeedback);
            }
            @JavascriptInterface
            public String getGetuiCID(){
            	if (!isShopPage()) return null;
            	// Returns whatever is stored under "GetuiCID"; pages on other hosts get null.
            	return Util.readFileData(getApplicationContext(), "GetuiCID");
            }
            
        }, "mamagou");
        
        webview.loadUrl(url);
        webview.setWebViewClient(new MainWebViewClient());
        webview.setWebChromeClient(new MainWebChromeClient());
    }
    
	/**
	 * Compares hosts only; scheme, port and path are ignored, so an http page and an https page on
	 * the base host both pass.
	 */
	private boolean isShopPage() {
		return Uri.parse(Config.BASE_URL).getHost().equals(Uri.parse(url).getHost());
	}

	/**
	 * Opens the popup at the bottom centre of webMain with the current webShareData.
	 */
	private void share() {
    	SharePopupWindow sharePopupWindow = new SharePopupWindow(this,webShareData);
        sharePopupWindow.showAtLocation(findViewById(R.id.webMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
 
    @Override
    protected void onDestroy() {
        if(progressDialog!=null)progressDialog.dismiss();
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.web, menu);
        this.menu = menu;
        actionShare = menu.findItem(R.id.action_share);
        return super.onCreateOptionsMenu(menu);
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
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    		finish();
            break;
        case R.id.action_share:
        	share();
        	break;
        default:
            b = super.onOptionsItemSelected(item);
            break;
        }
        return b;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, whether back goes back in history or closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }  
        return super.onKeyDown(keyCode, event);  
    }
    
    /**
     * Returns true in both branches, so callers treat the event as handled.
     */
    private boolean back() {
    	if (this.webview.canGoBack()) {
			this.webview.goBack();
		}else{
            finish();
		}
        return true;
    }
 
    /**
     * Has the View-argument signature of a layout onClick handler; offline it only shows a toast
     * and leaves the error layout up.
     */
    public void reload(View view) {
		if (NetInfo.isNetworkConnected(getApplicationContext())) {
			webview.reload();
			// Puts back the layout that onReceivedError replaced; webview lives inside it, so the
			// reloaded page shows again.
			setContentView(webLayout);
		} else {
			Util.showToast(this, getString(R.string.network_conn_err), Toast.LENGTH_SHORT);
		}
    }
    
	private class MainWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false lets the WebView load http and https links itself; every other link
			// falls through to return true below, so the WebView never loads it.
			if(url.startsWith("http:") || url.startsWith("https:"))
			{
				return false;
			}
			else if(url.indexOf("android")==0){   
				
				// Example: "android:mamagou_wxpay:P:N:S:T" splits into six parts, giving prepay id
				// P, nonce N, sign S and timestamp T; any other part count or second part is
				// dropped without action.
				String[] params = url.split(":");
				
				if(params.length==6){ //微信支付
					if(params[1].equals("mamagou_wxpay")){
						String appId = "YOUR_WECHAT_APP_ID"; 
						IWXAPI api = WXAPIFactory.createWXAPI(WebActivity.this, appId,true);
						api.registerApp(appId);
						
						String prepay_id=params[2];
						String nonce_str=params[3];
						String sign=params[4];
						String timestamp=params[5];
						
						PayReq req = new PayReq();
						
						req.appId = appId;
						req.partnerId = "YOUR_WECHAT_PARTNER_ID";
						req.prepayId = prepay_id;
						req.nonceStr = nonce_str;
						req.timeStamp = timestamp;
						req.packageValue = "Sign=WXPay";
						req.sign = sign;
						
						// The request combines the four URL parts with the fixed app id, partner
						// id and package value "Sign=WXPay".
						api.sendReq(req);
					}	
				}
		      }else{	    	 
		    	  // Other schemes go to whatever app handles them; if none is installed, the
		    	  // exception is printed and the link is dropped.
		    	  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	  try {
		    		  startActivity(intent);
		    	  } catch (ActivityNotFoundException e) {
		    		  e.printStackTrace();
		    	  }
		      }
			return true;
				
		}
		 
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {		
			// Records the page being loaded, so isShopPage judges bridge calls by the current page
			// rather than by the URL first passed in.
			WebActivity.this.url = url;
			// One dialog is created lazily and reused across loads; it is hidden, not dismissed,
			// when a page finishes, and only onDestroy dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(WebActivity.this);
	            progressDialog.setMessage(getString(R.string.loading));
	            progressDialog.setCancelable(true);
	        }
			progressDialog.show();
		}
		  
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {		
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.hide();
			}
			// Runs after every finished load, shop page or not; bridge calls that the script makes
			// still pass through the host check.
			view.loadUrl("javascript:shareMMG()");
		}
		 
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Replaces the whole content view; webLayout is kept so reload can restore it.
			setContentView(R.layout.activity_networkerror);
		}
	}
	private class MainWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			WebActivity.this.setTitle(view.getTitle());
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Hides the dialog once progress reaches 50, so it can close before onPageFinished.
			if (newProgress >= 50 && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.hide();
			}
		}
	}
}
