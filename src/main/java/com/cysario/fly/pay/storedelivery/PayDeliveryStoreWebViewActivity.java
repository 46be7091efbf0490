/*
 * Shows a store-selection web page in a WebView and hands the chosen store back to the caller as
 * an activity result. initContent builds the page from the intent's url, title and optional header
 * extras. The WebViewClient set up in the constructor watches each navigation; when it reaches one
 * of two result URLs, it parses the query into a BranchStroeDTO, returns it under "branchStroe"
 * with RESULT_OK and finishes. The WebChromeClient routes new-window links, drives the progress
 * bar and supplies a title when none was passed in, and onDestroy tears the WebView down.
 */
package com.cysario.fly.pay.storedelivery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DeepLinkUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

import java.util.HashMap;

public class PayDeliveryStoreWebViewActivity extends FlyBaseToolbarActivity {
	private String pageTitle;
	private boolean pageTracked;
	private WebView webView;
	private RelativeLayout webViewContainer;
	private ProgressBar progressBar;
	private String appHost;
	private WebViewClient webViewClient;
	private WebChromeClient webChromeClient;

	public PayDeliveryStoreWebViewActivity() {
		super();
		String TAG = PayDeliveryStoreWebViewActivity.this.getClass().getSimpleName();
		pageTracked = false;
		// Placeholder host used only until initContent replaces it with R.string.app_host. The
		// second URL check reads the field at navigation time, so it sees the resource value.
		appHost = "www.shop.example";
		webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.logAndRecordMessage(TAG + " shouldOverrideUrlLoading url:" + url);
				try {
					// The selected store comes back as a redirect whose query string carries the store fields
					if (url.startsWith("https://www.shop.example/ppon/buy.aspx?")) {
						String parseString = url.replace("https://www.shop.example/ppon/buy.aspx?", "");
						BranchStroeDTO branchStroeDTO = new BranchStroeDTO().build(parseString);
						Intent intent = new Intent();
						intent.putExtra("branchStroe", branchStroeDTO);
						setResult(Activity.RESULT_OK, intent);
						finish();
						return true;
					} else if (url.startsWith("https://" + appHost + "/ISP/AppEMap?")) {
						// [?] matches a literal question mark in the regex, and arr[1] is the
						// query after the first occurrence. A URL with nothing after it yields a
						// one-element array and throws, which the catch below handles.
						String[] arr = url.split("/ISP/AppEMap[?]");
						String parseString = arr[1];
						BranchStroeDTO branchStroeDTO = new BranchStroeDTO().build(parseString);
						Intent intent = new Intent();
						intent.putExtra("branchStroe", branchStroeDTO);
						setResult(Activity.RESULT_OK, intent);
						finish();
						return true;
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		};
		webChromeClient = new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				try {
					WebView.HitTestResult result = view.getHitTestResult();
					String url = result.getExtra();
					Context context = view.getContext();
					if (url != null) {
						LogUtils.logAndRecordMessage(TAG + " onCreateWindow url:" + url);
						Uri uri = Uri.parse(url);
						Intent intent = DeepLinkUtils.getIntentFromUrl(context, url);
						if (intent == null && DeepLinkUtils.isOurHost(uri)) {
							intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", url);
						}
						if (intent != null) {
							context.startActivity(intent);
							return false;
						}
					}
					WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
					transport.setWebView(new WebView(context));
					resultMsg.sendToTarget();
					return true;
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				try {
					if (progressBar != null) {
						progressBar.setProgress(newProgress);
						// The bar's max is set to 100 in initContent, matching WebView's 0 to 100
						// progress, so the bar hides once loading completes and reappears on the
						// next load.
						if (newProgress == progressBar.getMax()) {
							progressBar.setVisibility(View.GONE);
						} else {
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				applyPageTitle(title);
			}
		};
	}

	/**
	 * Only the first title is applied: if the intent supplied one, or a page title already
	 * arrived, later page titles are ignored.
	 */
	private void applyPageTitle(String title) {
		try {
			if (pageTitle == null) {
				pageTitle = title;
				setActionBarTitle(title);
				trackPage(pageTitle);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void releaseWebView() {
		// Switches off caching and storage, clears cache and history, then destroys the WebView.
		// The field is nulled so a second call does nothing, and the container is emptied
		// afterwards.
		if (webView != null) {
			WebSettings settings = webView.getSettings();
			settings.setDisplayZoomControls(false);
			settings.setAppCacheEnabled(false);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDatabaseEnabled(false);
			settings.setDomStorageEnabled(false);
			settings.setGeolocationEnabled(false);
			settings.setSaveFormData(false);
			webView.removeAllViews();
			webView.destroyDrawingCache();
			webView.clearCache(true);
			webView.setTag(null);
			webView.clearHistory();
			webView.destroy();
			webView = null;
			if (webViewContainer != null) {
				webViewContainer.removeAllViews();
			}
		}
	}

	private void setActionBarTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(title);
		}
	}

	private void trackPage(String title) {
		// Sends at most one screen view per activity, and only for a non-empty title; the flag is
		// set before sending, so a failed send is not retried.
		if (!pageTracked && !FlyTextUtils.isNullOrEmpty(title)) {
			try {
				pageTracked = true;
				Intent intent = getIntent();
				String external_url = intent.getStringExtra("external_url");
				String name = "PayDeliveryStoreWebViewActivity:" + title;
				AnalyticsTracker.sendAppViewWithData(name, external_url);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		releaseWebView();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow closes the page without setting a result; the item still goes to
		// the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	@SuppressWarnings("unchecked")
	@Override
	public void initContent(ViewGroup root) {
		ViewGroup containerView = (FrameLayout)root.findViewById(R.id.container);
		View contentView = View.inflate(this, R.layout.web_activity, null);
		containerView.addView(contentView);
		webViewContainer = (RelativeLayout)findViewById(R.id.rlWebViewContainer);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		// A title from the intent is shown at once; if it is null, onReceivedTitle fills it in
		// later.
		pageTitle = getIntent().getStringExtra("title");
		setActionBarTitle(pageTitle);
		trackPage(pageTitle);
		appHost = getResources().getString(R.string.app_host);
		try {
			webView = null;
			webView = new WebView(this);
			// Lets HTTPS pages load HTTP resources; the setting exists from Lollipop on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
			// Without a WebView the page cannot be shown, so the activity closes.
			finish();
			return;
		}
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true); // 支援js
		settings.setUserAgentString(FlyApp.getInstance().buildUserAgent(settings.getUserAgentString()));
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Page script can call android.returnOrder() to close the activity; this needs JavaScript,
		// which is enabled above.
		webView.addJavascriptInterface(new StoreJavascriptInterface(), "android");
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setSupportMultipleWindows(true);
		// 設定 webChromeClient
		webView.setWebChromeClient(webChromeClient);
		webViewContainer.addView(webView);
		// With a header map, the url loads with those extra HTTP headers and the method returns.
		// If the cast or the load throws, control falls through to a plain load of the same url.
		if (getIntent().getSerializableExtra("header") != null) {
			try {
				HashMap<String, String> headers = (HashMap<String, String>)getIntent().getSerializableExtra("header");
				webView.loadUrl(getIntent().getStringExtra("url"), headers);
				return;
			} catch (Exception e) {
				LogUtils.logDebug(e.getMessage());
			}
		} else {
			LogUtils.logDebug(getIntent().getStringExtra("url"));
		}
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public class StoreJavascriptInterface {
		@JavascriptInterface
		public void returnOrder() {
			PayDeliveryStoreWebViewActivity.this.finish();
		}
	}
}
