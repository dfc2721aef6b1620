/*
 * Exposes indoor positioning to a web page through the plugin interface. watchLocation stores the
 * page callback and, when locationType is 0, starts the LocationManager engine with a map path
 * built from the building id. Engine events reach the inner LocationCallback, which turns them
 * into Messages for locationHandler, and the handler converts them into JSON status or position
 * results for the stored callback. Fence entry and exit events also track the current building id
 * in hasBdid and lastBdid. Each reported position is appended to a text trace, which a one-second
 * poll sends over UDP and clears while the SDK log level is at least 10.
 */
package com.velsanix.navigation.bridge.location;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velsanix.navigation.location.common.LocationListener;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.engine.LocationManager;
import com.velsanix.navigation.location.services.LocationConfig;
import com.velsanix.navigation.location.services.main.offline.LocationEvaluator;
import com.velsanix.navigation.navi.LocationSdkManager;
import com.velsanix.navigation.navi.StatusCodes;
import com.velsanix.wktinterface.Callback;
import com.velsanix.wktinterface.PluginBase;
import com.velsanix.wktinterface.PluginContext;
import com.velsanix.wktinterface.PluginParams;
import com.velsanix.wktinterface.PluginResult;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桥梁功能类
 * LocationCallback类，负责获取定位结果，onStatusChanged负责获取定位组件的状态，onErrorCode负责获取定位组件的事件码
 */
public class LocationBridge extends PluginBase {
	
    public static final String TAG = "IndoorLocation";

    /**
     * Message codes read by locationHandler; MSG_POSITION also forms the Bundle keys List13 and
     * Data13 that carry position results.
     */
    public static final int MSG_LOCATING = 401;
    public static final int MSG_LOCATION_FAILED = 400;
    public static final int MSG_LOCATION_UPDATE = 501;
    public static final int MSG_POSITION = 13;
    public static final int MSG_FENCE_ENTERED = 601;
    public static final int MSG_FENCE_LEFT = 602;
    public static final int MSG_BDID_FOUND = 603;
    public static final int MSG_BDID_CHANGED = 604;
	public static final int MSG_RESTART = 24;
	/**
	 * Static, so the callback stored by watchMsg is shared by every instance.
	 */
	public static Callback messageCallback = null;

	LocationManager locationEngine = LocationManager.getInstance();
	Context context;
	/**
	 * Holds a LocationMode ordinal: 0 drives the engine, 1 calls the onStartLocating and
	 * onStopLocating hooks, other values start nothing. isLocating treats 3 as always running.
	 */
	int locationType = 0;
	JSONObject options;

	int stateCode = 0;

	/**
	 * Set by startLocating and cleared by stopLocating; sendPosition sends nothing while it is
	 * null.
	 */
	private Callback callback = null;

	LocationCallback positionListener = null;

	/**
	 * Last floor value seen; onPositionResult marks a result with reserved 1 when posZ differs,
	 * e.g. 2.0 after 1.0. Starting at 0, a first result with posZ 0 is not marked.
	 */
	double lastPosZ = 0;

    /**
     * Accumulates records of the form x,y,z,t| and is emptied by each sendTrace that sends it.
     */
    StringBuffer trace = new StringBuffer();
    /**
     * hasBdid becomes true once a non-empty building id is found and lastBdid holds that id; a
     * fence exit resets both.
     */
    boolean hasBdid = false;
    String lastBdid = "";

    public enum LocationMode {
        NOLOCATION,
        NETLOCATION,
        MULTYLOCATION
    }

    /**
     * Maps integer codes to consecutive indexes 0 to 8, e.g. -1 to 2 and 9 to 8.
     */
    Map<Integer, Integer> typeMap = new HashMap<Integer, Integer>();
	public LocationBridge() {
        typeMap.put(-3, 0);
        typeMap.put(-2, 1);
        typeMap.put(-1, 2);
        typeMap.put(1, 3);
        typeMap.put(5, 4);
        typeMap.put(6,5);
        typeMap.put(7,6);
        typeMap.put(8, 7);
        typeMap.put(9,8);

    }

