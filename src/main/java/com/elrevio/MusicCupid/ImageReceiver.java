/*
 * Downloads an image on its own thread, which the constructor starts, decodes it with
 * BitmapFactory and passes the callback an ImageDisplayer pairing the ImageView with the bitmap.
 * For a non-null URL the callback is called once: with a null bitmap when the URL is blank or "0"
 * or the download throws. It runs on this worker thread, not the UI thread.
 */
package com.elrevio.MusicCupid;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageReceiver extends Thread {
	String url;
	ImageReceivedCallback callback;
	ImageView view;
	public ImageReceiver(String url, ImageReceivedCallback callback, ImageView view){
		this.url = url;
		this.callback = callback;
		this.view = view;
		this.start();
	}
	public void run() {
		ImageDisplayer imageDisplayer = null;
		if(!url.trim().equals("")&&!url.trim().equals("0")){
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.connect();
	
					InputStream in = conn.getInputStream();
					imageDisplayer = new ImageDisplayer(view, BitmapFactory.decodeStream(in));
					in.close();
					conn.disconnect();
				}
				catch (IOException e1)
				{
					imageDisplayer = new ImageDisplayer(view, null);
					e1.printStackTrace();
				}
				catch (Exception e2)
				{
					imageDisplayer = new ImageDisplayer(view, null);
					e2.printStackTrace();	
				}
				finally
				{
					callback.onImageReceived(imageDisplayer);
				}
		}else{
			imageDisplayer = new ImageDisplayer(view, null);
			callback.onImageReceived(imageDisplayer);
		}
	}
}
