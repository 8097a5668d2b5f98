/*
 * Checks how Main routes at start-up: online with no stored profile it opens sign-up and finishes,
 * offline it shows the no-internet dialog, and a stored profile chooses between the main menu and
 * sign-up by its expiry day. Profiles are written and read back through ProfileData.
 */
package com.elrevio.MusicCupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends AppTestBase {
	@Test
	public void startsOnSignUpWhenOnlineWithoutProfile() throws Exception {
		connect();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(SendMsisdnActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Main may finish after the start from a worker thread, so the test polls for it.
		waitFor(main::isFinishing);
	}

	@Test
	public void showsNoInternetDialogOffline() {
		disconnect();
		Robolectric.buildActivity(Main.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context().getString(R.string.title_nointernet), org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
	}

	private static void storeProfile(String msisdn, String expiry) {
		Profile profile = new Profile();
		profile.setMSISDN(msisdn);
		profile.setExpiredDate(expiry);
		new ProfileData(context()).insert(profile);
	}

	@Test
	public void validProfileIsRenewedAndOpensMainMenu() throws Exception {
		// An expiry of tomorrow counts as valid: Main opens the menu, rewrites the expiry to 30
		// days from today, keeps a single row and sets Parametor.MSISDN.
		storeProfile("66812345670", day(1));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(MainMenuActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		List<Profile> stored = new ProfileData(main).query(null, null);
		assertEquals(1, stored.size());
		assertEquals("66812345670", stored.get(0).getMSISDN());
		assertEquals(day(30), stored.get(0).getExpiredDate());
		assertEquals("66812345670", Parametor.MSISDN);
	}

	@Test
	public void profileExpiringTodayIsDeletedAndSignUpOpens() throws Exception {
		// An expiry of today counts as expired: the profile is deleted and ProfileData's query
		// then returns null rather than an empty list.
		storeProfile("66812345670", day(0));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(SendMsisdnActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertNull(new ProfileData(main).query(null, null));
	}
}
