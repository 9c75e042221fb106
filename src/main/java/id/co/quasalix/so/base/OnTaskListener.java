package id.co.quasalix.so.base;

import android.content.Context;

/**
 * Every callback is abstract, so each listener must implement all four, even as empty bodies.
 */
public abstract class OnTaskListener {

	/** 태스크가 시작할 때 실행 */
	public abstract void onReady(AbstractTask task);

	/** 태스크가 네트웍오류/IO오류로 실행할 경우 */
	public abstract void onNetworkError(Context context, AbstractTask task);

	/** 태스크가 종료될때 실행 */
	public abstract void onFinish(AbstractTask task, Object result, boolean isRefresh, Object... args);

	/** 태스크가 취소될때 실행 */
	public abstract void onCanceled(AbstractTask task);
}
