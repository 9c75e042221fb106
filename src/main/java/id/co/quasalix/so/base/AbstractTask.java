package id.co.quasalix.so.base;

import android.content.Context;
import android.os.AsyncTask;

/**
 * The listener callbacks all run from AsyncTask's UI-thread hooks.
 */
public abstract class AbstractTask extends AsyncTask<Object, Object, Object> {

	public OnTaskListener mTaskListener;
	public Object[] mArgs = null;
	public boolean mHasArgs = false;
	public boolean mIsRefresh = false;
	public Context mContext = null;
	public boolean mIsIOException = false;

	/** 기본 생성자 */
	public AbstractTask(Context context, OnTaskListener taskListener) {
		this.mContext = context;
		this.mTaskListener = taskListener;
		this.mIsIOException = false;
	}

	/** 파라미터를 받아서 하는 작업을 위한 생성자 */
	public AbstractTask(Context context, OnTaskListener taskListener, Object... args) {
		this.mContext = context;
		this.mTaskListener = taskListener;

		// An empty args array leaves mArgs null, so onFinish is then called without args.
		if(args.length > 0){
			mArgs = args;
			mHasArgs = true;
		}
		this.mIsIOException = false;
	}

	/**
	 * After cancel, AsyncTask calls this instead of onPostExecute, so onFinish is not called.
	 */
	@Override
	protected void onCancelled() {
		if (mTaskListener != null) {
			mTaskListener.onCanceled(AbstractTask.this);
		}
		super.onCancelled();
	}

	/** 태스크가 시작할 때 실행 */
	@Override
	protected void onPreExecute() {
		if (mTaskListener != null) {
			mTaskListener.onReady(AbstractTask.this);
		}
		super.onPreExecute();
	}

	/** 태스크가 끝났을때 실행하는 함수 */
	@Override
	protected void onPostExecute(Object response) {
		if (mTaskListener != null) {
			// When mIsIOException is set, onNetworkError replaces onFinish and super.onPostExecute
			// is skipped.
			if (mIsIOException) {
				onNetworkError();
				return;
			} else if (mArgs != null) {
				mTaskListener.onFinish(AbstractTask.this, response, mIsRefresh, mArgs);
			} else {
				mTaskListener.onFinish(AbstractTask.this, response, mIsRefresh);
			}
		}
		super.onPostExecute(response);

	}

	/** 태스크가 Refresh버튼을 통해서 작업하는지 아닌지를 설정한다 */
	public void setRefresh(boolean isRefresh) {
		mIsRefresh = isRefresh;
	}

	/** 태스크가 네트웍오류/IO오류로 실행할 경우 */
	public void setIOException(boolean isIOException) {
		mIsIOException = isIOException;
	}

	/** 태스크가 네트웍오류/IO오류시 호출하는 함수 */
	public void onNetworkError() {
		if (mTaskListener != null && mContext != null) {
			// The popup needs an AbstractActivity that is not finishing, but the listener is
			// notified in any case.
			if(isErrorPopup() && mContext instanceof AbstractActivity){
				AbstractActivity base = (AbstractActivity)mContext;
				if(!base.isFinishing()){
					base.alertServiceError();
				}
			}
			mTaskListener.onNetworkError(mContext, AbstractTask.this);
		}
	}

	public String getString(int stringId) {
		return mContext.getString(stringId);
	}

	public String getString(int stringId, Object... args) {
		return mContext.getString(stringId, args);
	}

	/** 현재 클래스명을 가져온다 */
	public String getClassName() {
		return getClass().getSimpleName();
	}

	/** 에러시 에러팝업 노출여부 */
	public boolean isErrorPopup(){
		return true;
	}
}
