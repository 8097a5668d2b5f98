/*
 * Builds a list of Outbox records from XML read by a SAX parser. startElement opens a new record
 * at each OUTBOXDATA element and remembers the current element name. characters copies text into
 * the setter that matches that name. endElement adds the finished record to the list and clears
 * the name. The list is filled only once parsing has run, and is then read through getOutbox.
 */
package com.elrevio.MusicCupid;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLOutboxHandler extends DefaultHandler {
	private List<Outbox> listOutbox;
	/**
	 * Local name of the element opened most recently; it is null after any end tag, so text
	 * between elements is not assigned to a field.
	 */
	private String tempString;
	private Outbox outbox;
	private static final String node_String = "OUTBOXDATA";
	private static final String toMsisdn_String = "TO_MSISDN";
	private static final String contentCode_String = "CONTENTCODE";
	private static final String contentTypeId_String = "CONTENTTYPE_ID";
	private static final String recordType_String = "RECORDTYPE";
	private static final String listenflag_String = "LISTENFLAG";
	private static final String sendDate_String = "SENDDATE";
	private static final String ref_code_String = "REF_CODE";
	private static final String msg_status_String = "MSG_STATUS";

	/**
	 * Returns null until startDocument has run; after a parse, the list holds the records in
	 * document order.
	 */
	public List<Outbox> getOutbox() {
		return this.listOutbox;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh list is made for each parse, so reusing the handler drops earlier results.
		this.listOutbox = new ArrayList<Outbox>();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String valueString = new String(ch, start, length);

		// Text outside an OUTBOXDATA element is ignored, because outbox is null there.
		if (outbox != null) {
			// For example, <TO_MSISDN>123</TO_MSISDN> inside a record passes "123" to setToMsisdn,
			// while element names not listed here set nothing.
			if (toMsisdn_String.equals(tempString)) {
				outbox.setToMsisdn(valueString);
			} else if (contentCode_String.equals(tempString)) {
				outbox.setContentCode(valueString);
			} else if (contentTypeId_String.equals(tempString)) {
					outbox.setContentType(valueString);
			} else if (recordType_String.equals(tempString)) {
				outbox.setRecordType(valueString);
			} else if (listenflag_String.equals(tempString)) {
				outbox.setListenflag(valueString);
			} else if (sendDate_String.equals(tempString)) {
				outbox.setSendDate(valueString);
			} else if (ref_code_String.equals(tempString)) {
				outbox.setRefCode(valueString);
			} else if (msg_status_String.equals(tempString)) {
				outbox.setMsgStatus(valueString);
			}

		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (node_String.equals(localName)) {
			outbox = new Outbox();

		}
		tempString = localName;

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (node_String.equals(localName)) {
			if (outbox != null) {
				listOutbox.add(outbox);
				// Cleared so that text after the record closes is not written into it.
				outbox = null;
			}

		}
		tempString = null;
	}

}
