/*
 * Loads a photo from the file path passed in the intent, lets the user choose a crop aspect ratio
 * and rotate or flip the image, then crops the selected frame, saves it as JPEG and uploads it.
 * Each rotate or flip replaces mBitmap, so later crops and saves always use the current
 * orientation. On save, the crop frame is mapped from view coordinates to bitmap pixels. The
 * result may be scaled to a fixed square size picked by mTargetId, then written back over the same
 * file it was read from. ImageUploader then sends that file, and the outcome is returned to the
 * caller as result extras. onCreate must set mContentResolver before getBitmap runs, and
 * requestWindowFeature must run before initLayout calls setContentView.
 */
package id.co.quasalix.so.photo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import id.co.quasalix.so.R;
import id.co.quasalix.so.main.MainActivity;
import id.co.quasalix.so.photo.ImageUploader.ImageUploaderListener;
import id.co.quasalix.so.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageEditActivity extends Activity {

	private static	final	String				TAG					= ImageEditActivity.class.getSimpleName();

	/**
	 * Sentinel results of calculatePicturesRemaining. showStorageToast checks only
	 * NO_STORAGE_ERROR by value, so CANNOT_STAT_ERROR (-2) falls into its "remaining < 1" branch
	 * and shows "Not enough space".
	 */
	public static final int NO_STORAGE_ERROR = -1;
	public static final int CANNOT_STAT_ERROR = -2;
	/**
	 * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	public	static	final	int					DEFAULT_PROGRESS_BAR	= 1;

	private	ProgressDialog dlgProgress;
	private ContentResolver mContentResolver;

	private	Button		mBtnCancel, mBtnRatio, mBtnRotate, mBtnAccept;
	private	ViewGroup	mLayoutRatio;
	private Button		mBtnRatio1by1, mBtnRatio4by3, mBtnRatio3by2, mBtnRatio2by1;
	private ViewGroup	mLayoutRotate;
	private Button		mBtnRotateLeft, mBtnRotateRight;
	private Button		mBtnRotateUpsideDown, mBtnRotateReverseSide;
	private ImageTouchView 	mImageTouchView;
	private Bitmap		mBitmap;
	ImageUploader		mImageUploader;

	/**
	 * Set while a save is being prepared so a second tap on accept does nothing until
	 * onSaveClicked clears it.
	 */
	private boolean		mSaving = false;

	/**
	 * File URI built from mImagePath; getBitmap reads through the same URI, so saving overwrites
	 * the source file, and the upload sends that file's path.
	 */
	private Uri	mSaveUri = null;
	private String mImageUploadURL = null;
	private String mImagePath = null;
	private String mTargetId = null;

	/**
	 * Current crop aspect ratio; it starts at 1:1 to match the 1:1 button that initLayout
	 * preselects.
	 */
	private int mAspectX = 1, mAspectY = 1;

	public String getImageUploadURL() {
		return mImageUploadURL;
	}

	public void setImageUploadURL(String imageUploadURL) {
		mImageUploadURL = imageUploadURL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		LogHelper.e(TAG, "onCreate " + this);
		try {
			// Must be set before getBitmap below, which opens its input streams through this
			// resolver.
			mContentResolver = getContentResolver();
			// Android requires window features to be requested before setContentView, which
			// initLayout calls.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			final	Intent	intent	= getIntent();
			final	Bundle	extras	= intent.getExtras();
			// Without extras mBitmap stays null; the screen still opens, and every edit or accept
			// button shows the invalid-image toast.
			if (extras != null) {
				mImageUploadURL = extras.getString(MainActivity.IMAGE_UPLOAD_URL);
				mTargetId = extras.getString(MainActivity.TARGET_ID);
				mImagePath	= extras.getString("image-path");
				// A missing "image-path" extra makes new File(null) throw NullPointerException,
				// which the generic catch turns into an error toast and finish().
				mSaveUri = getImageUri(mImagePath);
				// Decoding can return null for an unreadable file; the null checks in the button
				// handlers cover that case.
				mBitmap = getBitmap(mImagePath);
			}
			// Only warns about low or missing storage; loading continues either way.
			showStorageToast(this);

			initLayout();
			mImageTouchView.setImageBitmap(mBitmap);
		} catch(OutOfMemoryError e) {
			Toast.makeText(this, R.string.msg_err_outofmemory, Toast.LENGTH_LONG).show();
			finish();
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.msg_err_initailize, Toast.LENGTH_LONG).show();
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelper.e(TAG, "onDestroy " + this);
	}

	/**
	 * Binds the views and gives ratio buttons selected-state backgrounds and rotate buttons
	 * pressed-state backgrounds. It also wires every click handler, which reads and replaces the
	 * shared mBitmap and aspect fields.
	 */
	protected void initLayout() {
		setContentView(R.layout.image_edit_layout);

		final Resources resources = getResources();

		mImageTouchView = (ImageTouchView)findViewById(R.id.imageViewEditPhoto);
		mBtnCancel = (Button)findViewById(R.id.ep_btn_cancel);
		mBtnRatio = (Button)findViewById(R.id.ep_btn_ratio);
		mBtnRotate = (Button)findViewById(R.id.ep_btn_rotate);
		mBtnAccept = (Button)findViewById(R.id.ep_btn_accept);

		mLayoutRatio = (ViewGroup)findViewById(R.id.ep_layout_ratio);
		mBtnRatio1by1 = (Button)findViewById(R.id.ep_btn_ratio_1by1);
		mBtnRatio1by1.setBackgroundDrawable(
				imgSelectable(
						resources.getDrawable(R.drawable.editphoto_btn_ratio_1by1_selected),
						resources.getDrawable(R.drawable.editphoto_btn_ratio_1by1_normal)
				));

		mBtnRatio4by3 = (Button)findViewById(R.id.ep_btn_ratio_4by3);
		mBtnRatio4by3.setBackgroundDrawable(
				imgSelectable(
						resources.getDrawable(R.drawable.editphoto_btn_ratio_4by3_selected),
						resources.getDrawable(R.drawable.editphoto_btn_ratio_4by3_normal)
				));

		mBtnRatio3by2 = (Button)findViewById(R.id.ep_btn_ratio_3by2);
		mBtnRatio3by2.setBackgroundDrawable(
				imgSelectable(
						resources.getDrawable(R.drawable.editphoto_btn_ratio_3by2_selected),
						resources.getDrawable(R.drawable.editphoto_btn_ratio_3by2_normal)
				));

		mBtnRatio2by1 = (Button)findViewById(R.id.ep_btn_ratio_2by1);
		mBtnRatio2by1.setBackgroundDrawable(
				imgSelectable(
						resources.getDrawable(R.drawable.editphoto_btn_ratio_2by1_selected),
						resources.getDrawable(R.drawable.editphoto_btn_ratio_2by1_normal)
				));

		mLayoutRotate = (ViewGroup)findViewById(R.id.ep_layout_rotate);
		mBtnRotateLeft = (Button)findViewById(R.id.ep_btn_rotate_left);
		mBtnRotateLeft.setBackgroundDrawable(
				imgPressedAs(
						resources.getDrawable(R.drawable.editphoto_btn_rotate_left_selected),
						resources.getDrawable(R.drawable.editphoto_btn_rotate_left_normal)
				));

		mBtnRotateRight = (Button)findViewById(R.id.ep_btn_rotate_right);
		mBtnRotateRight.setBackgroundDrawable(
				imgPressedAs(
						resources.getDrawable(R.drawable.editphoto_btn_rotate_right_selected),
						resources.getDrawable(R.drawable.editphoto_btn_rotate_right_normal)
				));

		mBtnRotateUpsideDown = (Button)findViewById(R.id.ep_btn_rotate_upsidedown);
		mBtnRotateUpsideDown.setBackgroundDrawable(
				imgPressedAs(
						resources.getDrawable(R.drawable.editphoto_btn_upsidedown_selected),
						resources.getDrawable(R.drawable.editphoto_btn_upsidedown_normal)
				));

		mBtnRotateReverseSide = (Button)findViewById(R.id.ep_btn_rotate_reverseside);
		mBtnRotateReverseSide.setBackgroundDrawable(
				imgPressedAs(
						resources.getDrawable(R.drawable.editphoto_btn_reverseside_selected),
						resources.getDrawable(R.drawable.editphoto_btn_reverseside_normal)
				));

		// Matches the initial mAspectX and mAspectY of 1:1.
		mBtnRatio1by1.setSelected(true);

		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mBtnRatio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two option panels are exclusive; INVISIBLE hides the other one without
				// giving up its layout space.
				mLayoutRatio.setVisibility(View.VISIBLE);
				mLayoutRotate.setVisibility(View.INVISIBLE);
			}
		});

		mBtnRotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutRatio.setVisibility(View.INVISIBLE);
				mLayoutRotate.setVisibility(View.VISIBLE);
			}
		});

		mBtnAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBitmap == null) {
					Toast.makeText(ImageEditActivity.this, R.string.msg_invalid_image, Toast.LENGTH_SHORT).show();
				} else {
					onSaveClicked();
				}
			}
		});

		mBtnRatio1by1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBitmap == null) {
					Toast.makeText(ImageEditActivity.this, R.string.msg_invalid_image, Toast.LENGTH_SHORT).show();
				} else {
					// Each ratio handler selects its own button and clears the other three, so
					// exactly one ratio shows as selected. It stores the ratio, passes it to the
					// view, and then sets the bitmap on the view again.
					mBtnRatio1by1.setSelected(true);
					mBtnRatio4by3.setSelected(false);
					mBtnRatio3by2.setSelected(false);
					mBtnRatio2by1.setSelected(false);
					mAspectX = 1;
					mAspectY = 1;
					mImageTouchView.setAspectX(mAspectX);
					mImageTouchView.setAspectY(mAspectY);
					mImageTouchView.setImageBitmap(mBitmap);
				}
			}
		});

		mBtnRatio4by3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBitmap == null) {
					Toast.makeText(ImageEditActivity.this, R.string.msg_invalid_image, Toast.LENGTH_SHORT).show();
				} else {
					mBtnRatio1by1.setSelected(false);
					mBtnRatio4by3.setSelected(true);
					mBtnRatio3by2.setSelected(false);
					mBtnRatio2by1.setSelected(false);
					mAspectX = 4;
					mAspectY = 3;
					mImageTouchView.setAspectX(mAspectX);
					mImageTouchView.setAspectY(mAspectY);
					mImageTouchView.setImageBitmap(mBitmap);
				}
			}
		});

		mBtnRatio3by2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBitmap == null) {
					Toast.makeText(ImageEditActivity.this, R.string.msg_invalid_image, Toast.LENGTH_SHORT).show();
				} else {
					mBtnRatio1by1.setSelected(false);
					mBtnRatio4by3.setSelected(false);
					mBtnRatio3by2.setSelected(true);
					mBtnRatio2by1.setSelected(false);
					mAspectX = 3;
					mAspectY = 2;
					mImageTouchView.setAspectX(mAspectX);
					mImageTouchView.setAspectY(mAspectY);
					mImageTouchView.setImageBitmap(mBitmap);
				}
			}
		});

		mBtnRatio2by1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBitmap == null) {
					Toast.makeText(ImageEditActivity.this, R.string.msg_invalid_image, Toast.LENGTH_SHORT).show();
				} else {
					mBtnRatio1by1.setSelected(false);
					mBtnRatio4by3.setSelected(false);
					mBtnRatio3by2.setSelected(false);
					mBtnRatio2by1.setSelected(true);
					mAspectX = 2;
					mAspectY = 1;
					mImageTouchView.setAspectX(mAspectX);
					mImageTouchView.setAspectY(mAspectY);
					mImageTouchView.setImageBitmap(mBitmap);
				}
			}
		});

		mBtnRotateLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBitmap == null) {
					Toast.makeText(ImageEditActivity.this, R.string.msg_invalid_image, Toast.LENGTH_SHORT).show();
				} else {
					// rotateImage returns a new bitmap that replaces mBitmap, so the next crop,
					// ratio change or save works on the rotated pixels.
					mBitmap = ImageUtil.rotateImage(mBitmap, -90);
					mImageTouchView.setImageBitmap(mBitmap);
				}
			}
		});

		mBtnRotateRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBitmap == null) {
					Toast.makeText(ImageEditActivity.this, R.string.msg_invalid_image, Toast.LENGTH_SHORT).show();
				} else {
					mBitmap = ImageUtil.rotateImage(mBitmap, 90);
					mImageTouchView.setImageBitmap(mBitmap);
				}
			}
		});

		mBtnRotateUpsideDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBitmap == null) {
					Toast.makeText(ImageEditActivity.this, R.string.msg_invalid_image, Toast.LENGTH_SHORT).show();
				} else {
					mBitmap = ImageUtil.upsideDownImage(mBitmap);
					mImageTouchView.setImageBitmap(mBitmap);
				}
			}
		});

		mBtnRotateReverseSide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBitmap == null) {
					Toast.makeText(ImageEditActivity.this, R.string.msg_invalid_image, Toast.LENGTH_SHORT).show();
				} else {
					mBitmap = ImageUtil.reverseSideImage(mBitmap);
					mImageTouchView.setImageBitmap(mBitmap);
				}
			}
		});
	}

	/**
	 * Selected and not-selected backgrounds for the ratio buttons, whose state the click handlers
	 * set with setSelected.
	 */
	private StateListDrawable imgSelectable(final Drawable selected, final Drawable normal) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_selected}, selected);
		stateListDrawable.addState(new int[] {-android.R.attr.state_selected}, normal);
		return stateListDrawable;
	}

	/**
	 * Same idea keyed on the pressed state, so rotate buttons only highlight while being touched.
	 */
	private StateListDrawable imgPressedAs(final Drawable pressed, final Drawable normal) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
		stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, normal);
		return stateListDrawable;
	}


	/**
	 * Crops, optionally resizes, saves and uploads the image. A null frame or a save already in
	 * progress makes the call do nothing, and any exception shows the save-failure toast.
	 */
	protected void onSaveClicked() {
		try{
			final Rect rect = mImageTouchView.getRectFrame();
			if(rect != null) {
				if(!mSaving) {
					mSaving = true;

					// map the crop frame from view coordinates to bitmap coordinates
					float value[] = new float[9];
					Matrix matrix = mImageTouchView.getImageMatrix();
					matrix.getValues(value);

					// Inverts the image matrix using only scale (value[0], value[4]) and
					// translation (value[2], value[5]): bitmapX = (viewX - transX) / scaleX. For
					// example, scale 0.5, transX 20 and rect.left 120 give (120 - 20) / 0.5 = 200.
					int left = (int)(rect.left/value[0]-value[2]/value[0]);
					int top = (int)(rect.top/value[4]-value[5]/value[4]);
					int right = (int)(rect.right / value[0] - value[2] / value[0]);
					int bottom = (int)(rect.bottom / value[4] - value[5] / value[4]);

					Rect rectTarget  = new Rect(left, top, right, bottom);
					int width = right-left;
					int height = bottom-top;
					int dstWidth = width;
					int dstHeight = height;
					// A zero or negative width or height makes createBitmap throw
					// IllegalArgumentException, which the catch below reports as a save failure.
					Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(image);
					Rect rectDst = new Rect(0,0,width, height);
					// Source and destination rects have the same size, so this copies the cropped
					// region pixel for pixel.
					canvas.drawBitmap(mBitmap, rectTarget, rectDst,null);

					// mTargetId comes from the intent; a null value throws here and ends in the
					// save-failure toast.
					if (mTargetId.equals("prdImage2")) {
						// Forced to 400 by 400 whatever ratio was chosen, so a 4:3 crop of 800 by
						// 600 is resized to a square.
						dstWidth = 400;
						dstHeight = 400;
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, dstWidth, dstHeight, true);
						// Only the scaled copy is kept, so the full-size crop is recycled at once.
						image.recycle();
						image = scaledBitmap;
					}
					else if (mTargetId.equals("prdImage")) {
						dstWidth = 1000;
						dstHeight = 1000;
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, dstWidth, dstHeight, true);
						image.recycle();
						image = scaledBitmap;
					}

					LogHelper.e("aaa", "dstWidth = " + dstWidth + ", dstHeight = " + dstHeight);

					// saveImageFile recycles image on every path, so image must not be used after
					// this call.
					if(saveImageFile(image)) {
						mImageUploader = new ImageUploader();
						mImageUploader.setUrl(mImageUploadURL);
						mImageUploader.setListener(new ImageUploaderListener() {
							@Override
							public void onStart() {
								// The first showDialog with this id calls onCreateDialog, which
								// builds dlgProgress.
								showDialog(DEFAULT_PROGRESS_BAR);
							}

							@Override
							public void onFinish(boolean success, String message, String resString) {
								// removeDialog discards the cached dialog, so the next upload gets
								// a freshly built one.
								if(dlgProgress != null) {
									dlgProgress.dismiss();
									removeDialog(DEFAULT_PROGRESS_BAR);
								}
								if(success) {
									// The caller receives "success", "message" and the server
									// response text under "result".
									final	Bundle extras = new Bundle();
									extras.putBoolean("success", true);
									extras.putCharSequence("message", message);
									extras.putCharSequence("result", resString);
									setResult(RESULT_OK, new Intent().putExtras(extras));
									finish();
								} else {
									// On failure the screen stays open, so the user can tap accept
									// again.
									Toast.makeText(getApplicationContext(), R.string.msg_upload_fail, Toast.LENGTH_LONG).show();
								}
							}
						});
						// Sends the file just written through mSaveUri, not the in-memory bitmap.
						mImageUploader.uploadImage(mImageUploadURL, mSaveUri.getPath());
					}
					mSaving = false;
				}
			}
		}catch (Exception e) {
			// Clears the guard so a later tap can try again.
			mSaving = false;
			Toast.makeText(this, R.string.msg_fail_save, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a spinner that cannot be cancelled and keeps it in dlgProgress, so onFinish can
		// dismiss it.
		Dialog dialog;
		switch(id) {
			case DEFAULT_PROGRESS_BAR:
				dlgProgress = new ProgressDialog(this);
				dlgProgress.setMessage(getString(R.string.msg_upload_ing));
				dlgProgress.setIndeterminate(true);
				dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlgProgress.setCancelable(false);
				dialog = dlgProgress;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Writes the bitmap as JPEG at quality 90 over mSaveUri. It returns true only when an output
	 * stream was opened and compress was called, and false when there is no URI or the stream
	 * cannot be opened.
	 */
	private boolean saveImageFile(Bitmap image) {
		boolean	savedSuccessfully = false;
		if(mSaveUri != null) {
			OutputStream os = null;
			try {
				os = mContentResolver.openOutputStream(mSaveUri);
				if (os != null) {
					image.compress(Bitmap.CompressFormat.JPEG, 90, os);
					savedSuccessfully = true;
					LogHelper.e(TAG, "Save file: " + mSaveUri);
				}
			} catch (IOException ex) {
				LogHelper.e(TAG, "Cannot open file: " + mSaveUri, ex);
			} finally {
				// Closes the stream in finally so it is released even when opening or writing
				// throws.
				if(os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			LogHelper.e(TAG, "not defined image url");
		}
		// Recycled whether or not the save worked; the caller gives up the bitmap by passing it
		// in.
		image.recycle();
		return savedSuccessfully;
	}

	public static void showStorageToast(Activity activity) {
		showStorageToast(activity, calculatePicturesRemaining());
	}

	/**
	 * remaining is a rough picture count; NO_STORAGE_ERROR leads to a message chosen from the
	 * external storage state, any other value below 1 means no space, and 1 or more shows nothing.
	 */
	public static void showStorageToast(Activity activity, int remaining) {
		String	noStorageText = null;
		if (remaining == NO_STORAGE_ERROR) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_CHECKING.equals(state)) {
				noStorageText = "Preparing card";
			} else {
				noStorageText = "No storage card";
			}
		} else if (remaining < 1) {
			noStorageText = "Not enough space";
		}

		if (noStorageText != null) {
			Toast.makeText(activity, noStorageText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Divides free bytes on external storage by 400000, treating each picture as about 400 KB. For
	 * example, 100000 free blocks of 4096 bytes give 409600000 / 400000 = 1024.
	 */
	public static int calculatePicturesRemaining() {
		try {
			String storageDirectory = Environment.getExternalStorageDirectory().toString();
			StatFs stat = new StatFs(storageDirectory);
			float remaining = ((float) stat.getAvailableBlocks()
					* (float) stat.getBlockSize()) / 400000F;
			return (int) remaining;
		} catch (Exception ex) {
		}
		// Reached only when the storage query throws, because the try block returns otherwise.
		return CANNOT_STAT_ERROR;
	}


	private Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}

	/**
	 * Decodes in two passes: first the dimensions only, then the pixels with a power-of-two sample
	 * size that brings large images near 2048 px on the longer side.
	 */
	private Bitmap getBitmap(String path) throws IOException {
		Uri uri = getImageUri(path);
		InputStream in = mContentResolver.openInputStream(uri);

		//Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels; the stream
		// is then used up, so it is opened again for the real decode.
		o.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(in, null, o);
		in.close();


		int scale = 1;
		if (o.outHeight > 2048 || o.outWidth > 2048) {
			// Equals 2^round(log2(max / 2048)). A longer side of 4096 gives 2^1 = 2 (2048 px),
			// 3000 gives log2 about 0.55, rounded to 1, so 2 (1500 px), and 2500 gives log2 about
			// 0.29, rounded to 0, so 1 (kept at 2500 px).
			scale = (int)Math.pow(2, (int) Math.round(Math.log(2048 / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));

			// When rounding leaves the scale at 1 and the device model name contains "Nexus", the
			// scale is forced to 2.
			if (scale <= 1 && Build.MODEL.contains("Nexus") ) {
				scale = 2;
			}
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// BitmapFactory decodes only every scale-th pixel in each direction, so 2 cuts width and
		// height in half.
		o2.inSampleSize = scale;
		in = mContentResolver.openInputStream(uri);
		Bitmap b = BitmapFactory.decodeStream(in, null, o2);
		in.close();

		return b;
	}

	@Override
	public void onBackPressed() {
		// Same result as the cancel button, so the caller sees a cancellation either way.
		setResult(RESULT_CANCELED);
		finish();
	}
}
