/*
 * Takes the first writable storage path from StorageList and returns a package-named image folder
 * under it, creating the folder if missing.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

import org.xy.util.StorageList;

/** 应用入口; 绘制游戏的引擎不在本项目中 */
public class AppActivity extends Activity {
	/** 分享图片的缓存目录, 没有可写的存储时返回null */
	public File getImageCacheDir() {
		ArrayList<String> paths = StorageList.getInstance(this).getStoragePaths(true);
		if (paths.isEmpty()) {
			return null;
		}
		// Only the first path is used, which is primary storage when it is mounted.
		File dir = new File(paths.get(0), getPackageName() + ".image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
