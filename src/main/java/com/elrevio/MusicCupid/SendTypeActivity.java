/*
 * Offers two ways to send. "Send now" stamps the current local time into the static
 * Parametor.SENDDATE as "yyyy-MM-dd HH:mm:00" and opens SendToMsisdnActivity. "Set date" opens
 * SetDateActivity. Back closes this screen. Both forward launches add FLAG_ACTIVITY_CLEAR_TOP, so
 * an instance already in the task is brought forward and the ones above it are cleared.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;

public class SendTypeActivity extends Activity {
	private ImageView imgSendNow;
	private ImageView imgSetDate;
	private ImageView imgBack;
	private ImageView imgText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("---- onCreate SendTypeActivity -----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendtype);
		
		imgSendNow = (ImageView)findViewById(R.id.img_sendnow);
		imgSetDate = (ImageView)findViewById(R.id.img_setdate);
		imgBack = (ImageView)findViewById(R.id.img_back_sendtype);
		imgText = (ImageView)findViewById(R.id.imgbanner_sendtype);
		// When Parametor.MODE is 2, the banner is swapped for the textemo drawable; otherwise the
		// layout's own image stays.
		if(Parametor.MODE == 2) {
			imgText.setImageResource(R.drawable.textemo);
		}
		
		imgSendNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The time is read at the tap, so "send now" stamps the moment of sending.
				final Calendar calendar = Calendar.getInstance();
				 final int year = calendar.get(Calendar.YEAR);
				 final int month = calendar.get(Calendar.MONTH);
				 final int day = calendar.get(Calendar.DAY_OF_MONTH);
				 final int hour = calendar.get(Calendar.HOUR_OF_DAY);
				 final int mins = calendar.get(Calendar.MINUTE);
				// Calendar.MONTH is zero-based, hence month+1. pad keeps two digits and seconds
				// are fixed at 00, so month index 2, day 5, hour 9 and minute 7 give "-03-05
				// 09:07:00" after the year.
				String nowDate = year + "-"+pad(month+1)+"-"+pad(day)+" "+pad(hour)+":"+pad(mins)+":00";
				System.out.println("***** NowDate: "+nowDate);
				// The time is kept in static shared state rather than passed as an Intent extra.
				Parametor.SENDDATE = nowDate;
				
				Intent in = new Intent(SendTypeActivity.this,SendToMsisdnActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		});
		
		imgSetDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(SendTypeActivity.this,SetDateActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		});
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	 /**
	  * Values 0 to 9 get a leading zero (7 becomes "07"). Values of 10 and up are returned as they
	  * are (10 stays "10").
	  */
	 private String pad(int c) {
	    if (c >= 10)
	    	return String.valueOf(c);
	    else
	    	return "0" + String.valueOf(c);
	    }
}
