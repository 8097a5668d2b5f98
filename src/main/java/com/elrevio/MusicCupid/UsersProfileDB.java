/*
 * Holds the content URI that addresses the users profile content provider.
 */
package com.elrevio.MusicCupid;

import android.net.Uri;

public class UsersProfileDB {
	
	// Users Profile Database
	public static class AuthenticationInfo {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.elrevio.MusicCupid.ProfileDB");
	}
	
}
