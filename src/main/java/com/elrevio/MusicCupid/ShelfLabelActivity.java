/*
 * Lists the labels on one shelf, whose id arrives as the "shelfId" extra. onCreate shows a
 * blocking progress dialog and starts a thread running run. run posts the id to the shelf label
 * API, parses the XML reply with XMLShelfLabelHandler into listShelf, then messages the handler.
 * On the UI thread, the handler binds SongShelfAdapter if the list is non-empty and dismisses the
 * dialog. Tapping a row opens ContentSongActivity for that label's shelf id. Submitting the search
 * box opens SearchActivity with the keyword.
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

public class ShelfLabelActivity extends Activity implements Runnable {
	private ListView listview;
	private ProgressDialog pd;
	private ImageView imgBack;
	private EditText edt;
	private ImageView imgTxt;
	
	/**
	 * Stays null when the Intent has no extras, and is then sent to the server as null.
	 */
	private String SHELFID;
	
	private List<ShelfLabel> listShelf;
	private SongShelfAdapter adapter;
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch the
	 * views. The dialog is dismissed whether or not any labels arrived.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(listShelf != null) {
				if(listShelf.size() > 0) {
			          adapter = new SongShelfAdapter();
			          listview.setAdapter(adapter);
				}
		     }
			pd.dismiss();
		}
	};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shelflabel);
		
		// If the fetch or parse fails, this empty list is what remains, and the handler skips
		// binding an adapter.
		listShelf = new ArrayList<ShelfLabel>();
		
		Bundle b = this.getIntent().getExtras();
		if(b != null) {
			SHELFID = b.getString("shelfId");
		}
		// The last argument makes the dialog non-cancelable, so it stays until the handler
		// dismisses it.
		pd = ProgressDialog.show(this, "Loading..", "Please wait..", true, false);
		
		listview = (ListView)findViewById(R.id.listview_shelflabel);
		imgBack = (ImageView)findViewById(R.id.img_back_shelf);
		edt = (EditText)findViewById(R.id.edt_search_shelf);
		imgTxt = (ImageView)findViewById(R.id.imgbanner_shelf);
		if(Parametor.MODE == 2) {
			imgTxt.setImageResource(R.drawable.textemo);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent in = new Intent(ShelfLabelActivity.this,ContentSongActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// position indexes listShelf directly, which matches the rows because the
					// adapter is backed by that same list.
					in.putExtra("shelfId", listShelf.get(position).getShelfId());
					in.putExtra("type", "shelf");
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
				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		  		in.hideSoftInputFromWindow(edt.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		  		String keyword = edt.getText().toString().trim();
				// After trim, a blank entry starts nothing, though the keyboard is still hidden.
				if(!keyword.equals("") && keyword!=null && keyword.length()!=0) {
		  			Intent intent = new Intent(ShelfLabelActivity.this,SearchActivity.class);
		  			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  			intent.putExtra("key", keyword);
		  			startActivity(intent);
				}
				// Returning false leaves the event unconsumed, so the editor's default action
				// handling also runs.
				return false;
			}
		});
		
		// The network call and parse run off the main thread. Results come back only through
		// handler.
		Thread th = new Thread(this);
		th.start();
	}

public void run() {
	try {
		HttpPostAPI http = new HttpPostAPI();
		// The shelf id is the fourth argument; every other parameter is null.
		String responseXML = http.executeHttpPost("http://server.example/musiccupid/api/shelfLabel.jsp?", null, null, SHELFID, null, null, null, null, null);
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader xr = parser.getXMLReader();
		// do not resolve external entities from the server response
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		XMLShelfLabelHandler handler = new XMLShelfLabelHandler();
		xr.setContentHandler(handler);
		
		InputSource is = new InputSource(new StringReader(responseXML));
		xr.parse(is);
		// Replaces the list only when parsing completes; any exception leaves the previous list in
		// place.
		listShelf = handler.getShelfLabel();
		
	} catch(Exception e) {
		e.printStackTrace();
	}
	// Sent after the try block, so the dialog is dismissed even when the request or parse failed.
	handler.sendEmptyMessage(0);
}

/**
 * Backed by whatever list listShelf refers to when the adapter is constructed.
 */
class SongShelfAdapter extends ArrayAdapter<ShelfLabel> {
    public SongShelfAdapter() {
      super(ShelfLabelActivity.this, R.layout.shelflabel_row, listShelf);
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
      View row = convertView;
      ShelfListWrapper wrapper;

      // A recycled row already carries its ShelfListWrapper in its tag, so findViewById runs once
      // per row view rather than once per bind.
      if (row == null) {
        row = getLayoutInflater().inflate(R.layout.shelflabel_row, null);
        wrapper = new ShelfListWrapper(row);
        row.setTag(wrapper);
      }
      else {
        wrapper = (ShelfListWrapper)row.getTag();
      }
      wrapper.populateFrom(listShelf.get(position), position);
      return(row);
    } // end getView();
    
 } // end Adapter
    
 class ShelfListWrapper {
    private View row = null;
    private TextView songName = null;
    
    ShelfListWrapper(View row) {
      this.row = row;
    }

    /**
     * Names longer than 20 characters are cut to the first 20 plus "..". A 25-character name shows
     * 20 characters and "..", while a 20-character name shows in full.
     */
    private void populateFrom(ShelfLabel in,int pos) {
    	if(in.getNameTH().length() > 20)
    		getName().setText(in.getNameTH().substring(0,20)+"..");
    	else
    		getName().setText(in.getNameTH());
    }

    /**
     * Looks up txt_name on the first call and reuses the cached view afterwards.
     */
    private TextView getName() {
      if (songName == null) {
    	  songName = (TextView)row.findViewById(R.id.txt_name);
      }
      return(songName);
    } // getName
 }
}
