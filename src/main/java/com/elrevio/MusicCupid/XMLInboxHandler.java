/*
 * SAX handler that builds a list of Inbox records from an inbox reply. An INBOXDATA start element
 * creates a new Inbox, and text inside the six known child tags goes to its setters. The INBOXDATA
 * end element appends the Inbox to the list. getInbox returns null until a parse starts, and an
 * empty list when no INBOXDATA element appears.
 */
package com.elrevio.MusicCupid;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLInboxHandler extends DefaultHandler {

	private static final String node_String = "INBOXDATA";

	private static final String fromMsisdn_String = "FROM_MSISDN";
	private static final String contentCode_String = "CONTENTCODE";
	private static final String contentTypeId_String = "CONTENTTYPE_ID";
	private static final String recordType_String = "RECORDTYPE";
	private static final String listenflag_String = "LISTENFLAG";
	private static final String sendDate_String = "SENDDATE";

	/**
	 * Last started element name, cleared on every end tag so whitespace between elements is not
	 * stored in a field.
	 */
	private String tempString;
	private Inbox inbox;
	private List<Inbox> listInbox;

	public List<Inbox> getInbox() {
		return listInbox;
	}

	public void startDocument() throws SAXException {
		listInbox = new ArrayList<Inbox>();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String valueString = new String(ch, start, length);

		if (inbox != null) {

			if (fromMsisdn_String.equals(tempString)) {
				inbox.setFromMsisdn(valueString);
			} else if (contentCode_String.equals(tempString)) {
				inbox.setContentCode(valueString);
			} else if (contentTypeId_String.equals(tempString)) {
				// CONTENTTYPE_ID is stored through setContentType, so the Inbox keeps the type id
				// under that name.
				inbox.setContentType(valueString);
			} else if (recordType_String.equals(tempString)) {
				inbox.setRecordType(valueString);
			} else if (listenflag_String.equals(tempString)) {
				inbox.setListenflag(valueString);
			} else if (sendDate_String.equals(tempString)) {
				inbox.setSendDate(valueString);
			}
		}

	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Matching uses localName, so the parser must be namespace-aware for any record to be
		// created.
		if (node_String.equals(localName)) {
			inbox = new Inbox();
		}
		tempString = localName;
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (node_String.equals(localName)) {
			if (inbox != null) {
				listInbox.add(inbox);
				inbox = null;
			}
		}
		tempString = null;
	}

}
