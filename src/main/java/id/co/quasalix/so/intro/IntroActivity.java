/*
 * Acts as the app's first screen. It stores the device width, regenerates the user agent and
 * starts GCM registration when Play services are usable. It then runs PreLoadTask, DeviceInfoTask
 * and PushKeyTask in turn, each started from mTaskListener.onFinish when the one before completes,
 * before opening MainActivity. The device-info step compares server versions with the installed
 * version and can halt the chain with an update dialog. A "url" extra, arriving in onCreate or
 * onNewIntent, goes straight to MainActivity with that URL.
 */
package id.co.quasalix.so.intro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import id.co.quasalix.so.MobilePreferences;
import id.co.quasalix.so.R;
import id.co.quasalix.so.RegistrationIntentService;
import id.co.quasalix.so.base.AbstractActivity;
import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.main.MainActivity;
import id.co.quasalix.so.main.PushKeyTask;
import id.co.quasalix.so.util.CUtil;
import id.co.quasalix.so.util.QuasalixUtil;
import id.co.quasalix.so.util.LogHelper;
import id.co.quasalix.so.util.SimpleAlertDialog;
import id.co.quasalix.so.util.UserAgentManager;

import java.util.Map;

public class IntroActivity extends AbstractActivity {
	/**
	 * Type codes for onStartTask, selecting which task to start.
	 */
	private final int TASK_PRELOAD = 0;
	private final int TASK_DEVICE_INFO = 1;
	private final int TASK_PUSH_KEY = 2;

	private Activity mActivity;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private ProgressBar pbLoading;

	/**
	 * Set by the version check: 2 when the server minor version is newer, 1 when the major version
	 * is newer. popupUpdateDialog and its buttons branch on this value.
	 */
	private int deviceUpdateType = 0;

	private String marketUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		getConstApp().setDeviceWidth(QuasalixUtil.getDeviceWidth(this));

		/*
		 * 유저 에이전트 엘리베니아 위해서 다시 생성
		 */
		UserAgentManager.getInstance().generateUserAgentForApp(this);

		// When the check fails, registration is skipped, but layout setup and the task chain still
		// run unless the check called finish.
		if (checkPlayServices()) {
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}

		initLayout();

