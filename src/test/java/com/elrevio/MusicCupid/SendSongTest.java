/*
 * Walks the song-sending path screen by screen: menu buttons open shelf and label lists, a song
 * opens a preview that streams from the server, the record screen captures a voice note, send type
 * and set date fill Parametor.SENDDATE, the recipient screen rewrites the number and checks the
 * promotion, and confirm posts everything, after which the server's stored message is inspected.
 * Most tests build the screen they need directly after setting the static fields earlier screens
 * would set. Playback and recording run on Robolectric's shadows, with a recorder shadow that can
 * refuse to prepare or stop and a small contacts provider for the picker.
 */
package com.elrevio.MusicCupid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import server.ApiServer;

public class SendSongTest extends AppTestBase {
	/**
	 * Full name of the song at position 1 of shelf 1; the confirm tests use it to check how that
	 * screen cuts a name longer than 40 characters.
	 */
	private static final String LONG_NAME = "Suk San Wan Koet Thi Rak Khong Chan Mak Mak Loei Na";

	/**
	 * Holds the last MediaPlayer the app created, filled by the create listener, so a test can
	 * inspect the player the screen made for itself.
	 */
	private final MediaPlayer[] player = new MediaPlayer[1];

	/** The device's media player: every source plays for the given time, and the test sees each player made. */
	private void mediaPlayer(int duration) {
		// Every data source reports the given length in milliseconds and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
	}

	private static ContentSongActivity songList(String shelfId) throws InterruptedException {
		ContentSongActivity songs = Robolectric.buildActivity(ContentSongActivity.class,
				new Intent().putExtra("shelfId", shelfId)).setup().get();
		// Returns only once the worker thread has filled the list, so
		// ContentSongActivity.listContentSong is loaded for later steps.
		loaded((ListView) songs.findViewById(R.id.listview_contentsong));
		return songs;
	}

