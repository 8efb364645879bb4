/*
 * Resolves a picked image Uri to a file path, sending media-document Uris through an _id lookup in
 * the images table and everything else through LocalStorageProvider.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * 4.4起的文档Uri转文件路径，及上传大小限制。
 */
public class FileUtils {

	/** 查不到时返回"" */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// 文档id形如 "image:12"
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			return LocalStorageProvider.query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
					new String[] { id });
		}
		// Non-media documents and ordinary Uris go to the plain Uri query.
		return LocalStorageProvider.uri2Path(context, uri);
	}

	/** 大于5M */
	public static boolean isLarge5M(File file) {
		// The limit is 5242880 bytes; a file of exactly that size is not large.
		return file.length() > 5 * 1024 * 1024;
	}
}
