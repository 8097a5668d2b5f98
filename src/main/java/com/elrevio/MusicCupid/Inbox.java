/*
 * Holds one inbox entry as plain string fields: the sender's number, content code and type, record
 * type, send date and listen flag. No field is checked or converted. So each getter returns
 * exactly what its setter last stored, or null if it was never set.
 */
package com.elrevio.MusicCupid;

public class Inbox {
	private String fromMsisdn;
	private String contentCode;
	private String contentType;
	private String recordType;
	private String sendDate;
	private String listenflag;
	public void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}
	public String getContentCode() {
		return contentCode;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContentType() {
		return contentType;
	}
	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
	public String getRecordType() {
		return recordType;
	}
	public void setListenflag(String listenflag) {
		this.listenflag = listenflag;
	}
	public String getListenflag() {
		return listenflag;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setFromMsisdn(String fromMsisdn) {
		this.fromMsisdn = fromMsisdn;
	}
	public String getFromMsisdn() {
		return fromMsisdn;
	}
}
