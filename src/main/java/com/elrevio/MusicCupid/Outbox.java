/*
 * Holds one outbox entry as plain string fields: the receiver's number, content code and type,
 * record type, send date, listen flag, reference code and message status. Each getter returns
 * exactly what its setter last stored, or null. MainMenuActivity reads getMsgStatus and compares
 * it with "3" to decide whether to show its warning.
 */
package com.elrevio.MusicCupid;

public class Outbox {
	private String toMsisdn;
	private String contentCode;
	private String contentType;
	private String recordType;
	private String sendDate;
	private String listenflag;
	private String refCode;
	private String msgStatus;
	public void setToMsisdn(String toMsisdn) {
		this.toMsisdn = toMsisdn;
	}
	public String getToMsisdn() {
		return toMsisdn;
	}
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
	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}
	public String getRefCode() {
		return refCode;
	}
	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}
	public String getMsgStatus() {
		return msgStatus;
	}
}
