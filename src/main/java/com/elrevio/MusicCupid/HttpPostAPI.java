/*
 * Sends one form-encoded POST to the given API url and returns the whole reply body as text, or
 * null when anything in the request or the reading fails. Some form fields come from the
 * parameters, the rest from static Parametor values, so callers must set the selection and
 * recipient state there before calling. Each call creates its own DefaultHttpClient and shuts it
 * down at the end. The call is synchronous and blocks the calling thread until the reply is read.
 */
package com.elrevio.MusicCupid;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostAPI {
	
	/**
	 * Every field below is always added, including those whose argument is null. Callers pass null
	 * for the fields an endpoint does not use.
	 */
	public String executeHttpPost(String url ,String msisdn ,String otp ,String shelfId ,
			String accountId ,String GAccountId , String status ,String token ,String key) throws Exception {

		BufferedReader in = null;
		String responseXml = null ;
		HttpClient httpclient = new DefaultHttpClient();

		System.out.println("-------- HttpPostAPI ------");
		
		// Logging only. The query string printed here is not sent: the url is posted unchanged,
		// and the values travel in the form body.
		System.out.println(url 
				+ "APP_ID=" + Parametor.APPID +"&DEVICE=" + Parametor.DEVICE
				+ "&CHARSET=" + Parametor.CHARSET +"&APPVERSION=" + Parametor.APPVERSION
				+ "&APIVERSION=" + Parametor.APIVERSION +"&MSISDN=" + msisdn);
		System.out.println("*** shelfID : " + shelfId);
		System.out.println("*** msisdnSender : " + Parametor.MSISDN );
		System.out.println("*** msisdnRecive : " + Parametor.TOMSISDN);
		System.out.println("*** subshelfId : " + Parametor.SUB_SHELF_ID);
		System.out.println("*** contentCode : " + Parametor.CONTENT_CODE);
		System.out.println("*** contentTypeCode : " + Parametor.CONTENT_TYPE_CODE);
		System.out.println("*** sendDate : " + Parametor.SENDDATE);
	

		try {
			HttpPost request = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("APP_ID", Parametor.APPID));
			nameValuePairs.add(new BasicNameValuePair("DEVICE", Parametor.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("CHARSET", Parametor.CHARSET));
			nameValuePairs.add(new BasicNameValuePair("APPVERSION", Parametor.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("APIVERSION", Parametor.APIVERSION));
			nameValuePairs.add(new BasicNameValuePair("MSISDN", msisdn));
			nameValuePairs.add(new BasicNameValuePair("ONETIMEPASS", otp));
			nameValuePairs.add(new BasicNameValuePair("SHELF_ID", shelfId));
			nameValuePairs.add(new BasicNameValuePair("ACCOUNT_ID", accountId));
			nameValuePairs.add(new BasicNameValuePair("GACOUNT", GAccountId));
			nameValuePairs.add(new BasicNameValuePair("STATUS", status));
			nameValuePairs.add(new BasicNameValuePair("TOKEN", token));
			nameValuePairs.add(new BasicNameValuePair("KEY", key));
			nameValuePairs.add(new BasicNameValuePair("MSISDN_SENDER", Parametor.MSISDN));
			nameValuePairs.add(new BasicNameValuePair("MSISDN_RECEIVE", Parametor.TOMSISDN));
			nameValuePairs.add(new BasicNameValuePair("SUB_SHELF_ID", Parametor.SUB_SHELF_ID));
			nameValuePairs.add(new BasicNameValuePair("CONTENT_CODE", Parametor.CONTENT_CODE));
			nameValuePairs.add(new BasicNameValuePair("CONTENT_TYPE_CODE", Parametor.CONTENT_TYPE_CODE));
			nameValuePairs.add(new BasicNameValuePair("SEND_DATE", Parametor.SENDDATE));
			nameValuePairs.add(new BasicNameValuePair("REF_CODE", Parametor.REF_CODE));
			nameValuePairs.add(new BasicNameValuePair("SERIAL_CODE", Parametor.SERAIAL_CODE));
			
			// The form body is encoded with Parametor.CHARSET.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, Parametor.CHARSET);
			
			// The User-Agent is built as "Android", the OS release, a slash and the device model.
			String userAgent = "Android " + Build.VERSION.RELEASE + "/"+ Build.MODEL ;
			request.setHeader("User-Agent",userAgent);
			request.setEntity(formEntity);
			HttpResponse response = httpclient.execute(request);
			in =new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// readLine strips line endings, so each line gets the platform separator back. The
			// returned text therefore always ends with a separator when the body is non-empty.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			responseXml = sb.toString();

		} catch (Exception e) {
			// Failures are printed and swallowed, leaving responseXml null. Callers see that null
			// instead of an exception.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shuts down this call's own client, releasing its connections; the client is never
			// reused.
			httpclient.getConnectionManager().shutdown();
		}
		System.out.println("responseXML : " + responseXml);

		return responseXml;
	}
	
	
}
