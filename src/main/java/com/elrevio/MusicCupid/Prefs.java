package com.elrevio.MusicCupid;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
	/**
	 * Every caller shares this one preferences file. Mode 0 is MODE_PRIVATE, so only this app can
	 * read it.
	 */
	public static SharedPreferences get(Context c) {
		return c.getSharedPreferences("SH_BIRD",0);
	}
}
