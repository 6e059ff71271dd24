/*
 * Builds a device identifier by MD5-hashing either the Wi-Fi MAC address plus the IMEI, or a
 * string made from build properties and the IMEI. If no MAC is readable, getWifiId may switch
 * Wi-Fi on, poll for the address, and then switch Wi-Fi back off if it turned it on.
 */
package org.xy.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceIdUtil {
	public static String getDeviceId2(Context context, int retryTimes) {
		String id = getWifiId(context, retryTimes);
		// These two addresses are treated as unusable, so the hash is built from device properties
		// instead.
		if ("00:00:00:00:00:00".equals(id) || "02:00:00:00:00:00".equals(id)) {
			return Md5Util.md5(getFallbackId(context));
		} else {
			// If getWifiId itself fell back, id is the fallback string, and the IMEI is appended
			// to it a second time.
			return Md5Util.md5(id + getImei(context));
		}
	}
	/**
	 * 尝试打开wifi, 如果已经打开, 则返回false.
	 */
	private static boolean enableWifi(WifiManager wifiManager) {
		// Returns true only when this call issued the enable request, so the caller turns Wi-Fi
		// off again only in that case.
		final int wifiState = wifiManager.getWifiState();
		if ((wifiState != WifiManager.WIFI_STATE_ENABLED)
				&& (wifiState != WifiManager.WIFI_STATE_ENABLING)) {
			wifiManager.setWifiEnabled(true);
			return true;
		}
		return false;
	}

	private static void disableWifi(WifiManager wifiManager) {
		wifiManager.setWifiEnabled(false);
	}

	private static String getMacAddress (WifiManager wifiManager) {
		WifiInfo info = wifiManager.getConnectionInfo();
		// Upper-casing with an English locale keeps the same address producing the same hash
		// whatever the device language.
		return info != null && !TextUtils.isEmpty(info.getMacAddress()) ?
				info.getMacAddress().trim().toUpperCase(Locale.ENGLISH) :
					null;
	}

	private static String getDisplay() {
		return Build.DISPLAY;
	}

	private static String getOsVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}
	private static String getFingerprint() {
		return Build.FINGERPRINT;
	}

	private static String getModel() {
		return Build.MODEL;
	}

	private static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	private static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	private static String getFallbackId(Context context) {
		// String concatenation turns a null IMEI into the text "null" rather than failing.
		String str =
				getDisplay() + getFingerprint() + getOsVersion() + getModel() +
				getSdkVersion() + getImei(context);
		if (str != null) {
			str = str.trim();
		}
		if (TextUtils.isEmpty(str)) {
			return str + System.currentTimeMillis(); // artificial fallback
		}
		return str;
	}

	private static String getWifiId(Context context, int retryTimes) {
		WifiManager wifiManager = null;
		String deviceId = null;
		try {
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
		}
		if (wifiManager != null) {
			deviceId = getMacAddress(wifiManager);
			if (TextUtils.isEmpty(deviceId)) {
				boolean isWifiTurnOnByUs = enableWifi(wifiManager);
				// Makes at most retryTimes reads, sleeping 200 ms before each read except the
				// first. For example, 3 tries wait at most 400 ms, and 0 tries skip straight to
				// the fallback.
				for (int i = 0; i < retryTimes; i++) {
					if (i != 0) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					deviceId = getMacAddress(wifiManager);
					if (!TextUtils.isEmpty(deviceId)) {
						break;
					}
				}
				if (isWifiTurnOnByUs) {
					disableWifi(wifiManager);
				}
			}
		}
		if (deviceId != null) {
			deviceId = deviceId.trim();
		}
		// An empty result falls back to the device-property string instead of returning nothing.
		if (TextUtils.isEmpty(deviceId)) {
			return getFallbackId(context);
		}
		return deviceId;
	}
}
