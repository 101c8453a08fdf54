/*
 * Shows the text carried in the "result" intent extra in the single TextView of its layout; the
 * screen takes no other input.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.prinero.auvilink.jsx.R;

public class ShowResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_result);
		String result = getIntent().getStringExtra("result");
		TextView textView = (TextView) findViewById(R.id.test_result);
		textView.setText(result);
	}

}
