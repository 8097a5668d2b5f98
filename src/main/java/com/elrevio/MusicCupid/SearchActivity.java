/*
 * Searches songs by the key passed in the launching intent and lists them. onCreate wires the
 * views, shows a blocking progress dialog and starts run() on a new thread. run() posts the query,
 * parses the XML reply into the shared ContentSongActivity.listContentSong and signals the handler
 * with what 0 or 1. The handler binds SongListAdapter to that same shared list and closes the
 * dialog. A row tap copies that song's ids into Parametor before opening PreviewActivity, so list
 * positions and adapter positions must refer to one list.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SearchActivity extends Activity implements Runnable {

	private ProgressDialog pd;
	private String key;
	private ImageView imgBack, imgText;
	private ListView listviewSearch;
	private SongListAdapter adapter;

	/**
	 * Created along with the activity on the main thread, so messages sent from run() are handled
	 * there, where the views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed search (what 1) lists nothing: the songs loaded before it are no result.
			if (msg.what == 0 && ContentSongActivity.listContentSong != null
					&& ContentSongActivity.listContentSong.size() > 0) {
				adapter = new SongListAdapter();
				listviewSearch.setAdapter(adapter);
			}
			// Dismissed for both outcomes; otherwise the non-cancelable dialog would never close.
			pd.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// key stays null when no extras came, and is then passed to the request as null.
			key = b.getString("key");
		}

		listviewSearch = (ListView) findViewById(R.id.listview_search);
		imgBack = (ImageView) findViewById(R.id.img_back_search);
		imgText = (ImageView) findViewById(R.id.imgbanner_search);

		if (Parametor.MODE == 2) {
			imgText.setImageResource(R.drawable.textemo);
		}

		listviewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Indexes the shared list directly; this matches the clicked row because the
				// adapter was built over the same list object.
				Parametor.SHELF_ID = ContentSongActivity.listContentSong
						.get(position).getShelfId();
				Parametor.SUB_SHELF_ID = ContentSongActivity.listContentSong
						.get(position).getSubShelfId();
				Parametor.CONTENT_CODE = ContentSongActivity.listContentSong
						.get(position).getContentCode();
				Parametor.CONTENT_TYPE_CODE = ContentSongActivity.listContentSong
						.get(position).getContentTypeId();

				Intent in = new Intent(SearchActivity.this,
						PreviewActivity.class);

				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("position", position);
				startActivity(in);
			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Indeterminate and not cancelable (the last two arguments), so the screen stays blocked
		// until the handler dismisses it.
		pd = ProgressDialog.show(SearchActivity.this, "Loading..",
				"Please wait..", true, false);
		Thread th = new Thread(this);
		th.start();
	}

	@Override
	public void run() {
		System.out.println("**** run");
		try {
			HttpPostAPI http = new HttpPostAPI();
			String responseXML = http.executeHttpPost(
					"http://api.example/musiccupid/api/search.jsp?", null, null, null, null, null,
					null, null, key);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser parser = spf.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			// This parser handler is scoped to the try block, so the sendEmptyMessage calls in the
			// catch and after the block reach the Handler field, not this one.
			XMLContentSongHandler handler = new XMLContentSongHandler();

			xr.setContentHandler(handler);
			xr.parse(new InputSource(new StringReader(responseXML)));

			// Written from the background thread and read on the main thread only after message 0
			// arrives.
			ContentSongActivity.listContentSong = handler.getContentSong();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, in the request or the parse, returns before message 0, so the list on
			// screen is not replaced.
			handler.sendEmptyMessage(1);
			return;
		}

		handler.sendEmptyMessage(0);
	}

	class SongListAdapter extends ArrayAdapter<ContentSong> {
		public SongListAdapter() {
			super(SearchActivity.this, R.layout.contentsong_row,
					ContentSongActivity.listContentSong);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			SongListWrapper wrapper;
			// A null convertView means a fresh row: inflate it and keep its wrapper in the tag, so
			// recycled rows skip the view lookups.
			if (row == null) {

				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.contentsong_row, null);

				wrapper = new SongListWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (SongListWrapper) row.getTag();
			}

			wrapper.populateFrom(ContentSongActivity.listContentSong
					.get(position), position);

			return (row);
		}
	}

	class SongListWrapper {
		private View row = null;
		private TextView songName = null;
		private TextView artistName = null;

		SongListWrapper(View row) {
			this.row = row;
		}

		private void populateFrom(ContentSong contentSong, int pos) {
			// Names over 30 characters are cut to their first 30 plus "..", so a 35-character
			// title shows as 32 characters; one of exactly 30 shows whole.
			if (contentSong.getSongNameTH().length() > 30) {
				getSongName().setText(
						contentSong.getSongNameTH().substring(0, 30) + "..");
			} else {
				getSongName().setText(contentSong.getSongNameTH());
			}

			if (contentSong.getArtistNameTH().length() > 30) {
				getArtistName().setText(
						contentSong.getArtistNameTH().substring(0, 30) + "..");
			} else {
				getArtistName().setText(contentSong.getArtistNameTH());
			}
		}

		/**
		 * Looks the view up once per row and then serves it from the wrapper.
		 */
		private TextView getSongName() {
			if (songName == null) {
				songName = (TextView) row.findViewById(R.id.txt_songname);
			}
			return songName;
		}

		private TextView getArtistName() {
			if (artistName == null) {
				artistName = (TextView) row.findViewById(R.id.txt_artistname);
			}
			return artistName;
		}
	}

}