	@Override
	public void initialize(PluginContext pluginContext, PluginParams params) {
        Log.d(TAG, "LocatingManage initialize");
		super.initialize(pluginContext, params);
		// Only in mode 0 is positionListener created and the engine key set; otherwise
		// positionListener stays null.
		if (locationType == LocationMode.NOLOCATION.ordinal()) {
			positionListener = new LocationCallback(pluginContext.getActivity());
			locationEngine = LocationManager.getInstance();
			locationEngine.setKey("");
		}
	}

	@Override
	public boolean execute(String action, JSONArray args, Callback callback)
			throws JSONException {

		// Options are an optional second argument. After starting, CODE_205 goes to the callback
		// that startLocating has just stored.
		if (action.equals("watchLocation")) { //args->bdid
			if (args.length() > 1) {
				JSONObject options = args.getJSONObject(1);
				startLocating(args.getString(0), options, callback);
			} else {
				startLocating(args.getString(0), null, callback);
			}

			sendStatus("", StatusCodes.CODE_205);
		} else if (action.equals("watchMsg")) {
			messageCallback = callback;
		} else if (action.equals("clearWatch")) { //stop
			stopLocating();
			// Uses the per-call callback, which still works after stopLocating has cleared the
			// stored one.
			replyWithStatus(callback, "location end sendOk");

		} else if (action.equals("getBdid")) {
			String result = locationEngine.getBdid();
			replyWithStatus(callback, result);
		} else if (action.equals("setBdid")) {
			locationEngine.setBdid(args.getString(0));
			String result = locationEngine.getBdid();

			replyWithStatus(callback, result);

		} else if (action.equals("setLocationType")) {
			// Integer.valueOf throws NumberFormatException on non-numeric text; the new mode only
			// affects later start and stop calls.
			setLocationType(Integer.valueOf(args.getString(0)));
			replyWithStatus(callback, "setLocationType sendOk");

		} else if (action.equals("setLocationConfig")) {
		} else if (action.equals("isLocating")) {
			PluginResult pr = null;
			// Mode 3 answers 1 without asking the engine; otherwise the engine status is refreshed
			// before isRunning is read.
			if (3 == locationType)
				pr = new PluginResult(PluginResult.ResultStatus.OK, 1);
			else {
				locationEngine.refreshStatus();
				pr = new PluginResult(PluginResult.ResultStatus.OK, locationEngine.isRunning() ? 1 : 0);
			}
			callback.sendPluginResult(pr);
		} else if (action.equals("startMatchRoute")) { //args->bdid
			locationEngine.startMatchRoute(args.getString(0));
			replyWithStatus(callback, "");
		} else if (action.equals("stopMatchRoute")) { //stop
			locationEngine.stopMatchRoute();
			replyWithStatus(callback, "");
		} else
			return false;
		
		return true;
	}

    /**
     * Has no message handling of its own; it only schedules pollTask.
     */
    Handler timerHandler = new Handler() {
    };

    // 日志级别>=10时，每秒上报一次轨迹
    Runnable pollTask = new Runnable() {

        @Override
        public void run() {
            // Once the level is below 10 the task stops rescheduling itself, so polling ends until
            // the next startLocating posts it again.
            if (LocationSdkManager.getInstance().getLogLevel() >= 10) {
                requestPosition();
                timerHandler.postDelayed(this, 1000);
            }
        }
    };


	@Override
	public void onReset() {
		super.onReset();
	}


