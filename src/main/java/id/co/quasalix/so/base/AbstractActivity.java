package id.co.quasalix.so.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import id.co.quasalix.so.ConstApplication;
import id.co.quasalix.so.R;
import id.co.quasalix.so.util.QuasalixUtil;
import id.co.quasalix.so.util.SimpleAlertDialog;

public class AbstractActivity extends Activity {


	/** ConstApplication **/
	protected ConstApplication mApplication;
	/**
	 * The cast throws if the application class is not ConstApplication.
	 */
	public ConstApplication getConstApp(){
		if(mApplication == null){
			mApplication = (ConstApplication) getApplication();
		}
		return mApplication;
	}


	/** 실행 중인 AsyncTask */
	protected AbstractTask mActionTask;

	/**
	 * Keyboard 보이기
	 */
	public void showKeyboard(final EditText editText) {
		editText.requestFocus();
		// The 100 ms delay lets requestFocus take effect before the input method is asked to show.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		}, 100);
	}

	/**
	 * Keyboard 감추기
	 */
	public void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** Toast **/
	private Toast mToast;
	public void showToast(String text){
		// Each call replaces mToast without cancelling the previous toast. It shows at the top,
		// 300 px down.
		mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 300);
		mToast.show();
	}

	/** AsyncTask 실행 중이면 */
	public void stopTask(AsyncTask<?, ?, ?> asyncTask) {

		// A null or finished task is ignored. cancel(true) may interrupt a running doInBackground.
		if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			asyncTask.cancel(true);
		}
	}

	public String getClassName() {
		return getClass().getSimpleName();
	}

	/** Destroy될 때 호출 */
	@Override
	protected void onDestroy() {
		stopTask(mActionTask); // 실행중인 AsyncTask 중지
		System.gc(); // GC 요청
		super.onDestroy();
	}

	/***********************
	 * 화면전환할 때 애니메이션 없애기 위한 메소드
	 ***********************/

	public void startActivityNoAni(Intent intent){
		startActivity(intent);
		overridePendingTransition(0,0);
	}

	public void startActivityNoAniWithFinish(Intent intent){
		startActivity(intent);
		finish();
		// overridePendingTransition comes after both startActivity and finish so that neither the
		// open nor the close animation plays.
		overridePendingTransition(0,0);
	}


	public void startActivityForResultNoAni(Intent intent, int requestCode){
		startActivityForResult(intent, requestCode);
		overridePendingTransition(0,0);
	}

	public void startActivityForResultNoAniWithFinish(Intent intent, int requestCode){
		startActivityForResult(intent, requestCode);
		finish();
		overridePendingTransition(0,0);
	}


	/** 통신에러 Dialog */
	public void alertServiceError(){

	}

	/**
	 * 디바이스 체크
	 */
	public boolean isDeviceCheck() {

		boolean ret = true;
		// Returns false when there is no connectivity. OK and cancel on the dialog both finish the
		// activity.
		if(!QuasalixUtil.isConnectivity(AbstractActivity.this)) {
			SimpleAlertDialog.show(AbstractActivity.this, R.string.alert, R.string.txt_disconnection, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
			});

			ret = false;
		}

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
