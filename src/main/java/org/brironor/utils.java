/*
 * Holds one static check of the external storage state. Any state other than mounted, including
 * mounted read-only, counts as unusable.
 */
package org.brironor;

import android.os.Environment;

public class utils {

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean isSDCardCanUse() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