	@Override
	public void onDestroy() {
        // goBackApp runs in every mode, but only mode 0 stops and releases the engine; the
        // one-second sleep then blocks the calling thread.
        LocationSdkManager.getInstance().goBackApp(ActivityHolder.get().getApplicationContext());

		if (locationType == LocationMode.NOLOCATION.ordinal()) {
			stopLocating();
			LocationManager.getInstance().release();
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 定位计算监听器的实例实现
	class LocationCallback implements LocationListener {

		/**
		 * Weak reference so the listener does not keep the activity alive; results are dropped
		 * once it has been collected.
		 */
		WeakReference<Activity> activityRef = null;

		public LocationCallback(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);

		}

		@Override
		public void onPositionResult(PositionResult result) {
			Activity activity = activityRef.get();
			if (activity != null) {
				// A zero x or y counts as no fix and is dropped, e.g. (0.0, 5.2).
				if (0.0 == result.posX || 0.0 == result.posY)
					return;

				if (result.posZ != lastPosZ) {
					lastPosZ = result.posZ;
					result.reserved = 1;
				}

				// The result is packed twice, as a one-element list under List13 and as a single
				// value under Data13; handlePosition needs the list but reads the single value.
				Message msg = new Message();
				msg.what = MSG_POSITION;

				ArrayList<PositionResult> ls = new ArrayList<PositionResult>();
				ls.add(result);
				msg.getData().putParcelableArrayList("List" + MSG_POSITION, ls);
				msg.getData().putParcelable("Data" + MSG_POSITION, result);

				locationHandler.sendMessage(msg);
			}
		}

		@Override
		public void onStatusChanged(int val) {

			// Status 0 reports locating, 1 posts an empty MSG_POSITION that handlePosition ignores
			// because it carries no list, and 2 and 3 both report failure; other values do
			// nothing.
			switch (val) {
			case 0:
                locationHandler.sendEmptyMessage(MSG_LOCATING);
				break;
			case 1:
				locationHandler.sendEmptyMessage(MSG_POSITION);
				break;
			case 2:
                locationHandler.sendEmptyMessage(MSG_LOCATION_FAILED);
				break;
			case 3:
				locationHandler.sendEmptyMessage(MSG_LOCATION_FAILED);
				break;
			}

		}

		@Override
		public void onErrorCode(int code) {
			switch (code) {

			// Code 4 is a fence entry: after MSG_FENCE_ENTERED, the last geofence name decides
			// whether a building id is reported as found or as changed.
			case 4:
                locationHandler.sendEmptyMessage(MSG_FENCE_ENTERED);
                String bdId = LocationEvaluator.getLastGeofenceName();
                if (hasBdid) {
                    // With an id already known, a different non-empty name sends CHANGED then
                    // FOUND, in that order, and becomes lastBdid; the same name sends nothing
                    // more.
                    if (bdId != null && !bdId.equals("") && !bdId.equals(lastBdid)) {
                        {
                            Message msg = new Message();
                            msg.what = MSG_BDID_CHANGED;
                            msg.getData().putString("", bdId);
                            locationHandler.sendMessage(msg);
                        }

                        {
                            Message msg = new Message();
                            msg.what = MSG_BDID_FOUND;
                            msg.getData().putString("", bdId);
                            locationHandler.sendMessage(msg);
                        }

                        lastBdid = bdId;
                        hasBdid = true;
                    }
                }
                else {
                    // The first id after a reset sends only FOUND.
                    if (bdId != null && !bdId.equals("")) {
                        Message msg = new Message();
                        msg.what = MSG_BDID_FOUND;
                        msg.getData().putString("", bdId);
                        locationHandler.sendMessage(msg);
                        lastBdid = bdId;
                        hasBdid = true;
                    }
                }

                break;
			// Code 5 is a fence exit: CHANGED carries the old id if one was known, then the state
			// is cleared so the next entry counts as a first find.
			case 5:
                locationHandler.sendEmptyMessage(MSG_FENCE_LEFT);
                if (!lastBdid.equals("")) {
                    Message msg = new Message();
                    msg.what = MSG_BDID_CHANGED;
                    msg.getData().putString("", lastBdid);
                    locationHandler.sendMessage(msg);
                }
                hasBdid = false;
                lastBdid = "";
				break;
			}
		}
	}

	/**
	 * 开始定位
	 */
	public int startLocating(String bdid, JSONObject options, Callback paramCallback) {
		// Stored before the engine starts so its first status messages find the callback.
		this.callback = paramCallback;

		int ret = 0;

        Log.d(TAG, "LocatingManage start");

        // Mode 1 calls the hook; mode 0 sets the building id, a path such as
        // /indoor.navigation/map_data/B1/ for id B1, and the options (null when none were given),
        // then starts the engine. ret stays 0 in other modes.
        if (locationType == LocationMode.NETLOCATION.ordinal()) {
			onStartLocating();
		} else if (locationType == LocationMode.NOLOCATION.ordinal()) {

			locationEngine.setBdid(bdid);
			String path = "/indoor.navigation/map_data/" + bdid + "/";
			locationEngine.setMapPath(path);
			locationEngine.setConfig(options);
			locationEngine.start(ActivityHolder.get(), locationHandler, positionListener);
			ret = locationEngine.startLocation();
		}

        // The poll is posted 200 ms after every start in any mode; removeCallbacks in stopLocating
        // drops every pending post of it.
        timerHandler.postDelayed(pollTask, 200);

		return ret;
	}

	/**
	 * 停止定位
	 */
	public void stopLocating() {
		if (locationType == LocationMode.NOLOCATION.ordinal())
			locationEngine.stopLocation();
		else if (locationType == LocationMode.NETLOCATION.ordinal())
			onStopLocating();
			
        timerHandler.removeCallbacks(pollTask);

		// From here sendStatus and sendPosition send nothing until the next start.
		this.callback = null;
	}

	/**
	 * Mode 1 start hook, called by startLocating; its body is empty.
	 */
	public void onStartLocating(){
	}

	public void onStopLocating(){
	}

	public void setLocationType(int type) {
		locationType = type;
	}

	public int getLocationType() {
		return locationType;
	}

	/**
	 * Turns message codes into status text and codes, raw codes -1 and 5 included besides the
	 * named constants; unknown codes send nothing.
	 */
	Handler locationHandler = new Handler() {

        int nullCount = 0;

		public void handleMessage(Message msg) {
            if (msg == null)
                sendStatus("no location", StatusCodes.CODE_102);

            if (msg.what == -1) {
                sendStatus("location end", StatusCodes.CODE_300_ALT);
            }
            else if (msg.what == MSG_LOCATING) {
                sendStatus("islocating", StatusCodes.CODE_200);
            } else if (msg.what == 5) {
                sendStatus("onDownloadMacList", StatusCodes.CODE_203);
            } else if (msg.what == MSG_RESTART) {
                // Restarts location on the already started engine, then reports CODE_205 as
                // watchLocation does.
                locationEngine.startLocation();
                sendStatus("", StatusCodes.CODE_205);
            }
            else if (msg.what == MSG_LOCATION_UPDATE) {
                sendStatus("", StatusCodes.CODE_206);
            }
            else if (msg.what == MSG_POSITION) {
            	//获取定位坐标
                handlePosition(msg, "RETURNED", StatusCodes.CODE_300);
			} else if (msg.what == MSG_LOCATION_FAILED) {
                sendStatus("LOCATION_FAILED", StatusCodes.CODE_102);
			} else if (msg.what == MSG_BDID_FOUND) {
                // The building id travels in the message data and becomes the status text.
                String bdid = msg.getData().getString("");
                String retStr = "" + bdid;
                sendStatus(retStr, StatusCodes.CODE_603);
            } else if (msg.what == MSG_BDID_CHANGED) {
                String bdid = msg.getData().getString("");
                String retStr = "" + bdid;
                sendStatus(retStr, StatusCodes.CODE_604);
            }
		}

        // Returns early when the list is missing, as for the empty MSG_POSITION from status 1. A
        // result at x 0, y 0, z -99 is reported only as a CODE_300 status; others go out under
        // CODE_220 with full location data and are added to the trace.
        void handlePosition(Message msg, String context, String code) {
            ArrayList<?> listResult = msg.getData().getParcelableArrayList(
                    "List" + MSG_POSITION);// 获取返回结果列表
            if (listResult == null)
                return;
            PositionResult result = msg.getData().getParcelable("Data" + MSG_POSITION);// 获取该批次结果

            if (result.posX == 0.0 && result.posY == 0.0 && result.posZ == -99.0) {
                sendStatus("", StatusCodes.CODE_300);
                nullCount++;
                if (nullCount >= 10) {
                    nullCount = 0;
                }

                return;
            }
            else
                sendPosition(result, "", StatusCodes.CODE_220);

            // The floor is cast to int for the trace, e.g. 2.7 becomes 2.
            appendTrace(result.posX, result.posY, (int)result.posZ, result.timestamp);
        }
    };

    /**
     * Status-only result with just code and msg, no location data.
     */
    public void sendStatus(String output, String result) {
        sendPosition(null, output, result);
    }

    /**
     * Builds one JSON object with code when given, msg, and for a position the nested location,
     * real_pos and target_pos objects plus beaconGroupId and auxPoints. A JSONException is sent as
     * an ERROR result instead; both results keep the callback.
     */
    public void sendPosition(PositionResult position, String output, String result) {
        PluginResult pr = null;

        if (this.callback != null) {
            JSONObject json = new JSONObject();
            JSONObject location = new JSONObject();

            try {
            	//定位回调接口
                if (result != null)
                    json.put("code", result);

                if (position != null) {

                    location.put("", position.posX);
                    location.put("", position.posY);
                    location.put("", position.posZ);
                    location.put("", position.accuracy);
                    location.put("", position.xStdDev);
                    location.put("", position.mode);
                    location.put("lbut", position.confidence);

                    json.put("location", location);

                    JSONObject real_pos = new JSONObject();
                    real_pos.put("", position.velocityX);
                    real_pos.put("", position.velocityY);
                    json.put("real_pos", real_pos);

                    JSONObject target_pos = new JSONObject();
                    target_pos.put("", position.velocityZ);
                    target_pos.put("", position.headingDegrees);
                    json.put("target_pos", target_pos);


                    // Samples ending in a triple whose first two values are 0 and last is
                    // non-negative carry a beacon group id: e.g. [..., 0, 0, 7] gives
                    // beaconGroupId 7, and removing index sindex-3 three times deletes that triple
                    // from position.samples itself. Other non-empty samples write no
                    // beaconGroupId; empty samples give 0.
                    int sindex = position.samples.size();
                    if (sindex > 0) { //only for beacon like point
                        Log.e(TAG, "" + position.samples.toString());
                        double bGId = position.samples.get(sindex - 1);
                        double bY = position.samples.get(sindex - 2);
                        double bX = position.samples.get(sindex - 3);

                        if (bGId >= 0 && bX == 0.0f && bY == 0.0f) {
                            json.put("beaconGroupId", bGId);

                            position.samples.remove(sindex -3);
                            Log.e(TAG, "" + position.samples.toString());

                            position.samples.remove(sindex -3);
                            Log.e(TAG, "" + position.samples.toString());

                            position.samples.remove(sindex -3);
                            Log.e(TAG, "" + position.samples.toString());
                        }
                    }
                    else
                        json.put("beaconGroupId", 0);

                    JSONArray arr = new JSONArray();
                    // auxPoints holds the samples left after any triple is removed.
                    for (int index=0;index<position.samples.size();index++)
                        arr.put(position.samples.get(index));

                    json.put("auxPoints", arr);
                }

                json.put("msg", output);
            } catch (JSONException e) {
                e.printStackTrace();
                pr = new PluginResult(PluginResult.ResultStatus.ERROR, e.toString());
                pr.setKeepCallback(true);
                this.callback.sendPluginResult(pr);
                return;
            }

            pr = new PluginResult(PluginResult.ResultStatus.OK, json);
            pr.setKeepCallback(true);
            this.callback.sendPluginResult(pr);
        }
    }

    /**
     * Replies on the given callback, not the stored one, with CODE_SEND_OK and without keeping the
     * callback.
     */
    public void replyWithStatus(Callback paramCallback, String output) {
        if (paramCallback != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("msg", output);
                json.put("code", StatusCodes.CODE_SEND_OK);
                paramCallback.sendPluginResult(new PluginResult(PluginResult.ResultStatus.OK, json));
            } catch (JSONException e) {
                e.printStackTrace();
                paramCallback.sendPluginResult(new PluginResult(PluginResult.ResultStatus.ERROR, e.toString()));
            }
        }
    }

