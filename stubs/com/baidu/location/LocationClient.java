// Stand-in for the Baidu location SDK client (com.baidu.location.LocationClient): a device that, once started, reports one
// position from the system property zenrelin.location ("city,lat,lng") or its default 长沙 28.2282,112.9388.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private volatile BDLocation last;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Reports one fixed position and ignores the option; the real client locates the device and,
	 * with a scan span set, keeps reporting.
	 */
	public void start() {
		if (started) return;
		started = true;
		String[] s = System.getProperty("zenrelin.location", "长沙,28.2282,112.9388").split(",");
		final BDLocation l = new BDLocation();
		l.setCity(s[0].trim());
		l.setLatitude(Double.parseDouble(s[1].trim()));
		l.setLongitude(Double.parseDouble(s[2].trim()));
		last = l;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BDLocationListener x : new ArrayList<BDLocationListener>(listeners)) x.onReceiveLocation(l);
			}
		});
	}

	public BDLocation getLastKnownLocation() {
		return last;
	}
}
