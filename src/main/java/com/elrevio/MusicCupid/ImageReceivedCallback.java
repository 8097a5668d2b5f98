/*
 * Called when a background image load ends, with its result.
 */
package com.elrevio.MusicCupid;

public interface ImageReceivedCallback {
	public void onImageReceived(ImageDisplayer imageDisplayer);
}
