/*
 * Stores string documents as separate files in a json folder under the app's internal files
 * directory, keyed by file name. put writes through FileHelper.writeTextToFile and get reads
 * through FileHelper.readTextFile. retrieveAll and deleteAll apply get and delete to each plain
 * file in that folder, skipping subdirectories.
 */
package com.obdevan.android.library.utilities.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.utilities.CrashlyticsHelper;

import java.io.File;
import java.util.ArrayList;

public class FileManager {

	// file operations
	public static final int PUT = 0;
	public static final int GET = 1;
	public static final int DELETE = 2;
	public static final int GET_ALL = 3;
	public static final int DELETE_ALL = 4;

	public static void put(Context context, String filename, String jsonObject) {
		File jsonFolder = getDirectory(context);
		if (!jsonFolder.exists()){
			// A single mkdir suffices because getFilesDir already exists; the folder is created
			// even when the filename is then rejected as empty.
			jsonFolder.mkdir();
		}
		
		if (!TextUtils.isEmpty(filename)) {
			FileHelper.writeTextToFile(jsonFolder, filename, jsonObject);
		}
	}
	
	/**
	 * Logs only the folder's direct entries and does not recurse.
	 */
	public static void listFilesForFolder(final File folder) {
	    for (final File fileEntry : folder.listFiles()) {
	        if (fileEntry.isDirectory()) {
	        	Log.i(FileManager.class.getSimpleName() + ".listFileForFolder()", "...found directory " + fileEntry.getName());
	        } else {
	        	Log.i(FileManager.class.getSimpleName() + ".listFileForFolder()", fileEntry.getName());
	        }
	    }
	}
	
	public static void deleteAll(Context context) {
		File jsonFolder = getDirectory(context);
		if (jsonFolder.exists()){
			for (final File f : jsonFolder.listFiles()) {
		    	if (!f.isDirectory()) {
		    		FileManager.delete(context, f.getName());
		    	}
		    }
		}
	}
	
	public static ArrayList<String> retrieveAll(Context context) {
		ArrayList<String> jsonObjects = new ArrayList<String>();
		File jsonFolder = getDirectory(context);
		if (jsonFolder.exists()){
			// iterate through directory, reading each file
			for (final File fileEntry : jsonFolder.listFiles()) {
		        if (fileEntry.isDirectory()) {
		        	Log.e(FileManager.class.getSimpleName() + ".retrieveAll()", "...found directory " + fileEntry.getName());
		        } else {
		        	String filename = fileEntry.getName();
		        	Log.i(FileManager.class.getSimpleName() + ".retrieveAll()", filename);
		        	String jsonObject = get(context, filename);
		        	// Each entry is the file's contents, or an empty string if the read failed, in
		        	// listFiles order.
		        	jsonObjects.add(jsonObject);
		        }
		    }
		} 
		return jsonObjects;
	}
	
	public static void delete(Context context, String filename) {
		File jsonFolder = getDirectory(context);
		if (jsonFolder.exists() && !TextUtils.isEmpty(filename)) {
			File file = new File(jsonFolder, filename);
			if (file.exists()) {
				boolean deleted = file.delete();
				if (!deleted){
					// A failed delete is reported as non-fatal instead of thrown, so deleteAll
					// goes on with the remaining files.
					CrashlyticsHelper.logNonFatalException(context, new ObdeVanException(String.format("FileManager.delete:fileName=%s, File %s could not be deleted. Hmmmmm...", filename, file.getPath())));
				}
		    }
		}
	}
	
	public static String get(Context context, String filename) {
		File jsonFolder = getDirectory(context);		
		return FileHelper.readTextFile(jsonFolder, filename);
	}
	
	private static File getDirectory(Context context) {
		// put, get and delete all resolve names against this one folder, so a name listed by
		// retrieveAll can be passed straight back.
		return new File(context.getFilesDir() + File.separator + "json");
	}
}
