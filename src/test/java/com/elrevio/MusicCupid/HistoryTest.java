/*
 * Tests message history and push setup end to end: helpers post songs straight to the upload API,
 * then the main menu, inbox and outbox screens are checked against what the server holds. The
 * inbox must list only paid messages whose send date has come, the outbox offers a top-up on
 * unpaid messages and reloads itself once a serial is accepted, and the history screen hosts both
 * as tabs. The push tests follow an account choice through the registration intent to the token
 * being posted once, and check that a notification appears only while the push preference is on.
 */
package com.elrevio.MusicCupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.c2dm.C2DMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

public class HistoryTest extends AppTestBase {
	/** Sends a song as ConfirmActivity does; under a promotion it is paid, otherwise it waits. */
	private static void send(String sender, String receiver, String sendDate, boolean promotion) throws Exception {
		if (promotion) {
			ApiServer.grantPromotion(sender);
		}
		Parametor.MSISDN = sender;
		Parametor.TOMSISDN = receiver;
		Parametor.SHELF_ID = "1";
		Parametor.SUB_SHELF_ID = "0";
		Parametor.CONTENT_CODE = "10001";
		Parametor.CONTENT_TYPE_CODE = "1";
		Parametor.SENDDATE = sendDate;
		new HttpPostAPI().executeHttpPost("http://api.host.example/musiccupid/api/uploadAndSendAPI.jsp?",
				null, null, Parametor.SHELF_ID, null, null, null, null, null);
	}

	private static String title(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getTitle().toString();
	}

