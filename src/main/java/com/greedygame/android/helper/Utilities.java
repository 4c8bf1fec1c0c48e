/*
 * Shared logging and file helpers. A static debug flag gates debug-level Logcat output under one
 * tag, while error output is always logged. The file helpers delete directory trees recursively,
 * clear a directory's children except one named entry and "debug", and compute a file's MD5
 * checksum as lowercase hex.
 */
package com.greedygame.android.helper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilities {
	
	private static boolean isDebug = false;
	private static String TAG="GreedyGame Agent";
	
	public static void setDebug(boolean debug)
	{
		isDebug = debug;
	}
	
	public static boolean isDebug()
	{
		return isDebug;
	}
	
	public static void LogE(String msg)
	{
		Log.e(TAG, msg);
	}
	
	public static void LogE(String msg,Exception e)
	{
		if (e!=null)
		{
			Log.e(TAG,msg,e);
		}
		else
		{
			Log.e(TAG, msg);
		}
	}
	
	public static void LogD(String msg)
	{
		// Debug messages are dropped unless setDebug(true) was called.
		if (isDebug)
			Log.d(TAG,msg);
	}
	
	/**
	 * Children are removed first because File.delete fails on a non-empty directory. A failed
	 * delete is logged rather than thrown.
	 */
	public static void delete(File f) throws IOException {
		if (f.isDirectory()) {
			LogD("removing "+f.getName());
			for (File c : f.listFiles())
				delete(c);
		}
		if (!f.delete())
			LogE("Failed to delete file: " + f);
	}

	public static void delete(String themeLocalPath) throws IOException {
		File extFile = new File(themeLocalPath);
		delete(extFile);
	}

	/**
	 * Both the except name and "debug" are matched case-insensitively; except may be null, in
	 * which case only "debug" is kept.
	 */
	public static void deleteChild(String themeLocalPath,
			String except) throws IOException {
		File extFile = new File(themeLocalPath);
		String[] names = extFile.list();
		for (String name : names) {
			if (except != null && except.equalsIgnoreCase(name))
				continue;
			if (name.equalsIgnoreCase("debug"))
				continue;
			File f = new File(themeLocalPath + "/" + name);
			delete(f);
		}
	}
	
	/**
	 * Returns null when the file does not exist or any error occurs. A caller comparing against a
	 * server checksum therefore sees null as a mismatch.
	 */
	public static String getFileCheckSum(String datafile)
	{
		String checksum = null;
		try {
			
			File f = new File(datafile);
			if (f.exists())
			{
				MessageDigest md = MessageDigest.getInstance("MD5");
				FileInputStream fis = new FileInputStream(datafile);
				// Reads in 1 KB chunks and feeds only the nread bytes actually read into the
				// digest.
				byte[] dataBytes = new byte[1024];
				int nread = 0;
				try {
					while ((nread = fis.read(dataBytes)) != -1) {
						md.update(dataBytes, 0, nread);
					}
				} finally {
					fis.close();
				}
				byte[] mdbytes = md.digest();
				StringBuffer sb = new StringBuffer("");
				for (int i = 0; i < mdbytes.length; i++) {
					// Adding 0x100 and dropping the first character gives each byte as two hex
					// digits with a leading zero. Example: 0x0a becomes 0x10a, then "10a", then
					// "0a".
					sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(
							1));
				}
				checksum = sb.toString();
			}

		} catch (IOException e) {
			LogE("checksum", e);
		} catch (NoSuchAlgorithmException e) {
			LogE("checksum", e);
		} catch (Exception e) {
			LogE("checksum", e);
		}
		return checksum;
	}
	
}
