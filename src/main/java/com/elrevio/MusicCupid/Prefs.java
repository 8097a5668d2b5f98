package com.elrevio.MusicCupid;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
	/**
	 * Every caller shares this one preferences file, which only this app can read.
	 */
	public static SharedPreferences get(Context c) {
		return c.getSharedPreferences("SH_BIRD",Context.MODE_PRIVATE);
	}
}
