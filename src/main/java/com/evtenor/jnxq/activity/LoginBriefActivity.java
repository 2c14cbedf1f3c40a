/*
 * Shows the text from the "brief" intent extra in one TextView and sets the screen title from the
 * "name" extra, using the layout returned by layoutResID().
 */
package com.evtenor.jnxq.activity;

import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.jnxq.R;

public class LoginBriefActivity extends HFBaseActivity {

	TextView mBrief;
	@Override
	public void initView() {
		mBrief = (TextView) findViewById(R.id.login_brief_tv);
		String string = getIntent().getStringExtra("brief");
		String string2 = getIntent().getStringExtra("name");
		setTitleText(string2);
		mBrief.setText(string);
	}

	@Override
	public int layoutResID() {
		return R.layout.login_brief_activity;
	}

}
