/*
 * Shows the image paths passed in the "img_list" extra as a swipeable pager of zoomable
 * PhotoViews, with a thumbnail grid below and an "n/total" counter. Tapping a thumbnail moves the
 * pager and the grid highlight to that image. The done button returns the same list as RESULT_OK,
 * and back closes the screen without a result. The grid adapter draws its highlight from the
 * shared mIndex, which is set both by grid taps and by the pager adapter's getCount. onCreate must
 * find the views before initData fills them, and initData must run before listeners are attached.
 */
package com.evtenor.view.selectimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看图片类
 */
public class ImageBrowser extends Activity {
    private GridView gridView;//标识
    private Myadapter adapter;
    private TextView count, title;
    private ImageView cutImagevImageView, topLeftIv;
    /**
     * Zero-based position of the image being shown; Myadapter.getView shows the stroke only on the
     * thumbnail at this position.
     */
    private int mIndex = 0;
    private ImageView mImageView;
    private ViewPager viewpager;
    /**
     * One PhotoView per path, in the same order as mImageList; the pager adds and removes these
     * same instances instead of building a new view for each page.
     */
    private List<ImageView> listImageview;
    private ArrayList<String> mImageList = new ArrayList<String>();
    private Bitmap mbitmap;
    private View topLeftView, topRightView;//上部左右layout
    private TextView topRightIv;//完成
    private int selectType;//选择类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_bitmap);
        // initData reads every view found here (pager, counter, grid, cut button), so it must run
        // after initViews.
        initViews();
        initData();
        setupListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        topLeftView = findViewById(R.id.top_layout_left_view);
        topRightView = findViewById(R.id.top_layout_right_view);
        cutImagevImageView = (ImageView) findViewById(R.id.cut);
        count = (TextView) findViewById(R.id.geshu);
        topLeftIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);//取消
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);//返回
        title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
        title.setText("图片浏览");
        topRightIv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_iv);
        topRightIv.setText(R.string.photo_finish);//完成
        gridView = (GridView) findViewById(R.id.browsegridview);
    }

    /**
     * 设置图片可用时 可选择的图片
     */
    private void initData() {
        adapter = new Myadapter();
        // The extra must be present: the loop below calls size() on it directly.
        mImageList = getIntent().getStringArrayListExtra("img_list");
        listImageview = new ArrayList<ImageView>();
        for (int i = 0; i < mImageList.size(); i++) {
            String url = UriUtil.CheckUri(mImageList.get(i));
            PhotoView imageView = new PhotoView(this);
            setImageView(imageView, url);
            listImageview.add(imageView);
        }
        // Set only after listImageview is filled, because the pager adapter takes its page count
        // from that list's size.
        viewpager.setAdapter(pagerAdapter);
        // The default 0 matches neither select-type constant (18 or 20), so a missing extra hides
        // the cut button whenever there are images.
        selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, 0);
        setViewBySelectType();
    }

    /**
     * @Description:给imageview加载pic
     */
    private void setImageView(final ImageView imageView, String path) {
        // Loading is asynchronous; only the failure callback acts, putting the fallback drawable
        // into the same view.
        ImageLoader.getInstance().displayImage(path, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                imageView.setImageResource(R.drawable.zhx_icon);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * 非多选时隐藏剪切按钮
     */
    private void setViewBySelectType() {
        if (mImageList.size() > 0 && selectType != MediaChooserUtil.SELECT_TYPE_MUTI_CHOICE) {
            cutImagevImageView.setVisibility(View.GONE);
        }
        // The pager opens on the first page, so the counter starts at 1; for example, three paths
        // give "1/3".
        if (mImageList != null && mImageList.size() > 0) {
            count.setText("1/" + mImageList.size());
            mbitmap = ImageBrowser.saveBefore(mImageList.get(0));
            // The grid shares the same list reference rather than a copy.
            adapter.setAdapter(mImageList);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 压缩图片
     *
     * @param filePath 原图路径
     * @return 压缩后图片
     */
    public static Bitmap saveBefore(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass decodes only the image bounds into opts and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;
        // Sample size 2 halves width and height, so a 4000x3000 file decodes to 2000x1500 (a
        // quarter of the pixels).
        opts.inSampleSize = 2;
        return BitmapFactory.decodeFile(filePath, opts);
    }

    //监听器
    private void setupListeners() {
        cutImagevImageView.setOnClickListener(mClickListener);
        topLeftView.setOnClickListener(mClickListener);
        topRightView.setOnClickListener(mClickListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//gridview上选择
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are zero-based and the counter is one-based: tapping the third
                // thumbnail (position 2) of five shows "3/5".
                count.setText((position + 1) + "/" + mImageList.size());//更新标识
                viewpager.setCurrentItem(position);
                mIndex = position;
                adapter.setAdapter(mImageList);
                // Invalidating makes the grid rebind every cell, so getView runs again and the
                // stroke moves to the new mIndex.
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Only the back and done views are matched here; any other id, including the cut button's,
     * falls through to the default branch and does nothing.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_layout_left_view://返回
                    finish();
                    break;
                case R.id.top_layout_right_view://完成发布
                    Intent intent = new Intent();
                    // IMG_LIST is the same "img_list" key that initData reads, so the caller gets
                    // the list back under the key it used to send it.
                    intent.putExtra(MediaChooserUtil.IMG_LIST, mImageList);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listImageview.get(position));
        }

        @Override
        public int getCount() {
            // ViewPager calls getCount during its layout passes, so this method also syncs mIndex,
            // the grid highlight and the counter with the current page. That is how a swipe
            // updates them, because no page-change listener is registered.
            mIndex = viewpager.getCurrentItem();
            adapter.setAdapter(mImageList);
            adapter.notifyDataSetChanged();
            int Index = viewpager.getCurrentItem() + 1;
            count.setText(Index + "/" + listImageview.size());
            return listImageview.size();
        }

        @Override
        public Object instantiateItem(View container, int index) {
            ((ViewPager) container).addView(listImageview.get(index));
            return listImageview.get(index);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * 适配器
     */
    public class Myadapter extends BaseAdapter {
        /**
         * setAdapter replaces this with the caller's list reference, so changes to mImageList show
         * here on the next notify.
         */
        List<String> list = new ArrayList<String>();
        Bitmap bm = null;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the path string's hash, so duplicate paths give equal ids.
            return list.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.look_bitmap_adapter, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.selected_Imageview);
                holder.stroke = (ImageView) convertView.findViewById(R.id.stroke);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mIndex == position) {//选择
                System.out.println("mindex--------" + position + "------position------" + mIndex);
                holder.stroke.setVisibility(View.VISIBLE);
            } else {
                holder.stroke.setVisibility(View.GONE);
            }
            String url = UriUtil.CheckUri(list.get(position));
            setImageView(holder.imageView, url);
            return convertView;
        }

        public void setAdapter(List<String> list) {
            this.list = list;
        }

        class ViewHolder {
            ImageView imageView, stroke;
        }
    }

}