    /**
     * Same reply shape as replyWithStatus but with CODE_DEFAULT.
     */
    public void replyWithDefaultStatus(Callback paramCallback, String output) {
        if (paramCallback != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("msg", output);
                json.put("code", StatusCodes.CODE_DEFAULT);
                paramCallback.sendPluginResult(new PluginResult(PluginResult.ResultStatus.OK, json));
            } catch (JSONException e) {
                e.printStackTrace();
                paramCallback.sendPluginResult(new PluginResult(PluginResult.ResultStatus.ERROR, e.toString()));
            }
        }
    }

    public void requestPosition() {
        // PROXY_HOST becomes the name field at the start of the packet and 0 the info field.
        sendTrace(LocationConfig.PROXY_HOST, 0);
    }

    public void sendTrace(String req_name, int req_info) {
        try {
            // Nothing is sent while the trace or the name is empty.
            if (trace.length() <= 0 || req_name.length() <= 0)
                return;

            StringBuffer sb = new StringBuffer();
            sb.append(req_name);
            sb.append("|");
            sb.append(req_info);
            sb.append("|");
            // The packet reads name|info|x,y,z,t|x,y,z,t|..., e.g. H|0|1.5,2.0,3,1000|.
            sb.append(trace);

            //remember del trace
            trace.delete(0, trace.length());

            // The trace is already cleared here, so each record is sent at most once; bytes use
            // the platform default charset.
            byte[] data = sb.toString().getBytes();

            boolean handshake = false;
            // Goes to BACKUP_HOST, not to the name written in the packet; handshake false means no
            // reply is awaited.
            sendUdp(LocationConfig.BACKUP_HOST, LocationConfig.SERVER_PORT, LocationConfig.TIMEOUT_MS, data, handshake);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one record such as 1.5,2.0,3,1000|.
     */
    public void appendTrace(double x, double y, int z, long t) {
        trace.append(x + ",");
        trace.append(y + ",");
        trace.append(z + ",");
        trace.append(t);
        trace.append("|");
    }

    /**
     * Each call starts a new thread that opens a socket, sends one datagram and, only with
     * handshake, waits up to timeout ms for a reply of at most 1024 bytes. Exceptions stay inside
     * run, where they are printed and the socket closed.
     */
    public void sendUdp(final String host, final int port, final int timeout, final byte[] data, final boolean handshake) throws Exception {
        new Thread() {
            DatagramSocket clientSocket = null;

            @Override
            public void run() {
                try {
                    clientSocket = new DatagramSocket();
                    clientSocket.setSoTimeout(timeout);
                    DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);
                    clientSocket.send(sendPacket);

                    if (handshake) {
                        byte[] receiveData = new byte[1024];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        clientSocket.receive(receivePacket);
                    }

                    clientSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (clientSocket != null)
                        clientSocket.close();
                }
            }
        }.start();
    }
}
