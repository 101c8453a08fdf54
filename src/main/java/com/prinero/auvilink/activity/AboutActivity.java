/*
 * Shows the About screen: it sets the header title and a version line, and routes clicks from the
 * header's left control, the use-guide row and the user-agreement row through onClickEvent.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinero.auvilink.jsx.R;
import com.prinero.auvilink.utils.AppUtils;

/***
 * @Description 关于我们界面
 */
public class AboutActivity extends BaseActivity
{

	@Override
	public void initLayout()
	{
		setContentView(R.layout.activity_about);
	}

	@Override
	public void initData()
	{

	}

	@Override
	public void initViews()
	{
		setHeader(1, getResources().getString(R.string.user_about), 0);
		((LinearLayout)findViewById(R.id.ll_use_guide)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.user_agreement)).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_version)).setText(getResources().getString(R.string.version) + " " + "V" + AppUtils.getVersionName(getApplicationContext()));
	}

	@Override
	public void initListeners()
	{

	}

	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
			case R.id.common_header_left:
				finish();
				break;

			case R.id.ll_use_guide:
				startActivity(new Intent(AboutActivity.this, UseGuideActivity.class));
				break;

			case R.id.user_agreement:
				startActivity(new Intent(AboutActivity.this, AgreementActivity.class));
				break;

		}
	}

}
