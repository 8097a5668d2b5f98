/*
 * Hosts an inbox tab and an outbox tab inside the customtabhost layout. Each tab runs its own
 * activity, and the tabs appear in the order they are added. isSdPresent is a static helper that
 * reports whether external storage is mounted.
 */
package com.elrevio.MusicCupid;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TabHost;

public class TabHistoryActivity extends TabActivity {
	public TabHost host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customtabhost);

		host = getTabHost();
		// The indicators carry no text, only the tab drawables.
		host.addTab(host.newTabSpec("")
				.setIndicator("",
						this.getResources().getDrawable(R.drawable.tabinbox))
				.setContent(
						new Intent().setClass(this, TabInboxActivity.class)));

		host.addTab(host.newTabSpec("")
				.setIndicator("",
						this.getResources().getDrawable(R.drawable.taboutbox))
				.setContent(
						new Intent().setClass(this, TabOutboxActivity.class)));

	}

	/**
	 * Read-only or missing storage gives false; only the fully mounted state gives true.
	 */
	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
