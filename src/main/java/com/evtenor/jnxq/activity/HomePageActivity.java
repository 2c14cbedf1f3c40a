/*
 * Hosts four bottom tabs in one activity. Each tab's fragment is created on first selection and
 * afterwards only hidden and shown, while the shared title bar is rewritten for the current tab.
 * initView reads the intent to choose transmit mode or notification entry, and may instead hand
 * off to an older home page and close itself. setTabSelection is the only path for switching tabs,
 * and resetTitle always runs before a tab adds its own title parts. Events 11 and 17 come in
 * through update, and the publish button stores its tab in mPublishTab for saveImagePath to read
 * later.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.fragment.BabyFragment;
import com.evtenor.jnxq.activity.fragment.ClassSocialFragment;
import com.evtenor.jnxq.activity.fragment.ContactsFragment;
import com.evtenor.jnxq.activity.fragment.MessageListFragment;
import com.evtenor.jnxq.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.selectimg.CutImageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 * 
 * 底部四个tab：消息、通讯录、班级圈、宝宝相册，共用HFBaseActivity的标题栏(ITitleLayoutListener)。
 * 班级圈和宝宝相册的标题右侧按钮从相册/拍照选择照片后进入对应的发布页面。
 * 
 * intent参数：fromWhereToHomepage=2 转发消息(msg_item_contacts)，只显示通讯录；
 * from_where_notify=3 从通知栏进入，显示消息列表。
 */
public class HomePageActivity extends CutImageActivity implements ITitleLayoutListener, EventUpdateListener {

	/**
	 * Tab indices are also positions in mFragments, mTabLayouts, mTabImages, mTabTexts and
	 * FRAGMENT_TAGS, so they must stay 0 to 3 and in this order.
	 */
	public static final int TAB_MESSAGE = 0;
	public static final int TAB_CONTACTS = 1;
	public static final int TAB_CLASS = 2;
	public static final int TAB_BABY = 3;

	/** 转发消息时传入的标识 */
	public static final String FROM_WHERE_TO_HOMEPAGE = "fromWhereToHomepage";
	/**
	 * Only this exact value of the FROM_WHERE_TO_HOMEPAGE extra turns on transmit mode; a missing
	 * extra reads as 0 and gives the normal home page.
	 */
	public static final int FROM_TRANSMIT = 2;

	/**
	 * 班级圈是否是当前显示的页面(ClassSocialFragment在onResume中读取)
	 */
	public static boolean isClassVisiable = false;

	/** 两次返回键之间的最长间隔 */
	private static final long EXIT_INTERVAL = 2000;

	/**
	 * Fragments are added under these tags, indexed by tab, so initView can find them again with
	 * findFragmentByTag after the activity is recreated.
	 */
	private static final String[] FRAGMENT_TAGS = { "message", "contacts", "class", "baby" };

	private Activity mContext = this;
	/**
	 * A slot stays null until its tab is first shown or is recovered by tag; setTabSelection fills
	 * slots and never clears them.
	 */
	private Fragment[] mFragments = new Fragment[4];
	private View[] mTabLayouts = new View[4];
	private ImageView[] mTabImages = new ImageView[4];
	private TextView[] mTabTexts = new TextView[4];
	/** 消息tab上的未读红点 */
	private ImageView mImgMsgRed;
	/**
	 * Hidden in transmit mode, so only the contacts tab can be reached.
	 */
	private View mFooter;

	private HomePageSelectedMenu menu;
	/**
	 * Starts at -1 so that the first setTabSelection call never matches and always builds the
	 * screen.
	 */
	private int mCurrentTab = -1;
	/** 发起选择照片的tab，决定选完后进入哪个发布页面 */
	private int mPublishTab = TAB_CLASS;
	/** 转发消息模式 */
	private boolean isTransmit = false;
	/** 已有主页时，本页面只负责把旧主页带到前台 */
	private boolean isDuplicate = false;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always take the hint branch.
	 */
	private long mLastBackTime = 0;

	@Override
	public int layoutResID() {
		return R.layout.home_page;
	}

