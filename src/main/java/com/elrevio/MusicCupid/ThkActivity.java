/*
 * Thank-you screen shown after a send. One image finishes it to return to the previous screen, and
 * the other opens the main menu, clearing the activities above it. On creation it resets the
 * static send state in SendToMsisdnActivity and RecordActivity, so the next message starts empty.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ThkActivity extends Activity {
	
	private ImageView imgOtherMsisdn, imgNewSong;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("---- onCreate ThkActi vity -----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thk);
		
		imgOtherMsisdn = (ImageView) findViewById(R.id.img_othermsisdn);
		imgNewSong = (ImageView) findViewById(R.id.img_newsong);
		
		imgOtherMsisdn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgNewSong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(ThkActivity.this, MainMenuActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				finish();
			}
		});
		
		SendToMsisdnActivity.strShowTomsisdn = "";
		RecordActivity.status = 1;
		RecordActivity.mFile = "";
	}
	
}