	@Test
	public void mainMenuWarnsOfMessagesWaitingForPayment() throws Exception {
		// This sender's only message is unpaid, so the menu's loading ends in the warning dialog
		// titled title_wanning.
		send("66820000001", "66820000009", "2026-01-02 10:30:00", false);
		Parametor.MSISDN = "66820000001";
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertEquals(context().getString(R.string.title_wanning), title(afterLoading()));

		// Under a promotion the message is paid, so the last dialog after loading is the closed
		// progress dialog itself: no warning followed it.
		send("66820000002", "66820000009", "2026-01-02 10:30:00", true);
		Parametor.MSISDN = "66820000002";
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertTrue(afterLoading() instanceof ProgressDialog);

		// Back opens the exit question; its neutral button must close only the dialog and leave
		// the menu running.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.msg_exist), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The dialog button dismisses through a message on the main looper, so the looper is idled
		// before checking the dialog is gone.
		ShadowLooper.idleMainLooper();
		assertFalse(exit.isShowing());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void inboxListsPaidMessagesWhoseDateHasCome() throws Exception {
		// Of the three messages to this receiver only the first qualifies: the second is unpaid
		// and the third's send date lies far in the future.
		send("66820000011", "66820000019", "2026-01-02 10:30:00", true);
		send("66820000012", "66820000019", "2026-01-02 10:30:00", false);
		send("66820000013", "66820000019", "2099-01-02 10:30:00", true);
		Parametor.MSISDN = "66820000019";
		TabInboxActivity inbox = Robolectric.buildActivity(TabInboxActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.listview_inbox);
		assertEquals(1, loaded(list));
		assertEquals("66820000011", rowText(list, 0, R.id.txt_in_tomsisdn));
		// The row shows the sender's number, status N, the raw content type code and the send date
		// as stored.
		assertEquals("N", rowText(list, 0, R.id.txt_instatus));
		assertEquals("1", rowText(list, 0, R.id.txt_in_contenttype));
		assertEquals("2026-01-02 10:30:00", rowText(list, 0, R.id.txt_in_senddate));

		assertOnScreen(inbox, R.id.img_tabin_outbox);
		inbox.findViewById(R.id.img_tabin_outbox).performClick();
		assertEquals(TabOutboxActivity.class.getName(), nextStarted(inbox).getComponent().getClassName());
		// Switching to the outbox finishes the inbox rather than leaving it underneath.
		assertTrue(inbox.isFinishing());
	}

	private static View enterCode(ListView list, int position) {
		// A freshly built row's enter-code image; the outbox test shows it invisible on a paid
		// message and visible on an unpaid one.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.img_entercode);
	}

	/** Types a serial code into the top-up popup and presses OK; returns the popup. */
	private static AlertDialog topUp(ListView list, int position, String serial) {
		enterCode(list, position).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) popup.findViewById(R.id.popupotp_et_topup)).setText(serial);
		popup.findViewById(R.id.popuptopup_butt_ok).performClick();
		return popup;
	}

	/** The dialog that answers the popup's request, which runs on a worker thread: the tap itself shows none. */
	private static AlertDialog answer(AlertDialog popup) throws InterruptedException {
		// Checked first, so a tap that showed some other dialog at once fails here instead of
		// being taken for the answer.
		assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != popup);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void outboxTopUpPaysAWaitingMessage() throws Exception {
		// Row 0 is the paid message and row 1 the unpaid one, in the order they were sent.
		send("66820000021", "66820000029", "2026-01-02 10:30:00", true);
		send("66820000021", "66820000028", "2026-01-02 10:30:00", false);
		Parametor.MSISDN = "66820000021";
		TabOutboxActivity outbox = Robolectric.buildActivity(TabOutboxActivity.class).setup().get();
		ListView list = (ListView) outbox.findViewById(R.id.listview_outbox);
		assertEquals(2, loaded(list));
		assertOnScreen(outbox, R.id.img_tabout_inbox);
		assertEquals("66820000028", rowText(list, 1, R.id.txt_out_tomsisdn));
		// The outbox shows content type 1 as SONG, where the inbox shows the code itself.
		assertEquals("SONG", rowText(list, 1, R.id.txt_out_contenttype));
		assertEquals(View.INVISIBLE, enterCode(list, 0).getVisibility());
		assertEquals(View.VISIBLE, enterCode(list, 1).getVisibility());

		// An empty serial leaves the popup open.
		assertTrue(topUp(list, 1, "").isShowing());
		// An unknown serial ends in an error dialog carrying the server's own message.
		AlertDialog error = answer(topUp(list, 1, "NO-SUCH-SERIAL"));
		assertEquals(context().getString(R.string.title_top_err), title(error));
		assertEquals("Serial code not accepted", shadowOf(error).getMessage().toString());

		// With the server unreachable the error dialog falls back to the msg_top_err text.
		ApiServer.unreachable(true);
		error = answer(topUp(list, 1, "SERIAL-0001"));
		assertEquals(context().getString(R.string.title_top_err), title(error));
		assertEquals(context().getString(R.string.msg_top_err), shadowOf(error).getMessage().toString());
		ApiServer.unreachable(false);

		ApiServer.registerSerial("SERIAL-0001");
		// A registered serial closes the popup at once; the answer dialog follows, and the outbox
		// finishes and reopens itself with row 1 now paid, so its enter-code image is hidden.
		AlertDialog popup = topUp(list, 1, "SERIAL-0001");
		assertFalse(popup.isShowing());
		assertEquals("Status send Serial", title(answer(popup)));
		assertTrue(outbox.isFinishing());
		TabOutboxActivity reloaded = follow(outbox, TabOutboxActivity.class);
		ListView paid = (ListView) reloaded.findViewById(R.id.listview_outbox);
		assertEquals(2, loaded(paid));
		assertEquals(View.INVISIBLE, enterCode(paid, 1).getVisibility());
	}

	@Test
	public void historyOpensWithInboxAndOutboxTabs() {
		// host is read as a field of the activity; tab 0 shows the inbox and tab 1 the outbox.
		TabHost host = Robolectric.buildActivity(TabHistoryActivity.class).setup().get().host;
		assertEquals(TabInboxActivity.class.getName(), tabScreen(host));
		host.setCurrentTab(1);
		assertEquals(TabOutboxActivity.class.getName(), tabScreen(host));
	}

	private static String tabScreen(TabHost host) {
		// Reads which activity the current tab's intent launches, going through the host's shadow
		// to the tab spec's shadow.
		return shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}

	private static SharedPreferences prefs() {
		return Prefs.get(context());
	}

	private static void deliver(Intent intent) {
		// Runs one intent through the receiver service on the test thread, so its effects are done
		// when this returns.
		Robolectric.buildIntentService(C2DMReceiver.class, intent).create().handleIntent();
	}

	@Test
	public void chosenAccountRegistersForPushAndTheTokenIsPostedOnce() throws Exception {
		shadowOf(AccountManager.get(context())).addAccount(new Account("dao@example.com", "com.google"));
		UseAppActivity useApp = Robolectric.buildActivity(UseAppActivity.class).setup().get();
		// Picking the first account in the chooser saves its name, turns push on and starts the
		// C2DM register service.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("dao@example.com", prefs().getString("accountName", null));
		assertTrue(prefs().getBoolean("push", false));
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(useApp).getNextStartedService().getAction());

		// The registration reply stores the id where C2DMessaging.getRegistrationId reads it.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-0001"));
		assertEquals("reg-0001", C2DMessaging.getRegistrationId(context()));
		// Opening the menu posts the stored id to the server on a worker thread, which then saves
		// it as RegistrationID; waiting on that preference also means the post has happened.
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		waitFor(() -> prefs().getString("RegistrationID", null) != null);
		// remove empties the server's entry, so any second post would show up as a new value.
		assertEquals("reg-0001", ApiServer.pushTokens().remove("dao@example.com"));
		assertEquals("reg-0001", prefs().getString("RegistrationID", null));
		// With RegistrationID saved, a second menu posts nothing and the server's entry stays
		// empty.
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertNull(ApiServer.pushTokens().get("dao@example.com"));

		useApp.findViewById(R.id.img_use_click_ok).performClick();
		assertEquals(MainMenuActivity.class.getName(), nextStarted(useApp).getComponent().getClassName());
	}

	@Test
	public void pushMessageNotifiesOnlyWhilePushIsOn() {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "Dao sent you a song");
		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		deliver(message);
		// Push is off by default, so delivering a message posts no notification.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		prefs().edit().putBoolean("push", true).commit();
		deliver(message);
		// The notification is posted under the app_name resource id, titled with the app name,
		// carries the payload text and opens Main when tapped.
		Notification shown = shadowOf(notifications).getNotification(R.string.app_name);
		assertEquals(context().getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Dao sent you a song", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Main.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
