/*
 * Maps a picked Uri to a filesystem path by trying, in turn, file Uris, external storage
 * documents, media documents and then any other content Uri. For the last two, getDataColumn reads
 * the MediaStore DATA column.
 */
package id.co.quasalix.so.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 문서 선택기에서 고른 Uri 의 실제 파일 경로를 구한다.
 */
public class FilePickUtils {

	private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";
	private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

	/**
	 * file: Uri 는 그 경로, 외부 저장소 문서("primary:경로")는 외부 저장소 아래 경로,
	 * 미디어 문서("image:id")와 content: Uri 는 미디어 스토어의 _data 값. 구할 수 없으면 null.
	 */
	public static String getSmartFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Any scheme other than file or content, such as http, gives null.
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		if (EXTERNAL_STORAGE_DOCUMENTS.equals(uri.getAuthority())) {
			// The limit of 2 keeps colons inside the path. "primary:Download/a.pdf" gives the
			// external storage directory plus /Download/a.pdf, while any other volume id gives
			// null.
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			return null;
		}
		if (MEDIA_DOCUMENTS.equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			// Types other than image and video fall back to the generic files table; the part
			// after the colon is used as the row _id.
			Uri contentUri = MediaStore.Files.getContentUri("external");
			if ("image".equals(split[0])) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			}
			return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
		}
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is read; a missing row, a null cursor or any query error
				// gives null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			LogHelper.e("FilePickUtils", "getDataColumn : " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
