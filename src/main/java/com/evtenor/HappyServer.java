/*
 * Loads the HappyServer native library and uses it to run an executable of the same name. install
 * copies that file from assets into the app's files directory once and marks it executable. start
 * passes the file's full path and a pid to the native StartHappyServer. It also has helpers for a
 * file's MD5 in hex and for checking whether a service class is running.
 */
package com.evtenor;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class HappyServer {
	private static final String TAG = "HappyServer";
	
	static{
		System.loadLibrary("HappyServer");
	}
	
	/**
	 * The boolean result is only logged by start.
	 */
	public static native boolean StartHappyServer(String fullPath,int pid);
	
	/**
	 * Returns null for a path that is not a regular file, and also when digesting or reading
	 * fails.
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// Hex from BigInteger drops leading zeros, so a digest that starts with the byte 0x0a
		// gives a string starting with "a" and shorter than 32 characters.
		return bigInt.toString(16);
	}
	
	public static void install(Context context,String filename){
		try {
			String fullPath = context.getFilesDir() + "/" +filename;
			File file = new File(fullPath);
			// The copy happens only when the file is missing, so an existing file is never
			// replaced.
			if (!file.exists()) {
				//从assets复制可执行文件到应用目录
				InputStream inputStream = context.getAssets().open(filename);
				// The buffer is sized from available() and filled with a single read call.
				int lenght = inputStream.available();
				byte[] buffer = new byte[lenght];
				inputStream.read(buffer);
				inputStream.close();
				
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer);
				fos.close();
				// setExecutable(true, true) makes the file executable for its owner only, and the
				// result is just logged.
				boolean b = file.setExecutable(true, true);
				Log.e(TAG, "install return = " + b);
				Log.e(TAG,fullPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void start(Context context,String filename,int pid){
		// The path is built the same way as in install. start does not check that the file exists.
		String fullPath = context.getFilesDir() + "/" +filename;
		boolean b = StartHappyServer(fullPath,pid);
		Log.e(TAG, "start return = " + b);
	}
	
	public static boolean isServiceRunning(Context context,String classname)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. The match compares full class names.
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size()>0)) {return false;}
		for (int i = 0; i < serviceList.size(); i++){
			if (serviceList.get(i).service.getClassName().toString().equals(classname)){ return true; }			
		} return false;
	}
	
}