	private static int banner(Activity activity, int imageId) {
		// The resource id the banner drawable was loaded from, which tells which header image the
		// screen chose.
		return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void birthdayButtonListsShelfOneSongs() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.img_birhtday).performClick();
		ContentSongActivity songs = follow(menu, ContentSongActivity.class);
		ListView list = (ListView) songs.findViewById(R.id.listview_contentsong);
		// Shelf 1 has three songs, and reaching it through the birthday button sets MODE to 1.
		assertEquals(3, loaded(list));
		assertEquals(1, Parametor.MODE);
		assertEquals("สุขสันต์วันเกิด", rowText(list, 0, R.id.txt_songname));
		// List names are cut at 30 characters with two dots added: the name and artist of row 1
		// both keep exactly 30 characters.
		assertEquals("Suk San Wan Koet Thi Rak Khong..", rowText(list, 1, R.id.txt_songname));
		assertEquals("Wong Dontri Wan Pi Mai Kap Phu..", rowText(list, 1, R.id.txt_artistname));
		assertEquals(R.drawable.texthdb, banner(songs, R.id.imgbanner_content));
	}

	@Test
	public void emotionButtonListsLabelsAndALabelsSongs() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.img_emotion).performClick();
		ShelfLabelActivity labels = follow(menu, ShelfLabelActivity.class);
		ListView list = (ListView) labels.findViewById(R.id.listview_shelflabel);
		assertEquals(3, loaded(list));
		assertEquals("Khwam Rak", rowText(list, 0, R.id.txt_name));
		// Label names are cut at 20 characters with two dots added.
		assertEquals("Khor Thot Na Ja Khon..", rowText(list, 2, R.id.txt_name));
		assertEquals(R.drawable.textemo, banner(labels, R.id.imgbanner_shelf));

		// Label 0 lists its own two songs, still under the emotion banner.
		list.performItemClick(null, 0, 0);
		ContentSongActivity songs = follow(labels, ContentSongActivity.class);
		ListView songList = (ListView) songs.findViewById(R.id.listview_contentsong);
		assertEquals(2, loaded(songList));
		assertEquals("Rak Ther", rowText(songList, 0, R.id.txt_songname));
		assertEquals("Khon Diao", rowText(songList, 1, R.id.txt_songname));
		assertEquals(R.drawable.textemo, banner(songs, R.id.imgbanner_content));
	}

	@Test
	public void searchKeywordListsMatchingSongsAndBlankOpensNothing() throws Exception {
		ContentSongActivity songs = songList("1");
		EditText field = (EditText) songs.findViewById(R.id.edt_search_content);
		// Only spaces counts as blank, so the search action starts nothing.
		field.setText("   ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(songs).getNextStartedActivity());

		field.setText("สุขสันต์");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchActivity search = follow(songs, SearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.listview_search);
		assertEquals(1, loaded(list));
		assertEquals("สุขสันต์วันเกิด", rowText(list, 0, R.id.txt_songname));

		// a search that fails shows no songs, not the list loaded before it
		ApiServer.unreachable(true);
		// Built with the key extra directly, as the search action would start it.
		SearchActivity failed = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("key", "Rak")).setup().get();
		afterLoading();
		assertNull(((ListView) failed.findViewById(R.id.listview_search)).getAdapter());
		ApiServer.unreachable(false);

		ShelfLabelActivity labels = Robolectric.buildActivity(ShelfLabelActivity.class).setup().get();
		EditText labelField = (EditText) labels.findViewById(R.id.edt_search_shelf);
		labelField.setText("sorry");
		labelField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The label screen's search passes the typed text on as the key extra.
		assertEquals("sorry", nextStarted(labels).getStringExtra("key"));
	}

	@Test
	public void songOpensPreviewWithCoverAndStreamsAtFullBuffer() throws Exception {
		// Wi-Fi only, with every source ten minutes (600000 ms) long.
		wifiOnly();
		mediaPlayer(600000);
		ContentSongActivity songs = songList("1");
		((ListView) songs.findViewById(R.id.listview_contentsong)).performItemClick(null, 1, 1);
		assertEquals("10002", Parametor.CONTENT_CODE);
		PreviewActivity preview = follow(songs, PreviewActivity.class);
		// The preview cuts both names at 20 characters with two dots added.
		assertEquals("Suk San Wan Koet Thi..", text(preview, R.id.txt_songnameth));
		assertEquals("Happy Birthday My De..", text(preview, R.id.txt_songnameen));
		ImageView cover = (ImageView) preview.findViewById(R.id.img_preview_cover);
		// the layout's placeholder is 96 pixels wide, the stand-in's covers 64
		waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);

		preview.findViewById(R.id.btn_preview).performClick();
		// The player streams the preview address of the song at position 1 in the list the song
		// screen loaded.
		assertEquals(DataSource.toDataSource(ContentSongActivity.listContentSong.get(1).getPreview()),
				shadowOf(player[0]).getDataSource());
		// Once prepared the player has not started: playback waits for buffering to reach 100
		// percent.
		ShadowLooper.idleMainLooper();
		assertFalse(player[0].isPlaying());
		long start = System.nanoTime();
		// A full buffer starts playback.
		preview.onBufferingUpdate(player[0], 100);
		assertTrue(player[0].isPlaying());
		// a ten-minute song's update returns at once: the UI thread does not wait in it
		assertTrue(System.nanoTime() - start < 3_000_000_000L);

		preview.findViewById(R.id.img_send).performClick();
		// Send opens recording and closes the preview.
		assertEquals(RecordActivity.class.getName(), nextStarted(preview).getComponent().getClassName());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void previewIsReleasedWhenTheScreenGoes() throws Exception {
		wifiOnly();
		mediaPlayer(30000);
		songList("1");
		ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class,
				new Intent().putExtra("position", 0)).setup();
		screen.get().findViewById(R.id.btn_preview).performClick();
		ShadowLooper.idleMainLooper();
		screen.get().onBufferingUpdate(player[0], 100);
		assertTrue(player[0].isPlaying());
		// Pausing, stopping and destroying the screen must release its player, leaving it in the
		// END state.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}

	@Test
	public void recordStopPlayBackAndUse() throws Exception {
		wifiOnly();
		mediaPlayer(2000);
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		record.findViewById(R.id.img_record).performClick();
		// The first tap starts recording: status 2 and a file path in mFile.
		assertEquals(2, RecordActivity.status);
		// the microphone's bytes, written where the device's recorder writes them
		byte[] voice = "#!AMR\n voice".getBytes();
		Files.write(new File(RecordActivity.mFile).toPath(), voice);
		// The second tap stops: status 3, and the screen restarts itself with the file as written.
		record.findViewById(R.id.img_record).performClick();
		assertEquals(3, RecordActivity.status);
		RecordActivity recorded = follow(record, RecordActivity.class);
		assertArrayEquals(voice, Files.readAllBytes(new File(RecordActivity.mFile).toPath()));

		// Preview plays the recorded file from mFile.
		recorded.findViewById(R.id.img_previewrec).performClick();
		assertTrue(player[0].isPlaying());
		assertEquals(DataSource.toDataSource(RecordActivity.mFile), shadowOf(player[0]).getDataSource());
		// One millisecond past the 2000 ms length, so playback completes and the screen restarts
		// itself.
		ShadowLooper.idleMainLooper(2001, java.util.concurrent.TimeUnit.MILLISECONDS);
		RecordActivity played = follow(recorded, RecordActivity.class);

		// Use marks the recording for sending and opens the send type screen.
		played.findViewById(R.id.img_use).performClick();
		assertTrue(Parametor.SENDRECORDFILE);
		assertEquals(SendTypeActivity.class.getName(), nextStarted(played).getComponent().getClassName());
	}

	/** The device's recorder, which can fail to prepare (no writable storage) or to stop (nothing recorded yet). */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * Static so the test can set them before the tap they affect; they hold for every recorder
		 * this shadow serves until changed.
		 */
		static boolean refusePrepare, refuseStop;
		private boolean prepared;

		@Implementation
		protected void prepare() {
			if (refusePrepare) {
				throw new IllegalStateException("no output file");
			}
			// Remembered so start can require a prepare first, the order MediaRecorder itself
			// enforces.
			prepared = true;
			super.prepare();
		}

		@Implementation
		protected void start() {
			if (!prepared) {
				throw new IllegalStateException("start before prepare");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			if (refuseStop) {
				// A RuntimeException, as MediaRecorder.stop throws when no valid audio was
				// recorded.
				throw new RuntimeException("stop failed: nothing recorded");
			}
			super.stop();
		}
	}

	@Test
	@Config(shadows = Recorder.class)
	public void recorderFailuresAndLeavingEndTheRecordingQuietly() throws Exception {
		// With prepare refused the tap leaves status at 0: recording never began.
		Recorder.refusePrepare = true;
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		record.findViewById(R.id.img_record).performClick();
		assertEquals(0, RecordActivity.status);

		// a tap right after the start: the recorder cannot stop, the recording ends all the same
		Recorder.refusePrepare = false;
		Recorder.refuseStop = true;
		record.findViewById(R.id.img_record).performClick();
		assertEquals(2, RecordActivity.status);
		// This tap's stop throws, yet status still reaches 3 and the screen reopens itself.
		record.findViewById(R.id.img_record).performClick();
		assertEquals(3, RecordActivity.status);
		follow(record, RecordActivity.class);

		// leaving the screen while recording stops its timer, which would open the screen again
		ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
		screen.get().findViewById(R.id.img_record).performClick();
		screen.pause().stop().destroy();
		// Two half-second waits: a timer still running would change currentPosition between the
		// readings.
		Thread.sleep(500);
		int stoppedAt = screen.get().currentPosition;
		Thread.sleep(500);
		assertEquals(stoppedAt, screen.get().currentPosition);
	}

	@Test
	public void skipGoesOnWithoutRecording() throws Exception {
		Parametor.SENDRECORDFILE = true;
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		record.findViewById(R.id.img_skip).performClick();
		assertFalse(Parametor.SENDRECORDFILE);
		assertEquals(SendTypeActivity.class.getName(), nextStarted(record).getComponent().getClassName());
	}

	@Test
	public void sendNowStampsTheTapAndSetDateStampsChoice() throws Exception {
		// Seconds fixed at 00, the form both screens store.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
		SendTypeActivity type = Robolectric.buildActivity(SendTypeActivity.class).setup().get();
		String before = format.format(Calendar.getInstance().getTime());
		type.findViewById(R.id.img_sendnow).performClick();
		String after = format.format(Calendar.getInstance().getTime());
		// The tap may fall on either side of a minute boundary, so the minute read before it or
		// the one after is accepted.
		assertTrue(Parametor.SENDDATE.equals(before) || Parametor.SENDDATE.equals(after));
		assertEquals(SendToMsisdnActivity.class.getName(), nextStarted(type).getComponent().getClassName());

		type.findViewById(R.id.img_setdate).performClick();
		SetDateActivity setDate = follow(type, SetDateActivity.class);
		Spinner month = (Spinner) setDate.findViewById(R.id.month);
		// The month spinner starts at this month's position.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), month.getSelectedItemPosition());
		assertEquals(context().getString(R.string.month2), month.getItemAtPosition(1));
		((Spinner) setDate.findViewById(R.id.year)).setSelection(1);
		// Year position 1 is next year, month position 1 becomes 02, day position 13 the 14th, and
		// hour 9 and minute 30 read as 09 and 30.
		month.setSelection(1);
		((Spinner) setDate.findViewById(R.id.day)).setSelection(13);
		((Spinner) setDate.findViewById(R.id.hh)).setSelection(9);
		((Spinner) setDate.findViewById(R.id.ss)).setSelection(30);
		setDate.findViewById(R.id.img_confirmsetdate).performClick();
		// The year is read now and again in the screen at its start; the expected value assumes
		// both fall in the same year.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-02-14 09:30:00", Parametor.SENDDATE);
		assertEquals(SendToMsisdnActivity.class.getName(), nextStarted(setDate).getComponent().getClassName());
	}

	private static SendToMsisdnActivity recipient(String sender, String typed) {
		Parametor.MSISDN = sender;
		SendToMsisdnActivity to = Robolectric.buildActivity(SendToMsisdnActivity.class).setup().get();
		// With no typed number the screen is only opened, for tests that fill the field another
		// way.
		if (typed != null) {
			((EditText) to.findViewById(R.id.edt_tomsisdn)).setText(typed);
			to.findViewById(R.id.img_sendtomsisdn_ok).performClick();
		}
		return to;
	}

	@Test
	public void recipientWithoutPromotionConfirmsThePrice() throws Exception {
		SendToMsisdnActivity to = recipient("66810000001", "0898765432");
		// The leading 0 of the ten-digit local number is replaced by 66: 0898765432 becomes
		// 66898765432.
		assertEquals("66898765432", Parametor.TOMSISDN);
		assertFalse(Parametor.FREE);
		// Without a promotion FREE stays false and a price dialog titled titletomsisdn appears;
		// its negative button goes on to confirm.
		AlertDialog paid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.titletomsisdn), shadowOf(paid).getTitle().toString());
		paid.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(ConfirmActivity.class.getName(), nextStarted(to).getComponent().getClassName());
	}

	/** The device's contacts: two people with one phone number each. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// A contact uri gets a single display-name row; any other uri, such as a phone lookup,
			// gets two rows, and the screen is expected to fill in the first row's number.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME });
				contact.addRow(new Object[] { "Dao" });
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			phones.addRow(new Object[] { "Dao", "0811112222" });
			phones.addRow(new Object[] { "Nok", "0822223333" });
			return phones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void recipientPickedFromContactsUnderPromotionIsFree() throws Exception {
		// Registers Contacts under ContactsContract.AUTHORITY, so the screen's contact queries
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ApiServer.grantPromotion("66810000002");
		SendToMsisdnActivity to = recipient("66810000002", null);
		to.findViewById(R.id.img_getcontext).performClick();
		Intent pick = shadowOf(to).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick as the contacts app would: a contact uri ending in id 1.
		shadowOf(to).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		assertEquals("0811112222", text(to, R.id.edt_tomsisdn));

		to.findViewById(R.id.img_sendtomsisdn_ok).performClick();
		assertEquals("66811112222", Parametor.TOMSISDN);
		// A promotion on the sender makes the message free, and the click opens confirm with no
		// dialog in between.
		assertTrue(Parametor.FREE);
		assertEquals(ConfirmActivity.class.getName(), nextStarted(to).getComponent().getClassName());
	}

	@Test
	public void recipientOfWrongLengthIsCleared() {
		// Five digits is not an accepted length: the field is emptied and neither a dialog nor a
		// screen follows.
		SendToMsisdnActivity to = recipient("66810000001", "08987");
		assertEquals("", text(to, R.id.edt_tomsisdn));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(to).getNextStartedActivity());
	}

	/** Chooses a birthday song through its list and preview, as the user does before confirming. */
	private static void chooseSong(String sender, int position) throws InterruptedException {
		// Going through the list and preview sets listContentSong and the content code as a real
		// choice would.
		ContentSongActivity songs = songList("1");
		((ListView) songs.findViewById(R.id.listview_contentsong)).performItemClick(null, position, position);
		follow(songs, PreviewActivity.class);
		Parametor.MSISDN = sender;
		Parametor.TOMSISDN = "66898765432";
		// The number as typed, which confirm displays, beside the rewritten TOMSISDN.
		SendToMsisdnActivity.strShowTomsisdn = "0898765432";
		Parametor.SENDDATE = "2026-01-02 10:30:00";
	}

	private static ApiServer.Message lastMessage(String sender) {
		List<ApiServer.Message> messages = ApiServer.messages();
		// The newest stored message, checked to come from this sender so an earlier test's message
		// is never read instead.
		ApiServer.Message last = messages.get(messages.size() - 1);
		assertEquals(sender, last.sender);
		return last;
	}

	@Test
	public void confirmUploadsTheRecordingWithTheSong() throws Exception {
		Parametor.MODE = 1;
		chooseSong("66810000003", 1);
		Parametor.SENDRECORDFILE = true;
		File voice = File.createTempFile("record", ".3gp");
		voice.deleteOnExit();
		// A CR LF pair among the bytes makes the check fail if the upload changes line endings.
		Files.write(voice.toPath(), new byte[] { 1, 2, 3, '\r', '\n', 4 });
		RecordActivity.mFile = voice.getPath();

		ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
		// Without FREE the price is 5 baht, and in mode 1 the name is split into lines of 20
		// characters, the second ending in two dots.
		assertEquals("5 baht", text(confirm, R.id.txt_price));
		assertEquals(LONG_NAME.substring(0, 20) + "\n", text(confirm, R.id.txt_con_songname1));
		assertEquals(LONG_NAME.substring(20, 40) + "..", text(confirm, R.id.txt_con_songname2));
		assertEquals("0898765432", text(confirm, R.id.txt_con_tomsisdn));
		confirm.findViewById(R.id.btn_confirm_ok).performClick();
		assertEquals(ThkActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());

		ApiServer.Message sent = lastMessage("66810000003");
		assertEquals("66898765432", sent.receiver);
		assertEquals("10002", sent.contentCode);
		assertEquals("1", sent.shelfId);
		assertEquals("2026-01-02 10:30:00", sent.sendDate);
		assertArrayEquals(new byte[] { 1, 2, 3, '\r', '\n', 4 }, sent.recording);
		// Without a promotion the server stores the message unpaid.
		assertFalse(sent.paid);
	}

	@Test
	public void confirmPostsTheSongAloneAndShowsErrorsFromTheServer() throws Exception {
		Parametor.MODE = 2;
		ApiServer.grantPromotion("66810000004");
		chooseSong("66810000004", 1);
		Parametor.FREE = true;
		ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
		// FREE shows a price of 0 baht.
		assertEquals("0 baht", text(confirm, R.id.txt_price));
		// In mode 2 the name is kept on one line, cut at 22 characters with two dots.
		assertEquals(LONG_NAME.substring(0, 22) + "..", text(confirm, R.id.txt_con_songname1));
		confirm.findViewById(R.id.btn_confirm_ok).performClick();
		assertEquals(ThkActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
		ApiServer.Message sent = lastMessage("66810000004");
		assertNull(sent.recording);
		assertTrue(sent.paid);

		// With an empty content code the post ends in an error dialog titled titleerr and no
		// screen opens.
		Parametor.CONTENT_CODE = "";
		confirm.findViewById(R.id.btn_confirm_ok).performClick();
		assertEquals(context().getString(R.string.titleerr),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	@Test
	public void thanksResetsTheMessageAndGoesOn() throws Exception {
		SendToMsisdnActivity.strShowTomsisdn = "0898765432";
		RecordActivity.status = 3;
		RecordActivity.mFile = "/sdcard/Musiccupid/record.3gp";
		ThkActivity thanks = Robolectric.buildActivity(ThkActivity.class).setup().get();
		// Opening the thanks screen empties the shown recipient and mFile and sets the record
		// status to 1.
		assertEquals("", SendToMsisdnActivity.strShowTomsisdn);
		assertEquals(1, RecordActivity.status);
		assertEquals("", RecordActivity.mFile);
		thanks.findViewById(R.id.img_newsong).performClick();
		assertEquals(MainMenuActivity.class.getName(), nextStarted(thanks).getComponent().getClassName());

		ThkActivity again = Robolectric.buildActivity(ThkActivity.class).setup().get();
		again.findViewById(R.id.img_othermsisdn).performClick();
		// Other number only finishes the thanks screen and starts nothing.
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
