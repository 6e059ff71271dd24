/*
 * Checks DeviceIdUtil.getDeviceId2, called with 3, against a shadowed IMEI and Wi-Fi MAC: a real
 * MAC gives the MD5 of the uppercased MAC followed by the IMEI, while an all-zero MAC falls back
 * to build fields plus the IMEI.
 */
package org.xy.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
	}

	private void setMac(String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void idIsMd5OfMacAndImei() {
		setMac("a4:5e:60:e8:91:0b");
		// Example: a4:5e:60:e8:91:0b becomes A4:5E:60:E8:91:0B and is joined straight to
		// 356938035643809 with no separator before hashing.
		assertEquals(Md5Util.md5("A4:5E:60:E8:91:0B356938035643809"), DeviceIdUtil.getDeviceId2(app, 3));
	}

	@Test
	public void zeroMacFallsBackToBuildInfo() {
		setMac("00:00:00:00:00:00");
		String fallback = (Build.DISPLAY + Build.FINGERPRINT + "Android " + Build.VERSION.RELEASE
				+ Build.MODEL + Build.VERSION.SDK_INT + "356938035643809").trim();
		assertEquals(Md5Util.md5(fallback), DeviceIdUtil.getDeviceId2(app, 3));
	}
}
