/*
 * Receives named actions from a web page through the plugin interface and turns them into calls on
 * the shared LocationSdkManager or on the current activity. execute dispatches on the action
 * string. openBuild configures the manager and initialises it with the handler at the bottom of
 * this class, and a map-ready message from that handler then opens the main page. postMessage and
 * popWindow forward commands to the manager, while encode and decode run StringCodec and answer on
 * the callback passed with the call. addMessageListener stores a callback that sendBundle later
 * uses to push Bundle contents to the page as JSON.
 */
package com.velsanix.navigation.bridge.building;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velsanix.navigation.mapdata.AppConfig;
import com.velsanix.navigation.mapdata.StringCodec;
import com.velsanix.navigation.navi.LocationSdkManager;
import com.velsanix.wktinterface.Callback;
import com.velsanix.wktinterface.PluginBase;
import com.velsanix.wktinterface.PluginContext;
import com.velsanix.wktinterface.PluginParams;
import com.velsanix.wktinterface.PluginResult;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * web页面与导航界面的交互桥梁
*/
public class BuildingBridge extends PluginBase {
	
    /**
     * Log tag written by initialize.
     */
    public static final String TAG = "BuildingList";
	public static Callback messageCallback = null;
    Context context;
    /**
     * Listener stored by addMessageListener; sendBundle pushes to it and does nothing while it is
     * null, unlike the per-call callback parameter of execute.
     */
    private Callback callback = null;
    /**
     * Singleton manager reference, assigned again by each action that uses it; openBuild assigns
     * it before init gets the handler, so the map-ready branch has a manager to call.
     */
    LocationSdkManager naviController = null;


    @Override
	public void initialize(PluginContext pluginContext, PluginParams params) {
        Log.d(TAG, "BuildingList initialize");
		super.initialize(pluginContext, params);
        // Kept for the Toasts shown from the handler.
        context = pluginContext.getActivity();

        //for interactive
        LocationSdkManager.getInstance().viewCallback = this;
	}

	/**
	 * Returns true for every recognised action and false for any other name. Only encode and
	 * decode send a result on the supplied callback; addMessageListener stores it and the
	 * remaining actions reply nothing.
	 */
	@Override
	public boolean execute(String action, JSONArray args, Callback callback)
			throws JSONException
	{
		if (action.equals("openBuild")) {
            naviController = LocationSdkManager.getInstance();
            naviController.setWbrsEnabled(true);
            naviController.setSimulate(false);
            naviController.setAutoMode(false);
            naviController.setMapEncrypted(AppConfig.encrypted);
            naviController.setToken("");
            naviController.setLogLevel(0);  //修改日志级别
            // args.getString(0) throws JSONException if the page passes no argument; handler
            // receives the manager's map status messages.
            naviController.init(ActivityHolder.get(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "", "13500000000", args.getString(0), handler);
        }
		else if (action.equals("openBuildList")) {

            // Hands result code 1030 and the activity's own intent back to the caller of that
            // activity, then closes it.
            ActivityHolder.get().setResult(1030, ActivityHolder.get().getIntent());
            ActivityHolder.get().finish();
        }
        else if (action.equals("popWindow")) {
            naviController = LocationSdkManager.getInstance();
            // The pop command is always sent; the activity is finished only when its class name
            // exactly equals the NaviActivity name, so a subclass is not closed.
            naviController.handleCommand("PopBackWindow", "");

            String aName = ActivityHolder.get().getClass().getName();
            if (aName.equals("com.velsanix.navigation.navi.NaviActivity"))
            {
                ActivityHolder.get().setResult(1030, ActivityHolder.get().getIntent());
                ActivityHolder.get().finish();
            }
        }
        else if (action.equals("postMessage")) {
            // Both arguments are required; a shorter array throws JSONException before any command
            // reaches the manager.
            String command = args.getString(0);
            String content = args.getString(1);

            naviController = LocationSdkManager.getInstance();
            naviController.handleCommand(command, content);
        }
        else if (action.equals("addMessageListener")) {
            // Replaces any listener stored earlier, so only one page listener is kept.
            this.callback = callback;
        }
        else if (action.equals("encode")) {
            // The key is optional; when the page sends only the text, an empty key is passed to
            // StringCodec.
            String key = "";
            if (args.length() > 1)
                key = args.getString(1);

            String result = StringCodec.encode(args.getString(0), key);

            PluginResult pr = new PluginResult(PluginResult.ResultStatus.OK, result);
            // Keeping the callback lets the same page callback receive later results instead of
            // being released after this one.
            pr.setKeepCallback(true);
            callback.sendPluginResult(pr);
        }
        else if (action.equals("decode")) {
            String key = "";
            if (args.length() > 1)
                key = args.getString(1);

            String result = StringCodec.decode(args.getString(0), key);

            PluginResult pr = new PluginResult(PluginResult.ResultStatus.OK, result);
            pr.setKeepCallback(true);
            callback.sendPluginResult(pr);
        }
		else {
		    return false;
		}
		
		return true;
	}


    /**
     * Puts every Bundle entry into one JSON object as a string, e.g. int 3 under key floor becomes
     * "floor":"3". Returns true only after delivery; false when no listener is stored or any
     * exception occurs, including a null value, since toString is called on each value.
     */
    public boolean sendBundle(Bundle paramBundle) {
        if (this.callback != null) {
            try {
                JSONObject json = new JSONObject();

                Set<String> keySet = paramBundle.keySet();

                for (String key : keySet) {
                    Object valueObj = paramBundle.get(key);
                    json.put(key, valueObj.toString());
                }

                PluginResult pr = new PluginResult(PluginResult.ResultStatus.OK, json);
                pr.setKeepCallback(true);
                this.callback.sendPluginResult(pr);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //接收消息处理
    Handler handler = new Handler() {
        // MAP_READY opens the main page, the other three known codes only show a Toast, and any
        // other code is ignored.
        public void handleMessage(Message msg) {
            if (msg.what == LocationSdkManager.MAP_READY)
                naviController.showMainPage("");
            else if (msg.what == LocationSdkManager.MAP_MISSING)
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            else if (msg.what == LocationSdkManager.MAP_DOWNLOADING)
                Toast.makeText(context, "", Toast.LENGTH_LONG).show();
            else if (msg.what == LocationSdkManager.NETWORK_FAILED)
                Toast.makeText(context, "\u7f03\ufffd\u7f01\ufffd\ufffd\ufffd\u70ac\ufffd\u30e5\u3051\u7490\ufffd...", Toast.LENGTH_LONG).show();
        };
    };
}
