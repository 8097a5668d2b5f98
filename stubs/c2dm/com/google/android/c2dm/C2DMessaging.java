/*
 * Stand-in for Google's C2DM client library, which no package registry serves: only the calls
 * that MusicCupid makes, written from them. The push service itself is not part of it; it answers
 * a registration by delivering a REGISTRATION intent to the app's C2DMBaseReceiver.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class C2DMessaging {
	private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String PREFERENCES = "com.google.android.c2dm";
	private static final String REGISTRATION_ID = "dm_registration";

	/** Asks the push service for a registration id for this app and the given sender. */
	public static void register(Context context, String senderId) {
		Intent intent = new Intent(REGISTER);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}

	/** The id the push service last delivered, "" when there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		prefs(context).edit().putString(REGISTRATION_ID, registrationId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
