/*
 * Shows a list of class photo batches, one row per batch, with sender avatar and name,
 * description, time, a photo grid, comments and buttons to delete, comment and retry failed
 * uploads. The Activity hands over the batch list through setClassList, and getView builds each
 * row from it. A fresh grid adapter and comment adapter are made on every getView call. The
 * adapter also listens on EventCenter for comment, delete, praise and upload-progress events,
 * changes the shared list on the UI thread and then refreshes. Context, the single instance and
 * the page-origin flag are static, so whichever caller set them last decides them for every row.
 */
package com.evtenor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.ClassBatchsParse;
import com.evtenor.event.parse.ClassCommentAndDeleteParser;
import com.evtenor.event.parse.PublishClassPtoParse;
import com.evtenor.jnxq.activity.ClassHomeCommentActivity;
import com.evtenor.jnxq.activity.ClassSocialCommentActivity;
import com.evtenor.jnxq.activity.PersonCenterActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.UploadFileUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.MyListView2;

import java.io.IOException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级社交Adapter
 */
public class ClassHomeAdapter extends BaseAdapter implements
		EventUpdateListener, SharedPrefConstant {
	/**
	 * Log tag used by the error-level logging in getView and the event handlers.
	 */
	private final String TAG = ClassHomeAdapter.class.getSimpleName();
	/**
	 * Static, so getInstance swaps it for the latest Activity, and every adapter inflates, shows
	 * toasts and starts activities with that one context.
	 */
	private static Context mContext;
	/**
	 * Single adapter kept by getInstance; direct constructor calls do not set it.
	 */
	private static ClassHomeAdapter instance;
	/**
	 * Owned by the caller through setClassList; delete and event handlers change this same list in
	 * place.
	 */
	private List<ClassBatchModel> mBatchInfoList;
	/**
	 * Overwritten on every getView call, so it only ever holds the grid adapter of the row built
	 * last.
	 */
	private ClassHomeGridAdapter gridAdapter;
	private PublishClassPtoParse mPublishParse;
	/**
	 * Comment text trimmed in the popup's send handler just before commentPhotoReq sends it.
	 */
	private String mComment;
	/**
	 * EditText of the popup opened last; commentPhotoReq, the length limit and the keyboard toggle
	 * all read it.
	 */
	private EditText etDiscuss;
	private ClassBatchsParse mBatchParse;
	private ClassBatchDao mBatchDao;
	private ClassPhotoDao mPhotoDao;
	private TextView tv_copy;
	private HFinalBitmap mFinalBitmap;
	/**
	 * Latest upload progress from event 52, passed to every photo grid adapter in getView.
	 */
	private UploadInfoModel mInfo = new UploadInfoModel();

	/**
	 * 1.从班级社交页面 2.从评论页面 3.从个人中心
	 */
	public static final int FROM_HOME = 1;
	/**
	 * Comments page: comment rows are flagged as shown in that page and the more-comments link is
	 * hidden.
	 */
	public static final int FROM_COMMENT = 2;
	/**
	 * Person-centre origin; unlike FROM_HOME, no avatar click listener is set.
	 */
	public static final int FROM_PERSON = 3;
	/**
	 * Static, so one call that sets a new origin changes row behaviour for all adapters.
	 */
	private static int fromWhere = FROM_HOME;

	/**
	 * Registers this adapter for events 20, 21, 22 and 52, all handled in update(). Each new
	 * adapter registers on its own.
	 */
	public ClassHomeAdapter(Context context, int where) {
		mContext = context;
		fromWhere = where;
		// Bitmap loader used in getView for sender avatars.
		mFinalBitmap = HFinalBitmap.create(mContext);
		mPublishParse = PublishClassPtoParse.getInstance(context);
		mBatchParse = ClassBatchsParse.getInstance(mContext);
		// The batch and photo DAOs come from the shared batch parser, so local deletes and photo
		// state changes go to the same store it uses.
		mBatchDao = mBatchParse.getClassBatchDao();
		mPhotoDao = mBatchParse.getPhotoDao();

		EventCenter.addEventUpdateListener((short) 21, this);
		EventCenter.addEventUpdateListener((short) 20, this);
		EventCenter.addEventUpdateListener((short) 22, this);
		EventCenter.addEventUpdateListener((short) 52, this);
	}

	/**
	 * Builds the instance on first call only, passing the static fromWhere as it stands then. It
	 * then always sets the static context and origin from this call, so a later call with another
	 * Activity takes over the existing adapter.
	 */
	public static ClassHomeAdapter getInstance(Activity context, int where) {
		if (instance == null) {
			instance = new ClassHomeAdapter(context, fromWhere);
		}
		mContext = context;
		fromWhere = where;
		return instance;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, then redraws the rows.
	 */
	public void setClassList(List<ClassBatchModel> list) {
		mBatchInfoList = list;
		notifyDataSetChanged();
	}

	public List<ClassBatchModel> getClassList() {
		return mBatchInfoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn before setClassList is called.
		return mBatchInfoList != null ? mBatchInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the batch model; callers that need the batch read it from
		// getClassList.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled via the ViewHolder in the view tag. Every visibility and listener is
		// set again below, because a reused view still carries another batch's state.
		ViewHolder holder = null;
		final ClassBatchModel batchInfo = mBatchInfoList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.class_social_home_fragment_item, null);
			/** 头像 */
			holder.headPortrait = (ImageView) convertView
					.findViewById(R.id.class_home_item_img_avater);
			holder.lvComment = (MyListView2) convertView
					.findViewById(R.id.class_home_item_listview);
			holder.gvPhotos = (GridView) convertView
					.findViewById(R.id.class_home_item_gridView);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.class_home_item_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.class_home_item_content);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.class_home_item_date);
			holder.tvPraise = (TextView) convertView
					.findViewById(R.id.class_home_item_praise);
			holder.llDiscuss = (LinearLayout) convertView
					.findViewById(R.id.class_home_item_discuss_lin);
			holder.tvDelete = (TextView) convertView
					.findViewById(R.id.class_home_item_delete);
			holder.tvMoreComment = (TextView) convertView
					.findViewById(R.id.class_discuss_text_time);
			holder.tvFail = (TextView) convertView
					.findViewById(R.id.class_home_item_tv_fail);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/** 失败条目提醒 */
		if (batchInfo.getFailPhotoList().size() > 0) {
			// Shows the failed count, e.g. two failed photos gives "2张上传失败，点击重传!".
			holder.tvFail.setVisibility(View.VISIBLE);
			holder.tvFail.setText(batchInfo.getFailPhotoList().size()
					+ "张上传失败，点击重传!");
		} else {
			holder.tvFail.setVisibility(View.GONE);
		}
		holder.tvFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry flow: each photo still marked FAIL is set to SENDING and saved through the
				// photo DAO, the fail list is emptied, and the whole batch is published again. The
				// final refresh then hides this banner, since the fail list is now empty.
				for (int i = 0; i < batchInfo.getPhotoList().size(); i++) {
					ClassPhotoModel item = batchInfo.getPhotoList().get(i);
					if (item.getSendState() == PhotoState.FAIL.value()) {
						batchInfo.getPhotoList().get(i)
								.setSendState(PhotoState.SENDING.value());
						mPhotoDao.updatePhotoState(item.getId());
					}
				}
				batchInfo.getFailPhotoList().clear();
				mPublishParse.publicPhotos(batchInfo, true, 0, true,
						UploadFileResType.CLASS_PHOTO.value());
				notifyDataSetChanged();
			}
		});
		/** 用户昵称 */
		holder.tvName.setText(batchInfo.getSenderName());
		// An empty icon URI or the value "0" both fall back to the default head image. Otherwise
		// the avatar loads as a square of getPix(198) on each side.
		if (!TextUtils.isEmpty(batchInfo.getSenderIconUri())
				&& !"0".equals(batchInfo.getSenderIconUri())) {
			int screenWidth = PictureSizeUtil.getPix(198);
			mFinalBitmap.display(holder.headPortrait,
					batchInfo.getSenderIconUri(), screenWidth, screenWidth,
					ResUrlType.CLASS_GET, true);
		} else {
			holder.headPortrait.setImageResource(R.drawable.hf_defult_head);
		}
		/** 班级图片描述 */
		holder.tvContent.setText(batchInfo.getDescription());
		/** 上传图片时间 */
		holder.tvDate.setText(DateUtils.strToDateString(mBatchInfoList.get(
				position).getBatchTime()));
		// Grid width is the screen width minus the avatar column width (px) and 47dp.
		// Each cell is a third of it, e.g. 720 − 224 = 496 gives cells of 165.
		int gv_width = ViewUtils.getScreenWidth(mContext)
				- (int) mContext.getResources().getDimension(
						R.dimen.class_home_item_img_width)
				- ViewUtils.dip2px(mContext, 47);
		Log.e(TAG, "gridview_width===" + gv_width);
		// Height is one row of cells for up to three photos and two rows above that. Division runs
		// first, so 496 gives 165 for one row and 165*2 = 330 for two.
		int gv_height = (gv_width) / 3;
		if (batchInfo.getPhotoList().size() <= 3) {
			gv_height = gv_width / 3;
		} else {
			gv_height = (gv_width) / 3 * 2;
		}
		holder.gvPhotos.setLayoutParams(new LinearLayout.LayoutParams(gv_width,
				gv_height));

		// Each cell width is a third of the grid width, worked out separately from the image
		// height set just below.
		gridAdapter = new ClassHomeGridAdapter(mContext, gv_width / 3);
		/** 添加班级图片 */
		if (batchInfo.getPhotoList() != null
				&& batchInfo.getPhotoList().size() != 0) {
			holder.gvPhotos.setVisibility(View.VISIBLE);
			gridAdapter.setPhotoList(batchInfo.getPhotoList());
			// mInfo starts as an empty model and is only replaced by event 52, so the grid adapter
			// always gets an info object.
			if (mInfo != null) {
				gridAdapter.setInfo(mInfo);
			}
			// 设置图片高度
			gridAdapter.setImgHeight(OnMeasuredGridWidth());
			holder.gvPhotos.setAdapter(gridAdapter);
			// The praise count is written only when the batch has photos.
			holder.tvPraise.setText(batchInfo.getPraiseNumber() + "");
		} else {
			holder.gvPhotos.setVisibility(View.GONE);
		}

		// Delete shows only for the current user's own batches.
		if (batchInfo.getSenderId() == MyUserUtil.getUserId()) {
			holder.tvDelete.setVisibility(View.VISIBLE);
		} else {
			holder.tvDelete.setVisibility(View.GONE);
		}
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the batch id when clicked, not when the row is bound, so it follows
				// whatever is at this position then.
				int batchID = mBatchInfoList.get(position).getBatchId();
				deleteMyBatch(batchID, position);
			}
		});

		/** 添加评论视图 */
		ClassHomeListViewAdapter adapter = new ClassHomeListViewAdapter(
				mContext);
		// Comment rows inside the comments page are flagged so that adapter can act for that page.
		if (fromWhere == FROM_COMMENT) {
			adapter.setIsCommentActivity(true);
		} else {
			adapter.setIsCommentActivity(false);
		}

		if (batchInfo.getCommentList() != null
				&& batchInfo.getCommentList().size() != 0) {
			holder.lvComment.setVisibility(View.VISIBLE);
			adapter.setCommentList(batchInfo.getCommentList());
			holder.lvComment.setAdapter(adapter);
		} else {
			holder.lvComment.setVisibility(View.GONE);
		}

		// Outside the comments page, the more-comments link shows only when the batch has more
		// than five comments.
		if (fromWhere == FROM_COMMENT) {
			holder.tvMoreComment.setVisibility(View.GONE);
		} else {
			// 设置评论更多
			if (batchInfo.getCommentList() != null
					&& batchInfo.getCommentList().size() > 5) {
				holder.tvMoreComment.setVisibility(View.VISIBLE);
			} else {
				holder.tvMoreComment.setVisibility(View.GONE);
			}
		}

		try {
			// Looks up the running app's own package name. When it matches the listed name, the
			// comment button is hidden for every row. A failed lookup only prints the stack trace
			// and leaves visibility as it was.
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
			String string = info.packageName;
			if (string.equalsIgnoreCase("com.evtenor.bjati.activity")) {
				holder.llDiscuss.setVisibility(View.GONE);
			} else {
				holder.llDiscuss.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/** 评论图片按钮 */
		holder.llDiscuss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A zero batch id means no comment popup: a toast is shown instead. deleteMyBatch
				// handles such batches only in the local store.
				if (mBatchInfoList.get(position).getBatchId() != 0 ) {
					showDiscussPopup(v, position);
					// The keyboard toggle runs after the popup is shown, because
					// popupInputMethodWindow reads the popup's EditText.
					popupInputMethodWindow();
				} else {
					T.showShort(mContext, R.string.upload_error_no_operation);
				}
			}
		});
		holder.tvMoreComment
				.setOnClickListener(new View.OnClickListener() {
					// NEED MORE COMMENT
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ClassHomeCommentActivity.class);
						// Passes the whole batch and its list position to the comments page.
						intent.putExtra("comment", mBatchInfoList.get(position));
						intent.putExtra("commentPosition", position);
						mContext.startActivity(intent);
					}
				});

        // Only rows on the home page open the sender's person centre on an avatar tap.
        if(fromWhere == FROM_HOME){
            holder.headPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonCenterActivity.class);
    				intent.putExtra("person_class_batchModel", mBatchInfoList.get(position));
    				mContext.startActivity(intent);
                }
            });
        }
		/** 查看图片 */
		holder.gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item_position, long id) {
				Log.e(TAG, "gbBitmap:" + position + "---" + position);
				// Opens the photo viewer at the tapped cell index with the whole batch. A batch
				// without photos does nothing.
				if (mBatchInfoList.get(position) != null
						&& mBatchInfoList.get(position).getPhotoList().size() != 0) {
					Intent intent = new Intent(mContext, ClassSocialCommentActivity.class);
					intent.putExtra("child_position", item_position);
					intent.putExtra("comment_classBatchModel",
							(Serializable) mBatchInfoList.get(position));
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Image height in pixels: screen width minus 104dp, split in three. E.g. 720px at density 2
	 * gives (720 - 208) / 3 = 170.
	 */
	private int OnMeasuredGridWidth() {
		int FullWidth = HFUtil.getScreenResolutionWidth(mContext);
		int gridWidth;
		gridWidth = (FullWidth
				- ViewUtils.dip2px(mContext,104)) / 3;
		return gridWidth;
	}

	/**
	 * Row views are found once when the row is inflated and then reused from the view tag.
	 */
	static class ViewHolder {
		/** 头像 */
		ImageView headPortrait;
		/** 评论列表 */
		MyListView2 lvComment;
		/** 班级图片 */
		GridView gvPhotos;
		/** 用户昵称 */
		TextView tvName;
		/** 班级图片描述 */
		TextView tvContent, tvTime;
		/** 上传图片时间 */
		TextView tvDate;
		/** 赞 */
		TextView tvPraise;
		/** 评论 */
		LinearLayout llDiscuss;
		/** 删除 */
		TextView tvDelete;
		TextView tvMoreComment;
		TextView tvFail;
	}

	/** 删除班级批次 */
	@SuppressLint("UseValueOf")
	private void deleteMyBatch(final int batchID, final int position) {
		// Nothing is removed until the user confirms; cancel only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("您确定删除该批次照片及评论？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						List<Long> bachList ;
						// The pref holds a serialized list of local batch ids. This batch's local
						// id (getId, not batchID) is removed and the list is written back. A
						// decode failure prints the stack trace and leaves the pref as it was.
						String classUploadFileBatchList = (String)SpUtils.get(HFApplication.getContext(), "classUploadFileBatchList", "");
						bachList = new ArrayList<Long>();
						if (!TextUtils.isEmpty(classUploadFileBatchList)) {
							try {
								bachList = UploadFileUtil.String2SceneList(classUploadFileBatchList);
								// Both the list and the id are typed long, so contains and remove
								// compare boxed Long values. An Integer would never match.
								if (bachList.contains(mBatchInfoList.get(position).getId())) {
									bachList.remove(Long.valueOf(mBatchInfoList.get(position).getId()));
								}
								classUploadFileBatchList = UploadFileUtil.SceneList2String(bachList);
								SpUtils.put(HFApplication.getContext(), "classUploadFileBatchList", classUploadFileBatchList);
							} catch (StreamCorruptedException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// The same local id is also dropped from the in-memory upload id list.
						if(MyUserUtil.uploadImageIdList.contains(mBatchInfoList.get(position).getId())){
							MyUserUtil.uploadImageIdList.remove(new Long(mBatchInfoList.get(position).getId()));
						}
						
						// A non-zero batch id sends a delete request only. The list row stays
						// until event 21 reaches updateDeleteBatch. A zero id deletes the batch
						// and its photos from the local store, then drops the row at once.
						if (batchID != 0 ) {
							ClassCommentAndDeleteParser.getInstance(mContext)
									.DeleteBatchReq(batchID);
						} else {
							
							mBatchDao.deleteId(mBatchInfoList.get(position).getId());
							mPhotoDao.deleteClassBatchID((int)mBatchInfoList.get(position).getId());
							mBatchInfoList.remove(position);
							notifyDataSetChanged();
						}
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void findCommentView(final int position) {
		final View commentView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_class_home, null);
		etDiscuss = (EditText) commentView
				.findViewById(R.id.popup_class_home_discuss);
		TextView tvSend = (TextView) commentView
				.findViewById(R.id.popup_class_home_send_comment);
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mComment = etDiscuss.getText().toString().trim();
				if (TextUtils.isEmpty(mComment)) {
					T.showShort(mContext, R.string.class_content_cannot_null);
				} else {
					if (NetUtils.isNetworkAvailable(mContext)) {
						commentPhotoReq(position);
						etDiscuss.setText("");
					} else {
						T.showShort(mContext, R.string.connect_server_string);
					}

					commentView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Builds a new comment popup on each call, tied to the tapped position. The field etDiscuss is
	 * replaced, so later keyboard and send calls use this popup's input.
	 */
	private void showDiscussPopup(View v, final int position) {
		Log.e(TAG, "position..." + position);
		View conentView = View.inflate(mContext, R.layout.popup_class_home,
				null);
		etDiscuss = (EditText) conentView
				.findViewById(R.id.popup_class_home_discuss);
		// Adds the 128-character watcher to this popup's input.
		setTextCountLimit();
		TextView tvSend = (TextView) conentView
				.findViewById(R.id.popup_class_home_send_comment);
		// The popup is full width and focusable so the EditText can take keyboard input.
		final PopupWindow menuWindow = new PopupWindow(conentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mComment = etDiscuss.getText().toString().trim();
				if (TextUtils.isEmpty(mComment)) {
					T.showShort(mContext, R.string.class_content_cannot_null);
				} else {
					// Sends only when the socket connection is up. Either way, non-empty input
					// closes the popup, so text typed while offline is lost.
					if (SocketConnection.getInstance().isConnection()) {
						commentPhotoReq(position);
						etDiscuss.setText("");
					} else {
						T.showShort(mContext, R.string.connect_server_string);
					}

					menuWindow.dismiss();
				}
			}
		});
		menuWindow.setAnimationStyle(R.style.Animations_MenuAnimation);
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		// 如果不设置PopupWindow的背景，有些版本就会出现一个问题：无论是点击外部区域还是Back键都无法dismiss弹框
		menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Anchored at the bottom of the window that holds the tapped view.
		menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		etDiscuss.requestFocus();
		// Each touch sets a long-click listener on the input that returns false, and the
		// interceptor also returns false, so touches go on to the popup.
		menuWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				etDiscuss.setOnLongClickListener(new View.OnLongClickListener() {

					@SuppressLint("NewApi")
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				return false;
			}
		});
	}

	private void popupInputMethodWindow() {
		// A zero-delay post runs the toggle after the current UI message finishes, once the popup
		// has been shown.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) etDiscuss
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Toggles rather than forces the keyboard, so it opens when hidden and closes when
				// already shown.
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 0);
	}

	/** 调用评论 */
	private void commentPhotoReq(int position) {
		// Checks the input field again, but sends mComment, the trimmed text saved by the send
		// handler just before.
		if (TextUtils.isEmpty(etDiscuss.getText().toString().trim())) {
			T.showShort(mContext, R.string.class_content_cannot_null);
			return;
		} else {
			ClassCommentAndDeleteParser.getInstance(mContext)
					.commentPhotoReq(mBatchInfoList.get(position).getBatchId(),
							mComment);
		}
	}

	private void setTextCountLimit() {
		etDiscuss.addTextChangedListener(new TextWatcher() {
			// Limit shared by the truncation check and the toast; it must stay in line with the
			// "128" in the toast text.
			private int maxLen = 128;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Editable editable = etDiscuss.getText();
				int len = editable.length();

				// Over the limit, the text is cut to the first 128 characters and the cursor is
				// clamped. E.g. pasting to length 130 with the cursor at 130 leaves 128 characters
				// and the cursor at 128. The setText call fires this watcher again, but length 128
				// no longer passes the check, so it does not loop.
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					etDiscuss.setText(newStr);
					editable = etDiscuss.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// The toast fires when the length reaches exactly 128, including right after a
				// truncation.
				if (s.length() == maxLen) {
					T.showShort(mContext, "单条评论最多128字");
				}

			}
		});
	}

	public void setComment(String mComment) {
		this.mComment = mComment;
	}

	/**
	 * Called for each event id registered in the constructor. List changes and refreshes are
	 * posted to the UI thread through the application.
	 */
	@Override
	public void update(Event event) {
		Log.e(TAG, "event.getid:" + event.getId());
		switch (event.getId()) {
		// 评论
		case 20:
			updateComment(event);
			break;
		// 删除条目
		case 21:
			updateDeleteBatch(event);
			break;
		// 点赞
		case 22:
			updatePraiser(event);
			break;
		case 52:
			// Stores the upload progress model that getView hands to each grid adapter, then
			// redraws so progress shows.
			mInfo = (UploadInfoModel) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "progress===" + mInfo.getUploadProgress());
						notifyDataSetChanged();
					}
			});
			break;
		default:
			break;
		}
	}

	/***
	 * 删除事件刷新
	 * 
	 * @param event
	 */
	public void updateDeleteBatch(Event event) {

		// The event carries the server batch id as an Integer.
		final int mBatchId = (Integer) event.getObject();
		HFApplication.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Removes rows whose server batch id matches, then refreshes.
				for (int i = 0; i < mBatchInfoList.size(); i++) {
					if (mBatchInfoList.get(i).getBatchId() == (mBatchId)) {
						mBatchInfoList.remove(i);
					}
				}
				notifyDataSetChanged();
			}
		});
	
	}

	/***
	 * 评论事件刷新
	 * 
	 * @param event
	 */
	public void updateComment(Event event) {
		final BatchCommentModel commentModel = (BatchCommentModel) event.getObject();
		HFApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < mBatchInfoList.size(); i++) {
					if (mBatchInfoList.get(i).getBatchId() == commentModel
							.getBatchId()) {

						// Puts the new comment first in the first batch with the same batch id, so
						// the newest comment is listed on top.
						mBatchInfoList.get(i).getCommentList().add(0, commentModel);
						break;
					}
				}
				Log.e(TAG, "评论更新。。。。");
				notifyDataSetChanged();
			}
		});
	}

	/***
	 * 点赞事件刷新
	 * 
	 * @param event
	 */
	public void updatePraiser(Event event) {
		final ClassPhotoModel photoModel = (ClassPhotoModel) event.getObject();
		// Reloads the batch for this photo from the store on the calling thread, using the first
		// match. The copy in the list is then replaced whole so praise counts match the stored
		// data.
		final ClassBatchModel batchModel = (ClassBatchModel) mBatchParse.getClassBatchById(photoModel).get(0);

		if (batchModel != null) {
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < mBatchInfoList.size(); i++) {
						if (mBatchInfoList.get(i).getBatchId() == photoModel
								.getBatchId()) {

							// Replaces only the first row with the same batch id.
							mBatchInfoList.set(i, batchModel);
							break;
						}
					}
					notifyDataSetChanged();
				}
			});
		}
	}

}
