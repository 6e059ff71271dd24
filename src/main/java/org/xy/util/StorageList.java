/*
 * Lists storage roots: the primary external storage first, when its state allows, then every other
 * volume that StorageManager reports as mounted. The volume queries are StorageManager's
 * getVolumePaths and getVolumeState, looked up by reflection in the constructor. When the lookup
 * fails or the activity is null, the method fields stay null, both queries return null, and only
 * the primary path can appear.
 */
package org.xy.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.cocos2dx.lua.AppActivity;

public class StorageList {
	private String tag = "StorageList";
	private AppActivity activity;
	private StorageManager storageManager;
	private Method getVolumePathsMethod;
	private Method getVolumeStateMethod;
	
	private static StorageList instance = null;
	
	/**
	 * A null activity leaves storageManager and both methods null, so every query returns null.
	 */
	public StorageList(AppActivity activity){
		this.activity = activity;
		if(this.activity != null){
			this.storageManager = (StorageManager) this.activity.getSystemService(Context.STORAGE_SERVICE);
			
			try {
				getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
				getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Only the first call creates the instance; the activity passed on later calls is ignored.
	 */
	public static StorageList getInstance(AppActivity activity){
		if(instance == null){
			instance = new StorageList(activity);
		}
		
		return instance;
	}
	
	public String[] getVolumePaths(){
		String[] paths = null;
		if(getVolumePathsMethod != null && storageManager != null){
			try {
				paths = (String[]) getVolumePathsMethod.invoke(storageManager);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		// Returns null when the method is missing or the call fails, and callers treat null as
		// having no extra volumes.
		return paths;
	}
	
	public String getVolumeState(String path){
		String state = null;
		if(getVolumeStateMethod != null && storageManager != null){
			try {
				state = (String) getVolumeStateMethod.invoke(storageManager, path);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Logged only when the reflective call could be attempted.
			Log.d(tag, "VolumnState:" + state);
		}
	
		return state;
	}
	
	public ArrayList<String> getStoragePaths(boolean isNeedWriteable) {
		boolean isExternalStorageAvailable = false;
		boolean isExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		ArrayList<String> paths = new ArrayList<String>();
		String primaryExternalStoragePath = "";
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			//我们可以读写
			isExternalStorageAvailable = isExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			//我们至少可看到它
			isExternalStorageAvailable = true;
			isExternalStorageWriteable = false;
		} else {
			//没有SDCard可用
			isExternalStorageAvailable = isExternalStorageWriteable = false;
		}
		
		// When writing is required, a read-only primary storage is left out. When only reading is
		// needed, it is included.
		boolean status = isNeedWriteable ? isExternalStorageWriteable : isExternalStorageAvailable; 
		if (status) {
			File d = Environment.getExternalStorageDirectory();
			primaryExternalStoragePath = d.getAbsolutePath();
			paths.add(primaryExternalStoragePath);
		}
		 
		try {
			//add next storage
			String[] volumePaths = getVolumePaths();
			if (volumePaths != null) {
				for (String volume: volumePaths) {
					//只有当是主Path不一样时候才add
					if (!primaryExternalStoragePath.equals(volume)) {
						String vState = getVolumeState(volume);
						// Secondary volumes must be fully mounted, whatever isNeedWriteable is.
						// For example, a read-only volume is never added here.
						if (vState != null && vState.equals(Environment.MEDIA_MOUNTED)) {
							paths.add(volume);
						}
					}
				}
			}
		} catch (Exception e) {
			//出错，路径就返回一个
		}
		return paths;
	}
}
