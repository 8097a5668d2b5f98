/*
 * A plain data holder whose three fields start null until set. The setters accept any value
 * without checks, and any holder of the object can overwrite them.
 */
package com.elrevio.MusicCupid;

/**
 * Holds status, code and detail as strings.
 */
public class Status {
	private String status;
	private String statusCode;
	private String statusDetail;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public String getStatusDetail() {
		return statusDetail;
	}
	public void setStatusDetail(String statusDetail) {
		this.statusDetail = statusDetail;
	}

}
