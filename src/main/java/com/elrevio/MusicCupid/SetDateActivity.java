/*
 * Fills five spinners from string arrays, each preselected from one Calendar snapshot taken in
 * onCreate. On confirm it joins their current selections into a timestamp in the shared
 * Parametor.SENDDATE and opens the recipient screen. Day, hour and minute entries are already
 * two-digit strings, so their selected items go into the timestamp as they are; only the month is
 * padded from its position. The back image only finishes this screen.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.Calendar;

/**
 * Lets the user choose when the song is sent: day, month, year (this year or the next), hour and
 * minute, starting at now. Confirm stores the choice in Parametor.SENDDATE in the same
 * "yyyy-MM-dd HH:mm:00" form as SendTypeActivity's send now, and goes on to the recipient.
 */
public class SetDateActivity extends Activity {
	private Spinner day, month, year, hour, mins;
	private ImageView imgBack, imgConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("---- onCreate SetDateActivity -----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setdate);

		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		// Month names in calendar order, so position 0 is the first month and the zero-based
		// Calendar.MONTH selects the current one directly.
		int[] monthNames = { R.string.month1, R.string.month2, R.string.month3, R.string.month4,
				R.string.month5, R.string.month6, R.string.month7, R.string.month8, R.string.month9,
				R.string.month10, R.string.month11, R.string.month12 };
		String[] months = new String[monthNames.length];
		for (int i = 0; i < months.length; i++) {
			months[i] = getString(monthNames[i]);
		}
		// The day list is 01 to 31, so the position is the day minus one; the 14th is position 13.
		day = picker(R.id.day, numbers(1, 31), calendar.get(Calendar.DAY_OF_MONTH) - 1);
		month = picker(R.id.month, months, calendar.get(Calendar.MONTH));
		// Position 0 is this year and 1 the next; choosing 1 puts thisYear + 1 in the timestamp.
		year = picker(R.id.year, new String[] { String.valueOf(thisYear), String.valueOf(thisYear + 1) }, 0);
		hour = picker(R.id.hh, numbers(0, 23), calendar.get(Calendar.HOUR_OF_DAY));
		// Minutes 00 to 59, starting at the current minute; the timestamp's seconds are fixed at
		// 00 on confirm.
		mins = picker(R.id.ss, numbers(0, 59), calendar.get(Calendar.MINUTE));

		imgBack = (ImageView) findViewById(R.id.img_back_setdate);
		imgConfirm = (ImageView) findViewById(R.id.img_confirmsetdate);
		imgConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The month picker shows names, so its position gives the number.
				Parametor.SENDDATE = year.getSelectedItem() + "-" + pad(month.getSelectedItemPosition() + 1) + "-"
						+ day.getSelectedItem() + " " + hour.getSelectedItem() + ":" + mins.getSelectedItem() + ":00";
				System.out.println("***** SetDate: " + Parametor.SENDDATE);
				Intent in = new Intent(SetDateActivity.this, SendToMsisdnActivity.class);
				// With CLEAR_TOP, a recipient screen already in the task is brought back and the
				// screens above it close, instead of a second copy being stacked.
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
	 * Binds the labels to the spinner and selects the given position; every caller derives that
	 * position from the same ranges it passes as values, so it stays inside the array.
	 */
	private Spinner picker(int id, String[] values, int selected) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
		return spinner;
	}

	/** The numbers from first to last, each padded to two digits. */
	private String[] numbers(int first, int last) {
		// One entry per number, both ends included: numbers(0, 23) gives 24 entries, 00 to 23.
		String[] values = new String[last - first + 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = pad(first + i);
		}
		return values;
	}

	/**
	 * Pads below ten with a leading zero: 9 becomes 09, 14 stays 14, and values of 100 or more
	 * come back whole.
	 */
	private String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
}
