/*
 * Intro screen whose OK image opens the main menu; at creation it asks the user to pick a Google
 * account for push notifications. getAccountForPush shows the chooser only when the device has at
 * least one account of type com.google, and onCreateDialog builds that list. A pick goes to
 * getRegisterAccount, which stores the account name and a push flag in Prefs and registers with
 * C2DMessaging. If a registration id is already available, it posts the id with the account name
 * on a background thread.
 */
package com.elrevio.MusicCupid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.c2dm.C2DMessaging;

public class UseAppActivity extends Activity {

	private ImageView imgClick;
	/**
	 * Dialog id passed to showDialog; onCreateDialog ignores the id and always builds the account
	 * chooser.
	 */
	private int DIALOG_ACCOUNTS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("------ onCreate UseApp");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useapp);

		imgClick = (ImageView) findViewById(R.id.img_use_click_ok);

		imgClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent in = new Intent(UseAppActivity.this,
						MainMenuActivity.class);
				startActivity(in);
				finish();
			}
		});
		
		getAccountForPush();

	}
	
	private void getAccountForPush() {
		System.out.println("***** getAccountForPush");
		// With no Google account the chooser is skipped and getRegisterAccount is never reached.
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		System.out.println("***** accounts.length : " + accounts.length);
		if(accounts.length > 0) {
			showDialog(DIALOG_ACCOUNTS);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		System.out.println("****** onCreateDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select a Google account for push notification");

		// Accounts are read again here, and each index in names maps to the same index in
		// accounts, so which selects the matching account.
		final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			System.out.println("size: " + names.length);
			names[i] = accounts[i].name;
			System.out.println("email: " + names[i]);
		}
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getRegisterAccount(accounts[which].name);
			}
		});
		
		return builder.create();
	}
	
	private void getRegisterAccount(final String account){
		System.out.println("***** getRegisterAccount");
		
		SharedPreferences prefs = Prefs.get(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("accountName", account);
		editor.commit();
		editor.putBoolean("push", true);
		editor.commit();
		
		try{
			C2DMessaging.register(this, "C2DM_SENDER_ID");
			// If the id read straight after register is null or empty, nothing is sent to the
			// server here.
			final String regId = C2DMessaging.getRegistrationId(this);
			System.out.println("******* regId : "+regId);
			
			if (regId != null && !"".equals(regId)) {
				// The post runs on a worker thread, so the screen does not wait for the server.
				new Thread() {
					public void run() {
						try {
							HttpPostAPI http = new HttpPostAPI();
							String responesXML = http.executeHttpPost("http://app-server.example/musiccupid/api/RegToken.jsp?", 
									null, null, null, "1", account, "Y", regId, null);
							System.out.println("***** responesXML "+responesXML);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
