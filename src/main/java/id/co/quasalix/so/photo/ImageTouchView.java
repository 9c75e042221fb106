/*
 * Shows a bitmap fitted and centred in the view, with a fixed crop frame of ratio
 * mAspectX:mAspectY drawn on top and everything outside the frame shaded. layoutImage resets the
 * image matrix and recomputes the frame whenever the bitmap or the view size changes. Touches
 * after that edit only mMatrix, by pan or pinch, so the frame stays put while the image moves
 * under it. getRectFrame hands the frame out in view coordinates.
 */
package id.co.quasalix.so.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 사진 위에 aspectX:aspectY 비율의 자르기 프레임을 그리는 ImageView.
 * 이미지 매트릭스는 크기와 이동만 가진다(ImageEditActivity.onSaveClicked 가 그 값으로 프레임을 되돌린다).
 * 드래그로 사진을 옮기고, 핀치로 사진의 크기를 바꾼다.
 */
public class ImageTouchView extends ImageView {

	/**
	 * Only layoutImage reads these, so set them before setImageBitmap or before sizing if the
	 * frame is to use them.
	 */
	private int mAspectX = 1, mAspectY = 1;
	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final Rect mFrame = new Rect();
	private final Paint mFramePaint = new Paint();
	private final Paint mShadePaint = new Paint();
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;

	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
		mShadePaint.setColor(0x99000000);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling around the focus point keeps the spot between the fingers fixed on
				// screen.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public void setAspectX(int aspectX) {
		mAspectX = aspectX;
	}

	public void setAspectY(int aspectY) {
		mAspectY = aspectY;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
		layoutImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	/** 사진을 뷰에 맞추고, 그 안에 들어가는 가장 큰 비율 프레임을 가운데에 둔다. */
	private void layoutImage() {
		int vw = getWidth(), vh = getHeight();
		if (mBitmap == null || vw == 0 || vh == 0) {
			mFrame.setEmpty();
			return;
		}
		// This fits and centres the image. A 2000x1000 bitmap in a 1000x800 view gets min(0.5,
		// 0.8) = 0.5, so it shows at 1000x500 and is shifted down by 150.
		float scale = Math.min((float) vw / mBitmap.getWidth(), (float) vh / mBitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((vw - mBitmap.getWidth() * scale) / 2, (vh - mBitmap.getHeight() * scale) / 2);
		setImageMatrix(mMatrix);

		RectF shown = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(shown);
		// The frame starts at the full shown width and shrinks to the shown height if too tall. At
		// 4:3 the 1000x500 image gives fh 750 > 500, so the frame becomes 666x500 with its left
		// edge at 167.
		float fw = shown.width(), fh = fw * mAspectY / mAspectX;
		if (fh > shown.height()) {
			fh = shown.height();
			fw = fh * mAspectX / mAspectY;
		}
		int left = Math.round(shown.centerX() - fw / 2), top = Math.round(shown.centerY() - fh / 2);
		mFrame.set(left, top, left + (int) fw, top + (int) fh);
		invalidate();
	}

	/** 뷰 좌표의 자르기 프레임, 사진이 없으면 null */
	public Rect getRectFrame() {
		// This returns a copy, so callers cannot move the frame.
		return mFrame.isEmpty() ? null : new Rect(mFrame);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame.isEmpty()) {
			return;
		}
		// The shade is four bands that do not overlap: full width above and below the frame, and
		// side strips only between its top and bottom, so no area is darkened twice.
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadePaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					setImageMatrix(mMatrix);
				}
				// These are updated even while pinching, so the first pan after a pinch starts
				// from the current finger and does not jump.
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 남은 손가락 위치에서 드래그를 이어간다
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				// With two fingers down, lifting index 0 keeps index 1; lifting any other index
				// keeps index 0.
				mLastX = event.getX(keep);
				mLastY = event.getY(keep);
				break;
			default:
				break;
		}
		// Returning true claims the whole gesture, so MOVE and POINTER_UP events keep arriving.
		return true;
	}
}
