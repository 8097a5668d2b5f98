/*
 * Main menu that routes to the song screens and checks the user's outbox. Each of the three image
 * buttons starts a screen with FLAG_ACTIVITY_CLEAR_TOP. One sets Parametor.MODE to 1 and opens
 * song content for shelf "1", one sets MODE to 2 and opens shelf labels for shelf "2", and the
 * last opens the inbox tabs. onCreate shows a progress dialog and runs this class's own run on a
 * new thread. run posts Parametor.MSISDN to outbox.jsp, parses the reply into listOutbox and
 * signals the Handler, which closes the dialog on the main thread. The back key asks before ending
 * the process.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.c2dm.C2DMessaging;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Main menu screen. It registers the push token once per saved account and loads the outbox, each
 * on a worker thread. It warns if any sent message has status "3".
 */
public class MainMenuActivity extends Activity implements Runnable{
	private ImageView imgBirhtday,imgEmotion,imgHistory;
	private List<Outbox> listOutbox;
	private ProgressDialog pd;
	private boolean hasWaitingMessage = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		imgBirhtday = (ImageView) findViewById(R.id.img_birhtday);
		imgEmotion = (ImageView) findViewById(R.id.img_emotion);
		imgHistory = (ImageView) findViewById(R.id.img_history);
		imgBirhtday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Parametor.MODE = 1;
				Intent in = new Intent(MainMenuActivity.this, ContentSongActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("shelfId", "1");
				startActivity(in);
			}
		});
		imgEmotion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Parametor.MODE = 2;
				Intent in = new Intent(MainMenuActivity.this, ShelfLabelActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("shelfId", "2");
				startActivity(in);
			}
		});
		imgHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainMenuActivity.this, TabInboxActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		});
		final SharedPreferences prefs = Prefs.get(this);
		// Token registration is only tried when an account name is saved in Prefs; without one,
		// the outbox load below still runs.
		final String accountName = prefs.getString("accountName", null);
		if (accountName != null) {
			try {
				String reg_id_app = prefs.getString("RegistrationID", null);
				// A stored RegistrationID skips the post. The ID is saved only after a post
				// returns without throwing, so a failed post is tried again on the next onCreate.
				if (reg_id_app == null || "".equals(reg_id_app)) {
					// The post runs on a worker thread, so the screen does not wait for the server.
					new Thread() {
						public void run() {
							try {
								String regId = C2DMessaging.getRegistrationId(MainMenuActivity.this);
								System.out.println("******* regId : " + regId);
								// A null or empty ID from the messaging library means none is
								// issued yet, and nothing is sent or saved.
								if (regId != null && !"".equals(regId)) {
									HttpPostAPI http = new HttpPostAPI();
									String url = Parametor.URL + "RegToken.jsp?";
									String responesXML = http.executeHttpPost(
											url,// url:String
											null,// MSISDN :String
											null,// MSISDN_RECEIVE :String
											null,// SHELF_ID :String
											"1",// APP_ID :String
											accountName,// ACCOUNT :String
											"Y",// SET_PRIMARY_FLAG :String (Y,N)
											regId,// REG_ID :String
											null // HashMap PARAMETER
									);
									System.out.println("***** responesXML "
											+ responesXML);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("RegistrationID", regId);
									editor.commit();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The dialog cannot be cancelled by the user (last argument false), so it stays until the
		// Handler dismisses it.
		pd = ProgressDialog.show(this, "Loading", "Please wait..", true, false);
	    Thread t = new Thread(this);
	    t.start();
	}
	
	@Override
	public void run() {
		// Reset before the request so a failed request or parse leaves an empty list rather than
		// an earlier result.
		listOutbox = new ArrayList<Outbox>();
		try{
			HttpPostAPI http = new HttpPostAPI();
			System.out.println("msisdn : " + Parametor.MSISDN);
			String outBoxXML = http.executeHttpPost(
				Parametor.URL + "outbox.jsp?",//url:String
				Parametor.MSISDN,//MSISDN :String
				null,//MSISDN_RECEIVE :String
				null,//SHELF_ID :String
				null,//APP_ID :String
				null,//ACCOUNT :String
				null,//SET_PRIMARY_FLAG :String (Y,N)
				null,//REG_ID :String
				null //HashMap PARAMETER
			);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			XMLOutboxHandler handler = new XMLOutboxHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new StringReader(outBoxXML)));
			listOutbox = handler.getOutbox();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Sent after the try block so the Handler runs, and the progress dialog closes, even when
		// the request or parsing fails.
		handler.sendEmptyMessage(0);		
	}
	 /**
	  * Built with the no-argument constructor while the activity is constructed on the main
	  * thread, so handleMessage runs there and may touch the dialogs.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			   if(listOutbox != null && listOutbox.size() > 0){
				   for(int i = 0; i < listOutbox.size(); i++){
					   // Every entry is checked, though one entry with status "3" is enough to
					   // trigger the warning.
					   if(listOutbox.get(i).getMsgStatus().equals("3")){
						   // hasWaitingMessage is never cleared, so it stays true for the life of this activity.
						   hasWaitingMessage = true;
					   }
				   }
			   }
			   pd.dismiss();			   
			   if(hasWaitingMessage){
				   showNoticeDialogBox(getString(R.string.title_wanning), getString(R.string.msg_wanning));
			   }	
			}
	    };
	    
	/**
	 * The OK button only closes the dialog.
	 */
	private void showNoticeDialogBox(String strTitle,String strMsg){
		System.out.println("---- showNoticeDialogBox");
		AlertDialog.Builder setupAlert = new AlertDialog.Builder(this);
		setupAlert.setTitle(strTitle);
		setupAlert.setMessage(strMsg);
		setupAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton){
		  }
		});
		setupAlert.show();	
	}
	/**
	 * Exit confirmation: OK finishes the activity and kills the process, while NO just closes the
	 * dialog.
	 */
	private void showNoticeDialogBoxExist(String strTitle,String strMsg){
		System.out.println("---- showNoticeDialogBox");
		AlertDialog.Builder setupAlert = new AlertDialog.Builder(this);
		setupAlert.setTitle(strTitle);
		setupAlert.setMessage(strMsg);
		setupAlert.setPositiveButton(
		"OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				onDestroy();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).setNeutralButton("NO",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			
		});
		setupAlert.show();	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back event is handled, so holding the key does not stack dialogs;
	    // returning true stops the default back action from finishing the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	    	showNoticeDialogBoxExist(getString(R.string.app_name), getString(R.string.msg_exist));
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
