/*
 * Manages a share folder under external storage and turns paths or URLs into local file URIs.
 * copyAssetToShare copies an asset into that folder once per process, and resolveUri finds an
 * existing file, or a cached download named after the URL's MD5, or downloads one. Both return
 * null when they fail.
 */
package org.xy.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareFileUtil {
	private static String shareDirName = ".xymobileShare/";
	
	public static void setShareDirName(String dirName) {
		// For example, "game" becomes "game.share/", a path relative to the external storage root.
		shareDirName = dirName + ".share/";
	}
	
	/** 检查共享目录是否存在 */
	private static void ensureShareDir() throws IOException {
		File shareDir = new File(Environment.getExternalStorageDirectory(), shareDirName);
		ensureDir(shareDir);
	}
	
	public static void ensureDir(File dir) throws IOException
	{
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (dir.isFile()) {
			// A plain file sitting at the folder's path is deleted and replaced with a directory.
			dir.delete();
			dir.mkdirs();
		}
		// The empty .nomedia marker tells Android's media scanner to skip the folder.
		File noMedia = new File(dir, ".nomedia");
		if (!noMedia.exists()) {
			noMedia.createNewFile();
		}
	}
	
	
	/**
	 * Set on the first copy attempt in the process. After that, an existing target file is
	 * returned without opening the asset again.
	 */
	private static boolean initialized = false;
	/**
	 * 复制在assets/res目录中的文件到共享目录中，如果内容发生变化（资源文件大小变化），则重新复制
	 * */
	public static String copyAssetToShare(Context context, String fileName) {
		if (fileName == null || fileName.equals("")) {
			return null;
		}
		
		String result = null;
		InputStream is = null;
		try {
			File shareDir = new File(Environment.getExternalStorageDirectory(), shareDirName);
			// The target name depends only on the package name, so each asset copied through this
			// method writes the same file.
			File file = new File(shareDir, context.getPackageName() + ".jpg");
			if (initialized && file.exists()) {
				result = file.getAbsolutePath();
			} else {
				initialized = true;
				
				is = context.getResources().getAssets().open(fileName);
				if (file.exists()) {
					//文件已经存在，但是，可能内容不是一样的，判断文件大小的
					int thisSize = is.available();
					InputStream isSDCard = new FileInputStream(file);
					int sdcardSize = isSDCard.available();
					closeQuietly(isSDCard);
					
					if (thisSize == sdcardSize) {
						return file.getAbsolutePath();
					}
					
					//如果不一样，则删除老文件，新复制（主要针对升级导致资源文件发生变化的情况）
					file.delete();
				}
				
				
				if (!file.exists()) {
					ensureShareDir();
					byte[] buffer = new byte[4*1024];
					BufferedInputStream bufIn = new BufferedInputStream(is, 8*1024);
					BufferedOutputStream bufOut = new BufferedOutputStream(new FileOutputStream(file), 8*1024);
					int len;
					while ((len = bufIn.read(buffer)) != -1) {
						bufOut.write(buffer,0,len);
					}
					bufOut.flush();
					closeQuietly(bufIn);
					closeQuietly(bufOut);
				}
				result = file.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				closeQuietly(is);
			}
		}
		return result;
	}
	
	
	private static void closeQuietly(Closeable stream) {
		try {
			stream.close();
		} catch (IOException t) {
			
		}
	}
	
	/**
	 * 通过url或者filePath获取本地文件路径
	 * url，图片下载到过缓存目录是通过url.md5 作为文件名
	 * */
	public static Uri resolveUri(String url, File cacheDir) {
		Uri ret = null;
		
		File file = new File(url);
		if (file.exists()) {
			ret = Uri.fromFile(file);
			return ret;
		}
		
		if (cacheDir == null) {
			return ret;
		}
		
		try {
			String fileName = Md5Util.md5(url);
			if (url.lastIndexOf(".") > url.lastIndexOf("/")) {
				fileName += url.substring(url.lastIndexOf("."));
			}
			file = new File(cacheDir, fileName);
			if (file.exists()) {
				ret = Uri.fromFile(file);
			} else {
				URL urlObj = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
				conn.setConnectTimeout(5*1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Any other response code leaves ret null and creates no file.
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream input = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[1024];
						int len = 0;
						while((len = input.read(buffer)) != -1)
						{
							fos.write(buffer, 0, len);
						}
						ret = Uri.fromFile(file);
					} finally {
						closeQuietly(input);
						closeQuietly(fos);
						// ret is set only after the whole body is written, so an exception during
						// the copy deletes the partial file.
						if (ret == null) {
							file.delete();// 下载失败, 删除不完整的文件
						}
					}
				}
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
}
