/*
 * Plain data holder for one song entry of a shelf listing. It keeps Thai and English names for the
 * song, album and artist, plus the codes that are copied into Parametor when the entry is picked.
 * Every field starts null, and each setter stores its argument unchanged, so a getter returns null
 * until its setter has been called.
 */
package com.elrevio.MusicCupid;

public class ContentSong {
	
	/**
	 * Copied into Parametor.CONTENT_CODE when this entry is tapped in the list.
	 */
	private String contentCode;
	private String songNameTH;
	private String songNameEN;
	private String albumNameTH;
	private String albumNameEN;
	private String artistNameTH;
	private String artistNameEN;
	private String albumCover;
	private String preview;
	/**
	 * Becomes Parametor.CONTENT_TYPE_CODE on selection.
	 */
	private String contentTypeId;
	/**
	 * Together with subShelfId, this becomes Parametor.SHELF_ID and SUB_SHELF_ID on selection, and
	 * from there it goes out with every later HttpPostAPI request.
	 */
	private String shelfId;
	private String subShelfId;
	
	public void setContentCode(String value){
		contentCode = value ;
	}
	
	public String getContentCode(){
		return contentCode;
	}
	
	public void setSongNameTH(String value){
		songNameTH = value ;
	}
	
	/**
	 * List rows and the confirm screen call length() on this value, so it must be non-null for an
	 * entry that is shown or confirmed.
	 */
	public String getSongNameTH(){
		return songNameTH ;
	}
	
	public void setSongNameEN(String value){
		songNameEN = value ;
	}
	
	public String getSongNameEN(){
		return songNameEN;
	}
	
	public void setAlbumNameTH(String value){
		albumNameTH = value;
	}
	
	public String getAlbumNameTH(){
		return albumNameTH;
	}
	
	public void setAlbumNameEN(String value){
		albumNameEN = value ;
	}
	
	public String getAlbumNameEN(){
		return albumNameEN;
	}
	
	public void setArtistNameTH(String value){
		artistNameTH =value ;
	}
	
	/**
	 * The list row calls length() on this value too, so a null artist name breaks that row.
	 */
	public String getArtistNameTH(){
		return artistNameTH;
	}
	
	public void setArtistNameEN(String value){
		artistNameEN = value ;
	}
	
	public String getArtistNameEN(){
		return artistNameEN ;
	}
	
	public void setAlbumCover(String value){
		albumCover = value ;
	}
	
	public String getAlbumCover(){
		return albumCover;
	}
	
	public void setPreview(String value){
		preview = value;
	}
	
	public String getPreview(){
		return preview;
	}
	
	public void setContentTypeId(String value){
		contentTypeId =value ;
	}
	
	public String getContentTypeId(){
		return contentTypeId ;
	}
	
	public void setShelfId(String value){
		shelfId = value ;
	}
	
	public String getShelfId(){
		return shelfId ;
	}
	
	public void setSubShelfId(String value){
		subShelfId = value;
	}
	
	public String getSubShelfId(){
		return subShelfId;
	}
}
