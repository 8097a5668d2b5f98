/*
 * Takes the recipient number, typed or picked from contacts, and decides whether the send is free
 * before opening ConfirmActivity. On OK, checkToMsisdn normalizes the number into
 * Parametor.TOMSISDN. A promotions check for the user's own Parametor.MSISDN then sets
 * Parametor.FREE: status code 200 means free and goes straight on, while any other code shows a
 * notice whose Continue button still opens ConfirmActivity with FREE false. The static
 * strShowTomsisdn holds the number as shown, and onResume puts it back in the field.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SendToMsisdnActivity extends Activity {

	private EditText edtToMsisdn;
	private ImageView imgSendTomsidnOk, imgBack;
	private String strToMsisdn;
	private Status status;
	private ImageView imgGetContext, imgText;
	/**
	 * Request code by which onActivityResult recognizes the contact picker's reply.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	/**
	 * Raw number as typed or picked, without the "66" form; being static, it outlives this
	 * activity instance.
	 */
	public static String strShowTomsisdn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("---- onCreate SendToMsisdnActivity -----");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendtomsisdn);
		
		// Reset on every creation so that a free result from an earlier visit does not carry over
		// to ConfirmActivity.
		Parametor.FREE = false;
		imgSendTomsidnOk = (ImageView) findViewById(R.id.img_sendtomsisdn_ok);
		imgBack = (ImageView) findViewById(R.id.img_back_sendtomsisdn);
		imgGetContext = (ImageView) findViewById(R.id.img_getcontext);
		imgText = (ImageView) findViewById(R.id.imgbanner_sendtomsisdn);
				
		System.out.println("**** mode : " + Parametor.MODE);
		if (Parametor.MODE == 2) {
			imgText.setImageResource(R.drawable.textemo);
		}

		final String title = getString(R.string.titletomsisdn);
		final String msg = getString(R.string.msgtomsisdn);

		imgSendTomsidnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// edtToMsisdn is assigned later in onCreate, but clicks only arrive after onCreate
				// returns, so it is set by then.
				if (checkToMsisdn()) {
					try {
						// check promotions
						HttpPostAPI http = new HttpPostAPI();
						String responseXML = http.executeHttpPost(
								"http://api.example/musiccupid/api/checkPromotions.jsp?",
								Parametor.MSISDN, null, null, null, null, null,
								null, null);
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser parser = spf.newSAXParser();
						XMLReader xr = parser.getXMLReader();
						XMLHandler handler = new XMLHandler();

						xr.setContentHandler(handler);
						xr.parse(new InputSource(new StringReader(responseXML)));

						status = handler.getStatus();
						System.out.println("----- statusCode : " + status.getStatusCode());
						
						if (status.getStatusCode().equals("200")) {
							Parametor.FREE = true;
							// Clearing the field leaves strShowTomsisdn set, so onResume fills the
							// field again on return.
							edtToMsisdn.setText("");
							Intent in = new Intent(
									SendToMsisdnActivity.this,
									ConfirmActivity.class);
							in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(in);
						} else {
							Parametor.FREE = false;
							// No navigation happens here; the dialog's Continue button decides.
							showNoticeDialogBox(title, msg);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// A missing or invalid number only clears the field, and no request is made.
					edtToMsisdn.setText("");
				}

			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgGetContext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("*****  GetContext ****");

				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent,
						CONTACT_PICKER_RESULT);

			}
		});

		edtToMsisdn = (EditText) findViewById(R.id.edt_tomsisdn);
		edtToMsisdn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(
						edtToMsisdn.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Stores the raw text; the "66" form is made by checkToMsisdn when the field is
				// non-empty at click time.
				strToMsisdn = null;
				strToMsisdn = edtToMsisdn.getText().toString().trim();

				return false;
			}
		});

		// onResume runs after onCreate and sets the field from strShowTomsisdn, so this clear
		// holds only until then.
		edtToMsisdn.setText("");
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
		// A cancelled picker returns a different result code and leaves the field untouched.
		if (resultCode == Activity.RESULT_OK) {

			switch (reqCode) {
			case CONTACT_PICKER_RESULT:
				String name = "";
				String phoneNumber = "";
				try {
					Uri result = intent.getData();
					Cursor cursor = getContentResolver().query(result, null,
							null, null, null);
					// Only the display name is read from the picked contact; the number is found
					// by matching that name in the phone rows below.
					if (cursor.moveToFirst()) {

						name = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// take the number of the last phone entry with the picked contact's name
				Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, null, null, null);
				// Scans every phone row the provider returns; if no name matches, phoneNumber
				// stays empty and the field is cleared.
				while (phones.moveToNext()) {
					if (phones.getString(
							phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
							.equals(name)) {
						phoneNumber = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
				}
				System.out.println("name : " + name);
				System.out.println("phoneNumber : " + phoneNumber);

				// The number is shown as stored in contacts and is normalized only when OK is
				// tapped.
				strShowTomsisdn = phoneNumber;
				edtToMsisdn.setText(strShowTomsisdn);

				phones.close();
				break;
			}

		}
	}

	/**
	 * Replaces the first character of the field's text with "66", e.g. "0891234567" gives
	 * "66891234567", and accepts the result only at 11 characters, storing it in
	 * Parametor.TOMSISDN. With an empty field, the last strToMsisdn is checked instead.
	 */
	private boolean checkToMsisdn() {
		if (!this.edtToMsisdn.getText().toString().trim().equals("")) {
			strToMsisdn = this.edtToMsisdn.getText().toString().trim();
			strToMsisdn = "66" + strToMsisdn.substring(1);
			strShowTomsisdn = this.edtToMsisdn.getText().toString().trim();
		}

		if (strToMsisdn == null || strToMsisdn == ""
				|| strToMsisdn.length() != 11) {
			return false;
		} else {
			Parametor.TOMSISDN = strToMsisdn;
			return true;
		}
	}

	/**
	 * Shown when the promotion check fails: dismissing only closes the dialog, while Continue
	 * clears the field and opens ConfirmActivity with Parametor.FREE still false.
	 */
	private void showNoticeDialogBox(String title, String msg) {

		AlertDialog.Builder setupAlert = new AlertDialog.Builder(this);
		setupAlert.setTitle(title);
		setupAlert.setMessage(msg);

		setupAlert
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						})
				.setNegativeButton("Continue",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								edtToMsisdn.setText("");
								Intent in = new Intent(SendToMsisdnActivity.this, ConfirmActivity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
								
							}
						});
		setupAlert.show();

	}

	private void showNoticeFreeDialogBox(String title, String msg) {

		AlertDialog.Builder setupAlert = new AlertDialog.Builder(this);
		setupAlert.setTitle(title);
		setupAlert.setMessage(msg);

		setupAlert
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						})
				.setNegativeButton("Continue",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								edtToMsisdn.setText("");
								Intent in = new Intent(SendToMsisdnActivity.this, ConfirmActivity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
							}
						});
		setupAlert.show();

	}

	@Override
	protected void onResume() {
		// Restores the last shown number on every return, including after the contact picker,
		// whose result is delivered before onResume.
		edtToMsisdn.setText(strShowTomsisdn);
		super.onResume();
	}

}
