/*
 * SAX handler that reads one Status from a reply, copying the text of the STATUS, STATUS_CODE and
 * STATUS_DETAIL elements into it. startDocument creates the Status, so getStatus is non-null after
 * any parse that started. Each XML start element replaces the Status with a fresh one.
 */
package com.elrevio.MusicCupid;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {
	
	private static final String XML_String = "XML";
	private static final String status_String = "STATUS";
	private static final String statusCode_String = "STATUS_CODE";
	private static final String statusDetail_String = "STATUS_DETAIL";
	
	private String tempString;
	private Status status;
	
	public Status getStatus() {
		return status;
	}
	
	public void startDocument() throws SAXException {
		status = new Status();
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is stored only while tempString names one of the three status tags, so whitespace
		// between tags is ignored.
		if(status != null) {
			
			String valueString = new String(ch, start, length);
			
			if (status_String.equals(tempString)) {
				status.setStatus(valueString);
			} else if (statusCode_String.equals(tempString)) {
				status.setStatusCode(valueString);
			} else if (statusDetail_String.equals(tempString)) {
				status.setStatusDetail(valueString);
			}
		}
		
	}
	
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// An XML start tag discards any values read before it.
		if (XML_String.equals(localName)) {
			status = new Status();
		}
		tempString = localName;
	}
	
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (XML_String.equals(localName)) {
			
		}
		tempString = null;
	}
	
}