		processIntent(getIntent());
	}

	/**
	 * 화면 초기화
	 */
	private void initLayout() {
		setContentView(R.layout.intro_activity);

		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		// isDeviceCheck from the base class gates the whole chain; when it is false, no task
		// starts here.
		if (isDeviceCheck()) {
			onStartTask(TASK_PRELOAD, "");
		}

	}

	@Override
	public void onNewIntent(Intent i) {
		super.onNewIntent(i);

		processIntent(i);
	}

	/**
	 * PUSH 넘어오는 URL 처리
	 */
	private void processIntent(Intent intent) {
		// This runs after initLayout, so a url extra opens MainActivity even though the preload
		// task may already have been started.
		if (intent.hasExtra("url")) {
			setMainMove(intent.getStringExtra("url"));
		}
	}

	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// A user-resolvable error shows the Play services dialog and keeps this activity open. Any
		// other error finishes it. Both paths return false.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				LogHelper.i(getClassName(), "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	public void onStartTask(int taskType, Object... params) {
		// The previous task is handed to stopTask before mActionTask is replaced, so the field
		// only ever refers to the newest task.
		stopTask(mActionTask);

		if (taskType == TASK_PRELOAD) {
			// 프리로드 정보
			mActionTask = new PreLoadTask(this, mTaskListener, params);
			mActionTask.execute();
		} else if (taskType == TASK_DEVICE_INFO) {
			// 디바이스 정보
			mActionTask = new DeviceInfoTask(this, mTaskListener, params);
			mActionTask.execute();
		} else if (taskType == TASK_PUSH_KEY) {
			// get push key
			Object[] arg = new Object[] { true, null, null };
			mActionTask = new PushKeyTask(this, mTaskListener, arg);
			mActionTask.execute();
		}
	}

	/**
	 * OnTaskListener
	 */
	private OnTaskListener mTaskListener = new OnTaskListener() {

		@Override
		public void onReady(AbstractTask task) {
			// The progress bar shows when a task is ready and hides on cancel, network error or
			// finish.
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCanceled(AbstractTask task) {
			pbLoading.setVisibility(View.GONE);
		}

		@Override
		public void onNetworkError(Context ctx, AbstractTask task) {
			pbLoading.setVisibility(View.GONE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onFinish(AbstractTask task, Object result, boolean isRefresh, Object... params) {
			pbLoading.setVisibility(View.GONE);

			if (task instanceof PreLoadTask) {
				// =========================================================================================================
				// 프리로드
				if (result != null) {
					Map<String, String> rtResult = (Map<String, String>) result;
					if (rtResult != null) {
						onStartTask(TASK_DEVICE_INFO, "");
					}
				} else {
					// A null preload result offers a retry, which restarts the preload task, or
					// exit.
					failPreLoadDialog();
				}
				// =========================================================================================================
			} else if (task instanceof DeviceInfoTask) {
				// =========================================================================================================
				// 디바이스 정보
				if (result != null) {
					Map<String, String> rtResult = (Map<String, String>) result;
					if (rtResult != null) {

						String majorVer = CUtil.convertToString(rtResult
								.get(DeviceInfoTask.RT_DEVICE_MAJOR_VERSION));
						String minorVer = CUtil.convertToString(rtResult
								.get(DeviceInfoTask.RT_DEVICE_MINOR_VERSION));

						marketUrl = CUtil.convertToString(rtResult
								.get(DeviceInfoTask.RT_DEVICE_DOWNLOAD_PATH));

						// An empty minor version skips every version check. Otherwise each
						// dot-separated part is parsed as an int and compared left to right, so
						// each part must be numeric. Example: server minor 1.2.0 against installed
						// 1.1.5 gives 1=1, then 2>1, so the type is 2 and the dialog shows.
						// Against installed 1.3.0, 2<3 breaks the loop and the major check runs.
						// Parts beyond the installed version's length are not compared.
						if (minorVer.equals("")) {
							onStartTask(TASK_PUSH_KEY, "");
						} else {
							String splitMinor[] = minorVer.split("\\.");
							String splitMajor[] = majorVer.split("\\.");
							String currentVer[] = QuasalixUtil.getVersionName(
									IntroActivity.this).split("\\.");
							for (int i = 0; i < splitMinor.length; i++) {
								if (currentVer.length > i) {
									LogHelper.e("", "splitMinor[" + i
											+ "] : " + splitMinor[i]
											+ ", currentVer[" + i + "] : "
											+ currentVer[i]);
									if (Integer.parseInt(splitMinor[i]) > Integer
											.parseInt(currentVer[i])) {
										deviceUpdateType = 2;
										popupUpdateDialog();
										return;
									}
									// 현재 버전이 더 높으면 이후 자리는 비교하지 않는다
									if (Integer.parseInt(splitMinor[i]) < Integer
											.parseInt(currentVer[i])) {
										break;
									}
								}
							}
							for (int i = 0; i < splitMajor.length; i++) {
								if (currentVer.length > i) {
									LogHelper.e("", "splitMajor[" + i
											+ "] : " + splitMajor[i]
											+ ", currentVer[" + i + "] : "
											+ currentVer[i]);
									if (Integer.parseInt(splitMajor[i]) > Integer
											.parseInt(currentVer[i])) {
										deviceUpdateType = 1;
										popupUpdateDialog();
										return;
									}
									// 현재 버전이 더 높으면 이후 자리는 비교하지 않는다
									if (Integer.parseInt(splitMajor[i]) < Integer
											.parseInt(currentVer[i])) {
										break;
									}
								}
							}

							onStartTask(TASK_PUSH_KEY, "");
						}

					}
				} else {
					// A failed device-info request does not block start-up; the chain continues to
					// push-key registration.
					onStartTask(TASK_PUSH_KEY, "");
				}
				// =========================================================================================================
			} else if (task instanceof PushKeyTask) {
				// 토큰 등록
				if (result != null) {
					Map<String, String> rtResult = (Map<String, String>) result;

					// SENT_TOKEN_TO_SERVER is only cleared here, never set to true. It is cleared
					// when the server's token is missing, differs from the stored GCM token, or
					// comes back without memNo. Whatever the outcome, MainActivity opens
					// afterwards.
					if (rtResult == null) {
						MobilePreferences.putBoolean(mActivity, MobilePreferences.SENT_TOKEN_TO_SERVER, false);
					} else {
						String gcmToken = MobilePreferences.getString(mActivity, MobilePreferences.GCM_TOKEN, null);
						String tokenInfo = rtResult.get(PushKeyTask.RT_PUSH_KEY);

						if (gcmToken == null || tokenInfo == null) {
							MobilePreferences.putBoolean(mActivity, MobilePreferences.SENT_TOKEN_TO_SERVER, false);
						} else {
							if (!gcmToken.equals(tokenInfo)) {
								MobilePreferences.putBoolean(mActivity, MobilePreferences.SENT_TOKEN_TO_SERVER, false);
							} else {
								if (rtResult.get("memNo") == null || rtResult.get("memNo").equals("")) {
									MobilePreferences.putBoolean(mActivity, MobilePreferences.SENT_TOKEN_TO_SERVER, false);
								}
							}
						}
					}
				}

				// =========================================================================================================
				setMainMove(null);
			}
		}

	};

	private void failPreLoadDialog() {
		SimpleAlertDialog.show(IntroActivity.this, R.string.alert,
				R.string.txt_fail_preload_data,
				R.string.txt_data_reload, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						onStartTask(TASK_PRELOAD, "");
					}
				}, R.string.exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				},

				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						finish();

					}
				});
	}

	private void popupUpdateDialog() {

		// The cancel label is exit for type 2 and close for type 1. Under type 2, both the cancel
		// button and back dismissal finish the activity; under type 1 they continue to the
		// push-key step.
		int cancelBut = -1;

		if (deviceUpdateType == 2) {
			cancelBut = R.string.exit;
		} else if (deviceUpdateType == 1) {
			cancelBut = R.string.close;
		}

		SimpleAlertDialog.show(IntroActivity.this, R.string.alert,
				R.string.txt_app_update,
				R.string.move_market, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// With an empty update URL, the market button only dismisses the dialog.
						if (!marketUrl.equals("")) {
							Intent updateIntent = new Intent(
									Intent.ACTION_VIEW);
							updateIntent.setData(Uri.parse(marketUrl));
							startActivity(updateIntent);
						}
					}
				}, cancelBut, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (deviceUpdateType == 2) {
							finish();
						} else {
							onStartTask(TASK_PUSH_KEY, "");
						}
					}
				},

				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (deviceUpdateType == 2) {
							finish();
						} else {
							onStartTask(TASK_PUSH_KEY, "");
						}

					}
				});
	}

	/**
	 * 푸시 메인 이동
	 */
	private void setMainMove(String url) {

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A URL, when given, is forwarded to MainActivity as the "url" extra.
		if (url != null) {
			intent.putExtra("url", url);
		}

		startActivityNoAniWithFinish(intent);
	}
}
