/*
 * Keeps server configuration as string pairs in a single enum instance. loadConfig merges the keys
 * of a JSON object into the map. The typed getters parse the stored text and return the caller's
 * default when a key is missing; getInt and getLong also return it when the text does not parse.
 */
package com.brivovia.sdk.core.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config store for server config.
 *
 */
public enum ConfigStore {
    INSTANCE; // Singleton Enum
    
    private Map<String, String> configMap = new HashMap<String, String>();
    
    public void loadConfig(String jsonStr) {
        try {
            JSONObject conf = new JSONObject(jsonStr);
            for(Iterator<String> iter = conf.keys(); iter.hasNext();) {
               String name = iter.next();
               // Existing keys are overwritten and keys absent from the new JSON are kept, so
               // repeated loads merge rather than replace; a JSONException, for example from
               // malformed text, is printed, and any pairs already put stay in the map.
               configMap.put(name, conf.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public String getValue(String name) {
        return configMap.get(name);
    }
    
    public String getString(String name, String defaultValue) {
        String value = this.getValue(name);
        if(value != null) {
            return value;
        }
        return defaultValue;
    }
    
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = this.getValue(name);
        if(value != null) {
            // Any text other than a case-insensitive "true" gives false, not the default; "TRUE"
            // gives true and "yes" gives false.
            return Boolean.valueOf(value);
        }
        return defaultValue;
    }
    public int getInt(String name, int defaultValue) {
        String value = this.getValue(name);
        int returnValue=defaultValue;
        try {
        	// A missing key passes null to Integer.valueOf, which throws NumberFormatException, so
        	// missing and non-numeric values both return defaultValue: "12" gives 12 and "1.5"
        	// gives the default.
        	returnValue=Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return returnValue; 
		}
		
        return returnValue;
    }
    
    public long getLong(String name, long defaultValue) {
        String value = this.getValue(name);
        long returnValue=defaultValue;
        try {
        	// Same fallback as getInt: null, or text such as "9e3", returns defaultValue.
        	returnValue=Long.valueOf(value);
		} catch (NumberFormatException e) {
			return returnValue; 
		}
		
        return returnValue;
    }
}
