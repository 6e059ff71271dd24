/*
 * Resolves the launcher intent to AppActivity, starts the activity, and checks getImageCacheDir
 * against the shadowed external-storage state: a real directory under external storage when
 * mounted, null when removed.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void launcherStartsAppActivityWithImageCacheDir() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dm.cyzz.pushdh");
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

		// The state is set before each call because the storage paths are looked up again on every
		// call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = activity.getImageCacheDir();
		assertTrue(dir.isDirectory());
		assertTrue(dir.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A removed primary with no other volume leaves the path list empty, so null is returned.
		assertNull(activity.getImageCacheDir());
	}
}
