/*
 * Launched from the notification, this activity scans the running tasks for one belonging to this
 * app. It starts IntroActivity only when there is none, and finishes itself either way.
 * getTaskStatus supplies that decision, and getClassStatus reports the base class of an app task
 * from the same kind of scan.
 */
package id.co.quasalix.so.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import id.co.quasalix.so.ConstApplication;
import id.co.quasalix.so.intro.IntroActivity;
import id.co.quasalix.so.util.LogHelper;

import java.util.List;

public class StartFromNotificationActivity extends Activity {
	private final int TASK_NONE = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = null;

		int taskStatus = getTaskStatus(this);

		LogHelper.e("aaa", "taskStatus = " + taskStatus);

		// Only the no-task case (-1) acts. For 0 or 1 the app is already running, so this activity
		// just finishes.
		if (taskStatus == TASK_NONE) {
			// 실행 중이지 않는 경우
			intent = new Intent(this, IntroActivity.class);
		}

		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);

		}
		finish();
	}

	/**
	 * Returns -1 when no task has this app's package with a base activity other than this one. It
	 * returns 0 when such a task comes first among tasks not rooted here, and 1 otherwise.
	 * Example: tasks [this activity, app main] take cnt to -1 and back to 0, so the second task
	 * yields 0. Tasks [other app, app main] yield 1.
	 */
	public int getTaskStatus(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);

		int cnt = 0;
		int rtValue = TASK_NONE;

		if (taskList != null) {
			// 실행중인 앱 목록이 있다면
			for (ActivityManager.RunningTaskInfo aTask : taskList) {
				// 실행 중 작업 정보에서 패키지명을 가져온다.
				String strPkgAppName = aTask.baseActivity.getPackageName();

				// 자신의 패키지명과 비교하여 지정한 이름과 같다면
				if (ConstApplication.APP_PACKAGE_NAME.equals(strPkgAppName)) {
					// 알림에서 실행된 이 화면은 제외한다
					if (aTask.baseActivity.getClassName().equals(StartFromNotificationActivity.class.getName())) {
						// Together with the cnt++ below, this keeps tasks rooted at this activity
						// from shifting the position count.
						cnt--;
					} else {
						if (cnt == 0) {
							rtValue = 0;
						} else {
							rtValue = 1;
						}
						break;
					}
				}

				cnt++;
			}
		}

		return rtValue;
	}

	/**
	 * 현재 중인 클래스 체크
	 */
	public String getClassStatus(Context context) {
		String className = "";
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);

		if (taskList != null) {
			// 실행중인 앱 목록이 있다면
			for (ActivityManager.RunningTaskInfo aTask : taskList) {
				// 실행 중 작업 정보에서 패키지명을 가져온다.
				String strPkgAppName = aTask.baseActivity.getPackageName();

				// 자신의 패키지명과 비교하여 지정한 이름과 같다면
				if (ConstApplication.APP_PACKAGE_NAME.equals(strPkgAppName)) {
					if (aTask.baseActivity.getClassName().equals(StartFromNotificationActivity.class.getName())) {
						continue;
					}

					// There is no break here, so the last matching task in the list wins. The
					// result is an empty string when nothing matches.
					className = aTask.baseActivity.getClassName();
				}
			}
		}

		LogHelper.e("aaa", "getTouchinClassStatus cur class name = " + className);

		return className;
	}
}
