/*
 * Opens one page of the local web map. The parameters of a VIEW intent's URI are first copied into
 * a Bundle under the "tag" extra, with defaults chosen by the page parameter. A caller can instead
 * put that Bundle into the intent directly. onCreate then reads the Bundle back, appends each
 * present value to the URL fragment in encoded form, adds values that belong to the chosen page,
 * and loads the result. Message text from MsgPage is kept in LocationSdkManager's static fields,
 * and a later MainPage load appends it again. maskToken keeps the token out of log lines.
 */
package com.velsanix.navigation.navi;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velsanix.wktinterface.CordovaActivity;

/**
 * Builds a hash-fragment URL from a Bundle stored under the "tag" extra and hands it to loadUrl
 * according to showPage.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class NaviActivity extends CordovaActivity {
    private static final String TAG = "WebViewDemo";
    private Handler handler = new Handler(); 

    /**
     * Logs each JavaScript alert and confirms it at once, so no dialog appears and the page's
     * script carries on.
     */
    final class NaviChromeClient extends WebChromeClient {    
        @Override    
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)    
        {
        	Log.d(TAG,message);
            result.confirm();    
            return true;    
        }    
    }
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);
        webView.setWebChromeClient(new NaviChromeClient());
        Intent intent = getIntent();
        String action = intent.getAction();
        
        Log.d(TAG, "action:" + action);
        
        // Only VIEW intents are translated here; for any other action the "tag" Bundle must
        // already be in the intent.
        if (Intent.ACTION_VIEW.equals(action)) {           
            Uri uri = intent.getData();
            if(uri != null){    
                uri.getQueryParameter("action");
            	String bdid1 = uri.getQueryParameter("bdid");
            	String simulate1 = uri.getQueryParameter("simulate");
            	String autoNavi1 = uri.getQueryParameter("auto");
            	String wbrs1 = uri.getQueryParameter("wbrs");
            	String token1 = uri.getQueryParameter("token");
            	String page1 = uri.getQueryParameter("page");
            	String targetId1 = uri.getQueryParameter("targetID");
            	String speed1 = uri.getQueryParameter("speed");
            	String app_pkg = uri.getQueryParameter("app_pkg");
            	String logLevel1 = uri.getQueryParameter("logLevel");

            	String curFloor1 = uri.getQueryParameter("curFloor");
            	
            	
            	Bundle bundle= new Bundle();
            	// Calling equalsIgnoreCase on the constant gives false for a null page, so a
            	// missing page falls through to the last branch.
            	boolean isNavigationPage = "NavigationPage".equalsIgnoreCase(page1);
            	boolean isMapPage = "MapPage".equalsIgnoreCase(page1);
            	boolean isMainPage = "MainPage".equalsIgnoreCase(page1);
            	// NavigationPage stores targetID even when it is null; getString then returns null
            	// and the URL leaves it out.
            	if(isNavigationPage) {
                	//bundle提交参数
                	bundle.putString("showPage","NavigationPage");//显示哪个页面
                	bundle.putString("bdid", bdid1);
                	bundle.putString("targetID", targetId1);
                	// Flags are normalised to the text "true" or "false"; parseBoolean treats null
                	// or any other text as false.
                	bundle.putString("simulate", String.valueOf(Boolean.parseBoolean(simulate1)));
                	bundle.putString("auto", String.valueOf(Boolean.parseBoolean(autoNavi1)));
                	bundle.putString("wbrs", String.valueOf(Boolean.parseBoolean(wbrs1)));
                	bundle.putString("token", token1);
                	bundle.putString("speed", speed1);
                	if(logLevel1 != null && !logLevel1.equals(""))
                		bundle.putString("logLevel", logLevel1);
            	} 
            	else if(isMapPage) {
                	bundle.putString("showPage","MapPage");//显示哪个页面
                	bundle.putString("bdid", bdid1);
                	bundle.putString("simulate", String.valueOf(Boolean.parseBoolean(simulate1)));
                	bundle.putString("auto", String.valueOf(Boolean.parseBoolean(autoNavi1)));
                	bundle.putString("wbrs", String.valueOf(Boolean.parseBoolean(wbrs1)));
                	bundle.putString("token", token1);
                	bundle.putString("speed", speed1);
                	// MapPage and MainPage keep targetID only when it is non-empty, and only
                	// MapPage passes curFloor on.
                	if(targetId1 != null && !targetId1.equals(""))
                	    bundle.putString("targetID", targetId1);
                	if(logLevel1 != null && !logLevel1.equals(""))
                		bundle.putString("logLevel", logLevel1);
                	if(curFloor1 != null && !curFloor1.equals(""))
                		bundle.putString("curFloor", curFloor1);
            	}
            	else if(isMainPage) {
                	bundle.putString("showPage","MainPage");//显示哪个页面
                	bundle.putString("bdid", bdid1);
                	bundle.putString("simulate", String.valueOf(Boolean.parseBoolean(simulate1)));
                	bundle.putString("auto", String.valueOf(Boolean.parseBoolean(autoNavi1)));
                	bundle.putString("wbrs", String.valueOf(Boolean.parseBoolean(wbrs1)));
                	bundle.putString("token", token1);
                	bundle.putString("speed", speed1);
                	if(targetId1 != null && !targetId1.equals(""))
                	    bundle.putString("targetID", targetId1);
                	if(logLevel1 != null && !logLevel1.equals(""))
                		bundle.putString("logLevel", logLevel1);
            	}
            	else {
                	// Any other or missing page opens MainPage with fixed flags: simulate false,
                	// auto and wbrs true, speed 1.0, and no token or targetID.
                	bundle.putString("showPage","MainPage");//显示哪个页面
                	bundle.putString("bdid", bdid1);
                	bundle.putString("simulate", "false");
                	bundle.putString("auto", "true");
                	bundle.putString("wbrs", "true");
                	bundle.putString("speed", "1.0");
                	if(logLevel1 != null && !logLevel1.equals(""))
                		bundle.putString("logLevel", logLevel1);
            	}
            	// Stored for every page, possibly null, and sent in the URL under the name app.
            	bundle.putString("app_pkg", app_pkg);

            	// Replaces any "tag" Bundle the intent already held, so the read below sees the
            	// one just built.
            	intent.putExtra("tag", bundle);
            }
        }   
        //传过来的参数
    	Bundle bundle = intent.getBundleExtra("tag");
    	// Without a Bundle nothing is built or passed to loadUrl.
    	if(bundle == null) {
    		Log.d(TAG,"get bundle(tag) error, bundle == null");
    		return ;
    	}
    	String showPage = bundle.getString("showPage");
    	if(showPage == null || showPage.equals("") || showPage.equals("null")) {
    		showPage = bundle.getString("showPage");
    	}
    	String bdid = bundle.getString("bdid");
    	
    	// For bdid "B1" and page MainPage the URL begins with the asset page plus
    	// "#platform=android&bdid=B1&page=MainPage&deviceId=" and the device serial. Every value
    	// sits in the fragment after "#".
    	String url = LocationSdkManager.MAP_INDEX_URL_ASSET + "#platform=android&bdid=" + Uri.encode(bdid)+ "&page="+Uri.encode(showPage) 
        		+"&deviceId="+Uri.encode(Build.SERIAL);

    	// Each optional value is appended only when present and is passed through Uri.encode, so
    	// an "&" or "#" inside a value cannot split the fragment.
    	String simulate = bundle.getString("simulate");
    	if(simulate != null) 
    		url += "&simulate=" + Uri.encode(simulate);

    	String wbrs = bundle.getString("wbrs");
    	if(wbrs != null) 
    		url += "&wbrs=" + Uri.encode(wbrs);
    	
    	// depend and mainContentID are never stored by the intent path above, so they only come
    	// from a Bundle the caller supplied.
    	String depend = bundle.getString("depend");
    	if(depend != null) 
    		url += "&depend=" + Uri.encode(depend);
    	
    	String autoNav = bundle.getString("auto");
    	if(autoNav != null) 
    		url += "&auto=" + Uri.encode(autoNav);
    	
    	String token = bundle.getString("token");
    	if(token != null) 
    		url += "&token=" + Uri.encode(token);
    	
    	String speed = bundle.getString("speed");
    	if(speed != null) 
    		url += "&speed=" + Uri.encode(speed);
    	String app_pkg = bundle.getString("app_pkg");
    	if(app_pkg != null) 
    		url += "&app=" + Uri.encode(app_pkg);
    	String logLevel = bundle.getString("logLevel");
    	// logLevel is always present in the URL, defaulting to "0" when it is missing or empty.
    	if(logLevel == null || logLevel.equals(""))
    		logLevel = "0";
		url += "&logLevel=" + Uri.encode(logLevel);
    	//mainContentID
    	
    	String mainContentId = bundle.getString("mainContentID");
    	if(mainContentId != null) 
    		url += "&mainContentID=" + Uri.encode(mainContentId);

    	
    	// The token itself is logged as "***", and maskToken removes it from the logged URL.
    	Log.d(TAG,"showPage:" + showPage + "\t bdid:" + bdid+ "\t url:" + maskToken(url, token) + "\t simulate:" + simulate
    			+ "\t wbrs:"+wbrs + "\t autoNavigation:"+ autoNav+"\t token:" + (token != null ? "***" : null) + "\t app_pkg:" + app_pkg);
    	
    	// These comparisons are case-sensitive, and a showPage that matches none of the branches
    	// loads nothing. The intent path always stores one of the exact names MainPage, MapPage or
    	// NavigationPage.
    	if(showPage.equals("MainPage")) {
    		Log.d(TAG,showPage);
    		LocationSdkManager.getInstance();
    		// A message saved by an earlier MsgPage load is appended here again as title, content
    		// and json.
    		if(TextUtils.isEmpty(LocationSdkManager.msgTitle))
    		    this.loadUrl(url);
    		else
    		    this.loadUrl(url+"&title="+Uri.encode(LocationSdkManager.msgTitle)+"&content="+Uri.encode(LocationSdkManager.msgContent)+"&json="+Uri.encode(LocationSdkManager.msgJson));
    	}
    	else if(showPage.equals("SearchPage")) {
    		Log.d(TAG, showPage);
    		// SearchPage, RoutePage and MsgPage can only come from a caller-supplied Bundle, since
    		// the intent path never stores them.
    		String keyword = bundle.getString("keyword");
    		if(keyword == null)
        		this.loadUrl(url);
        	else
        	    this.loadUrl(url+"&keyword="+Uri.encode(keyword));
    	}
    	else if(showPage.equals("MapPage")) {
    		Log.d(TAG, "MapPage");
    		String targetID = bundle.getString("targetID");
    		if(targetID != null) 
        		url += "&targetID=" + Uri.encode(targetID);	
    		
    		String curF = bundle.getString("curFloor");
    		if(curF != null) 
    			url += "&curFloor=" + Uri.encode(curF);
    		
    		// Target name and coordinates are read as strings here, while the NavigationPage and
    		// RoutePage branches read the coordinates as doubles.
    		String targetName = bundle.getString("targetName");
    		if(targetName != null)
    			url += "&targetName=" + Uri.encode(targetName);
    		
    		
    		String targetLon = bundle.getString("targetLon");
    		if(targetLon != null)
    			url += "&targetLon=" + Uri.encode(targetLon);
    		
    		String targetLat = bundle.getString("targetLat");
    		if(targetLat != null)
    			url += "&targetLat=" + Uri.encode(targetLat);
    		
    		String targetFloorId = bundle.getString("targetFloorId");
    		if(targetFloorId != null)
    			url += "&targetFloorId=" + Uri.encode(targetFloorId);
    		this.loadUrl(url);
    	}
    	else if(showPage.equals("NavigationPage")) {
    		String targetId = bundle.getString("targetID");
    		Log.d(TAG, "NavigationPage targetID:" + targetId);
    		if(targetId != null)
        		url += "&targetID=" + Uri.encode(targetId);

    		// getDouble returns 0.0 for a missing key or for a value stored with another type, so
    		// a coordinate of 0 is treated as absent.
    		Double targetLon = bundle.getDouble("targetLon");
    		if(targetLon != 0) 
    			url+="&targetLon="  + targetLon.toString();
    		
    		Double targetLat = bundle.getDouble("targetLat");
    		if(targetLat != 0)
    			url+="&targetLat="  + targetLat.toString();
    		
    		String targetFloorId = bundle.getString("targetFloorId");
    		if(targetFloorId != null)
        		url += "&targetFloorId=" + Uri.encode(targetFloorId);
    		Log.d(TAG,"url:" + maskToken(url, token));    	
    		this.loadUrl(url);
    	}
    	else if(showPage.equals("RoutePage")) {
    		Log.d(TAG,"NavigationPage");
    		//targetID
    		String targetId = bundle.getString("targetID");
    		if(targetId != null) 
        		url += "&targetID=" + Uri.encode(targetId);
    		//targetLat, targetLon, targetFloorId
    		Double targetLon = bundle.getDouble("targetLon");
    		if(targetLon != 0) 
    			url+="&targetLon="  + targetLon.toString();
    		
    		Double targetLat = bundle.getDouble("targetLat");
    		if(targetLat != 0)
    			url+="&targetLat="  + targetLat.toString();
    		
    		String targetFloorId = bundle.getString("targetFloorId");
    		if(targetFloorId != null)
        		url += "&targetFloorId=" + Uri.encode(targetFloorId);
    		
    		this.loadUrl(url);
    	}
    	else if(showPage.equals("MsgPage")) {
    		Log.d(TAG,"MsgPage");
    		String title = bundle.getString("title");
    		String content = bundle.getString("content");
    		String json = bundle.getString("json");
    		
    		LocationSdkManager.getInstance();
    		// The message is kept in static fields before loading, so a later MainPage load in the
    		// same process shows it too; null values still replace earlier ones.
    		LocationSdkManager.msgTitle = title;
    		LocationSdkManager.msgContent = content;
    		LocationSdkManager.msgJson = json;
    		
    		Log.d(TAG,maskToken(url, token));
    		this.loadUrl(url+"&title="+Uri.encode(LocationSdkManager.msgTitle)+"&content="+Uri.encode(LocationSdkManager.msgContent)+"&json="+Uri.encode(LocationSdkManager.msgJson));
    		
    	}
    }
    
    // Hides the access token when a URL is written to the log
    private static String maskToken(String text, String token) {
    	// A null or empty token leaves the text unchanged. Otherwise both the raw and the
    	// Uri-encoded forms are replaced, since values enter the URL encoded; for the token "a b",
    	// both "a b" and "a%20b" become "***".
    	if(text == null || token == null || token.isEmpty())
    		return text;
    	return text.replace(token, "***").replace(Uri.encode(token), "***");
    }
    
    
    /**
     * Returns the app_pkg query value of a VIEW intent, which is null when the parameter is
     * absent, and an empty string for other intents or an intent with no data.
     */
    String getAppPackage(Intent intent) {
    	String app_pkg = "";
    	if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if(uri != null){
            	app_pkg = uri.getQueryParameter("app_pkg");
            	
            }
    	}
    	return app_pkg;
    }
    
    
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG,"Navigetion onPause");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"Navigetion onResume");

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG,"Navigetion onStop");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG,"Navigetion requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
		// Finishes only on request code 10020, whatever the result code.
		if(requestCode == 10020)
			this.finish();
	}  
}
