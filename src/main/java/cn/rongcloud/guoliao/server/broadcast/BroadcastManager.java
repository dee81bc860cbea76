/*
 * Process-wide helper that registers receivers by action name and sends broadcasts limited to this
 * app's package. addAction registers a receiver and records it in receiverMap, and destroy undoes
 * the most recent registration for an action. Payloads travel in an extra, either as JSON under
 * "result" or as a raw string under "String", depending on which sendBroadcast overload runs.
 */
package cn.rongcloud.guoliao.server.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.rongcloud.guoliao.server.network.async.AsyncTaskManager;
import cn.rongcloud.guoliao.server.network.http.HttpException;
import cn.rongcloud.guoliao.server.utils.json.JsonMananger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BroadcastManager {

	private static BroadcastManager instance;
	private Context mContext;
	private Map<String, List<BroadcastReceiver>> receiverMap;

	private BroadcastManager(Context context) {
		// Holding the application context keeps the singleton from retaining an activity.
		this.mContext = context.getApplicationContext();
		receiverMap = new HashMap<>();
	}

	/**
	 * Only the first call's context is used; later callers get the same instance whatever context
	 * they pass.
	 */
	public static BroadcastManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AsyncTaskManager.class) {
				if (instance == null) {
					instance = new BroadcastManager(context);
				}
			}
		}
		return instance;
	}

	public void addAction(String action, BroadcastReceiver receiver) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			mContext.registerReceiver(receiver, intentFilter);
			// Every receiver of an action is kept; destroy unregisters the latest one first.
			List<BroadcastReceiver> receivers = receiverMap.get(action);
			if (receivers == null) {
				receivers = new ArrayList<>();
				receiverMap.put(action, receivers);
			}
			receivers.add(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The empty string literal selects the String overload, so this sends an extra named "String"
	 * holding "", not JSON under "result".
	 */
	public void sendBroadcast(String action) {
		sendBroadcast(action, "");
	}

	public void sendBroadcast(final String action, final Object bean) {
		try {
			Intent intent = new Intent();
			intent.setAction(action);
			// Setting the package restricts delivery to receivers inside this app.
			intent.setPackage(mContext.getPackageName());
			// If serialization throws HttpException, the trace is printed and no broadcast is
			// sent.
			intent.putExtra("result", JsonMananger.beanToJson(bean));
			mContext.sendBroadcast(intent);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	public void sendBroadcast(final String action, String bean) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("String", bean);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 销毁广播
	 * 
	 * @param action
	 */
	public void destroy(String action) {
		if (receiverMap != null) {
			// An action that was never registered, or whose receivers are all gone, does nothing.
			List<BroadcastReceiver> receivers = receiverMap.get(action);
			if (receivers != null && !receivers.isEmpty()) {
				// Each call unregisters one receiver; calling it as many times as addAction ran
				// for the action removes them all.
				mContext.unregisterReceiver(receivers.remove(receivers.size() - 1));
			}
		}
	}
}
