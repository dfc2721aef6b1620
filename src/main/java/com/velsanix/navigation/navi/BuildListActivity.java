/*
 * Hosts the web view for a building list. When the activity is launched by a VIEW intent whose URI
 * carries a bdid, it instead configures LocationSdkManager from the URI's query parameters.
 * Settings go into the manager before init, and init is given messageHandler. That handler reacts
 * to MAP_READY by opening the screen named by the page parameter, and to other states with a
 * toast. Without a usable bdid, launchedByIntent is reset, so onResume loads the local building
 * selector page. A result for request code 1030 finishes the activity, as does 1020 with result
 * code 0.
 */
package com.velsanix.navigation.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.velsanix.navigation.mapdata.AppConfig;
import com.velsanix.wktinterface.CordovaActivity;

public class BuildListActivity extends CordovaActivity{
	private static final String TAG = "WebViewDemo";
	

	/**
	 * Set only when an intent launch gets past the bdid check; messageHandler calls through it on
	 * MAP_READY.
	 */
	LocationSdkManager navigator = null;
	Context context = null;
	/**
	 * Tells onResume whether to load the selector page; it stays true only for an intent launch
	 * that passed the bdid check.
	 */
	boolean launchedByIntent = false;
	
	/**
	 * These are read by messageHandler when MAP_READY arrives, so onCreate fills them before
	 * calling init.
	 */
	String targetId         = "";
	String page             = "";
	String app              = "";
	/**
	 * Given to the manager through setRequestCode; onActivityResult finishes the activity on this
	 * same value.
	 */
	int requestCode         = 1030;
	

	
	 @Override 
	    public void onCreate(Bundle savedInstanceState) {   
	        super.onCreate(savedInstanceState);
	        webView.setWebChromeClient(new BuildListChromeClient());
	        
			context = this;
			

			
			
		    Intent intent = getIntent();
		    String action = intent.getAction();
		    Log.d(TAG, "action:" + action);
		    
		    if (Intent.ACTION_VIEW.equals(action)) {
		    	launchedByIntent = true;
		    	
		            Uri uri = intent.getData();
		            if(uri != null){
		            	uri.getQueryParameter("action");
		            	String bdid1 = uri.getQueryParameter("bdid");
		            	
		            	String simulate1 = uri.getQueryParameter("simulate");
		            	String autoNavi1 = uri.getQueryParameter("auto");
		            	String wbrs1 = uri.getQueryParameter("wbrs");
		            	String token1 = uri.getQueryParameter("token");
		            	page = uri.getQueryParameter("page");
		            	app = uri.getQueryParameter("app");
            	
		            	targetId = uri.getQueryParameter("targetID");
		            	uri.getQueryParameter("speed");
		            	String logLevel1 = uri.getQueryParameter("logLevel");
		            	
		            	String sDepend = uri.getQueryParameter("depend");
		            	
		            	String sIPMode = uri.getQueryParameter("ipMode");
		            	
		            	
		            	// A missing, empty or "undefined" targetID falls back to the tgid
		            	// parameter, which may itself be null.
		            	if(targetId == null || targetId.equals("") || targetId.equals("undefined")) {
		            		targetId = uri.getQueryParameter("tgid");
		            	}
		            	
		            	// Without a bdid, no manager is set up and onResume shows the selector
		            	// page instead.
		            	if(bdid1 == null || bdid1.equals("")|| bdid1.equals("undefined")){
		            		launchedByIntent = false;//通过uri传过来的bdid为null
		            		return ;
		            	}
		            	
		            	// app is later passed to startNavigation, so a missing value becomes an
		            	// empty string.
		            	if(app == null)
		            		app = "";
		            	try {Integer.valueOf(logLevel1).intValue();}
		            	catch(Exception e){}
		            	
		            	navigator = LocationSdkManager.getInstance();
		            	// Boolean.parseBoolean gives true only for the text "true" in any case, so
		            	// an absent flag means false.
		            	navigator.setWbrsEnabled(Boolean.parseBoolean(wbrs1));
		            	navigator.setSimulate(Boolean.parseBoolean(simulate1));
		            	navigator.setAutoMode(Boolean.parseBoolean(autoNavi1));
		            	navigator.setToken(token1);
		            	if(AppConfig.encrypted)
		            	    navigator.setMapEncrypted(true);
		            	else
		            		navigator.setMapEncrypted(false);
		            	navigator.setLogLevel(0);
		            	navigator.setRequestCode(requestCode);
		            	// depend defaults to true; only the text "false", in any case, turns it
		            	// off.
		            	if(sDepend != null && sDepend.equalsIgnoreCase("false"))
		            		navigator.setDepend(false);
		            	else 
		            		navigator.setDepend(true);
		            	
		            	// ipMode defaults to 1 when absent or not an integer (valueOf(null) also
		            	// throws and is caught); the finally block means setIpMode runs on
		            	// every path.
		            	int ipModeInt=1;
		            	try {ipModeInt = Integer.valueOf(sIPMode).intValue();}
		            	catch(Exception e){
		            		ipModeInt = 1;
		            	}finally {
		            		navigator.setIpMode(ipModeInt);
						}
		            	
                        // init comes after every setter so the manager starts with these settings,
                        // and it receives messageHandler for its state messages.
                        navigator.init(BuildListActivity.this,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd","00100102","13512345678",bdid1,messageHandler);
	
		            }     
		    }
	 }
	 
	 /**
	  * Receives the state messages for the handler passed to init. On MAP_READY the page
	  * parameter picks the screen: null or empty opens the main page, and an unrecognised value
	  * opens nothing.
	  */
	 Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			if(msg.what == LocationSdkManager.MAP_READY) {
				if(page == null) {
            		navigator.showMainPage("");
            		return ;
            	}
            	else if(page.equalsIgnoreCase("")) {
            		navigator.showMainPage("");
            		return ;
            	}
            	else if(page.equalsIgnoreCase("NavigationPage")) {
            		// targetId and app are passed as they stand; targetId is null if neither
            		// targetID nor tgid was given.
            		navigator.startNavigation(targetId,app);
            	}
            	else if(page.equalsIgnoreCase("MainPage")) {
            		navigator.showMainPage("");
            	}
            	else if(page.equalsIgnoreCase("MapPage")) {
            		// The map opens on targetId only when it is set and not "undefined"; otherwise
            		// an empty id is passed.
            		if(targetId != null && !targetId.equals("") && !targetId.equalsIgnoreCase("undefined"))
            			navigator.showMapTargetId(targetId);
            		else
            			navigator.showMapTargetId("");
            	}
			}
			else if(msg.what == LocationSdkManager.MAP_MISSING){
				// The map-missing, downloading and network-failed states only show a toast and
				// leave the activity open.
				Toast.makeText(context, "\ufffd\ufffd\u7248\ufffd\ufffd\ufffd\ufffd\ufffd\u675e\u85c9\u3051\u7490\ufffd", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == LocationSdkManager.MAP_DOWNLOADING){
				Toast.makeText(context, "\ufffd\ufffd\u7248\ufffd\ufffd\ufffd\ufffd\ufffd\u675e\u6212\u8151...", Toast.LENGTH_LONG).show();
			}
			else if(msg.what == LocationSdkManager.NETWORK_FAILED){
				Toast.makeText(context, "\u7f03\ufffd\u7f01\ufffd\ufffd\ufffd\u70ac\ufffd\u30e5\u3051\u7490\ufffd...", Toast.LENGTH_LONG).show();
			}
        }
	};

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG,"Buildlist onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"Buildlist onResume");
		// Runs on every resume of a non-intent launch. The crypt asset path is used when
		// AppConfig.encrypted, the same switch that sets setMapEncrypted above.
		if(!launchedByIntent)
		    this.loadUrl(AppConfig.encrypted ? "file:///android_crypt_asset/LocationSDK.bundle/building_selector/build.html#platform=android&logLevel=10"
                    : "file:///android_asset/LocationSDK.bundle/building_selector/build.html#platform=android&logLevel=10");

	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG,"Buildlist onStop");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG,"Buildlist requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
		// Request code 1030, the one given to the manager, finishes the activity whatever the
		// result; 1020 finishes only on result code 0, which is RESULT_CANCELED.
		if(requestCode == 1030)
			this.finish();
		else if(requestCode == 1020 && resultCode == 0) {//navi page
			this.finish();
		}
		
	}
	
	/**
	 * Logs each JavaScript alert and confirms it at once, so no dialog appears and the page's
	 * script carries on.
	 */
	final class BuildListChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
        	Log.d(TAG,message);
            result.confirm();
            return true;
        }
    }

}
