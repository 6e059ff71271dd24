/*
 * Tests ShareFileUtil's two routes to a shareable file: copying an asset over an existing copy in
 * a share folder on external storage, and resolving a local path or image URL to a file URI,
 * downloading URLs into a cache folder under names taken from the URL's MD5.
 */
package org.xy.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareFileUtilTest {
	@Test
	public void assetReplacesStaleShareCopy() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "game.share");
		// The copy is named after the package with .jpg inside <dirName>.share; three bytes
		// written first show that the asset overwrites an existing file.
		File stale = new File(dir, "com.dm.cyzz.pushdh.jpg");
		dir.mkdirs();
		Files.write(stale.toPath(), new byte[] {1, 2, 3});

		// Set before copying, since the folder name game.share comes from it.
		ShareFileUtil.setShareDirName("game");
		assertEquals(stale.getAbsolutePath(), ShareFileUtil.copyAssetToShare(activity, "res/share.jpg"));
		InputStream asset = activity.getAssets().open("res/share.jpg");
		assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(stale.toPath()));
		asset.close();
		// The copy also leaves a .nomedia marker in the folder.
		assertTrue(new File(dir, ".nomedia").exists());
	}

	@Test
	public void resolveUriUsesPathOrDownloadsOnce() throws Exception {
		File existing = File.createTempFile("banner", ".jpg");
		// An existing local path comes back as a file URI with no cache folder needed.
		assertEquals(Uri.fromFile(existing), ShareFileUtil.resolveUri(existing.getPath(), null));

		byte[] image = {9, 8, 7, 6};
		TestServer server = new TestServer(image);
		String url = server.url("/img/a.png");
		File cache = Files.createTempDirectory("cache").toFile();
		File cached = new File(cache, Md5Util.md5(url) + ".png");
		// Without a cache folder a URL is not downloaded, so the result is null.
		assertNull(ShareFileUtil.resolveUri(url, null));
		assertEquals(Uri.fromFile(cached), ShareFileUtil.resolveUri(url, cache));
		// The second call reuses the cached file, so the server logs just one request.
		assertEquals(Uri.fromFile(cached), ShareFileUtil.resolveUri(url, cache));
		server.stop();
		assertEquals(1, server.ranges.size());
		assertArrayEquals(image, Files.readAllBytes(cached.toPath()));

		server = new TestServer(image);
		// The server drops the connection after 2 of the 4 bytes; no partial file may remain in
		// the cache.
		server.cutAfter = 2;
		String broken = server.url("/img/b.png");
		assertNull(ShareFileUtil.resolveUri(broken, cache));
		server.stop();
		assertFalse(new File(cache, Md5Util.md5(broken) + ".png").exists());
	}
}
