/*
 * Sends content through an ACTION_SEND chooser. A non-empty shareContent is resolved to a local
 * image on a new thread, falling back to plain text when it cannot be resolved. Otherwise a
 * non-empty banner is sent as a local image path, and with neither, only text is sent. Every
 * branch puts content in EXTRA_TEXT.
 */
package org.xy.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.cocos2dx.lua.AppActivity;

public class ShareUtil {
	public static void shareContent(final AppActivity activity,final String shareContent,final String banner, final String content) {
		share(activity, shareContent, banner, content);
	}
	public static void share(final AppActivity activity, final String shareContent,final String banner,final String content) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		
		if(shareContent != null && !"".equals(shareContent)){
			
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					File cache = activity.getImageCacheDir();
					// resolveUri may download over the network, which is why this branch runs on a
					// separate thread. startActivity is then called from that thread.
					Uri uri = ShareFileUtil.resolveUri(shareContent, cache);
					if (uri != null) {
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM,uri);
					} else {
						intent.setType("text/plain");
					}
					intent.putExtra(Intent.EXTRA_TEXT, content);
					activity.startActivity(intent);
				}
			};
			
			new Thread(runnable).start();
			
		}else if(banner != null && !"".equals(banner)){
			intent.setType("image/*");
			// The banner is taken as an absolute local path and is not checked for existence.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + banner));
			intent.putExtra(Intent.EXTRA_TEXT,content);
			activity.startActivity(intent);
		}else{
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			activity.startActivity(intent);
		}
	}
}
