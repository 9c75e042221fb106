/*
 * Downloads an image from the URL in the first task argument into a new timestamped .jpg file and
 * returns that file's absolute path, or null if the download fails. doInBackground picks the file
 * and calls downloadImage, which streams the HTTP body to the file in chunks and deletes the file
 * on any exception.
 */
package id.co.quasalix.so.photo;

import android.content.Context;
import android.os.Environment;

import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.util.CUtil;
import id.co.quasalix.so.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends AbstractTask {

	public ImageDownloadTask(Context ctx, OnTaskListener listener, Object[] args) {
		super(ctx, listener, args);
	}

	@Override
	protected Object doInBackground(Object... params) {

		String _imageUrl = CUtil.convertToString(mArgs[0], "");

		boolean _imageResult = false;
		String absolutePath = "";
		// If storage is not mounted the prefix stays empty, so the path becomes
		// "/download_img_<millis>.jpg" at the filesystem root.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			absolutePath = sdDir.getAbsolutePath();
		}

		File file = new File(absolutePath + "/download_img_" + System.currentTimeMillis() + ".jpg");

		// The millisecond timestamp normally makes the name new; if such a file already exists,
		// nothing is downloaded and null is returned.
		if (!file.exists()) {
			_imageResult = downloadImage(file, _imageUrl);
		}

		String filePath = null;
		if (_imageResult) {
			filePath = file.getAbsolutePath();
			LogHelper.e("","absolutePath = "+filePath);
		}

		return filePath;
	}

	private boolean downloadImage(File file, String imageUrl) {
		HttpURLConnection hc = null;
		InputStream is = null;
		FileOutputStream fo = null;
		try {
			URL url = new URL(imageUrl);
			hc = (HttpURLConnection) url.openConnection();
			// The buffer is the content length capped at 8192 bytes, e.g. 500 gives 500 and 20000
			// gives 8192.
			int _length = hc.getContentLength();
			// Content length is -1 when the server does not send it
			byte[] raw = new byte[_length > 0 ? Math.min(_length, 8192) : 8192];
			is = hc.getInputStream();
			fo = new FileOutputStream(file);
			int length = 0;

			while (true) {
				length = is.read(raw);
				// A read of -1 at end of stream, or 0, ends the copy.
				if (length <= 0) {
					break;
				}
				fo.write(raw, 0, length);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// no part of an image stays behind
			file.delete();
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (hc != null) {
				hc.disconnect();
			}
		}
	}
}
