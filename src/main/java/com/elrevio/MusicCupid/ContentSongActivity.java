/*
 * Lists the songs of one shelf. onCreate reads "shelfId" from the intent, shows a blocking
 * progress dialog and starts a worker thread on run(). run() posts the shelf id to the
 * shelf-content API, parses the XML with XMLContentSongHandler and stores the result in the static
 * listContentSong, then signals the handler. The handler, on the UI thread, builds the adapter
 * when the list is non-empty and dismisses the dialog. Tapping a row copies its codes into
 * Parametor and opens PreviewActivity; a search keyword opens SearchActivity.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ContentSongActivity extends Activity  implements Runnable{
	
	private EditText edt ;
	private ImageView imgBack, imgTxt ;
	private ListView listview ;
	private String SHELFID ;
	private ProgressDialog pd ;
	/**
	 * Public and static so that later screens such as ConfirmActivity can read the chosen entry by
	 * index. It is reset to an empty list in each onCreate and replaced by the parser's list in
	 * run().
	 */
	public static List<ContentSong> listContentSong ;
	private SongListAdapter adapter ;
	/**
	 * Created on the UI thread as a field, so handleMessage runs on the main thread, where view
	 * changes are allowed. The message content is ignored; it serves only as a "loading finished"
	 * signal.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg){
			// A null list from the parser, or an empty one, leaves the list view without an
			// adapter, but the dialog is still dismissed.
			if(listContentSong != null){
				if(listContentSong.size() > 0){
					adapter = new SongListAdapter();
					listview.setAdapter(adapter);
				}
			}
			pd.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("---- onCreate ContentSongActivity -----");
		super.onCreate(savedInstanceState);
		
			setContentView(R.layout.contentsong);
			// Starting from an empty list keeps entries of a previously opened shelf from being
			// read while loading runs.
			listContentSong = new ArrayList<ContentSong>();
			
			Bundle b = getIntent().getExtras();
			if(b != null){
				// SHELFID stays null when the intent carries no extras, and null is then sent as
				// the shelf id.
				SHELFID = b.getString("shelfId");
			}
			
			listview = (ListView)findViewById(R.id.listview_contentsong);
			imgBack = (ImageView)findViewById(R.id.img_back_content);
			edt = (EditText)findViewById(R.id.edt_search_content);
			imgTxt = (ImageView)findViewById(R.id.imgbanner_content);
			
			if(Parametor.MODE == 2){
				imgTxt.setImageResource(R.drawable.textemo);
			}
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					
					// position indexes the same list the adapter was built from. The copied ids
					// become part of every later HttpPostAPI request.
					Parametor.SHELF_ID = listContentSong.get(position).getShelfId();
					Parametor.SUB_SHELF_ID = listContentSong.get(position).getSubShelfId();
					Parametor.CONTENT_CODE = listContentSong.get(position).getContentCode();
					Parametor.CONTENT_TYPE_CODE = listContentSong.get(position).getContentTypeId();
					
					Intent in = new Intent(ContentSongActivity.this, PreviewActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.putExtra("position", position);
					startActivity(in);
				}
			});
			
			imgBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					InputMethodManager in = (InputMethodManager) ContentSongActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(edt.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					String keyword = edt.getText().toString().trim();
					
					// The keyword is trimmed first, so an empty or all-space entry opens nothing.
					if(!(keyword.equals("")) && (keyword != null) && (keyword.length() != 0)){
						
						Intent intent = new Intent(ContentSongActivity.this, SearchActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("key", keyword);
						startActivity(intent);
					}
					
					// Returning false leaves the editor action unconsumed, so the default handling
					// still runs.
					return false;
				}
			});
			
			// Indeterminate and not cancelable, so the screen stays blocked until the handler
			// dismisses it.
			pd = ProgressDialog.show(ContentSongActivity.this, "Loading..", "Please wait..", true,false );
			Thread th = new Thread(this);
			th.start();
		
	}

	public void run() {
		System.out.println("----- run ----");
		try{
			HttpPostAPI http =new HttpPostAPI();
			String responseXML = http.executeHttpPost("http://api.host.example/musiccupid/api/shelfContent.jsp?", null, null,
					SHELFID, null, null, null, null, null);
			
			SAXParserFactory factory =SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			XMLContentSongHandler handler = new XMLContentSongHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new StringReader(responseXML)));
			
			// If anything above throws, listContentSong keeps the empty list from onCreate.
			listContentSong = handler.getContentSong();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Sent outside the try, so the progress dialog is dismissed after a failure as well.
		this.handler.sendEmptyMessage(0);
	}
	
	/**
	 * Backed by the listContentSong list that is current when the adapter is constructed, which
	 * the handler does right after loading.
	 */
	class SongListAdapter extends ArrayAdapter<ContentSong>{

		public SongListAdapter() {
			super(ContentSongActivity.this,R.layout.contentsong_row,listContentSong);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			SongListWrapper wrap ;
			// Inflates only when no recycled row is offered. The wrapper is kept as the row's tag,
			// so recycled rows skip the view lookups.
			if(row == null){
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.contentsong_row, null);
				wrap = new SongListWrapper(row);
				row.setTag(wrap);
			}else{
				wrap = (SongListWrapper) row.getTag();
			}
			wrap.populateFrom(listContentSong.get(position), position);
			return row;
		}
		
	}
	
	class SongListWrapper{
		private View row = null ;
		private TextView songName = null ;
		private TextView artistName = null ;
		
		SongListWrapper (View row){
			this.row = row;
		}
		
		private void populateFrom(ContentSong contentSong, int pos){
			// Names over 30 characters are cut. A 35-character name shows characters 0–29 followed
			// by "..".
			if(contentSong.getSongNameTH().length() > 30){
				getSongName().setText(contentSong.getSongNameTH().substring(0, 30) +"..");
			}else{
				getSongName().setText(contentSong.getSongNameTH());
			}
			
			if(contentSong.getArtistNameTH().length() > 30){
				getArtistName().setText(contentSong.getArtistNameTH().substring(0, 30) +"..");
			}else{
				getArtistName().setText(contentSong.getArtistNameTH());
			}
			
			
		}
		
		
		/**
		 * Looks up the view on first use and caches it for later binds of the same row.
		 */
		private TextView getSongName(){
			if(songName == null){
				songName= (TextView)row.findViewById(R.id.txt_songname);
			}
			return songName ;
		}
		
		private TextView getArtistName(){
			if(artistName == null){
				artistName= (TextView)row.findViewById(R.id.txt_artistname);
			}
			return artistName;
		}
		
	}

	
}
