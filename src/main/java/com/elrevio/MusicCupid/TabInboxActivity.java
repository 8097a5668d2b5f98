/*
 * Shows the messages received by the number in Parametor.MSISDN. onCreate shows a blocking
 * progress dialog and starts a thread running run. run posts the number to the inbox API, parses
 * the XML reply with XMLInboxHandler into listInbox, then messages the handler. On the UI thread,
 * the handler binds InboxAdapter when the list is non-empty and always dismisses the dialog. Each
 * row shows the sender, listen flag, content type and send date, each cut to 20 characters. A
 * button switches to TabOutboxActivity.
 */
package com.elrevio.MusicCupid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TabInboxActivity extends Activity implements Runnable{
	private ImageView imgTabOutbox;
	private ImageView imgBack;
	private ListView listview;
	private ProgressDialog pd;
	
	/**
	 * Never assigned before run finishes, so it stays null if the fetch or parse fails; the
	 * handler checks for that case.
	 */
	private List<Inbox> listInbox;
	private InboxAdapter adapter;
	
	/**
	 * Created on the main thread, so view updates here are allowed. The dialog is dismissed on
	 * every path, including an empty or failed load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(listInbox != null) {
				if(listInbox.size() > 0) {
		        	adapter = new InboxAdapter();
			        listview.setAdapter(adapter);
				}
			}
			pd.dismiss();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("------- onCreate TabInboxActivity -----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox);
		
		listview = (ListView)findViewById(R.id.listview_inbox);
		// Shown before the thread starts and non-cancelable, so it blocks the screen until the
		// handler runs.
		pd = ProgressDialog.show(TabInboxActivity.this, "Loading", "Please wait..",true,false);
		imgTabOutbox = (ImageView)findViewById(R.id.img_tabin_outbox);
		imgBack = (ImageView)findViewById(R.id.img_back_inbox);
		
		// Finishing after the launch means going back from the outbox does not land on this inbox.
		imgTabOutbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(TabInboxActivity.this,TabOutboxActivity.class);
				startActivity(in);
				finish();
			}
		});
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Thread th = new Thread(this);
		th.start();
	}

	public void run() {
		try {
			HttpPostAPI http = new HttpPostAPI();
			System.out.println("msisdn : "+ Parametor.MSISDN);
			// The number comes from static shared state and is the second argument; every other
			// parameter is null.
			String responseXML = http.executeHttpPost("http://server.example/musiccupid/api/inbox.jsp?", Parametor.MSISDN, null, null, null, null, null, null, null);
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			// do not resolve external entities from the server response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			XMLInboxHandler handler = new XMLInboxHandler();
			xr.setContentHandler(handler);
			
			InputSource is = new InputSource(new StringReader(responseXML));
			xr.parse(is);
			// Assigned only if parsing completes without throwing.
			listInbox = handler.getInbox();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try block, so the dialog is dismissed even after an exception.
		handler.sendEmptyMessage(0);
	}

class InboxAdapter extends ArrayAdapter<Inbox> {
  
    public InboxAdapter() {
      // Backed by listInbox as it stands when the handler builds the adapter.
      super(TabInboxActivity.this, R.layout.inbox_row, listInbox);
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
      View row = convertView;
      InboxWrapper wrapper;

      // Recycled rows reuse the InboxWrapper stored in their tag, so each row view does its
      // findViewById lookups only once.
      if (row == null) {
        row = getLayoutInflater().inflate(R.layout.inbox_row, null);
        wrapper = new InboxWrapper(row);
        row.setTag(wrapper);
      }
      else {
        wrapper = (InboxWrapper)row.getTag();
      }
      wrapper.populateFrom(listInbox.get(position), position);
      return(row);
    } // end getView();
    
 } // end Adapter
 
 class InboxWrapper {
    private View row = null;
    
    private TextView frommsisdn = null;
    private TextView status = null;
    private TextView contentType = null;
    private TextView sendDate = null;
    
    InboxWrapper(View row) {
      this.row = row;
    }

    /**
     * Each of the four fields is cut to its first 20 characters plus "..". A 23-character send
     * date shows 20 characters and "..". The listen flag is shown in the status view. pos is not
     * read.
     */
    private void populateFrom(Inbox inbox, int pos) {
    	if(inbox.getFromMsisdn().length() > 20)
    		getToMsisdn().setText(inbox.getFromMsisdn().substring(0,20)+"..");
    	else
    		getToMsisdn().setText(inbox.getFromMsisdn());
    	
    	if(inbox.getListenflag().length() > 20)
    		getStatus().setText(inbox.getListenflag().substring(0,20)+"..");
    	else
    		getStatus().setText(inbox.getListenflag());
    	
    	if(inbox.getContentType().length() > 20)
    		getContentType().setText(inbox.getContentType().substring(0,20)+"..");
    	else
    		getContentType().setText(inbox.getContentType());
    	
    	if(inbox.getSendDate().length() > 20)
    		getSendDate().setText(inbox.getSendDate().substring(0,20)+"..");
    	else
    		getSendDate().setText(inbox.getSendDate());
    }

    /**
     * Despite its name, this returns the sender view bound to txt_in_tomsisdn, looked up once and
     * then cached.
     */
    private TextView getToMsisdn() {
      if (frommsisdn == null) {
        frommsisdn = (TextView)row.findViewById(R.id.txt_in_tomsisdn);
      }
      return(frommsisdn);
    }
    
    private TextView getStatus() {
        if (status == null) {
          status = (TextView)row.findViewById(R.id.txt_instatus);
        }
        return(status);
    }
    
    private TextView getContentType() {
        if (contentType == null) {
          contentType = (TextView)row.findViewById(R.id.txt_in_contenttype);
        }
        return(contentType);
    }
    
    private TextView getSendDate() {
        if (sendDate == null) {
          sendDate = (TextView)row.findViewById(R.id.txt_in_senddate);
        }
        return(sendDate);
    }
 }// InboxWrapper
}
