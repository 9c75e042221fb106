package id.co.quasalix.so.badge;

import android.content.Context;
import android.webkit.CookieManager;

import id.co.quasalix.so.ConstDefUrl;
import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.net.HttpMethodFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 배지 서버에 카운트를 요청하는 태스크
 */
public class BadgeTask extends AbstractTask {

	public BadgeTask(Context ctx, OnTaskListener listener) {
		super(ctx, listener);
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// 쿠키매니저에서 쿠키값 얻어오기
		CookieManager cookies = CookieManager.getInstance();
		// With no cookie for the badge URL, no request is made and the listener gets null, so the
		// badge is left unchanged.
		String sCookie = cookies.getCookie(ConstDefUrl.COUNT_BADGE_URL);
		// 쿠키가 없는 상태는 중단
		if(sCookie==null) {
			return null;
		}

		// 저장된 쿠키가 있다면 서버에 카운트 체크 URL 호출
		HttpMethodFactory httpFactory = new HttpMethodFactory();
		Map<String, String> paramMap;

		try {
			paramMap = new HashMap<String, String>();
			// The parameter map is empty, and the session goes only in the cookie. Any exception
			// returns null without calling setIOException, so onFinish still runs with null.
			return httpFactory.doServiceCookiePost(mContext, ConstDefUrl.COUNT_BADGE_URL, paramMap, sCookie);
		} catch (TimeoutException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
