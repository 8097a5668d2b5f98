/*
 * Shows the user's outbox as a list and lets them send a serial code for an entry. onCreate shows
 * a blocking progress dialog and starts run() on a new thread. run() posts the MSISDN, parses the
 * XML reply with XMLOutboxHandler into listOutbox, and always signals the Handler, which binds
 * OutboxAdapter on the UI thread and dismisses the dialog. Each row's enter-code image opens
 * popupEnterOTP for that row's position. The popup stores the code and the row's ref code in
 * Parametor, posts on a second thread, parses the reply with XMLHandler and reports the Status in
 * a dialog, restarting this screen on code 200.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TabOutboxActivity extends Activity implements Runnable {

	private ListView listview;
	private ProgressDialog pd;
	/**
	 * Written by the worker thread in run() and read on the UI thread only after the handler
	 * message arrives. It stays null if the first request or parse fails, and popupEnterOTP
	 * indexes it with the row position.
	 */
	private List<Outbox> listOutbox;
	private OutboxAdapter adapter;
	private ImageView imgTabInbox, imgBack;

	private EditText et_topup;
	private AlertDialog alertDialog_topup;

	/**
	 * Holds the typed code between the editor-action listener and the OK button; it is reset to
	 * null each time the popup opens.
	 */
	private String str_topup;

	/**
	 * Created on the UI thread, so handleMessage runs there, where the ListView may be touched. A
	 * null or empty list leaves the ListView without an adapter, but the progress dialog is still
	 * dismissed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (listOutbox != null && listOutbox.size() > 0) {
				adapter = new OutboxAdapter();
				listview.setAdapter(adapter);
			}
			pd.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("------- onCreate TabOutboxActivity -----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outbox);

		listview = (ListView) findViewById(R.id.listview_outbox);
		// Indeterminate and not cancelable; only the handler message from run() dismisses it, so
		// run() must send that message on every path.
		pd = ProgressDialog.show(this, "Loading", "Please wait..", true, false);
		imgTabInbox = (ImageView) findViewById(R.id.img_tabout_inbox);
		imgBack = (ImageView) findViewById(R.id.img_back_outbox);

		// Opens the inbox and finishes this screen, so the two tabs swap instead of stacking.
		imgTabInbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(TabOutboxActivity.this,
						TabInboxActivity.class);
				startActivity(in);
				finish();
			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The activity itself is the Runnable, so the network call in run() stays off the UI
		// thread.
		Thread th = new Thread(this);
		th.start();
	}

	// ============================= GET XML OUTBOX
	@Override
	public void run() {
		// Any failure, from the post or the parser, is only printed; listOutbox then keeps its
		// previous value, which is null on first load.
		try {
			HttpPostAPI http = new HttpPostAPI();
			System.out.println("msisdn : " + Parametor.MSISDN);

			String responseXML = http.executeHttpPost(
					"http://app-server.example/musiccupid/api/outbox.jsp?", Parametor.MSISDN, null, null,
					null, null, null, null, null);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// This local shadows the message Handler field; the sendEmptyMessage after the try
			// uses the field, since the local is out of scope there.
			XMLOutboxHandler handler = new XMLOutboxHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new StringReader(responseXML)));

			// The field is replaced only when parsing finishes without an exception.
			listOutbox = handler.getOutbox();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent outside the try so the progress dialog closes even when the request or parse fails.
		handler.sendEmptyMessage(0);
	}

	/**
	 * pos is the adapter position of the tapped row and indexes listOutbox directly, so the list
	 * must not change between opening the popup and pressing OK.
	 */
	public void popupEnterOTP(int pos) {
		try {
			System.out.println("==== popupEnterOTP ====");
			str_topup = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_topup,
					(ViewGroup) findViewById(R.id.popup_topup));

			et_topup = (EditText) layout.findViewById(R.id.popupotp_et_topup);
			// The keyboard's action key hides the soft keyboard and captures the trimmed text;
			// returning false lets the default editor action still run.
			et_topup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(et_topup
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					str_topup = null;
					str_topup = et_topup.getText().toString().trim();

					return false;
				}
			});

			// Button Cancel
			ImageView i_otp_butt_cancel = (ImageView) layout
					.findViewById(R.id.popuptopup_butt_cancel);
			i_otp_butt_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.out.println("press : i_otp_butt_cancel");
					// Closing here leaves str_topup and the Parametor fields unchanged.
					alertDialog_topup.dismiss();
				}
			});

			// Button ok
			ImageView i_otp_butt_ok = (ImageView) layout
					.findViewById(R.id.popuptopup_butt_ok);
			i_otp_butt_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.out.println("press : i_otp_butt_ok");

					// Text typed without pressing the action key is picked up here, and non-empty
					// field text overrides any value captured earlier.
					if (!et_topup.getText().toString().trim().equals("")) {
						str_topup = et_topup.getText().toString().trim();
					}

					// An empty code does nothing and leaves the popup open so the user can type
					// again.
					if (str_topup == null || str_topup.equals("")) {

					} else {
						// Both values go into static Parametor fields before the worker thread
						// starts.
						Parametor.SERAIAL_CODE = str_topup;
						Parametor.REF_CODE = listOutbox.get(pos).getRefCode();
						alertDialog_topup.dismiss();

						// The request runs on a worker thread; its answer is shown on the UI thread.
						new Thread() {
							public void run() {
								HttpPostAPI http = new HttpPostAPI();
								// A non-null default, so a failed request still reaches the error
								// branch in the UI callback.
								Status topupStatus = new Status();
								try {
									String topXML = http.executeHttpPost(
											"http://app-server.example/musiccupid/api/topup.jsp?",
											Parametor.MSISDN, null, null, null, null,
											null, null, null);

									SAXParserFactory spf = SAXParserFactory.newInstance();
									spf.setNamespaceAware(true);
									SAXParser sp = spf.newSAXParser();
									XMLReader xr = sp.getXMLReader();
									XMLHandler mhandler = new XMLHandler();
									xr.setContentHandler(mhandler);
									xr.parse(new InputSource(new StringReader(topXML)));

									topupStatus = mhandler.getStatus();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The Runnable below can only read a final local, so the result is
								// copied into one.
								final Status answer = topupStatus;
								runOnUiThread(new Runnable() {
									public void run() {
										if (answer != null) {
											// A failed request leaves the code null, which counts as an error.
											String statusCode = String.valueOf(answer
													.getStatusCode()).trim();
											// Only the exact string 200 counts as success; every
											// other value takes the error branch.
											if (statusCode.equals("200")) {
												String title = "Status send Serial";
												String message;
												if (answer.getStatusDetail() == null || answer
														.getStatusDetail().trim().equals("")) {
													message = "success";
												} else {
													message = answer
															.getStatusDetail();
												}
												showNoticeDialogBox(title, message);

												// Starting a fresh instance and finishing this one
												// reloads the outbox from the server.
												Intent in = new Intent(TabOutboxActivity.this,
														TabOutboxActivity.class);
												startActivity(in);
												finish();
											} else {
												String title = getString(R.string.title_top_err);
												String message;
												if (answer.getStatusDetail() == null || answer
														.getStatusDetail().trim().equals("")) {
													message = getString(R.string.msg_top_err);
												} else {
													message = answer
															.getStatusDetail();
												}
												showNoticeDialogBox(title, message);
											}

										}
									}
								});
							}
						}.start();
					}
				}
			});

			// setCancelable(false) stops the back key from closing the popup; only Cancel or an OK
			// with a non-empty code dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TabOutboxActivity.this).setCancelable(false);
			builder.setView(layout);
			builder.setInverseBackgroundForced(true);
			alertDialog_topup = builder.create();
			alertDialog_topup.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a one-button alert whose OK button only closes it.
	 */
	private void showNoticeDialogBox(String title, String message) {
		System.out.println("---- showNoticeDialogBox");
		// show alert dialog box
		AlertDialog.Builder setupAlert = new AlertDialog.Builder(this);
		setupAlert.setTitle(title);
		setupAlert.setMessage(message);
		setupAlert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		setupAlert.show();
	}

	// ================================ ArrayAdapter for Outbox

	class OutboxAdapter extends ArrayAdapter<Outbox> {
		/**
		 * Backs the adapter with listOutbox itself, so the row count equals that list's size.
		 */
		OutboxAdapter() {
			super(TabOutboxActivity.this, R.layout.outbox_row, listOutbox);
		}

		/**
		 * Reuses recycled row views. A new row gets an OutboxWrapper stored as its tag, and a
		 * recycled row gets its wrapper back; in both cases the wrapper refills the views from the
		 * item at position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			OutboxWrapper wrapper = null;

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.outbox_row, null);

				wrapper = new OutboxWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (OutboxWrapper) row.getTag();
			}

			wrapper.populateFrom(listOutbox.get(position), position);
			return row;
		}
	}

	/**
	 * Caches the row's child views the first time each getter runs, so rebinding a recycled row
	 * skips findViewById.
	 */
	class OutboxWrapper {
		private View row = null;

		private TextView tomsisdn = null;
		private TextView status = null;
		private TextView contentType = null;
		private TextView sendDate = null;
		private ImageView imgEntercode = null;

		OutboxWrapper(View row) {
			this.row = row;
		}

		/**
		 * Each text field longer than 20 characters is cut to its first 20 plus two dots; a
		 * 25-character send date, for example, shows characters 0 to 19 followed by "..". Every
		 * field must be non-null, since length() is called on each.
		 */
		private void populateFrom(final Outbox outbox, final int pos) {
			if (outbox.getToMsisdn().length() > 20) {
				getToMsisdn().setText(
						outbox.getToMsisdn().substring(0, 20) + "..");
			} else {
				getToMsisdn().setText(outbox.getToMsisdn());
			}

			if (outbox.getListenflag().length() > 20) {
				getStatus().setText(
						outbox.getListenflag().substring(0, 20) + "..");
			} else {
				getStatus().setText(outbox.getListenflag());
			}

			if (outbox.getRecordType().length() > 20) {
				getContentType().setText(
						outbox.getRecordType().substring(0, 20) + "..");
			} else {
				getContentType().setText(outbox.getRecordType());
			}

			if (outbox.getSendDate().length() > 20) {
				getSendDate().setText(
						outbox.getSendDate().substring(0, 20) + "..");
			} else {
				getSendDate().setText(outbox.getSendDate());
			}

			// Only entries whose message status is the string 3 show the enter-code image.
			// INVISIBLE still keeps its space, so rows line up either way.
			if (outbox.getMsgStatus().equals("3")) {
				getEnterCode().setVisibility(View.VISIBLE);
			} else {
				getEnterCode().setVisibility(View.INVISIBLE);
			}

			// Set on every bind, replacing the listener from the row's previous item, so a
			// recycled row opens the popup for its current position.
			getEnterCode().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupEnterOTP(pos);
				}
			});

		}

		/**
		 * Looked up once per row view and cached in the field; the other getters follow the same
		 * pattern.
		 */
		private TextView getToMsisdn() {
			if (tomsisdn == null) {
				tomsisdn = (TextView) row.findViewById(R.id.txt_out_tomsisdn);
			}
			return tomsisdn;
		}

		private TextView getStatus() {
			if (status == null) {
				status = (TextView) row.findViewById(R.id.txt_outstatus);
			}
			return status;
		}

		private TextView getContentType() {
			if (contentType == null) {
				contentType = (TextView) row
						.findViewById(R.id.txt_out_contenttype);
			}
			return contentType;
		}

		private TextView getSendDate() {
			if (sendDate == null) {
				sendDate = (TextView) row.findViewById(R.id.txt_out_senddate);
			}
			return sendDate;
		}

		private ImageView getEnterCode() {
			if (imgEntercode == null) {
				imgEntercode = (ImageView) row.findViewById(R.id.img_entercode);
			}
			return imgEntercode;
		}
	}
}
