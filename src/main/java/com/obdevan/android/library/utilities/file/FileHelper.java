/*
 * Static helpers that resolve app storage directories and read, write, copy, delete and count
 * files. getFile maps a StorageLocation and a relative path to a File under the cache, files or
 * external files directory, and the path getters wrap it. The app_cache root is created on demand.
 * Most read and write methods only log I/O failures and return empty results. writeToFile rethrows
 * as ObdeVanException, and readTextFileFromResources reports read failures to CrashlyticsHelper.
 * deleteDirectory and walkDirectory recurse depth first through a tree.
 */
package com.obdevan.android.library.utilities.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.utilities.CrashlyticsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileHelper {

	public static File getAppCacheDirectory(Context context) {

		File cacheDir = new File(context.getCacheDir(), "app_cache");
		if (!cacheDir.exists()) {
			// mkdirs also creates missing parents; its result is ignored, so the File is returned
			// even if creation failed.
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

    public static File getHttpCacheDirectory(Context context) {

        // Only the app_cache parent is created; the http subdirectory is not.
        return new File(getAppCacheDirectory(context), "http");
    }

	public static File getFile(Context context, StorageLocation storageLocation, String relativePath, String fileName) {

		File parent = null;

		if (storageLocation == StorageLocation.INTERNAL_CACHE) {
			File cacheDir = getAppCacheDirectory(context);
			parent = new File(cacheDir, relativePath);
		}
		else if (storageLocation == StorageLocation.INTERNAL_PERSISTENT) {
			File filesDir = context.getFilesDir();
			parent = new File(filesDir, relativePath);
		}
		else if (storageLocation == StorageLocation.EXTERNAL_PERSISTENT) {
			// getExternalFilesDir resolves relativePath itself and returns null when external
			// storage is unavailable, which the path getters turn into a null path.
			parent = context.getExternalFilesDir(relativePath);
		}

		File file = parent;

		// An empty or null fileName makes the directory itself the result, which getDirectoryPath
		// relies on by passing null.
		if (!TextUtils.isEmpty(fileName)) {
			file = new File(parent, fileName);
		}

		return file;
	}

	public static String getFilePath(Context context, StorageLocation storageLocation, String relativePath, String fileName) {

		File file = getFile(context, storageLocation, relativePath, fileName);

		return (file != null) ? file.getAbsolutePath() : null;
	}

	public static String getDirectoryPath(Context context, StorageLocation storageLocation, String relativePath) {

		File directory = getFile(context, storageLocation, relativePath, null);

		return (directory != null) ? directory.getAbsolutePath() : null;
	}

	public static String readTextFile(String directory, final String fileName)
	{
		File dir = new File(directory);
		
		return readTextFile(dir, fileName);
	}
	
	public static String readTextFile(File directory, String fileName){
		String retValue = "";
		
		// A missing directory returns the empty string without logging.
		if (directory.exists()){
			FileInputStream stream = null;
			try {
				// The path is joined with "/" on the directory's string form, so directory /data/x
				// and name a.json read /data/x/a.json.
				File jsonFile = new File(directory + "/" + fileName);
				Log.i(FileHelper.class.getSimpleName(), ".get() " + jsonFile.getAbsolutePath());
				stream = new FileInputStream(jsonFile);		
					     
				// The buffer is sized from File.length() and filled by one read call.
				byte[] buffer = new byte[(int) jsonFile.length()];
				stream.read(buffer);
				
				retValue = new String(buffer, "UTF-8");
			} catch(Exception ex) {
				Log.e(FileHelper.class.getSimpleName(), ex.toString());
				
			} finally {
		         if (stream != null) {
		            try {
		            	stream.close();
		            } catch (IOException ex) {
		            	Log.e(FileHelper.class.getSimpleName(), ex.toString());
		            }
		         }    
			}
		}
		
	     return retValue;
	}
	
	public static String readTextFileFromResources(Context appContext, int resourceId)
	{
		String result = null;
		
		StringBuilder builder = null;
		
		boolean openedInputStreamReader = false;
		
		InputStream inputStream = null;
		
		BufferedReader bufferedReader = null;

		InputStreamReader inputStreamReader = null;

		try
		{
			inputStream = appContext.getResources().openRawResource(resourceId);
			
			// The reader uses the platform default charset, and readLine drops line terminators,
			// so a resource "a\nb" comes back as "ab".
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

			builder = new StringBuilder();
			
			String line;
			
			while ((line = bufferedReader.readLine()) != null)
			{
				builder.append(line);
			}

		}
		catch (IOException e)
		{
			// A read failure is reported as non-fatal and not rethrown, and the finally block
			// still returns the lines appended before it.
			CrashlyticsHelper.logNonFatalException(appContext, new ObdeVanException("FileHelper.readTextFileFromResources:resourceId=" + resourceId, e));
		}
		finally
		{
			try
			{
				if (openedInputStreamReader)
				{
					inputStreamReader.close();
				}

				if (bufferedReader != null)
				{
					bufferedReader.close();
				}
				
				if (inputStream != null)
				{
					inputStream.close();
				}

				if (builder != null)
				{
					result = builder.toString();	
				}
			}
			catch (IOException e)
			{
				// A failed close escapes as an unchecked ObdeVanException even though the content
				// was already read.
				throw new ObdeVanException(String.format("FileHelper.readTextFileFromResources:Exception occurred while trying to close readers: %s", e.getMessage()));
			}
		}

		return result;
	}
	
	public static void writeTextToFile(String path, String fileName, String value){
		
		File dir = new File(path);
		if (!dir.exists()){
			// mkdir creates only the last path segment, so if the parent is missing the write
			// below fails and is only logged.
			dir.mkdir();
		}
		
		writeTextToFile(dir, fileName, value);
	}
	
	public static void writeTextToFile(File directory, String fileName, String value){
		
		File jsonFile = new File(directory, fileName);
		FileOutputStream stream = null;
		try {

			stream = new FileOutputStream(jsonFile);
			// FileOutputStream replaces any existing content, and getBytes() uses the platform
			// default charset, which on Android is UTF-8, matching readTextFile's decoding.
			stream.write(value.getBytes());
		} catch(IOException ex) {
			Log.e(FileHelper.class.getSimpleName(), ex.toString());
		} finally {
		   if (stream != null) {
		      try {
		    	  stream.close();
		      } catch (IOException ex) {
		    	  Log.e(FileHelper.class.getSimpleName(), ex.toString());
		      }
		   }    
		} 
	}
	
	public static void writeToFile(InputStream inputStream, String path, String fileName) {
		
		try	{
			
			File directory = new File(path);
	
			if (!directory.exists()) {
				directory.mkdirs();
			}
			
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	
		    OutputStream outputStream = null;
		    
		    try	{
		    	
		        outputStream = new FileOutputStream(new File(directory, fileName));
		    	
		    	byte[] buffer = new byte[1024];
		    	
		    	int read = 0;
		    	
		    	try	{
		    		
			        // Copies in 1024-byte chunks until read returns -1; a 2500-byte stream is
			        // written as 1024, 1024 and 452 bytes.
			        while ((read = inputStream.read(buffer)) != -1) {
			        	
			             outputStream.write(buffer, 0, read);
			        }
			        
			        outputStream.flush();
		    	
		    	} finally {
		    		
		    		if (outputStream != null) {
		    			
		    			outputStream.close();
				    	outputStream = null;
		    		}
		    	}
		    	
		    } finally {
		    	
		    	// The caller's stream is closed here even when copying fails, so writeToFile takes
		    	// ownership of it.
		    	if (inputStreamReader != null) {
	                inputStreamReader.close();
	            }
	            if (inputStream != null) {
	            	inputStream.close();
	            }
		    }
		
		} catch (Exception ex) {

			// Every failure, including a failed close, is rethrown as ObdeVanException with the
			// target path.
			throw new ObdeVanException(String.format("Error occurred while writing input stream to file %s/%s: %s.", path, fileName, ex.getMessage()));
		}
	}
	
	public static void deleteDirectory(File file) {
		
		if (file != null) {
			
			 if (file.isDirectory()) {
				 
				 String[] children = file.list();
				 
			     for (String child : children) {
			    	 
			         // Children go first because File.delete removes only empty directories; each
			         // delete result is ignored.
			         deleteDirectory(new File(file, child));
			     }
			 }

			 // A plain file passed in directly is deleted here too.
			 file.delete();
		}
	}
	
	public static int walkDirectory(File file) {
		
		int totalFiles = 0;
		
		// A null argument or a non-directory gives 0, not 1.
		if (file != null && file.isDirectory()) {
			
			totalFiles = walkFile(file, totalFiles);
		}
		
		return totalFiles;
	}
	
	/**
	 * Threads the running count through the recursion, with each call returning totalFiles plus
	 * the plain files below file. A tree holding a.txt and sub/b.txt yields 2, and directories are
	 * logged but never counted.
	 */
	private static int walkFile(File file, int totalFiles) {
		
		if (file != null) {
			
			if (file.isDirectory()) {
				
				Log.d("FileHelper.walkFile", String.format("D: %s", file.getAbsolutePath()));
				
				File[] files = file.listFiles();
				
				for (File child : files) {
					
					totalFiles = walkFile(child, totalFiles);
				}
				
			} else {
				
				Log.d("FileHelper.walkFile", String.format("F: %s", file.getAbsolutePath()));
				
				totalFiles++;
			}
		}
		
		return totalFiles;
	}
	
}
