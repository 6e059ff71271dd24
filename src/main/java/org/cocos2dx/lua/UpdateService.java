/*
 * Downloads an APK named by the starting intent into a folder on external storage, checks it
 * against an expected MD5, and posts notification id 0 with progress and then a result.
 * onStartCommand fills the shared fields, posts the first notification, and starts a DownloadTask
 * on a new thread. DownloadTask reuses a matching file, or has downloadFile fetch or resume it,
 * and then sends one Message to handler. handler runs the matching case (0 ready to install, 1
 * download or checksum failure, 2 file creation failure), updates the same notification and stops
 * the service.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.dm.cyzz.pushdh.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xy.util.Md5Util;

public class UpdateService extends Service {
	/** 安装包文件名 */
	private static String apkName = "";
	/** 安装包下载地址 */
	private static String url = "";
	/**
	 * Expected MD5 of the package. A file is accepted only when Md5Util.fileMd5 of it equals this
	 * value.
	 */
	private static String md5 = "";
	/** 外部存储中的缓存文件夹名 */
	private static String apkDirName = "xymoblie_apk";
	
	/**
	 * Both stay null unless external storage is mounted when onStartCommand runs, and that null
	 * check decides whether a download starts.
	 */
	private File cacheDir = null;
	private File apkFile = null;
	
	private NotificationManager notificationManager = null;
	private NotificationCompat.Builder notificationBuilder = null;
	private Intent launchIntent = null;
	private PendingIntent pendingIntent = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These fields are static, so each new start command replaces the values that a download
		// already running will read.
		apkName = intent.getStringExtra("apkName");
		url = intent.getStringExtra("url");
		md5 = intent.getStringExtra("md5");
		// The folder name comes from the package name, for example package "a.b" gives the folder
		// "a.b.apk" at the external storage root.
		apkDirName = getPackageName() + ".apk";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), apkDirName);
			apkFile = new File(cacheDir.getPath(), apkName);
		}
		// False only when storage was not mounted. In that case the failure text is shown and no
		// thread is started.
		boolean isCreateNewFile = (cacheDir != null) && (apkFile != null);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
        notificationBuilder = new NotificationCompat.Builder(this);
        Resources res = getResources();
        String text = res.getString(R.string.download_default_text);// 提示文本
        // This placeholder intent is never set as the content intent here. downloadFile attaches
        // it to every progress notification until the handler replaces it.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW), 0);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
        notificationBuilder.setSmallIcon(R.drawable.icon_n);
        notificationBuilder.setColor(Color.parseColor("#000000"));
        notificationBuilder.setTicker(res.getString(R.string.download_tickerText));// 显示提示文本
        text = res.getString(R.string.download_ing_1) + "\n" + apkName + " : 0%";
        if(!isCreateNewFile){
        	text = res.getString(R.string.download_craete_faild);
        }
        notificationBuilder.setContentTitle(res.getString(R.string.app_name));
		notificationBuilder.setContentText(text);	
        Notification notification = notificationBuilder.build();
        // Every notification in the service uses id 0, so each post replaces the previous one
        // instead of stacking.
        notificationManager.notify(0, notification);
        if(isCreateNewFile){
			new Thread(new DownloadTask()).start();// 启动线程开始执行
        }else{
        	stopSelf();
        }
        // If the process is killed mid-download, the system does not restart the service; the
        // partial file stays and is resumed on the next start.
        return Service.START_NOT_STICKY;
	}
	/** 更新UI */
	private Handler handler = new Handler() {
		// The Handler is created in a field initializer, so handleMessage runs on the service's
		// main thread while DownloadTask runs on its own thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Tapping the finished notification opens the downloaded file with the
				// package-archive MIME type, which hands it to the system installer.
				Uri uri = Uri.fromFile(apkFile);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(uri, "application/vnd.android.package-archive");
				pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, i, 0);
				notificationBuilder.setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND);// 设置通知方式
				String text = UpdateService.apkName + " : " + getResources().getString(R.string.download_finish);
				notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
				notificationBuilder.setContentText(text);
				Notification notification = notificationBuilder.build();
				notificationManager.notify(0, notification);
	        	stopSelf();
				break;
			case 1:
				// On failure, tapping the notification opens AppActivity instead of an installer.
				launchIntent = new Intent(UpdateService.this, AppActivity.class);
				pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, launchIntent, 0);
				String errText = getResources().getString(R.string.download_network_faild);
				notificationBuilder.setContentIntent(pendingIntent)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(errText).setDefaults(Notification.DEFAULT_SOUND);
				Notification errNotification = notificationBuilder.build();
				notificationManager.notify(0, errNotification);
				stopSelf();
				break;
			case 2:
				launchIntent = new Intent(UpdateService.this, AppActivity.class);
				pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, launchIntent, 0);
				String createtext = getResources().getString(R.string.download_craete_faild);
				notificationBuilder.setContentIntent(pendingIntent)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(createtext).setDefaults(Notification.DEFAULT_SOUND);
				Notification createNotification = notificationBuilder.build();
				notificationManager.notify(0, createNotification);
	        	stopSelf();
				break;
			default:
				break;
			}
		}
	};

	/** 下载文件 */
	class DownloadTask implements Runnable {
		/**
		 * The message is obtained once, when the task is constructed, and each path through run
		 * sends it at most once.
		 */
		Message message = handler.obtainMessage();

		public void run() {
			// Defaults to success, so a branch that only sends the message reports case 0.
			message.what = 0;
			try {
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				if (!apkFile.exists()) {
					boolean isCreate = apkFile.createNewFile();
					if (!isCreate) {
						// createNewFile returned false, so nothing is downloaded and the handler
						// reports case 2.
						message.what = 2;
						handler.sendMessage(message);
						return;
					}
				} else {
					String md5value = Md5Util.fileMd5(apkFile);
					// An existing file whose MD5 already matches is reused without any network
					// access.
					if (md5.equals(md5value)) {
						handler.sendMessage(message);
						return;
					}
				}
				// A file that exists but does not match is passed on with its current length, so
				// downloadFile tries to resume from that byte.
				long newFileSize = downloadFile(url, apkFile);
				if (newFileSize > 0) {
					String downloadedMd5 = Md5Util.fileMd5(apkFile);
					// A bad checksum deletes the file, so the next attempt starts from zero rather
					// than resuming corrupt bytes.
					if (!md5.equals(downloadedMd5)) {
						apkFile.delete();
						message.what = 1;
					}
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one thrown by downloadFile for 404 or 416, is reported
				// as case 1.
				message.what = 1;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Appends the body of downUrl to file, starting at the file's current length. Returns the
	 * file's total size and throws on 404, 416 or I/O errors.
	 */
	public long downloadFile(String downUrl, File file) throws Exception {
		InputStream input = null;
		RandomAccessFile output = null;
		HttpURLConnection con = null;
		try {
			long downLoadFileSize = file.length();
			con = (HttpURLConnection) new URL(downUrl).openConnection();
			con.setRequestProperty("User-Agent", "PacificHttpClient");
			if (downLoadFileSize > 0) {
				// Asks the server only for the missing tail, for example "bytes=1000-" when 1000
				// bytes are already on disk.
				con.setRequestProperty("RANGE", "bytes=" + downLoadFileSize + "-");
			}
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			// This is the expected final size. With 1000 bytes on disk and a Content-Length of
			// 9000 for the range, fileSize is 10000.
			long fileSize = con.getContentLength() + downLoadFileSize;
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			if (responseCode == 416) {// 已有文件不小于服务器上的文件, 删除它, 下次重新下载
				file.delete();
				throw new Exception("fail!");
			}
			// Example: the server ignores the range and returns 200 with all 10000 bytes. fileSize
			// first becomes 11000, then drops back to 10000, and writing restarts at offset 0.
			if (responseCode == HttpURLConnection.HTTP_OK && downLoadFileSize > 0) {// 服务器不支持断点续传, 从头下载
				file.delete();
				fileSize -= downLoadFileSize;
				downLoadFileSize = 0;
			}

			input = con.getInputStream();
			// Mode "rw" creates the file again if the 200 branch above deleted it.
			output = new RandomAccessFile(file, "rw");
			output.seek(downLoadFileSize);
			int count = 0;
			byte[] buffer = new byte[1024 * 4];
			while (true) {
				int len = input.read(buffer);
				if (len <= 0) {
					break;
				}
				output.write(buffer, 0, len);
				downLoadFileSize += len;
				// count limits notification posts. The first chunk always posts and sets count to
				// 1; after that a post needs percent - 1 > count, so the next one comes at 3%,
				// setting count to 2, and then about once per percent.
				if (count == 0 || ((int) (downLoadFileSize * 100 / fileSize) - 1) > count) {
					count++;
					int percent = (int) (downLoadFileSize * 100 / fileSize);
					// Capped because fileSize comes from Content-Length and the real body can be
					// longer.
					if (percent > 100) {
						percent = 100;
					}
					Resources res = getResources();
					String text = res.getString(R.string.download_ing_1) + "\n" + UpdateService.apkName + " : " + percent + "%";
					notificationBuilder.setContentIntent(pendingIntent)
									.setContentTitle(res.getString(R.string.download_ing_2))
									.setContentText(text);
					Notification notification = notificationBuilder.build();
					notificationManager.notify(0, notification);
				}
			}
			// This is the full file length, including any bytes already on disk, not only the
			// bytes read in this call.
			return downLoadFileSize;
		} finally {
			if (con != null) {
				con.disconnect();
			}
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
	}
}