	/**
	 * Setup runs in a fixed order: the footer and menu come first because setTabSelection and the
	 * publish button use them, then the fragment lookup, then the first tab selection.
	 */
	@Override
	public void initView() {
		Intent intent = getIntent();
		// For example, an extra of 2 gives true, while 0 or 1 gives false.
		isTransmit = intent.getIntExtra(FROM_WHERE_TO_HOMEPAGE, 0) == FROM_TRANSMIT;
		int fromWhere = intent.getIntExtra(HfNotificationManager.FROM_WHERE, 0);

		// 事件按类注册(同一个类只注册一次)，两个主页同时存在时后来的fragment收不到事件，
		// 所以在app内点通知栏打开主页时，关掉已有主页之上的页面，回到已有主页的消息列表
		if (fromWhere == HfNotificationManager.IS_FROM_NOTIFY) {
			Activity older = CommonActivityManager.getActivityManager().findActivity(HomePageActivity.class);
			// The older page is reused only if it is a different instance that is still running
			// and is not itself in transmit mode; otherwise this instance becomes a normal home
			// page.
			if (older != null && older != this && !older.isFinishing() && !((HomePageActivity) older).isTransmit) {
				// Marks this instance so onResume, onBackPressed and onDestroy skip their work,
				// because it never registers listeners or looks up its views.
				isDuplicate = true;
				HomePageActivity home = (HomePageActivity) older;
				// This instance is popped first, then the stack is trimmed with
				// popAllActivityExceptOne, and the older page is switched to messages; the return
				// skips all view and listener setup here.
				CommonActivityManager.getActivityManager().popActivity(this);
				CommonActivityManager.getActivityManager().popAllActivityExceptOne(HomePageActivity.class);
				// setTabSelection returns early on the current index, so the older page is left as
				// it is if it already shows messages.
				home.setTabSelection(TAB_MESSAGE);
				return;
			}
		}

		// 新进程中从通知栏直接进入时，内存中还没有登录用户
		if (MyUserUtil.getUserId() == 0 && MyUserUtil.isLogin(this)) {
			// A NullPointerException while loading the stored user is only logged, so the page
			// still opens.
			try {
				MyUserUtil.getLoginUser(this);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		// Both listeners are removed in onDestroy; a duplicate instance never reaches this point.
		EventCenter.addEventUpdateListener((short) 11, this);// 未读消息
		EventCenter.addEventUpdateListener((short) 17, this);// 关闭宝宝侧滑月份列表

		initFooter();
		initPopupWindow();

		// 界面重建时找回已有的fragment
		FragmentManager fm = getSupportFragmentManager();
		// Without this lookup, a recreated activity would add second copies of fragments that the
		// fragment manager has already restored.
		for (int i = 0; i < FRAGMENT_TAGS.length; i++) {
			mFragments[i] = fm.findFragmentByTag(FRAGMENT_TAGS[i]);
		}

		// The message tab is the default; transmit mode switches to contacts and hides the footer.
		int tab = TAB_MESSAGE;
		if (isTransmit) {
			// 转发：只选择联系人
			mFooter.setVisibility(View.GONE);
			tab = TAB_CONTACTS;
		} else if (fromWhere == HfNotificationManager.IS_FROM_NOTIFY) {
			tab = TAB_MESSAGE;
		}
		setTabSelection(tab);
	}

	/**
	 * 底部tab
	 */
	private void initFooter() {
		mFooter = findViewById(R.id.bottom_layout);
		mTabLayouts[TAB_MESSAGE] = findViewById(R.id.communiCate_layout);
		mTabLayouts[TAB_CONTACTS] = findViewById(R.id.contacts_layout);
		mTabLayouts[TAB_CLASS] = findViewById(R.id.class_layout);
		// BabyFragment later gives its ViewPager the id baby_layout, so the tab is looked up
		// here, before any fragment view exists
		mTabLayouts[TAB_BABY] = findViewById(R.id.baby_layout);

		mTabImages[TAB_MESSAGE] = (ImageView) findViewById(R.id.communiCateLayout_image);
		mTabImages[TAB_CONTACTS] = (ImageView) findViewById(R.id.contactsLayout_image);
		mTabImages[TAB_CLASS] = (ImageView) findViewById(R.id.classLayout_image);
		mTabImages[TAB_BABY] = (ImageView) findViewById(R.id.babyLayout_image);

		mTabTexts[TAB_MESSAGE] = (TextView) findViewById(R.id.communiCateLayout_text);
		mTabTexts[TAB_CONTACTS] = (TextView) findViewById(R.id.contactsLayout_text);
		mTabTexts[TAB_CLASS] = (TextView) findViewById(R.id.classLayout_text);
		mTabTexts[TAB_BABY] = (TextView) findViewById(R.id.babyLayout_text);

		mImgMsgRed = (ImageView) findViewById(R.id.communiCateLayout_image_icon_red);

		for (int i = 0; i < mTabLayouts.length; i++) {
			// The loop index is copied into a final local so that each listener captures its own
			// tab number.
			final int index = i;
			mTabLayouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabSelection(index);
				}
			});
		}
	}

	/**
	 * 相册/拍照菜单
	 */
	private void initPopupWindow() {
		String[] strActions = getResources().getStringArray(R.array.picture_and_take_photo_array);
		menu = new HomePageSelectedMenu(this);
		menu.setStrArray(strActions);
		// Positions follow the order of the picture_and_take_photo_array entries: 0 picks local
		// photos, 1 takes a photo, and any other position is ignored.
		menu.setListener(new HomePageSelectedMenu.onItemClickListener() {
			@Override
			public void onItemClick(int position) {
				switch (position) {
				case 0:
					seleteLocationPhoto();
					break;
				case 1:
					takePhoto();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Any index other than 1 to 3 falls to the default and yields a MessageListFragment, so
	 * TAB_MESSAGE needs no case of its own.
	 */
	private Fragment createFragment(int index) {
		switch (index) {
		case TAB_CONTACTS:
			return new ContactsFragment();
		case TAB_CLASS:
			return new ClassSocialFragment();
		case TAB_BABY:
			return new BabyFragment();
		default:
			return new MessageListFragment();
		}
	}

	/**
	 * 切换tab
	 */
	public void setTabSelection(int index) {
		// Reselecting the current tab does nothing, so the title bar is not rebuilt and the
		// fragment is not shown again.
		if (index == mCurrentTab) {
			return;
		}
		mCurrentTab = index;
		// This static flag is shared with ClassSocialFragment, so it follows the last selection
		// made by any home page instance.
		isClassVisiable = (index == TAB_CLASS);

		// resetTitle clears everything an earlier tab may have turned on, so each case below only
		// adds its own parts.
		resetTitle();
		for (int i = 0; i < mTabLayouts.length; i++) {
			boolean selected = (i == index);
			mTabLayouts[i].setSelected(selected);
			mTabImages[i].setSelected(selected);
			mTabTexts[i].setTextColor(getResources().getColor(
					selected ? R.color.hf_base_botton_tv_pressed : R.color.hf_base_botton_tv_normal));
		}

		// 每个fragment第一次显示时才创建，创建时它自己设置标题栏中用到的部分
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Every existing fragment is hidden, the target included, and the target is then shown or
		// added in the same transaction, so exactly one is visible after commit.
		for (Fragment fragment : mFragments) {
			if (fragment != null) {
				ft.hide(fragment);
			}
		}
		// Read before the slot is filled, because the cases below restore title parts only for a
		// fragment that already existed.
		boolean isNew = mFragments[index] == null;
		if (isNew) {
			mFragments[index] = createFragment(index);
			ft.add(R.id.content, mFragments[index], FRAGMENT_TAGS[index]);
		} else {
			ft.show(mFragments[index]);
		}
		// 从通知栏回到已有主页时，旧主页可能已保存过状态
		ft.commitAllowingStateLoss();

		switch (index) {
		case TAB_MESSAGE:
			setTitleText(getString(R.string.home_page_title_communicate));
			showSetButton();
			break;
		case TAB_CONTACTS:
			setTitleText(getString(R.string.home_page_title_contacts));
			if (!isNew) {
				// 发送按钮的点击事件由ContactsFragment在创建时设置，这里只重新显示
				getRightTvLin(getString(R.string.send_msg), 15.0F);
			}
			// In transmit mode the settings button is not installed on the left.
			if (!isTransmit) {
				showSetButton();
			}
			break;
		case TAB_CLASS:
			setTitleText(getString(R.string.home_page_title_class));
			if (!isNew) {
				// 班级圈重新读取班级列表，恢复班级名称标题和下拉列表
				EventCenter.dispatch(new Event((short) 18));
			}
			showSetButton();
			showPublishButton();
			break;
		case TAB_BABY:
			setTitleText(getString(R.string.home_page_title_baby));
			// 宝宝相册的月份列表在侧拉层中
			initBabySlidingLayer();
			// On this tab the left button toggles the sliding layer, with animation in both
			// directions, instead of opening settings.
			getLeftImg().setImageResource(R.drawable.hf_base_title_img_sliding_selector);
			setLeftClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSlidingLayer.isOpened()) {
						mSlidingLayer.closeLayer(true);
					} else {
						mSlidingLayer.openLayer(true);
					}
				}
			});
			showPublishButton();
			break;
		default:
			break;
		}
	}

	/**
	 * 还原各个tab共用的标题栏
	 */
	private void resetTitle() {
		// 班级圈的标题下拉及背景
		getClassLin().setVisibility(View.GONE);
		getRelSliding().setVisibility(View.GONE);
		TextView title = getTitleTextView();
		// Removing the listener, clickability and drawables undoes the dropdown behaviour that the
		// class tab may have put on the title.
		title.setOnClickListener(null);
		title.setClickable(false);
		title.setCompoundDrawables(null, null, null, null);
		// 右侧文字按钮(通讯录的发送)和右侧图片按钮
		findViewById(R.id.hf_base_right_lin).setVisibility(View.GONE);
		findViewById(R.id.hf_base_btn_right).setVisibility(View.GONE);
		// 宝宝相册的侧拉层
		if (mSlidingLayer.isOpened()) {
			mSlidingLayer.closeLayer(false);
		}
		mSlidingLayer.setSlidingEnabled(false);
	}

	/**
	 * 标题左侧：设置
	 */
	private void showSetButton() {
		getLeftImg().setImageResource(R.drawable.hf_base_title_img_set_selector);
		setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, SetActivity.class));
			}
		});
	}

	/**
	 * 标题右侧：发布照片(相册/拍照)
	 */
	private void showPublishButton() {
		ImageView imgRight = getRightImg();
		imgRight.setImageResource(R.drawable.hf_base_title_img_pto_selector);
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab is captured at click time because saveImagePath runs later and chooses
				// the publish screen from this value.
				mPublishTab = mCurrentTab;
				// 没有班级时不能发布班级圈
				if (mPublishTab == TAB_CLASS && MyUserUtil.getClassId() == 0) {
					T.showShort(mContext, R.string.no_class);
					return;
				}
				menu.show(v);
			}
		});
	}

	/**
	 * 选完照片(相册或拍照)，进入对应的发布页面
	 */
	@Override
	public void saveImagePath(List<String> imagePath) {
		Intent intent;
		// Every tab except the baby tab, in practice the class tab, opens the class publish
		// screen.
		if (mPublishTab == TAB_BABY) {
			intent = new Intent(mContext, BabyPublicPtoActivity.class);
		} else {
			intent = new Intent(mContext, ClassPublicPtoActivity.class);
		}
		// Copied into an ArrayList because putStringArrayListExtra takes an ArrayList, while the
		// callback supplies a List.
		intent.putStringArrayListExtra("imgList", new ArrayList<String>(imagePath));
		startActivity(intent);
	}

	/**
	 * 刷新消息tab的未读红点
	 */
	private void refreshUnreadCount() {
		// Counting runs on a background thread, and only onPostExecute touches the red dot.
		new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				int count = 0;
				// If reading fails, the error is logged and the sum so far is used; for example,
				// items with 2 and 3 unread give 5 and show the dot, while 0 hides it.
				try {
					for (MsgItem item : ChatManager.getInstance(mContext).getMessageList()) {
						count += item.getUnReCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return count;
			}

			@Override
			protected void onPostExecute(Integer count) {
				super.onPostExecute(count);
				mImgMsgRed.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A duplicate never assigned mImgMsgRed, so it skips the refresh.
		if (!isDuplicate) {
			refreshUnreadCount();
		}
	}

	@Override
	public void onBackPressed() {
		// A duplicate is already closing, so back presses are ignored.
		if (isDuplicate) {
			return;
		}
		// Back first closes an open sliding layer, then closes the page in transmit mode, and only
		// otherwise applies the two-press exit.
		if (mSlidingLayer.isOpened()) {
			mSlidingLayer.closeLayer(true);
			return;
		}
		if (isTransmit) {
			// 转发完成或取消，回到聊天页面
			CommonActivityManager.getActivityManager().popActivity(this);
			return;
		}
		// 连按两次返回键关闭所有页面(后台服务继续接收消息)
		long now = System.currentTimeMillis();
		// For example, a press at 10000 ms sets the mark and shows the hint; a second press at
		// 11500 ms is 1500 ms later and exits, while one at 12500 ms just resets the mark and
		// shows the hint again.
		if (now - mLastBackTime > EXIT_INTERVAL) {
			mLastBackTime = now;
			T.showShort(mContext, R.string.msg_back_to_logout);
		} else {
			CommonActivityManager.getActivityManager().exitApp();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A duplicate registered no listeners, so there is nothing to remove.
		if (isDuplicate) {
			return;
		}
		EventCenter.removeListener((short) 11, this);
		EventCenter.removeListener((short) 17, this);
		// A transmit-mode page leaves the static flag alone, since another home page may still be
		// showing the class tab.
		if (!isTransmit) {
			isClassVisiable = false;
		}
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 11:
			// Both handlers pass their work to HFApplication's runOnUiThread instead of touching
			// views inside the dispatching call.
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUnreadCount();
				}
			});
			break;
		case 17:
			// 选择了月份，关闭侧拉层
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mSlidingLayer.isOpened()) {
						mSlidingLayer.closeLayer(true);
					}
					// The sliding container is hidden as well as closed; resetTitle hides it again
					// on every tab switch.
					getRelSliding().setVisibility(View.GONE);
				}
			});
			break;
		default:
			break;
		}
	}
}
