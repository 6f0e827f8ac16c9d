/*
 * Shows the "url" extra in a WebView with JavaScript turned on and MyJsInterface exposed as
 * "mclient". Every navigation goes through shouldLoad, which records the address in the static
 * currUrl and refuses sites listed in Constants.urlList or any load while isShouldUrlLoading is
 * false. After a page finishes, a script chosen by URL substring is run in it. onResume sets
 * isShouldUrlLoading back to true.
 */
package com.ixvitix.mclient.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentaza.mclient.common.Constants;

/**
 * 网页：在WebView中打开extra "url"，不加载的网站(Constants.urlList)不交给webkit，
 * 页面可调用MyJsInterface("mclient")，音乐视频网站注入其播放脚本
 */
public class ActivityHtml extends ActivityBase {

	/**
	 * Public and static, so other classes can read the last address checked. It is updated even
	 * when that address is refused.
	 */
	public static String currUrl = "";
	/**
	 * While false, every navigation, including the first load, is refused. It is reset to true on
	 * each resume.
	 */
	public static boolean isShouldUrlLoading = true;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new MyJsInterface(this), "mclient");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView that the host handled the URL, so refused
				// addresses are not loaded.
				return !shouldLoad(url);
			}

			public void onPageFinished(WebView view, String url) {
				String script = siteScript(url);
				if (script.length() > 0) {
					// A "javascript:" URL runs the script inside the page that just finished
					// loading.
					view.loadUrl("javascript:" + script);
				}
			}
		});
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		// A missing extra or a refused address leaves the WebView blank.
		if (url != null && shouldLoad(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShouldUrlLoading = true;
	}

	/**
	 * 记下当前地址；不加载的网站或正在播放时不交给webkit
	 */
	private boolean shouldLoad(String url) {
		currUrl = url;
		return isShouldUrlLoading && !isNoLoadUrl(url);
	}

	public static boolean isNoLoadUrl(String url) {
		for (String site : Constants.urlList) {
			// Empty entries are skipped because contains("") is always true and would block every
			// URL.
			if (site.length() > 0 && url.contains(site)) {
				return true;
			}
		}
		return false;
	}

	private static String siteScript(String url) {
		// The checks run in order and the first matching substring wins. An empty result means no
		// script is run.
		if (url.contains("kugou")) {
			return Constants.kugouJs;
		} else if (url.contains("letv")) {
			return Constants.letvJs;
		} else if (url.contains("qq.com")) {
			return Constants.qqmusicJs;
		}
		return "";
	}
}
