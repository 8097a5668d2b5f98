/*
 * Robolectric tests of phone-number sign-up. A number typed on SendMsisdnActivity should make the
 * SMS gateway print a one-time code and open SendOtpActivity, and typing that code there should
 * store a Profile and open UseAppActivity. Each flow test builds the activity, fills the EditText
 * found by view id, clicks the OK image, and then checks the printed output, the next started
 * activity and ProfileData. The last test calls ProfileData's insert, query, update and delete
 * directly.
 */
package com.elrevio.MusicCupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpTest extends AppTestBase {
	/** Enters a number on the sign-up screen and returns what the SMS gateway printed meanwhile. */
	private String enterNumber(SendMsisdnActivity activity, String number) {
		((EditText) activity.findViewById(R.id.edt_msisdn)).setText(number);
		return printed(() -> activity.findViewById(R.id.img_sendmsisdn_ok).performClick());
	}

	@Test
	public void phoneNumberAsksForOneTimeCode() {
		SendMsisdnActivity activity = Robolectric.buildActivity(SendMsisdnActivity.class).setup().get();
		// The test expects the leading 0 of 0812345678 to give way to the 66 prefix, giving
		// 66812345678, both in Parametor.MSISDN and in the number the code is sent to.
		String sms = enterNumber(activity, "0812345678");
		assertEquals("66812345678", Parametor.MSISDN);
		assertTrue(sms.contains("SMS to 66812345678: "));
		assertEquals(SendOtpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The sign-up screen is expected to finish once it hands over to the code screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyOrWrongLengthNumberPostsNothing() {
		SendMsisdnActivity activity = Robolectric.buildActivity(SendMsisdnActivity.class).setup().get();
		assertFalse(enterNumber(activity, "").contains("HttpPostAPI"));
		// An eight-digit number, two digits short of the ten in 0812345678, must post nothing,
		// just as an empty one must.
		assertFalse(enterNumber(activity, "08123456").contains("HttpPostAPI"));
		// A rejected number stays in the field rather than being cleared.
		assertEquals("08123456", ((EditText) activity.findViewById(R.id.edt_msisdn)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void oneTimeCodeFromSmsSignsUp() {
		SendMsisdnActivity signUp = Robolectric.buildActivity(SendMsisdnActivity.class).setup().get();
		Matcher code = Pattern.compile("SMS to 66812345679: (\\d+)").matcher(enterNumber(signUp, "0812345679"));
		assertTrue(code.find());

		// The code screen is built from the very intent the sign-up screen started, so it gets
		// whatever extras that intent carried.
		SendOtpActivity activity = Robolectric.buildActivity(SendOtpActivity.class, shadowOf(signUp).getNextStartedActivity()).setup().get();
		EditText field = (EditText) activity.findViewById(R.id.edt_otp);
		// The wrong code always differs from the real one: a real 123456 gives 000000, and only a
		// real 000000 gives 000001.
		field.setText(code.group(1).equals("000000") ? "000001" : "000000");
		activity.findViewById(R.id.img_sendotp_ok).performClick();
		// A wrong code clears the field, starts nothing and stores no profile; query gives null,
		// not an empty list, when nothing is stored.
		assertEquals("", field.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(new ProfileData(activity).query(null, null));

		field.setText(code.group(1));
		activity.findViewById(R.id.img_sendotp_ok).performClick();
		assertEquals(UseAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		List<Profile> stored = new ProfileData(activity).query(null, null);
		assertEquals("66812345679", stored.get(0).getMSISDN());
		assertEquals(day(30), stored.get(0).getExpiredDate());
		assertEquals("66812345679", Parametor.MSISDN);
	}

	@Test
	public void profileStoreInsertsQueriesUpdatesAndDeletes() {
		ProfileData data = new ProfileData(context());
		Profile profile = new Profile();
		profile.setMSISDN("66811111111");
		profile.setExpiredDate("20270101");
		// The same Profile object is inserted, then changed and passed to update, so update must
		// find the row by the values it holds.
		data.insert(profile);
		assertEquals("66811111111", data.query(null, null).get(0).getMSISDN());

		profile.setExpiredDate("20270202");
		data.update(profile);
		assertEquals("20270202", data.query(null, null).get(0).getExpiredDate());

		// Null selection arguments make delete remove every row, after which query again gives
		// null.
		data.delete(null, null);
		assertNull(data.query(null, null));
	}
}
