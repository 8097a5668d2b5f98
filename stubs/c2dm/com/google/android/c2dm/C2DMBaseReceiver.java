/*
 * Stand-in for Google's C2DM client library, which no package registry serves: the service that
 * the push service's intents reach. A REGISTRATION intent stores or clears the registration id,
 * or reports an error; a RECEIVE intent is a message for the app.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (intent.getStringExtra("unregistered") != null) {
				C2DMessaging.setRegistrationId(this, "");
				onUnregistered(this);
			} else if (error != null) {
				// Here an error keeps the stored id and schedules no retry; the library's receiver
				// clears the id and retries SERVICE_NOT_AVAILABLE with backoff.
				onError(this, error);
			} else if (registrationId != null) {
				C2DMessaging.setRegistrationId(this, registrationId);
				onRegistered(this, registrationId);
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
