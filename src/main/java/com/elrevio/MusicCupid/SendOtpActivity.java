/*
 * Checks the typed one-time code against the number that SendMsisdnActivity stored in
 * Parametor.MSISDN. On an OK status it saves a profile with that number and an expiry date 30 days
 * ahead through ProfileData, then opens UseAppActivity and finishes. Any other status clears the
 * field for another try.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SendOtpActivity extends Activity {

	private EditText edtOtp;
	private ImageView imgOk;
	private String str_otp;
	private Status status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendotp);

		edtOtp = (EditText) findViewById(R.id.edt_otp);
		edtOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(edtOtp.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Kept for the keyboard action only; the click handler reads the field again
				// itself.
				str_otp = edtOtp.getText().toString().trim();
				return false;
			}
		});

		imgOk = (ImageView) findViewById(R.id.img_sendotp_ok);
		imgOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("---- click ---");
				HttpPostAPI http = new HttpPostAPI();

				str_otp = edtOtp.getText().toString().trim();
				try {
					// An empty code sends nothing and leaves the screen unchanged.
					if (str_otp != null && !str_otp.equals("")) {
						String xmlResponse = http.executeHttpPost(
								"http://api.example/musiccupid/api/validateOTP.jsp?",
								Parametor.MSISDN,
								str_otp, null, null, null, null, null, null);

						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser parser = spf.newSAXParser();
						XMLReader xr = parser.getXMLReader();
						XMLHandler mhandler = new XMLHandler();

						xr.setContentHandler(mhandler);
						xr.parse(new InputSource(new StringReader(xmlResponse)));

						status = mhandler.getStatus();
						System.out.println("statusCode " + status.getStatusCode());
						if (status.getStatus().equals("OK")) {
							// Runs before UseAppActivity starts; its own failures are caught
							// inside it and do not stop the navigation.
							getInsertProfile(Parametor.MSISDN);
							Intent in = new Intent(SendOtpActivity.this,
									UseAppActivity.class);
							startActivity(in);
							finish();
						} else {
							edtOtp.setText("");
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Saves a new profile for the given number: the delete runs first in its own try, so a failure
	 * there is only logged and the insert is still attempted.
	 */
	public void getInsertProfile(String s_msisdn) {
		System.out.println("---- getInsertProfile");
		Profile profile = new Profile();
		profile.setMSISDN(s_msisdn);
		String strExpiredDate_pushInDB = getExpiredDay();
		profile.setExpiredDate(strExpiredDate_pushInDB);

		ProfileData profileData = new ProfileData(SendOtpActivity.this);
		try {
			profileData.delete(null, null);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" error : profileData.delete");
		}

		try {
			profileData.insert(profile);
			// Parametor.MSISDN is reassigned only when the insert did not throw.
			Parametor.MSISDN = s_msisdn;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" error : profileData.insert");
		}

	}

	/**
	 * Gives the date 30 days from now as eight digits, year then month then day, with month and
	 * year ends carried by Calendar.add. The fixed width lets these values compare as text in date
	 * order.
	 */
	public String getExpiredDay() {
		Calendar date = Calendar.getInstance();
		Calendar date7 = (Calendar) date.clone();
		// add 30 days to the calendar
		date7.add(Calendar.DAY_OF_YEAR, 30);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date7str = sdf.format(date7.getTime());

		return date7str;
	}

}
