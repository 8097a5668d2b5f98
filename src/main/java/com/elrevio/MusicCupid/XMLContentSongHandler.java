/*
 * SAX handler that turns a reply into a list of ContentSong objects. Each CONTENT start element
 * opens a new object, and text inside the known child tags is copied into it through its setters.
 * The matching end element appends the object to the list and clears it. Call getContentSong after
 * parsing; it returns null before startDocument and an empty list when no CONTENT element appears.
 */
package com.elrevio.MusicCupid;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentSongHandler extends DefaultHandler {

	private static final String node_String = "CONTENT";

	private static final String contentCode_String = "CONTENTCODE";
	private static final String songNameTH_String = "SONGNAME_TH";
	private static final String songNameEN_String = "SONGNAME_EN";
	private static final String albumNameTH_String = "ALBUMNAME_TH";
	private static final String albumNameEN_String = "ALBUMNAME_EN";
	private static final String artistTH_String = "ARTISTNAME_TH";
	private static final String artistEN_String = "ARTISTNAME_EN";
	
	private static final String albumCover_String = "ALBUMCOVER";
	private static final String preview_String = "PREVIEW_CONTENT";

	private static final String contentTypeID_String = "CONTENTTYPE_ID";
	private static final String shelfID_String = "SHELF_ID";
	private static final String subShelfID_String = "SUB_SHELF_ID";
	

	/**
	 * Name of the most recently started element. Any end tag sets it to null, so whitespace
	 * between a child's end and the next start tag is not stored.
	 */
	private String tempString;
	private ContentSong contentSong;
	private List<ContentSong> listContentSong;

	public List<ContentSong> getContentSong() {
		return listContentSong;
	}

	@Override
	public void startDocument() throws SAXException {
		listContentSong = new ArrayList<ContentSong>();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String valueString = new String(ch, start, length);

		// Text outside a CONTENT element is dropped, because contentSong is null there.
		if (contentSong != null) {

			if (contentCode_String.equals(tempString)) {
				contentSong.setContentCode(valueString);

			} else if (songNameTH_String.equals(tempString)) {
				contentSong.setSongNameTH(valueString);

			} else if (songNameEN_String.equals(tempString)) {
				contentSong.setSongNameEN(valueString);

			} else if (albumNameTH_String.equals(tempString)) {
				contentSong.setAlbumNameTH(valueString);

			} else if (albumNameEN_String.equals(tempString)) {
				contentSong.setAlbumNameEN(valueString);

			} else if (artistTH_String.equals(tempString)) {
				contentSong.setArtistNameTH(valueString);
				
			} else if (artistEN_String.equals(tempString)) {
				contentSong.setArtistNameEN(valueString);

			} else if (albumCover_String.equals(tempString)) {
				
				contentSong.setAlbumCover(valueString);
				
			} else if (preview_String.equals(tempString)) {
				contentSong.setPreview(valueString);

			} else if (contentTypeID_String.equals(tempString)) {
				contentSong.setContentTypeId(valueString);
			
			} else if (shelfID_String.equals(tempString)) {
				contentSong.setShelfId(valueString);
			
			} else if (subShelfID_String.equals(tempString)) {
				contentSong.setSubShelfId(valueString);
				
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Matching uses localName, which the parser fills only when it is namespace-aware, as the
		// callers in this code configure it.
		if (node_String.equals(localName)) {
			contentSong = new ContentSong();
		}
		tempString = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Each CONTENT element is added once; the null check skips an end tag that has no matching
		// start.
		if (node_String.equals(localName)) {
			if (contentSong != null) {
				listContentSong.add(contentSong);
				contentSong = null;
			}
		}
		tempString = null;
	}
}
