/*
 * Holds one subscriber's msisdn and expiry-date strings, with the column names ProfileData uses to
 * map them to and from the provider.
 */
package com.elrevio.MusicCupid;

public class Profile {

	public static String COL_msisdn = "msisdn";
	public static String COL_expireddate = "expireddate";
	
	private String msisdn = "";
	private String expireddate = "";
	
	public String getMSISDN() {
		return msisdn;
	}

	public void setMSISDN(String msisdn) {
		this.msisdn = msisdn;
	}
	
	public String getExpiredDate() {
		return expireddate;
	}

	public void setExpiredDate(String expireddate) {
		this.expireddate = expireddate;
	}
	
}
