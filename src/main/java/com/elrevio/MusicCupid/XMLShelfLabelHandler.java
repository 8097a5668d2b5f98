/*
 * Collects ShelfLabel records from XML with SAX. A SHELFLABEL start tag begins a record, and the
 * local name of the current element picks which setter receives text. The SHELFLABEL end tag adds
 * the record to the list returned by getShelfLabel.
 */
package com.elrevio.MusicCupid;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLShelfLabelHandler extends DefaultHandler {
	private List<ShelfLabel> listshelflabel;
	/**
	 * Name of the open element; it is reset to null at each end tag, so whitespace between tags
	 * sets nothing.
	 */
	private String tempString;
	private ShelfLabel shelflabel;
	private static final String node_String = "SHELFLABEL";
	private static final String nameTH_String = "NAMETH";
	private static final String nameEN_String = "NAMEEN";
	private static final String desc_String = "DESC";
	private static final String type_String = "TYPE";
	private static final String level_String = "LEVEL";
	private static final String shelfID_String = "SHELF_ID";
	
	/**
	 * Null before any parse has started; each startDocument replaces the list.
	 */
	public List<ShelfLabel> getShelfLabel() {
		return this.listshelflabel;
	}

	@Override
	public void startDocument() throws SAXException {
		this.listshelflabel = new ArrayList<ShelfLabel>();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String valueString = new String(ch, start, length);

		// Text found outside a SHELFLABEL element is dropped.
		if (shelflabel != null) {
			// For example, <LEVEL>2</LEVEL> inside a record passes "2" to setLevel, while unlisted
			// tags are skipped.
			if (nameTH_String.equals(tempString)) {
				shelflabel.setNameTH(valueString);
			} else if (nameEN_String.equals(tempString)) {
				shelflabel.setNameEN(valueString);
			} else if (desc_String.equals(tempString)) {
				shelflabel.setDesc(valueString);
			} else if (type_String.equals(tempString)) {
				shelflabel.setType(valueString);
			} else if (level_String.equals(tempString)) {
				shelflabel.setLevel(valueString);
			} else if (shelfID_String.equals(tempString)) {
				shelflabel.setShelfId(valueString);
			}

		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (node_String.equals(localName)) {
			shelflabel = new ShelfLabel();

		}
		tempString = localName;

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (node_String.equals(localName)) {
			if (shelflabel != null) {
				listshelflabel.add(shelflabel);
				// Reset so that the next SHELFLABEL start tag fills a new object.
				shelflabel = null;
			}

		}
		tempString = null;
	}

}
