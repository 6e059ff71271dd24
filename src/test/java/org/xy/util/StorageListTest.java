/*
 * Builds StorageList over primary external storage plus one extra mounted volume added to the
 * shadow StorageManager, then checks how getStoragePaths filters by the primary's state and the
 * writable flag. The primary comes first whenever it is included.
 */
package org.xy.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class StorageListTest {
	private StorageList storageList;
	private String primary;
	private String sdcard;

	@Before
	public void setUp() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		primary = Environment.getExternalStorageDirectory().getAbsolutePath();
		File volume = File.createTempFile("sdcard", null);
		sdcard = volume.getAbsolutePath();
		StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder(
				"sdcard", volume, "SD", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());
		storageList = new StorageList(activity);
	}

	@Test
	public void mountedGivesPrimaryAndOtherVolume() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted primary storage is writable, so both paths pass the true filter.
		assertEquals(Arrays.asList(primary, sdcard), storageList.getStoragePaths(true));
	}

	@Test
	public void removedGivesOnlyOtherVolume() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A removed primary is dropped even when writing is not required.
		assertEquals(Arrays.asList(sdcard), storageList.getStoragePaths(false));
	}

	@Test
	public void readOnlyCountsOnlyWhenWritingIsNotNeeded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		// A read-only primary counts when false asks only for readable storage, but true demands
		// writable storage and excludes it.
		assertEquals(Arrays.asList(primary, sdcard), storageList.getStoragePaths(false));
		assertEquals(Arrays.asList(sdcard), storageList.getStoragePaths(true));
	}
}
