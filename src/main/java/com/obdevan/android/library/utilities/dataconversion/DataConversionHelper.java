/*
 * Builds UTF-8 request-body bytes from either a Gson JsonObject or a string map. The map path
 * first joins URL-encoded name=value pairs with & through formatParametersMap and logs the result,
 * then encodes that text.
 */
package com.obdevan.android.library.utilities.dataconversion;

import android.util.Log;

import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.net.ApiClient;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Converts request bodies to UTF-8 byte arrays; encoding failures surface as ObdeVanException
 * rather than checked exceptions.
 */
public class DataConversionHelper {

	public static byte[] getBytesFromJsonObject(JsonObject requestContent) {
		
		byte[] result = null;
		
		// The JSON text comes from JsonObject.toString(), and a null requestContent fails here,
		// before the try block.
		String jsonObjectAsString = requestContent.toString();
		
		try {
			
			result = jsonObjectAsString.getBytes("UTF-8");
		
		} catch (Exception ex) {
			
			throw new ObdeVanException(String.format("Error when converting JsonObject to bytes: %s.", ex.getMessage()));
		}
		
		return result;
	}
	
	public static byte[] getUrlEncodedBytesFromParametersMap(Map<String, String> parametersMap) {
		
		byte[] result = null;
		
		// A null map yields null rather than an empty array.
		if (parametersMap != null) {
			
			String urlEncodedBody = formatParametersMap(parametersMap, "UTF-8");
	    	
	    	Log.d("urlEncodedBody", urlEncodedBody);
	    	
		    try {
				
		    	result = urlEncodedBody.getBytes("UTF-8");
		    	
			} catch (UnsupportedEncodingException ex) {
				
				Log.w(ApiClient.class.getSimpleName(), ex);
			
				throw new ObdeVanException(String.format("Error when converting parameters map to bytes: %s.", ex.getMessage()));
			}
		}
		
		return result;
	}
	
	private static String formatParametersMap(Map<String, String> parameters, String charset) {
	    
		StringBuilder result = new StringBuilder();

	    try {
	    	
	    	for (Map.Entry<String, String> parameter : parameters.entrySet()) {

		        String encodedName = URLEncoder.encode(parameter.getKey(), charset);
		        
		        String value = parameter.getValue();

		        // A null value becomes an empty value, so {"q": "a b", "x": null} gives
		        // "q=a+b&x=", in the map's own iteration order.
		        String encodedValue = (value != null) ? URLEncoder.encode(value, charset) : "";

		        // The separator goes only between pairs, and an empty map gives an empty string.
		        if (result.length() > 0) result.append("&");
		        
		        result.append(encodedName);
		        
		        result.append("=");
		        
		        result.append(encodedValue);
		    }
	    	
	    } catch (UnsupportedEncodingException e) {
	    	
	    	throw new ObdeVanException(String.format("Unsupported encoding %s when formatting parameters map.", charset));
	    }

	    return result.toString();
	}
	
}
