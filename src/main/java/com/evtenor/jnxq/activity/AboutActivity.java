/*
 * About screen that shows the app's version name and the svn value from HFUtil.initConfig(), and
 * opens the guide animation from the welcome-page row. It also holds a hidden developer server
 * switch. Five taps on the svn label within 2.5 s store is_develop in SpUtilsSever. After that,
 * each tap opens a dialog of ip/port pairs from resources, and confirming a pick stores the
 * is_test_server flag and clears the cache through HFUtil.
 */
package com.evtenor.jnxq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.model.HFConfig;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsSever;
import com.evtenor.view.RoundImageView;

import java.util.List;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends HFBaseActivity implements SharedPrefConstant {
	private String                TAG	= getClass().getSimpleName();
	/**欢迎页面*/
	private TextView			mWelcomePage;
	/**版本等级*/
	private TextView			mGrade;
	/**当前版本*/
	private TextView 			mVersion;
	/**svn版本号*/
	private TextView			mSvnVersion;
	/**用户学校logo*/
	private RoundImageView		mImgSchoolLogo;
	/**
	 * Times of the last five taps on the svn label, oldest first; until five taps are recorded,
	 * the oldest slot still holds 0.
	 */
	long[] 						mHits	= new long[5];
	/**
	 * Set by tapping a list item, cleared by Cancel and read by OK; a tap already writes the
	 * chosen ip and port to SpUtilsSever, so Cancel leaves those stored values in place.
	 */
	private boolean selectedServer = false;//是否选择了服务器

	/**
	 * 开启测试版,连点五下
	 */
	public void five() {
		// Drops the oldest tap and appends the current time; with taps at 1000, 1400, 1800, 2200
		// and 2600 ms, mHits[0] is 1000, which is above 2600 - 2500 = 100, so developer mode turns
		// on.
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if (mHits[0] > (SystemClock.uptimeMillis() - 2500)) {
			SpUtilsSever.put(this, "is_develop", true);
			T.showShort(this, "已经开启测试模式");
		}
	}
	
	/**
	 * 服务器点击效果
	 * @param s
	 */
	public void getDialog(List<String> s) {
		// List entry i pairs server_ip[i] with server_port[i], so the port array must be at least
		// as long as the ip array.
		final String[] itemIps = getResources().getStringArray(R.array.server_ip);
		final int[] itemPorts = getResources().getIntArray(R.array.server_port);
		String title = "当前";
		// The title shows the server in use: the saved ip and port when is_test_server is set,
		// otherwise the address from HFUtil.initConfig().
		Boolean is_test = (Boolean) SpUtilsSever.get(HFApplication.getContext(),"is_test_server",false);
		if (is_test) {
			String	ServerIp = "("+SpUtilsSever.get(context, "sever_whitch_ip", "")+")";
				title	+= ServerIp+SpUtilsSever.get(context, "sever_whitch_port", 0);
		} else {
			HFConfig cfg = HFUtil.initConfig();
			String	ServerIp = "("+cfg.getIP()+")";
				title	+= ServerIp+cfg.getPort();
		}
		
		String[] items = new String[itemIps.length];
		for (int i=0; i < items.length;i++){
			items[i] = itemIps[i]+"("+itemPorts[i]+")";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// With cancel disabled, the dialog closes only through OK or Cancel.
		builder.setCancelable(false);
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SpUtilsSever.put(context, "sever_whitch_ip", itemIps[which]);
				SpUtilsSever.put(context, "sever_whitch_port", itemPorts[which]);
				selectedServer = true;
			}
		});
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a list tap nothing more is stored and a toast asks for a choice; with
				// one, is_test_server is written and HFUtil.clearCache runs in either branch.
				if (selectedServer) {
					if (which != 0) {
						SpUtilsSever.put(context, "is_test_server", true);
						HFUtil.clearCache(context);
					} else {
						SpUtilsSever.put(context, "is_test_server", false);
						HFUtil.clearCache(context);
					}
				} else {
					T.showLong(getApplicationContext(),"请选择所需的服务器");
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedServer=false;
			}
		});
		builder.show();
	}
	
	@Override
	public int layoutResID() {
		return R.layout.about_activity;
	}

	@Override
	public void initView() {
		setTitleText(getString(R.string.set_title));
		mWelcomePage = (TextView) findViewById(R.id.about_welcome_page);
		mGrade = (TextView) findViewById(R.id.about_grade);
		mVersion = (TextView) findViewById(R.id.about_version);
		mSvnVersion = (TextView) findViewById(R.id.about_svn_version);
		mImgSchoolLogo = (RoundImageView)findViewById(R.id.about_school_logo_img);

		/**设置用户学校logo*/
		AppBaseDaoFactory.getKindergartenDao(this).getKindergartenById(MyUserUtil.getKindergartenId());
		mImgSchoolLogo.setImageResource(R.drawable.hf_defult_head);
		
		mSvnVersion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once is_develop is stored, every tap opens the server dialog; before that, taps
				// only count toward the five-tap unlock.
				Boolean is_yes = (Boolean) SpUtilsSever.get(context, "is_develop", false);
				if (is_yes) {
					getDialog(null);
				} else {
					five();
				}
			}

			
		});
		
		// The package lookup and the config read share one catch, so a failed lookup also skips
		// setting the svn label.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = packageInfo.versionName;
			mVersion.setText("V"+version);
			
			HFConfig cfg = HFUtil.initConfig();
			mSvnVersion.setText(""+cfg.getSvn());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		mWelcomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, GuideAnimationActivity.class);
				intent.putExtra(GuideAnimationActivity.ISFROMABOUT, true);
				startActivity(intent);
			}
		});
		
		mGrade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
}
