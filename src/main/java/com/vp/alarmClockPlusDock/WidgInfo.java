package com.vp.alarmClockPlusDock;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the table of external widgets shown on the desk clock, served by WidgProvider.
 * Columns: _id, id (the AppWidget id), row, width and height.
 */
public final class WidgInfo {
	/**
	 * Used by WidgProvider's URI matcher and by CONTENT_URI.
	 */
	public static final String AUTHORITY = "com.vp.alarmClockPlusDock.widgets";

	private WidgInfo() {
	}

	public static final class WidgTable implements BaseColumns {
		public static final String TABLE = "widgets";
		/**
		 * Row URIs add the _id, for example ".../widgets/3", which WidgProvider.delete expects.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

		private WidgTable() {
		}
	}
}
