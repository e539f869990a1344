/*
 * Stores the GCM registration id, and a flag saying whether that id has reached the server, in one
 * private SharedPreferences file named by PREFERENCE_NAME. Each getter opens that file and returns
 * the saved value, or falls back to an empty string or false when nothing has been stored yet.
 * Each setter writes its one key and commits.
 */
package com.ralvitra.music.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class GcmConfig {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String PROPERTY_REG_ID = "GCMregId";
	private static final String PROPERTY_REG_ID_On_SERVER = "GCMregIdOnServer";
	private static final String PREFERENCE_NAME = "com.ralvitra.music";
	
	/**
	 * Returns "" rather than null when no id has been saved, so callers test for an empty string.
	 */
	public static String getRegistrationId(Context context){
	    SharedPreferences prefs = context.getSharedPreferences(
	    		PREFERENCE_NAME, 
	    		Context.MODE_PRIVATE);
	    String registrationId = prefs.getString(
	    		PROPERTY_REG_ID, 
	    		"");
	    return registrationId;
	}
	public static Boolean getRegistrationIdRegisteredOnServer(Context context){
	    SharedPreferences prefs = context.getSharedPreferences(
	    		PREFERENCE_NAME, 
	    		Context.MODE_PRIVATE);
	    Boolean registeredOnServer = prefs.getBoolean(
	    		PROPERTY_REG_ID_On_SERVER, 
	    		false);
	    return registeredOnServer;
	}
	public static void setRegistrationId(Context context,String RegId){
	    final SharedPreferences prefs = context.getSharedPreferences(
	            PREFERENCE_NAME, 
	            Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, RegId);
	    // commit writes synchronously, so the value is on disk before this method returns.
	    editor.commit();
	}
	public static void setRegistrationIdRegisteredOnServer(Context context,boolean registeredOnServer){
	    final SharedPreferences prefs = context.getSharedPreferences(
	            PREFERENCE_NAME, 
	            Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(PROPERTY_REG_ID_On_SERVER, registeredOnServer);
	    // Same synchronous write as setRegistrationId, for the boolean server flag.
	    editor.commit();
	}
}
