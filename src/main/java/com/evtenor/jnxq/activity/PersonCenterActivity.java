/*
 * Shows one user's personal space: a header with the nickname, the avatar and two praise counts,
 * above a list of that user's batch posts. onCreate reads the ClassBatchModel passed in the Intent
 * and builds the header. It then loads cached batches from the database on a background task,
 * merges them into mClassBatchList and sends a praise-count request. Requests go out as
 * PacketEvent packets through EventCenter, and replies come back to update() keyed by event id,
 * where protobuf bodies are parsed and results are posted to the handler so that widgets are
 * changed on the main thread.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.ClassCommentDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.parse.ClassBatchsParse;
import com.evtenor.jnxq.R;
import com.evtenor.model.ComparatorClassBatchTime;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.FastBlur;
import com.evtenor.view.MyListView;
import com.evtenor.view.RoundImageView;
import com.evtenor.view.ScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

/**
 * 个人中心
 * 
 */
public class PersonCenterActivity extends BaseActivity implements
		EventUpdateListener, MyListView.OnLoadMoreListener {
	/**
	 * Intent extra key under which the caller must put a Serializable ClassBatchModel; initView
	 * reads it and initData calls methods on it without a null check.
	 */
	public static final String PERSON_CLALL_BATCHMODEL = "person_class_batchModel";// 个人空间
	private final String TAG = PersonCenterActivity.class.getSimpleName();
	/** PullToZoomListView ListView */
	private ScrollListView mLvClass;
	private TextView mTvTitle;
	private ImageView mImgLeft, mImgRight;
	/**
	 * Outer-activity reference used inside the anonymous click listeners, where this would mean
	 * the listener.
	 */
	private Activity mContext = this;
	private ClassHomeAdapter mPersonalAdapter;
	private HFinalBitmap mHfinalBitmap;
	private ClassBatchsParse mClassBatchParse;
	private ClassCommentDao mCommentDao;
	/** HeadView headView 对象 */
	private View headView;
	/**
	 * head view
	 */
	private RoundImageView mImgHeadDrawable;
	private RelativeLayout mRelHeadSum;
	private ImageView mImgHeadBg;
	// 用户昵称
	private TextView mName;
	private TextView mPressedPraise, mPraise;// 点赞，赞过
	private LinearLayout mLinTitle;
	/**
	 * The one list shown by the adapter; comparedWithUI merges into it and sorts it, and the
	 * handler hands it back to the adapter after each completed page.
	 */
	private List<ClassBatchModel> mClassBatchList = new ArrayList<ClassBatchModel>();
	private List<BatchCommentModel> mCommentList;
	private List<ClassPhotoModel> mPhotoList;
	/**
	 * Page number sent in the personal-batch request; starts at 1 and is advanced only when a
	 * reply carries at least one batch.
	 */
	private int mPage = 1;
	private int mStartNumber = 0;
	private int mTakeNumber = 10;
	private ClassBatchModel mClassBatchModel;

	/**
	 * Reply counter for the current page: each batch triggers one comment request and one photo
	 * request, so a page of 3 batches is complete after 6 BATCH_INFO_FLAG messages.
	 */
	private int batchInfoReqNumber = 0;
	/**
	 * Batch count of the last non-empty page, set before any per-batch request is sent so that
	 * early replies are counted against the right total.
	 */
	private int batchInfoReqSum = 0;
	/**
	 * Written by getPraiseCountRes and only shown by the handler on PRAISE_COUNT_FLAG.
	 */
	private int praiseCounts = 0;
	private int bePraiseCounts = 0;
	/**
	 * mSenderId is the profile owner's id, copied from the passed model in initData.
	 */
	private int mSenderId, mClassId;
	private String mSenderName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		initView();
		initData();
		registerListener();

	}

	/**
	 * Must run before initData, which needs mClassBatchModel and the header views found here.
	 */
	private void initView() {
		mClassBatchModel = (ClassBatchModel) getIntent().getSerializableExtra(
				PersonCenterActivity.PERSON_CLALL_BATCHMODEL);
		mLvClass = (ScrollListView) findViewById(R.id.person_center_pullToZoomListView);
		mTvTitle = (TextView) findViewById(R.id.hf_base_text_title);
		// 构造headView
		headView = LayoutInflater.from(this).inflate(
				R.layout.person_center_headview, null);
		// The header is inflated with no parent and attached to the list through addHeadViews, so
		// its views are looked up on headView, not on the activity.
		mImgHeadDrawable = (RoundImageView) headView
				.findViewById(R.id.person_center_headview_avater);
		mRelHeadSum = (RelativeLayout) headView
				.findViewById(R.id.person_center_headview_rel_sum);
		mImgHeadBg = (ImageView) headView
				.findViewById(R.id.person_center_headview_img_bg);
		mName = (TextView) headView.findViewById(R.id.person_center_headview_tv);
		mPressedPraise = (TextView) headView
				.findViewById(R.id.person_center_pressed_praise);
		mPraise = (TextView) headView.findViewById(R.id.person_center_praise);

		mLinTitle = (LinearLayout) findViewById(R.id.hf_base_title_lin);

		// The list gets the title bar so it can work with it while scrolling; the title bar must
		// be found first.
		mLvClass.setTitleLayout(mLinTitle);
		mLvClass.addHeadViews(headView);

		mImgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		mImgLeft.setImageResource(R.drawable.hf_base_title_img_set_selector);
		// Left title button opens the settings screen.
		mImgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SetActivity.class);
				mContext.startActivity(intent);
			}
		});
		mImgRight = (ImageView) findViewById(R.id.hf_base_btn_right);
		mImgRight.setVisibility(View.VISIBLE);
		mImgRight
				.setImageResource(R.drawable.hf_base_title_img_cancle_selector);

		mImgRight
				.setImageResource(R.drawable.hf_base_title_img_cancle_selector);
		// Right title button closes this screen through CommonActivityManager rather than by
		// calling finish directly.
		mImgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonActivityManager.getActivityManager().popActivity(mContext);
			}
		});
	}

	/**
	 * Fills the header from the passed model, attaches the adapter, asks for praise counts and
	 * starts the database load.
	 */
	private void initData() {
		mName.setText(mClassBatchModel.getSenderName());
		mSenderId = mClassBatchModel.getSenderId();
		mPersonalAdapter = new ClassHomeAdapter(this, 3);
		// The adapter is given mClassBatchList before any data exists, so the list starts empty
		// and is filled by later merges.
		mClassBatchList.clear();
		mPersonalAdapter.setClassList(mClassBatchList);
		mLvClass.setAdapter(mPersonalAdapter);
		// Registers for the praise-count response (260) before the request, whose answer can
		// arrive at once.
		EventCenter.addEventUpdateListener((short) 260, this);
		getPraiseCountReq(mClassBatchModel.getSenderId());
		/**
		 * 初始化HFinalBitmap
		 */
		mHfinalBitmap = HFinalBitmap.create(this);
		// Uses the sender's icon unless the URI is empty or the literal "0"; in that case it falls
		// back to the logged-in user's roster entry, shows it on the avatar only and stores its
		// URL in MyUserUtil.
		if (!TextUtils.isEmpty(mClassBatchModel.getSenderIconUri())
				&& !mClassBatchModel.getSenderIconUri().equals("0")) {
			if (!TextUtils.isEmpty(mClassBatchModel.getSenderIconUri())) {
				// One pixel size is used for width and height, so both header images are requested
				// as squares.
				int wh = PictureSizeUtil.getPix(198);
				mHfinalBitmap.display(mImgHeadBg,
						mClassBatchModel.getSenderIconUri(), wh, wh,
						ResUrlType.HEAD_PHOTO_GET, true);
				mHfinalBitmap.display(mImgHeadDrawable,
						mClassBatchModel.getSenderIconUri(), wh, wh,
						ResUrlType.HEAD_PHOTO_GET, true);
			}
		} else {
			RosterModel model = GlobalVar.rosterMap.get(MyUserUtil.getUserId());
			if (model != null) {
				if (!TextUtils.isEmpty(model.getIconUrl())) {
					int wh = PictureSizeUtil.getPix(198);
					mHfinalBitmap.display(mImgHeadDrawable, model.getIconUrl(),
							wh, wh, ResUrlType.HEAD_PHOTO_GET, true);
					MyUserUtil.setIconUrl(model.getIconUrl());
				}
			}
		}

		// The parser must exist before getAllClassBatchFromDao, whose background task calls it.
		mClassBatchParse = ClassBatchsParse.getInstance(this);
		mCommentDao = DaoFactory.getBatchCommentDao(this);
		getAllClassBatchFromDao(mClassBatchModel.getSenderId());
	}

	/**
	 * Ids 20, 21, 22 and 29 are registered here; onDestroy removes these and 260 so the destroyed
	 * activity stops receiving events.
	 */
	private void registerListener() {
		EventCenter.addEventUpdateListener((short) 20, this);
		EventCenter.addEventUpdateListener((short) 21, this);
		EventCenter.addEventUpdateListener((short) 22, this);
		EventCenter.addEventUpdateListener((short) 29, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener((short) 20, this);
		EventCenter.removeListener((short) 21, this);
		EventCenter.removeListener((short) 22, this);
		EventCenter.removeListener((short) 250, this);
		EventCenter.removeListener((short) 227, this);
		EventCenter.removeListener((short) 229, this);
		EventCenter.removeListener((short) 260, this);
		
		EventCenter.removeListener((short) 29, this);
	}

	/**
	 * Routes each event by id; every id other than those listed is ignored.
	 */
	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 250:
			getPersonBatchsRes(event);
			break;
		case 20:
			mPersonalAdapter.updateComment(event);
			break;
		case 21:
			mPersonalAdapter.updateDeleteBatch(event);
			// After a delete or a praise change, the counts are requested again so the header
			// follows the adapter's change.
			getPraiseCountReq(mClassBatchModel.getSenderId());
			getPraiseCountRes(event);
			break;
		case 22:
			mPersonalAdapter.updatePraiser(event);
			getPraiseCountReq(mClassBatchModel.getSenderId());
			getPraiseCountRes(event);
			break;
		case 227:
			getBatchCommentsRes(event);
			break;
		case 229:
			getBatchPhotosRes(event);
			break;
		case 260:
			getPraiseCountRes(event);
			break;
		case 29:
			refreshMyinfo();
			break;
		default:
			break;
		}
	}
	/**
	 * Reloads both header images from the URL kept in MyUserUtil, and does nothing if that URL is
	 * null; the work is posted with runOnUiThread because it changes views.
	 */
	private void refreshMyinfo(){
		HFApplication.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(MyUserUtil.getIconUrl()!=null){
					int wh = PictureSizeUtil.getPix(198);
					mHfinalBitmap.display(mImgHeadBg,
							MyUserUtil.getIconUrl(), wh, wh,
							ResUrlType.HEAD_PHOTO_GET, true);
					mHfinalBitmap.display(mImgHeadDrawable,
							MyUserUtil.getIconUrl(), wh, wh,
							ResUrlType.HEAD_PHOTO_GET, true);
				}
			}
		});
		
	}

	/** 获取个人轨迹请求 */

	private void getPersonBatchsReq() {
		// Asks for page mPage with 10 items; the handler treats a page of fewer than 10 batches as
		// the last one, so these two numbers must match.
		HfProtocol.GetPersonBatchsReq.Builder builder = HfProtocol.GetPersonBatchsReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId()).setPage(mPage).setItemsPerPage(10);
		// The viewer's id goes in userId and the profile owner's id in personalUserId.
		builder.setPersonalUserId(mSenderId);
		// The request goes out as packet 249, and update() handles the reply as event 250.
		Packet packet = new Packet((short) 249);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/** 获取个人轨迹响应 */

	private void getPersonBatchsRes(Event event) {
		try {
			HfProtocol.GetPersonBatchsRes res = HfProtocol.GetPersonBatchsRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());
			Log.e(TAG, "GetPersonBatchsRes:" + res.getBatchListCount()+"----"+res.getItemsPerPage());
			if (res.getBatchListCount() != 0) {
				batchInfoReqNumber = 0;
				batchInfoReqSum = 0;
				batchInfoReqSum = res.getBatchListCount();
				ClassBatchModel batchModel;
				List<ClassBatchModel> batchinfoList = new ArrayList<ClassBatchModel>();
				for (int i = 0; i < res.getBatchListCount(); i++) {
					batchModel = new ClassBatchModel();
					batchModel.setBatchId(res.getBatchList(i).getBatchId());// 轨迹ID
					// The server time is in seconds; it is multiplied by 1000L before joining the
					// string, so it is stored as milliseconds, e.g. 1500 becomes "1500000".
					batchModel.setBatchTime(res.getBatchList(i).getBatchTime()
							* 1000L + "");
					batchModel.setClassId(mClassId);
					batchModel.setDescription(res.getBatchList(i)
							.getDescription());// batch描述
					batchModel.setSenderIconUri(res.getBatchList(i)
							.getSenderIconUri()
							+ "");
					batchModel.setSenderId(res.getBatchList(i).getSenderId());
					batchModel.setSenderName(res.getBatchList(i).getSenderName());
					// Inserting at index 0 reverses the reply order in batchinfoList.
					batchinfoList.add(0, batchModel);
					getBatchCommentsReq(res.getBatchList(i).getBatchId());// 获取评论Req
					getBatchPhotosReq(res.getBatchList(i).getBatchId());// 轨迹Req

				}
				mPage++;
			}else{
				// An empty page turns off further loading and hides the footer; the widget calls
				// are posted to the UI thread.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						mLvClass.setCanLoadMore(false);
						mLvClass.setAutoLoadMore(false);
						mLvClass.setEndFootVisiable(false);
						mLvClass.onLoadMoreComplete();
						mPersonalAdapter.notifyDataSetChanged();
					}
				});
				
			}
			
		} catch (Exception e) {
			// Any failure, such as a body that does not parse or an event that is not a
			// PacketEvent, is printed and skipped.
			e.printStackTrace();
		}
	}

	/** 获取班级动态留言Req */
	private void getBatchCommentsReq(int batchId) {
		HfProtocol.GetBatchCommentsReq.Builder builder = HfProtocol.GetBatchCommentsReq.newBuilder();
		Log.e(TAG, "getBatchCommentsReq:" + batchId);
		builder.setBatchId(batchId);
		Packet packet = new Packet((short) 226);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/** 获取班级动态留言Res */
	private void getBatchCommentsRes(Event event) {
		try {
			Log.e(TAG, "GetBatchCommentsRes");
			HfProtocol.GetBatchCommentsRes res = HfProtocol.GetBatchCommentsRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "GetBatchCommentsRes:" + res.getCommentListCount());
			if (res != null && res.getCommentListCount() != 0) {
				BatchCommentModel batchCommentModel;
				mCommentList = new ArrayList<BatchCommentModel>();
				// Each comment takes the batch id from the reply's top level, not from the comment
				// item.
				for (int i = 0; i < res.getCommentListCount(); i++) {
					batchCommentModel = new BatchCommentModel();
					batchCommentModel.setBatchId(res.getBatchId());// 轨迹ID
					batchCommentModel
							.setCommentId(res.getCommentList(i).getCommentId());// 评论ID
					batchCommentModel.setContent(res.getCommentList(i).getContent());// 评论内容
					batchCommentModel.setSenderName(res.getCommentList(i)
							.getSenderName());// 发送者名称
					batchCommentModel.setSenderTime(res.getCommentList(i)
							.getSendTime() * 1000L + "");// 发送时间
					batchCommentModel.setSenderId(res.getCommentList(i)
							.getSenderId());// 发送者id
					mCommentList.add(batchCommentModel);
				}
				mCommentDao.addBatchCommentList(mCommentList);
			}
			// Sent whether or not the batch had comments, so each parsed reply counts exactly
			// once.
			handler.sendEmptyMessage(BATCH_INFO_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取班级相册请求 */
	private void getBatchPhotosReq(int batchId) {
		HfProtocol.GetBatchPhotosReq.Builder builder = HfProtocol.GetBatchPhotosReq.newBuilder();
		builder.setBatchId(batchId);
		Packet packet = new Packet((short) 228);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/** 获取班级相册响应 */

	private void getBatchPhotosRes(Event event) {
		try {
			HfProtocol.GetBatchPhotosRes res = HfProtocol.GetBatchPhotosRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "getBatchPhotosRes:" + res.getPhotoListCount());
			if (res != null && res.getPhotoListCount() != 0) {
			}
			// Counted like the comment reply: one of the two replies each batch needs before the
			// page is complete.
			handler.sendEmptyMessage(BATCH_INFO_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 比较最新数据表和集合返回UI最新集合 */

	private void comparedWithUI(List<ClassBatchModel> list) {
		for (ClassBatchModel data : list) {
			boolean isHavePhoto = false;
			// Searches from the end and stops at the first match, so if an id appears twice only
			// its last copy is replaced.
			for (int i = mClassBatchList.size() - 1; i >= 0; i--) {
				if (data.getId() == mClassBatchList.get(i).getId()) {
					mClassBatchList.set(i, data);
					isHavePhoto = true;
					break;
				}
			}
			if (!isHavePhoto) {
				mClassBatchList.add(data);
			}
		}
		ComparatorClassBatchTime cbct = new ComparatorClassBatchTime();
		Collections.sort(mClassBatchList, cbct);
	}

	/**
	 * 从数据库获取全部班级动态信息
	 */
	private synchronized void getAllClassBatchFromDao(final int senderId) {
		new AsyncTask<String, Integer, List<ClassBatchModel>>() {

			@Override
			protected List<ClassBatchModel> doInBackground(String... params) {
				return mClassBatchParse.getAllClassBatchList(senderId);
			}

			@Override
			protected void onPostExecute(List<ClassBatchModel> result) {
				super.onPostExecute(result);
				// An empty result leaves the shown list and the adapter unchanged.
				if (result.size() > 0) {
					comparedWithUI(result);
					mPersonalAdapter.setClassList(mClassBatchList);
				}
			}
		}.execute();

	}

	final static int BATCH_INFO_FLAG = 1;
	final static int PRAISE_COUNT_FLAG = 2;

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * change views posted from event callbacks.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BATCH_INFO_FLAG:
				// 轨迹数据处理，评论与相册响应都返回后刷新列表
				batchInfoReqNumber++;
				// The page is complete only when the count equals twice the batch count, e.g. 10
				// batches need 20 replies; equality means the refresh happens once per page.
				if (batchInfoReqNumber == batchInfoReqSum * 2) {
					if (mClassBatchList != null) {
						mLvClass.onLoadMoreComplete();
						// Fewer than 10 batches, the page size, means the last page, so loading
						// more is turned off; a full page leaves it on.
						if(batchInfoReqSum<10){
							mLvClass.setCanLoadMore(false);
							mLvClass.setAutoLoadMore(false);
							mLvClass.setEndFootVisiable(false);
							mLvClass.onLoadMoreComplete();
						}else {
							mLvClass.setCanLoadMore(true);
						}
					}
					if (mClassBatchList != null) {
						// Remembers how many items are shown.
						mStartNumber = mClassBatchList.size();
					}
					mPersonalAdapter.setClassList(mClassBatchList);
				}

				break;
			case PRAISE_COUNT_FLAG:
				// Joining with "" passes a String; setText with a bare int would be read as a
				// resource id.
				mPressedPraise.setText(praiseCounts + "");
				mPraise.setText(bePraiseCounts + "");
				break;

			}
		}
	};

	/**
	 * 获取个人总赞数和总赞过数
	 */

	private void getPraiseCountReq(int userId) {
		// using the builder to create the request
		HfProtocol.GetPraiseCountReq.Builder builder = HfProtocol.GetPraiseCountReq.newBuilder();
		// 用户id
		builder.setUserId(userId);
		// Packet 259 asks for the counts of the given user, here always the profile owner; the
		// reply comes back as event 260.
		Packet packet = new Packet((short) 259);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * Stores the count of praises given and the count received, then posts PRAISE_COUNT_FLAG so
	 * the header text is set on the main thread.
	 */
	private void getPraiseCountRes(Event event) {
		try {
			HfProtocol.GetPraiseCountRes res = HfProtocol.GetPraiseCountRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			if (res != null) {
				Log.e(TAG, "getPraiseCountRes:"+res.getBePraisedCount()+"----"+res.getPraiseCount());
				praiseCounts = res.getPraiseCount();// 点赞个数
				bePraiseCounts = res.getBePraisedCount();// 被点赞个数
			}
			handler.sendEmptyMessage(PRAISE_COUNT_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getNowTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("a");
		String date1 = sdf.format(new Date(System.currentTimeMillis()));
		return date1;
	}

	
	/**
	 * 头部背景模糊处理
	 * */
	
	private void appBlur() {
		mRelHeadSum.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						mRelHeadSum.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						mRelHeadSum.buildDrawingCache();

						Bitmap bmp = mRelHeadSum.getDrawingCache();
						blur(bmp, mImgHeadBg);
						return true;
					}
				});
	}

	private void blur(Bitmap bkg, View view) {
		float scaleFactor = 1;
		float radius = 20;
		Bitmap overlay = Bitmap.createBitmap(
				(int) (view.getMeasuredWidth() / scaleFactor),
				(int) (view.getMeasuredHeight() / scaleFactor),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(overlay);
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
				/ scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
	}

	@Override
	public void onLoadMore() {
	}
}
