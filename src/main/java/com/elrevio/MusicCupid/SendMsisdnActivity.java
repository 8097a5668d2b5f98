/*
 * Collects the user's own number and turns a local form into an 11-character form by replacing its
 * first character with "66". It then requests a one-time code for that number. On an OK status it
 * moves on to SendOtpActivity, leaving the number in Parametor.MSISDN for that screen.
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SendMsisdnActivity extends Activity {

	private EditText edtMsisdn;
	private ImageView imgOk;
	private Status status;
	private String str_msisdn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsisdn);

		status = new Status();
		edtMsisdn = (EditText) findViewById(R.id.edt_msisdn);
		edtMsisdn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(edtMsisdn.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Normalizes on the keyboard action too; returning false lets the default editor
				// action still run.
				str_msisdn = edtMsisdn.getText().toString().trim();
				if (!str_msisdn.equals("")) {
					str_msisdn = "66" + str_msisdn.substring(1);
				}

				return false;
			}
		});

		imgOk = (ImageView) findViewById(R.id.img_sendmsisdn_ok);
		imgOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HttpPostAPI http = new HttpPostAPI();
				try {

					// The field is read again on click, so a number typed without pressing the
					// keyboard action still counts, e.g. "0812345678" becomes "66812345678".
					if (!edtMsisdn.getText().toString().trim().equals("")) {
						str_msisdn = edtMsisdn.getText().toString().trim();
						str_msisdn = "66" + str_msisdn.substring(1);
						Parametor.MSISDN = str_msisdn;
					}

					// Only an 11-character result is sent. An empty field falls back to the
					// str_msisdn left by an earlier action, and a single character yields just
					// "66" and is ignored.
					if (str_msisdn != null && !str_msisdn.equals("")
							&& str_msisdn.length() == 11) {
						String xmlResponse = http.executeHttpPost(
								"http://api.example/musiccupid/api/sendOTP.jsp?", str_msisdn, null,
								null, null, null, null, null, null);

						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser parser = spf.newSAXParser();
						XMLReader xr = parser.getXMLReader();
						XMLHandler mhandler = new XMLHandler();

						xr.setContentHandler(mhandler);
						xr.parse(new InputSource(new StringReader(xmlResponse)));

						status = mhandler.getStatus();

						if (status.getStatus().equals("OK")) {
							Intent in = new Intent(SendMsisdnActivity.this,
									SendOtpActivity.class);
							startActivity(in);
							// finish() removes this screen, so going back from the code screen
							// does not return here.
							finish();
						} else {
							edtMsisdn.setText("");
							// Cleared so that a rejected number is not reused by the empty-field
							// fallback.
							str_msisdn = null;
						}
					}

				} catch (Exception e) {
					// Any exception from the request or the parse is only printed, and the screen
					// stays as it was.
					e.printStackTrace();
				}
			}
		});
	}

}
