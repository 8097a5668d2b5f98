package com.elrevio.MusicCupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends AppTestBase {
	@Test
	public void startsOnSignUpWhenOnlineWithoutProfile() throws Exception {
		connect();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(SendMsisdnActivity.class.getName(), nextStarted(main).getComponent().getClassName());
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
}
