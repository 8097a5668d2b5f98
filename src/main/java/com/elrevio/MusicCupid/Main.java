/*
 * Splash screen that decides where the app starts. With a connected mobile or Wi-Fi network, it
 * stores the device ID in Parametor.DEVICE and starts a thread that waits about two seconds, then
 * reads the saved profile. A profile whose yyyyMMdd expiry is still ahead is rewritten with a new
 * 30-day expiry, its number goes into Parametor.MSISDN, and the main menu opens. With no profile,
 * an unreadable date or an expired one, the number-entry screen opens instead. Without a network,
 * a dialog offers only to close the app.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Main extends Activity {
	private boolean _active = true;
    /**
     * 2000 ms; at 100 ms per sleep, the loop makes 20 passes while _active stays true.
     */
    private int _splashTime = 1000*2;
    private ProfileData profileData;
	private List<Profile> listProfile;
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("--------- Main -------");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		profileData = new ProfileData(this);
		listProfile = new ArrayList<Profile>();
        if(this.checkInternet()){
        	Parametor.DEVICE = getDeviceID();
			// thread for displaying the SplashScreen
			Thread splashTread = new Thread() {
			@Override
				public void run() {
					try {
						int waited = 0;
						while(_active && (waited < _splashTime)) {
							sleep(100);
							if(_active) {
								waited += 100;
							}
						}
					} catch(InterruptedException e) {
						// do nothing
					} finally {
						// Run from finally so the profile check happens even when the sleep is
						// interrupted; it therefore runs on this worker thread, not the UI thread.
						getCheckProfileDL();							
					}
				}
			};
			splashTread.start();
        }else{
			this.dialogBoxNoInternet(getString(R.string.title_nointernet),getString(R.string.msg_nointernet));
        }
	}
    
    /** Check Profile */
    private void getCheckProfileDL(){
        try {
			// A query failure is only printed; listProfile then keeps the empty list made in
			// onCreate, which leads to the number-entry screen.
			listProfile = profileData.query(null, null);            
        } catch (Exception e1) {
            e1.printStackTrace();
        }
		try{
			if(listProfile != null && listProfile.size()>0){
				// Only the first profile row is used.
				String str_expired = listProfile.get(0).getExpiredDate();
				Calendar date = Calendar.getInstance();
		        // date_today carries the current time while date_exp is midnight of its day, so a
		        // profile counts as expired from the first moment of its expiry day.
		        java.util.Date date_today = (Date) date.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				java.util.Date date_exp = null;
				try
				{
				    date_exp = sdf.parse(str_expired);
				}
				catch (Exception ex)
				{
				   ex.printStackTrace();
				}
				if(date_exp != null){						
					if(date_today.before(date_exp)){
					    try {
					    	profileData.delete(null, null);
					    	// getInsertProfile deletes again and stores the same number with an
					    	// expiry 30 days from now, so each launch before expiry pushes the
					    	// expiry forward.
					    	getInsertProfile(listProfile.get(0).getMSISDN());
							Intent homeIntent = new Intent(Main.this, MainMenuActivity.class);
				        	startActivity(homeIntent);
				        	finish();
					    } catch (Exception e1) {
					        e1.printStackTrace();
					    }
					}else{
						try {
							// An expired profile is removed, so the number must be entered again.
							profileData.delete(null, null);
							Intent homeIntent = new Intent(Main.this, SendMsisdnActivity.class);
							startActivity(homeIntent);
							finish();							           
					    } catch (Exception e1) {
					        e1.printStackTrace();
					    }
					}
				}else{
					// Unlike the expired case, an unparsable expiry date leaves the stored profile
					// in place.
					Intent homeIntent = new Intent(Main.this, SendMsisdnActivity.class);
					startActivity(homeIntent);
					finish();	
				}						
			}else{
				Intent homeIntent = new Intent(Main.this, SendMsisdnActivity.class);
				startActivity(homeIntent);
				finish();
			}			
		}catch(Exception e){
			e.printStackTrace();
		}	    
    }
    /**
     * Replaces any stored profile with one for s_msisdn expiring in 30 days. A failed delete is
     * printed and the insert is still tried; Parametor.MSISDN is set only if the insert succeeds.
     */
    public void getInsertProfile(String s_msisdn){
		Profile profile = new Profile();
		profile.setMSISDN(s_msisdn);
		String strExpiredDate_pushInDB = getExpiredDay();
		profile.setExpiredDate(strExpiredDate_pushInDB);
		ProfileData profileData = new ProfileData(this);
		try {
			profileData.delete(null, null);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" error : profileData.delete");
		}
		try {
			profileData.insert(profile);
			Parametor.MSISDN = s_msisdn;            
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" error : profileData.insert");
		}
	}
    public String getExpiredDay(){        
        Calendar date = Calendar.getInstance();
		Calendar date30 = (Calendar) date.clone();
		// Adding to DAY_OF_YEAR rolls into the next month and year as needed, so 20 December plus
		// 30 days gives 19 January of the next year.
		date30.add(Calendar.DAY_OF_YEAR, 30); // add day
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date30.getTime());        
    }    
    
    private boolean checkInternet(){
    	ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only mobile and Wi-Fi are checked and either in the CONNECTED state is enough; a network
		// type the device lacks comes back null and counts as not connected.
		return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
			(wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }
    
	public String getDeviceID(){
		// Stays null if the telephony lookup throws, and that null is what onCreate stores in
		// Parametor.DEVICE.
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}
	
	private void dialogBoxNoInternet(String strTitle,String strMsg){
		AlertDialog.Builder setupAlert = new AlertDialog.Builder(this);
		setupAlert.setTitle(strTitle);
		setupAlert.setMessage(strMsg);
		setupAlert.setPositiveButton(
		"Close", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				// Closing the dialog ends the whole process, not just this activity.
				finish();
				onDestroy();
				android.os.Process.killProcess(android.os.Process.myPid());
				}
		});
		setupAlert.show();
	}
}
