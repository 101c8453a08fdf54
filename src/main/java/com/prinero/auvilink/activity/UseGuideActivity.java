/*
 * Shows a bundled FAQ page from the app assets in a WebView, choosing the file by the app's
 * language index; the header's left button closes the screen.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mainapp.AppConst;

public class UseGuideActivity extends BaseActivity {

	private WebView webView;
	String url;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_user_guide);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		setHeader(1, getString(R.string.use_guide_title), 0);
		webView = (WebView) findViewById(R.id.use_guide_web);
		WebSettings webSettings = webView.getSettings();
		// Together with the wide viewport, overview mode zooms the page out to fit the screen
		// width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		int currentLanguageIndex = AppConst.getInstance().getLanguageIndex();
		// Index 0 loads faq.html and any other index loads faq_en.html.
		if (currentLanguageIndex == 0) {
			webView.loadUrl("file:///android_asset/faq.html");
		} else {
			webView.loadUrl("file:///android_asset/faq_en.html");
		}
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_header_left:
			finish();
			break;

		default:
			break;
		}
	}
}
