/*
 * Runs UpdateService against a local TestServer serving a 20000-byte fake APK and judges the
 * outcome through the notification it posts with id 0: the file written under external storage,
 * the install intent, and failure text for a bad checksum, missing storage or a refused resume.
 * Each test starts the service with apk name, URL and expected MD5, then polls the main looper
 * until the notification text matches.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dm.cyzz.pushdh.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.xy.util.Md5Util;
import org.xy.util.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private final byte[] apk = new byte[20000];
	private Application app;
	private TestServer server;
	private File apkFile;

	@Before
	public void setUp() throws Exception {
		// Nonzero content, so the all-zero stale file in the last test cannot pass for the real
		// APK.
		Arrays.fill(apk, (byte) 7);
		apk[0] = 1;
		app = RuntimeEnvironment.getApplication();
		server = new TestServer(apk);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Expected location is a package-named .apk folder on external storage holding the file
		// named by the apkName extra.
		apkFile = new File(Environment.getExternalStorageDirectory(), "com.dm.cyzz.pushdh.apk/game.apk");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void start(String md5) {
		Intent intent = new Intent(app, UpdateService.class)
				.putExtra("apkName", "game.apk")
				.putExtra("url", server.url("/game.apk"))
				.putExtra("md5", md5);
		// Only create and one startCommand run here; the tests then wait with awaitText instead of
		// asserting at once.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0);
	}

	private void awaitText(int textId) throws InterruptedException {
		final String text = app.getString(textId);
		// Matches against the resource string, and fails once TestServer's polling limit runs out.
		TestServer.idleUntil(() -> String.valueOf(notification().extras.get(Notification.EXTRA_TEXT)).contains(text));
	}

	@Test
	public void goodDownloadOpensInstallerForFile() throws Exception {
		start(md5(apk));
		awaitText(R.string.download_finish);
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
		// The notification's content intent must open the installer on the downloaded file.
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(apkFile), open.getData());
		assertEquals("application/vnd.android.package-archive", open.getType());
	}

	@Test
	public void wrongMd5FailsAndDeletesFile() throws Exception {
		// An expected checksum that does not match the served bytes must end in failure and remove
		// the file.
		start("00000000000000000000000000000000");
		awaitText(R.string.download_network_faild);
		assertFalse(apkFile.exists());
	}

	@Test
	public void removedStorageFailsWithoutDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(md5(apk));
		awaitText(R.string.download_craete_faild);
		// No request reached the server, so the storage check comes before any download.
		assertTrue(server.ranges.isEmpty());
	}

	@Test
	public void partialFileIsResumed() throws Exception {
		apkFile.getParentFile().mkdirs();
		// A 5000-byte prefix on disk should make the service request only the rest, sending the
		// header bytes=5000-.
		Files.write(apkFile.toPath(), Arrays.copyOf(apk, 5000));
		start(md5(apk));
		awaitText(R.string.download_finish);
		assertEquals(Arrays.asList("bytes=5000-"), server.ranges);
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
	}

	@Test
	public void staleFileIsDroppedWhenServerRefusesOrIgnoresRange() throws Exception {
		apkFile.getParentFile().mkdirs();
		// A stale file as long as the whole APK makes the resume start at 20000, which TestServer
		// answers with 416; the service must report failure and delete the file.
		Files.write(apkFile.toPath(), new byte[apk.length]);
		start(md5(apk));
		awaitText(R.string.download_network_faild);
		assertFalse(apkFile.exists());

		Files.write(apkFile.toPath(), Arrays.copyOf(apk, 5000));
		// Second round: the 5000-byte resume is answered with a full 200 body, and the file must
		// still end up exactly the APK bytes.
		server.ignoreRange = true;
		start(md5(apk));
		awaitText(R.string.download_finish);
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
	}

	/**
	 * Takes the expected checksum from Md5Util.fileMd5 on a temporary copy of the bytes.
	 */
	private static String md5(byte[] bytes) throws Exception {
		File file = File.createTempFile("apk", null);
		Files.write(file.toPath(), bytes);
		return Md5Util.fileMd5(file);
	}
}
