/*
 * Turns a Uri into a file path: file Uris give their path directly, others are queried for the
 * media data column, and any miss yields an empty string.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把选择的图片Uri转成文件路径（4.4以前的content://和file://）。
 */
public class LocalStorageProvider {

	/** 查不到时返回"" */
	public static String uri2Path(Context context, Uri uri) {
		return query(context, uri, null, null);
	}

	static String query(Context context, Uri uri, String selection, String[] args) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection,
					args, null);
			// Only the first row is read.
			if (c != null && c.moveToFirst()) {
				path = c.getString(0);
			}
		} catch (Exception e) {
			// Query errors are printed and end as an empty result.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return path == null ? "" : path;
	}
}
