/*
 * Shows one class batch item, taken from the intent extra "comment", in a list, and lets the user
 * post a comment on it. The send button checks the input and sends the comment through
 * ClassCommentAndDeleteParser. The screen reacts only through event ids 20, 21 and 22, which it
 * registers for in initData and removes in onDestroy. Event 20 updates the adapter's comments,
 * then clears the input and hides the keyboard. Event 21 pops this activity through
 * CommonActivityManager, and event 22 updates the adapter's praisers.
 */
package com.evtenor.jnxq.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.ClassCommentAndDeleteParser;
import com.evtenor.jnxq.R;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ClassHomeCommentActivity extends HFBaseActivity implements EventUpdateListener {
    private EditText etComment;
    private Button mBtSend;
    private MyListView mLvClass;
    private List<ClassBatchModel> mClassBatchList;
    private ClassHomeAdapter mClassAdapter;
    private ClassBatchModel mClassBatch;
    private final String TAG = ClassHomeCommentActivity.class.getSimpleName();

    @Override
    public void initData() {
        // Registers for the same three ids that update() switches on and that onDestroy removes.
        EventCenter.addEventUpdateListener((short) 20, this);
        EventCenter.addEventUpdateListener((short) 21, this);
        EventCenter.addEventUpdateListener((short) 22, this);
    }

    @Override
    public void initView() {
        setTitleText(getResString(R.string.class_home_item_discuss));
        etComment = (EditText) findViewById(R.id.et_comment);
        mLvClass = (MyListView) findViewById(R.id.class_home_frament_pullToZoomListView);
        // This batch is both the only item in the list below and the target of each comment sent;
        // if the extra is missing, the list holds a single null.
        mClassBatch = (ClassBatchModel) getIntent().getSerializableExtra("comment");
        mBtSend = (Button) findViewById(R.id.bt_send_comment);

        mClassBatchList = new ArrayList<>();
        mClassBatchList.add(mClassBatch);
        mClassAdapter = new ClassHomeAdapter(this, 2);
        mClassAdapter.setClassList(mClassBatchList);

        mLvClass.setAdapter(mClassAdapter);

        mBtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPhotoReq();
            }
        });

        // The title bar's left image closes the screen.
        getLeftImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_class_comment;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made in initData.
        EventCenter.removeListener((short) 20, this);
        EventCenter.removeListener((short) 21, this);
        EventCenter.removeListener((short) 22, this);
    }


    /**
     * @功能描述 [评论]
     */
    private void commentPhotoReq() {
        // Whitespace-only input counts as empty. Otherwise the trimmed text is sent with this
        // batch's id, and any change to the screen comes later through update().
        if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
            //班级相册评论内容不能为空
            T.showShort(this, R.string.class_content_cannot_null);
        } else {
            ClassCommentAndDeleteParser.getInstance(this).commentPhotoReq(mClassBatch.getBatchId(), etComment.getText().toString().trim());
        }
    }

    /* (non-Javadoc)
     * @see com.evtenor.event.EventUpdateListener#update(com.evtenor.event.Event)
     */
    @Override
    public void update(Event event) {
        Log.e(TAG, "event:" + event.getId());
        switch (event.getId()) {
            case 20:
                mClassAdapter.updateComment(event);
                // Widget changes are posted through HFApplication's runOnUiThread, while the
                // adapter calls in cases 20 and 22 run on whatever thread delivered the event.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        etComment.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard only when the input method manager reports it is
                        // active.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(etComment.getApplicationWindowToken(), 0);
                        }
                    }
                });
                break;
            case 21:
                CommonActivityManager.getActivityManager().popActivity(this);
                break;
            case 22:
                mClassAdapter.updatePraiser(event);
                break;
        }
    }
}
