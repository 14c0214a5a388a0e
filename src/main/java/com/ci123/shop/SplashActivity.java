/*
 * Shows two launch images, each taken from a cached file named by a stored URL; if that file
 * decodes to null, a bundled drawable is used instead. The first image fades out between the 1 s
 * and 3 s marks. At 3 s a delayed runnable opens MainActivity and finishes the splash. onDestroy
 * removes that runnable, so a splash closed early does not open the main screen.
 */
package com.ci123.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ci123.shop.lazy.FileCache;
import com.ci123.shop.util.Util;

import java.io.File;

public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	
	ImageView imgLaunch1;
	ImageView imgLaunch2;
	
	private Handler handler = new Handler();
	private Runnable runnable_main;
	/**
	 * Created once so that onDestroy passes removeCallbacks the same instance onCreate posted; a
	 * fresh Runnable would match nothing.
	 */
	private Runnable getRunnable_main(){
		if(runnable_main == null){
			runnable_main=new Runnable(){
				public void run() {
					Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class);
			        SplashActivity.this.startActivity(mainIntent);
			        SplashActivity.this.finish();
			        SplashActivity.this.overridePendingTransition(android.R.anim.fade_in,R.anim.activity_bottom2top_out_anim); 
				}
			};
		}
		return runnable_main;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		imgLaunch1 = (ImageView) findViewById(R.id.splash_launch1);
		imgLaunch2 = (ImageView) findViewById(R.id.splash_launch2);
		
		
		
		// The stored strings are image URLs; FileCache maps each one to its cache file below.
		String imgUrl1 = Util.readFileData(this, MainActivity.launchImgUrl1);
		String imgUrl2 = Util.readFileData(this, MainActivity.launchImgUrl2);
		
		FileCache fileCache = new FileCache(getApplicationContext());
		File f1 = fileCache.getFile(imgUrl1);
		File f2 = fileCache.getFile(imgUrl2);
		
		
		Bitmap cache1 = Util.decodeFile(f1);
		if(cache1!=null)imgLaunch1.setImageBitmap(cache1);
		else imgLaunch1.setImageDrawable(getResources().getDrawable(R.drawable.launch1));
		
		Bitmap cache2 = Util.decodeFile(f2);
		if(cache2!=null)imgLaunch2.setImageBitmap(cache2);
		else imgLaunch2.setImageDrawable(getResources().getDrawable(R.drawable.launch2));
		
		
		
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(2000);
		animation.setFillAfter(true);
		// A 1000 ms offset plus a 2000 ms duration ends the fade at 3000 ms, the same delay used
		// for the hand-off below; setFillAfter keeps the image transparent afterward.
		animation.setStartOffset(1000);
		imgLaunch1.startAnimation(animation);
		
		handler.postDelayed(getRunnable_main(), 3000);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(getRunnable_main());
		super.onDestroy();
	}
}
