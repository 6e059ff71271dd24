/*
 * Tests what the ACTION_SEND intent started by ShareUtil.shareContent carries: a downloaded image
 * URL cached in AppActivity's image cache folder, else a banner path, else plain text, with the
 * given text extra in each case shown.
 */
package org.xy.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
	private AppActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		shadow = shadowOf(activity);
	}

	/**
	 * Checks action, MIME type, the stream URI (null for text) and the EXTRA_TEXT value "content".
	 */
	private void assertShared(Intent intent, String type, Uri stream) {
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(type, intent.getType());
		assertEquals(stream, intent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("content", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void imageUrlIsSharedFromCache() throws Exception {
		TestServer server = new TestServer(new byte[] {1, 2, 3});
		String url = server.url("/share.jpg");
		ShareUtil.shareContent(activity, url, "/sdcard/banner.jpg", "content");
		// The image is fetched in the background, so the test polls until an activity start is
		// recorded.
		TestServer.idleUntil(() -> shadow.peekNextStartedActivity() != null);
		server.stop();
		// The cache name is the URL's MD5 plus the URL's .jpg extension, inside getImageCacheDir.
		File cached = new File(activity.getImageCacheDir(), Md5Util.md5(url) + ".jpg");
		assertShared(shadow.getNextStartedActivity(), "image/*", Uri.fromFile(cached));
	}

	@Test
	public void bannerOrTextIsSharedWithoutImage() {
		ShareUtil.shareContent(activity, "", "/sdcard/banner.jpg", "content");
		assertShared(shadow.getNextStartedActivity(), "image/*", Uri.parse("file:///sdcard/banner.jpg"));
		// With neither image nor banner, a text/plain share with no stream is sent.
		ShareUtil.shareContent(activity, null, null, "content");
		assertShared(shadow.getNextStartedActivity(), "text/plain", null);
	}
}
