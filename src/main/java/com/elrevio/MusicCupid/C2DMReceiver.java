/*
 * Turns cloud push callbacks into user-visible alerts. Registration, unregistration and error
 * callbacks are only logged. A message carrying a "payload" extra becomes a status-bar
 * notification, but only when the stored "push" preference is true. Tapping the notification opens
 * Main with a "notification_alert" extra set.
 */
package com.elrevio.MusicCupid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver{
	
	public C2DMReceiver (){
		super("apps@sender.example");
	}
	
	@Override
	public void onRegistered(Context context, String registrationId) {
		// The registration id is only logged; nothing in this class stores it or passes it on.
		Log.w("***C2DMReceiver-onRegistered" , registrationId );
	}
	
	@Override
	public void onUnregistered(Context context) {
		Log.w("***C2DMReceiver-onUnregistered" , "got here!");
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Log.w("***C2DMReceiver-onError" , errorId );
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.w("***C2DMReceiver-onMessage" , "" + intent.getStringExtra("payload") );
		// A message without a "payload" extra is logged as "null" above and then dropped without
		// any notification.
		String msg = intent.getStringExtra("payload");
		if(msg != null){
			Log.w("C2DMReceiver  :" , msg);
			// The "push" preference defaults to false, so no notification appears until something
			// stores true under that key.
			if(Prefs.get(this).getBoolean("push", false))sendnotification(getString(R.string.app_name) , msg);
		}
	}
	
	protected void sendnotification(String title , String message){
		 String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			
			 int icon = R.drawable.icon;
		     CharSequence tickerText = message ;
		     long when = System.currentTimeMillis();
		     
		     // Set the icon, scrolling text and timestamp
		     Notification notification = new Notification(icon, tickerText, when);
		     
		     CharSequence contentTitle = title;
		     CharSequence contentText = message;
		     
		     // Targets Main by explicit class name. CLEAR_TOP brings an existing Main forward and
		     // closes the activities above it, instead of stacking a new copy.
		     Intent musicIntent = new Intent().setClassName("com.elrevio.MusicCupid", "com.elrevio.MusicCupid.Main");
		     musicIntent.putExtra("notification_alert", true);
		     musicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     
		     // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		     // PendingIntent, whose extras are replaced by the newest ones.
		     PendingIntent contentIntent = PendingIntent.getActivity(this, 0, musicIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		     
		     notification.flags = Notification.FLAG_AUTO_CANCEL;
		     notification.contentIntent = contentIntent;
		     notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
		     notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
		     
		     // A fixed id, the app_name resource id, means each new message replaces the previous
		     // notification instead of adding another.
		     int id = R.string.app_name ;
		     mNotificationManager.notify(id, notification);
	}
}
