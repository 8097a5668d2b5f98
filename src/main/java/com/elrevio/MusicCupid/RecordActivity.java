/*
 * Records up to about thirty seconds of microphone audio to a 3GP file on external storage, plays
 * it back on request, and then opens SendTypeActivity with or without the recording. A record tap
 * builds the file path from the time captured in onCreate, then starts MediaRecorder and a timer
 * thread that fills the progress bar. A second tap, or the timer reaching 3000, runs stopRecord.
 * The static status (1 after back, 2 while recording or previewing, 3 once a take exists) and the
 * static mFile outlive each instance. They must, because the end of a take and the end of a
 * preview both open a fresh RecordActivity and finish the current one.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Calendar;

public class RecordActivity extends Activity implements MediaPlayer.OnCompletionListener{

	private ImageView imgUse,imgRecord,imgPreview,imgBack,imgSkip;
	private boolean statusRecord,statusPreview;
	private MediaRecorder mRec = null;
	private MediaPlayer mPlayerRec = null;  
	private Chronometer chron;
	private ProgressBar progress;
	public static int status;
	private int totalSizeFile=0;
	/**
	 * Timer progress, raised by 10 every 100 ms, so 3000 is reached after 300 steps, about 30
	 * seconds. stopRecord jumps it straight to 3000 to end the loop.
	 */
	int currentPosition=0;
	public static String mFile;
	/**
	 * Captured once per instance, so every take made on this screen reuses the same file name.
	 */
	private int year,month,day,hour,mins;
	private Thread timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		
		statusRecord = true;
		statusPreview = false;

		Calendar calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		mins = calendar.get(Calendar.MINUTE);
		
		imgUse = (ImageView)findViewById(R.id.img_use);
		imgRecord = (ImageView)findViewById(R.id.img_record);
		imgPreview = (ImageView)findViewById(R.id.img_previewrec);
		imgBack = (ImageView)findViewById(R.id.img_back_record);
		imgSkip = (ImageView)findViewById(R.id.img_skip);
		chron = (Chronometer)findViewById(R.id.chron);
		progress = (ProgressBar)findViewById(R.id.progrec);
		
		// A reopened screen after a finished take shows the record, use and preview buttons in
		// their ready state.
		if(status == 3){
			imgRecord.setImageResource(R.drawable.btn_record);
			imgUse.setImageResource(R.drawable.btn_use_on);
			imgPreview.setImageResource(R.drawable.preview_on);
		}

		imgUse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Parametor.SENDRECORDFILE = true;
				// The flag is set on every tap, but the screen only moves on once a take exists.
				if(status == 3){
					Intent in=new Intent(RecordActivity.this,SendTypeActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}
			}
		});

		imgRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("**** Record Click satatus : "+status);
				onRecord(statusRecord);
			}
		});

		imgPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("**** Preview Click status : "+status);
				// Preview needs a finished take, a network connection, a non-empty path and no
				// preview already playing; a null mFile would throw here.
				if(status == 3 && checkInternet() && mFile.length()>0 && !statusPreview){
					playPreview(mFile);
					statusPreview = true;
				}
			}
		});
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				status = 1;
				finish();
			}
		});
		
		imgSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Parametor.SENDRECORDFILE = false;
				Intent in=new Intent(RecordActivity.this,SendTypeActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		});
	}

	private void onRecord(boolean start){
		if (start) {
			checkWriteRecord();
			startRecord();

			// statusRecord is true when the next click should start recording, so each click
			// alternates between start and stop; a start that failed leaves it true.
			statusRecord = mRec == null;
		} else {
			stopRecord();
			// statusRecord is false on this branch, so it becomes true and the next tap starts a
			// new take.
			statusRecord = !statusRecord;
		}
	};

	private void startRecord(){
		mRec = new MediaRecorder();

		mRec.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRec.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// The path comes from checkWriteRecord. If storage was not writable, it keeps whatever
		// path mFile held before.
		mRec.setOutputFile(mFile);

		try {
			mRec.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			mRec.release();
			mRec = null;
			return;
		}

		mRec.start();
		status = 2;
		imgRecord.setImageResource(R.drawable.btn_stop_record);
		imgPreview.setImageResource(R.drawable.preview_off);
		imgUse.setImageResource(R.drawable.btn_use_off);
		chron.setVisibility(View.VISIBLE);
		chron.setBase(SystemClock.elapsedRealtime());
		chron.start();
		progress.setVisibility(View.VISIBLE);
		progress.setMax(3000);
		progress.setProgress(0);
		// Reset here, before the timer starts, so that a stop tapped at once is not overwritten.
		currentPosition = 0;
		
		timer = new Thread(new Runnable() {
			public void run() {
				while (currentPosition < 3000) {
					try {
						Thread.sleep(100);
						// Under the same lock as stopRecord's write, so the increment cannot undo a stop.
						synchronized (RecordActivity.this) {
							currentPosition += 10;
						}
						progress.setProgress(currentPosition);

					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				
				System.out.println("**** Record complete");
				// A manual stop also ends the loop, because it sets currentPosition to 3000.
				// stopRecord then runs a second time with mRec already null, and the screen is
				// reopened.
				stopRecord();
				if(mRec != null){
					mRec.stop();
					mRec.release();
				}
				
				status = 3;
				
				chron.stop();
				// The new instance reads the static status of 3 in onCreate and shows the take as
				// ready.
				Intent in = new Intent(RecordActivity.this,RecordActivity.class);
				startActivity(in);
				finish();
			}
		});
		timer.start();
	}
	
	private void stopRecord(){
		try {
			if(mRec != null){
				try {
					mRec.stop();
				} catch (RuntimeException e) {
					// Stop fails when no audio was recorded yet, as on a tap right after start.
					e.printStackTrace();
				}
				mRec.release();
				mRec = null;
			}
			// Set even when mRec was null, so a second call leaves the same ready state.
			status = 3;
			imgRecord.setImageResource(R.drawable.btn_record);
			imgPreview.setImageResource(R.drawable.preview_on);
			imgUse.setImageResource(R.drawable.btn_use_on);
			chron.stop();
			chron.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			synchronized (this) {
				currentPosition = 3000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void playPreview(String mFile){
		System.out.println("*****  path : "+mFile);
		if(mFile != null){
			status = 2;
			try{
				// Spaces in the path become %20 before it is given to the player.
				mFile = mFile.replace(" ", "%20");
				mPlayerRec = new MediaPlayer();
				mPlayerRec.setDataSource(mFile);
				mPlayerRec.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayerRec.setOnCompletionListener(this);
				mPlayerRec.prepare();
				mPlayerRec.start();
				if(!mPlayerRec.isPlaying()) {
					mPlayerRec.prepareAsync();
				}
				// The duration in milliseconds becomes the bar's maximum, so the player position
				// maps onto it directly.
				totalSizeFile = mPlayerRec.getDuration();
				progress.setProgress(0);
				progress.setMax(totalSizeFile);
				progress.setVisibility(View.VISIBLE);
				imgPreview.setImageResource(R.drawable.preview_off);
				chron.setBase(SystemClock.elapsedRealtime());
				chron.setVisibility(View.VISIBLE);
				chron.start();
				Thread progressbar = new Thread(new Runnable() {
					public void run() {
						// Polls the position without pausing until it reaches the duration read at
						// start.
						while (mPlayerRec.getCurrentPosition() < totalSizeFile) {
							progress.setProgress(mPlayerRec.getCurrentPosition());
						}
					}
				});
				progressbar.start();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		System.out.println("**** onComplete");
		// The player is stopped and released only if it still reports playing.
		if(mPlayerRec != null && mPlayerRec.isPlaying()){
			mPlayerRec.stop();    
			mPlayerRec.release();                 
		}
		status = 3;
		// statusPreview was set true when playback began, so this returns it to false.
		statusPreview = !statusPreview;
		chron.stop();
		chron.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		imgPreview.setImageResource(R.drawable.preview_on);
		imgUse.setImageResource(R.drawable.btn_use_on);
		Intent in = new Intent(RecordActivity.this,RecordActivity.class);
		startActivity(in);
		finish();
	}

	private boolean checkInternet(){
		ConnectivityManager connec =  
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Preview needs either mobile or Wi-Fi connected.
		if ( (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
				(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
			return true;
		}else {
			return false;
		}
	}
	
	private void checkWriteRecord(){
		File folder;
		// Calendar months count from 0, hence the +1. For example, month 2, day 7, hour 9 and
		// minute 5 give "03", "07", "09", "05" after the year.
		String fileName = "record"+year+pad(month+1)+pad(day)+pad(hour)+pad(mins)+".3gp";
		try {	
			File SDCardRoot = Environment.getExternalStorageDirectory();
			// When storage cannot be written, mFile is left unchanged.
			if(SDCardRoot.canWrite()){
				System.out.println("------- SDCardRoot canWrite ----");
				folder  = new File(SDCardRoot, "/Musiccupid");

				// File.delete removes a directory only when it is empty. mkdirs then recreates it
				// if it is gone.
				folder.delete();
				if(!folder.exists()){
					folder.mkdirs();
				}
				
				mFile = folder+"/"+fileName;
				System.out.println("mFile : "+mFile);
			}
		}

		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if (mRec != null){
			
			// The recorder is released without stop, and statusRecord and status are left as they
			// were.
			mRec.release();
			mRec = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recording timer still running when the screen goes ends without opening it again.
		if (timer != null) {
			timer.interrupt();
		}
	}
	
	/**
	 * Two-digit padding for the file name: 5 gives "05", 12 gives "12".
	 */
	private String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Only the first back event marks status 1 and finishes; the key is still passed on to
		    // the superclass.
		    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		    	status = 1;
		    	finish();
		    }
		    return super.onKeyDown(keyCode, event);
		}

}
