/*
 * Confirms the sending of the song picked earlier. It reads static state that earlier screens must
 * already have filled: the entry in ContentSongActivity.listContentSong at Parametor.POSITION, and
 * the recipient text in SendToMsisdnActivity.strShowTomsisdn. OK either uploads a recording
 * through HttpUploadFile or posts the shelf id to the send API and parses the XML reply with
 * XMLHandler. Success opens ThkActivity and closes this screen; any failure shows an error dialog
 * and leaves the user here to retry. Back and cancel simply close the screen.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ConfirmActivity extends Activity {
	
	private ImageView imgConfirmOk, imgBack , imgCancel, imgText ;
	private TextView songName1, songName2 , txtToMsisdn , txtPrice ;
	/**
	 * Holds the result parsed from the last send reply; it is replaced on every OK tap.
	 */
	private Status status ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		System.out.println("---- onCreate ConfirmActivity -----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm);
		
		imgConfirmOk = (ImageView)findViewById(R.id.btn_confirm_ok);
		imgBack = (ImageView)findViewById(R.id.img_back_confirm);
		imgCancel = (ImageView)findViewById(R.id.img_con_cancel);
		songName1 = (TextView)findViewById(R.id.txt_con_songname1);
		songName2 = (TextView)findViewById(R.id.txt_con_songname2);
		txtToMsisdn = (TextView)findViewById(R.id.txt_con_tomsisdn);
		imgText = (ImageView)findViewById(R.id.imgbanner_comfirm);
		txtPrice = (TextView)findViewById(R.id.txt_price);
		
		
		if(Parametor.MODE == 2){
			imgText.setImageResource(R.drawable.textemo);
		}
		
		// The price is display text only: "0" or "5" followed by the bath string, chosen by
		// Parametor.FREE.
		if(Parametor.FREE){
			txtPrice.setText("0 " + getString(R.string.bath));
		}else{
			txtPrice.setText("5 " + getString(R.string.bath));
		}
		
		imgConfirmOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Parametor.SENDRECORDFILE picks the path. With a recording, success depends only
				// on the boolean from HttpUploadFile.upload().
				if(Parametor.SENDRECORDFILE){
					if(HttpUploadFile.upload()){
						Intent in = new Intent(ConfirmActivity.this, ThkActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						finish();
					}else{
						showNoticeDialogBox(getString(R.string.titleerr), getString(R.string.msgerr));
					}
				}else{
					try{
						System.out.println("***** No Send Record File");
						
						status = new Status();
						HttpPostAPI http = new HttpPostAPI();
						// Only the shelf id is passed explicitly. HttpPostAPI itself adds the
						// sender, receiver, sub-shelf, content codes and send date from Parametor,
						// so those must be set before this tap.
						String responseXML = http.executeHttpPost("http://api.host.example/musiccupid/api/uploadAndSendAPI.jsp?", null, null,
								Parametor.SHELF_ID, null, null, null, null, null);
						
						SAXParserFactory factory =SAXParserFactory.newInstance();
						factory.setNamespaceAware(true);
						SAXParser parser = factory.newSAXParser();
						XMLReader xr = parser.getXMLReader();
						XMLHandler mhandler = new XMLHandler();
						xr.setContentHandler(mhandler);
						xr.parse(new InputSource(new StringReader(responseXML)));
						
						// Any exception on the way lands in the catch below and shows the same
						// error dialog as a rejected send. That includes a failed request, whose
						// reply comes back null, or a reply that is not valid XML.
						status = mhandler.getStatus();
						System.out.println("status : " +status.getStatus());
						System.out.println("statuscode : " +status.getStatusCode());
						System.out.println("statusdetail : " +status.getStatusDetail());
						
						// Only the exact code string "200" counts as success. A null status or
						// code throws, and that also reaches the catch.
						if(status.getStatusCode().equals("200")){
							Intent in = new Intent(ConfirmActivity.this, ThkActivity.class);
							in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(in);
							finish();
						}else{
							showNoticeDialogBox(getString(R.string.titleerr), getString(R.string.msgerr));
						}
						
					}catch (Exception e) {
						e.printStackTrace();
						showNoticeDialogBox(getString(R.string.titleerr), getString(R.string.msgerr));
					}
				}
				
			}
		});
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		imgCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Parametor.POSITION must be a valid index into the shared list, and the Thai song name
		// must be non-null, or onCreate throws.
		String songName = ContentSongActivity.listContentSong.get(Parametor.POSITION).getSongNameTH();
		
		// MODE 1 splits the name over two views. For a 50-character name, the first view gets
		// characters 0–19 plus a newline, the second gets 20–39 plus "..", and the last 10 are
		// dropped. A 30-character name is split 20/10. A name of 20 or fewer characters stays in
		// the first view. Other modes cut to 22 characters plus "..".
		if(Parametor.MODE == 1){
			if(songName.length() > 40){
				songName1.setText(songName.substring(0, 20) + "\n");
				songName2.setText(songName.substring(20, 40) +"..");
			}else if(songName.length() > 20){
				songName1.setText(songName.substring(0, 20) + "\n");
				songName2.setText(songName.substring(20, songName.length()));
			}else{
				songName1.setText(songName);
			}
		}else{
			if(songName.length() > 22){
				songName1.setText(songName.substring(0, 22) + "..");
			}else{
				songName1.setText(songName);
			}
		}
		
		txtToMsisdn.setText(SendToMsisdnActivity.strShowTomsisdn);
		
	     
	}
	
	/**
	 * Builds a dialog with a single OK button that only dismisses it; the activity stays open.
	 */
	private void showNoticeDialogBox(String title, String msg){
		AlertDialog.Builder setupAlert = new AlertDialog.Builder(ConfirmActivity.this);
		
		setupAlert.setTitle(title);
		setupAlert.setMessage(msg);
		setupAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});		
		setupAlert.show();
	}
}
