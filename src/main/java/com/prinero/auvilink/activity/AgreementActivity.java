/*
 * Shows the user agreement from a bundled HTML asset in a WebView, choosing the file by the app's
 * language index.
 */
package com.prinero.auvilink.activity;

import android.view.View;
import android.webkit.WebView;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.mainapp.AppConst;

public class AgreementActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initViews() {
		setHeader(1, getResources().getString(R.string.user_agreement), 0);
		WebView agreementView = (WebView) findViewById(R.id.user_arguement);
		// Pages are decoded as UTF-8 when they declare no charset of their own.
		agreementView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Index 0 loads JSXCAM_arguement.html; any other index loads the _en file.
		boolean chinese = AppConst.getInstance().getLanguageIndex() == 0;
		if (chinese) {
			agreementView.loadUrl("file:///android_asset/JSXCAM_arguement.html");
		} else {
			agreementView.loadUrl("file:///android_asset/JSXCAM_arguement_en.html");
		}

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onClickEvent(View v) {
		// Case order in a switch does not matter: the back arrow still reaches its case, and any
		// other view falls to default.
		switch (v.getId()) {
		default:

			break;
		case R.id.common_header_left:
			finish();
			break;
		}

	}
}
