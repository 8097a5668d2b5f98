/*
 * Holds one shelf label as six strings, filled one by one through setters by the code that reads
 * the shelfLabel response; only the Thai name and the shelf id have getters, so the other four are
 * written here but never read back through this class.
 */
package com.elrevio.MusicCupid;

/**
 * One label of a shelf, as the shelfLabel API returns it. Every field is stored as given.
 */
public class ShelfLabel {
	private String nameTH;
	private String nameEN;
	private String desc;
	private String type;
	private String level;
	private String shelfId;

	public void setNameTH(String nameTH) {
		this.nameTH = nameTH;
	}
	public String getNameTH() {
		return nameTH;
	}
	public void setNameEN(String nameEN) {
		this.nameEN = nameEN;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setShelfId(String shelfId) {
		this.shelfId = shelfId;
	}
	public String getShelfId() {
		return shelfId;
	}
}
