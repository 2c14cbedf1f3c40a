/*
 * Hosts the album-browsing fragment, built from the select type in the launching intent, and
 * relays results back to its own caller. Any result that reaches this activity is passed up with
 * its code and data, and the activity closes only on RESULT_OK.
 */
package com.evtenor.view.selectimg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.evtenor.jnxq.activity.R;

public class SelectImgActivity extends FragmentActivity {

    private ImageView topLeftIv;
    private View topLeftView, topRightView;//上部左右layout

    private BucketImageFragment mBucketImageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_img_activity_layout);
        setupViews();
        initData();
        setupListener();
    }

    private void initData() {
        // -1 is used when the extra is absent and is handed to the fragment as is.
        int selecttype = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, -1);
        if (mBucketImageFragment == null) {
            mBucketImageFragment = BucketImageFragment.getInstance(selecttype);
        }
        // replace puts the fragment into frameLayout in place of any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, mBucketImageFragment).commit();
    }

    private void setupListener() {
        topLeftView.setOnClickListener(mListener);
    }

    private void setupViews() {
        topLeftIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
        topRightView = findViewById(R.id.top_layout_right_view);
        topLeftView = findViewById(R.id.top_layout_left_view);
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);

    }

    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.top_layout_left_view://返回
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
