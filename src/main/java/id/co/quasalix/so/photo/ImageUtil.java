/*
 * Rotates or mirrors a whole bitmap by building a Matrix and passing it to transform, which runs
 * Bitmap.createBitmap over the full source with filtering on.
 */
package id.co.quasalix.so.photo;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 사진 편집용 회전/반전. 각 메소드는 새 Bitmap 을 돌려준다.
 */
public class ImageUtil {

	/**
	 * A 90 or 270 degree turn swaps the sides, so 400x300 becomes 300x400.
	 */
	public static Bitmap rotateImage(Bitmap src, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return transform(src, matrix);
	}

	/** 위아래 뒤집기 */
	public static Bitmap upsideDownImage(Bitmap src) {
		Matrix matrix = new Matrix();
		matrix.postScale(1, -1);
		return transform(src, matrix);
	}

	/** 좌우 반전 */
	public static Bitmap reverseSideImage(Bitmap src) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		return transform(src, matrix);
	}

	private static Bitmap transform(Bitmap src, Matrix matrix) {
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
