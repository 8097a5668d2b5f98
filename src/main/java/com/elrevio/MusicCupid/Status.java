package com.elrevio.MusicCupid;

/**
 * Holds status, code and detail as strings. The setters' parameters carry an OTP suffix, but each
 * sets the plain field.
 */
public class Status {
	private String status;
	private String statusCode;
	private String statusDetail;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String statusOTP) {
		this.status = statusOTP;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCodeOTP) {
		this.statusCode = statusCodeOTP;
	}
	public String getStatusDetail() {
		return statusDetail;
	}
	public void setStatusDetail(String statusDetailOTP) {
		this.statusDetail = statusDetailOTP;
	}

}
