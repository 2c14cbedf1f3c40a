/*
 * Lists the device's image folders and opens a grid of a folder's images when one is tapped.
 * onCreateView queries the external image store for bucket id, name and file path, sorted newest
 * first by date taken. It keeps only the first row seen for each bucket id, so each folder carries
 * that newest image's path. A tap gathers the folder's image paths through MediaChooserUtil and
 * starts SelectImgGridViewActivity with request code 36. The selection type read from the
 * fragment's arguments goes with it.
 */
package com.evtenor.view.selectimg;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtenor.jnxq.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

public class BucketImageFragment extends Fragment {
    
	final String TAG = BucketImageFragment.class.getSimpleName();
	
    private ListView mListView;

	private SelectImgListViewAdapter mAdapter;
	private ArrayList<BucketEntry> data;
	private int selectType;

	/**
	 * These indexes follow the order of the projection in buildCursor, so changing one means
	 * changing the other.
	 */
	private final int INDEX_BUCKET_ID = 0;
	private final int INDEX_BUCKET_NAME = 1;
	private final int INDEX_BUCKET_URL = 2;

	public BucketImageFragment() {
		super();
		// The instance is kept across activity recreation, but onCreateView still rebuilds data
		// every time it runs.
		setRetainInstance(true);
	}

	private Cursor buildCursor() {
		final String[] PROJECTION_IMG_BUCKET = new String[] {
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATA };

		final String BUCKET_ORDER_BY = MediaStore.Images.ImageColumns.DATE_TAKEN
				+ " DESC";
		
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = PROJECTION_IMG_BUCKET;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = BUCKET_ORDER_BY;
		
		// With no selection, every image row comes back, one per image, and many rows share a
		// bucket.
		Cursor cursor = getActivity().getContentResolver().query(images,
				projection, // Which columns to return
				selection, // Which rows to return (all rows)
				selectionArgs, // Selection arguments (none)
				sortOrder // Ordering
				);
		
		return cursor;
	}

	private Intent buildIntent(ArrayList<String> imgsList) {
		Intent intent = new Intent(getActivity(), SelectImgGridViewActivity.class);
		intent.putStringArrayListExtra("img_list", imgsList);
		intent.putExtra(MediaChooserUtil.SELECT_TYPE, selectType);
		return intent;
	}

	private void configureAdapter(final Cursor cursor) {
		try {
			BucketEntry entry;
			while (cursor.moveToNext()) {
				entry = new BucketEntry(cursor.getInt(INDEX_BUCKET_ID),
						cursor.getString(INDEX_BUCKET_NAME),
						cursor.getString(INDEX_BUCKET_URL)
				);
				// contains uses BucketEntry.equals, which compares ids only. Each row therefore
				// scans the list, and the first row for each bucket wins.
				if (!data.contains(entry)) {
					data.add(entry);
				}
			}

			// With no rows the list gets no adapter and stays empty.
			if (cursor.getCount() > 0) {
				mAdapter = new SelectImgListViewAdapter(getActivity(), data);
				mListView.setAdapter(mAdapter);
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			cursor.close();
		}
	}

	/**
	 * 获取BucketImageFragment实例
	 * @param selectType 选择来源
	 * @return
	 */
	public static BucketImageFragment getInstance(int selectType) {
		BucketImageFragment fragment = new BucketImageFragment();
		Bundle args = new Bundle();
		args.putInt(MediaChooserUtil.SELECT_TYPE, selectType);
		fragment.setArguments(args);
		return fragment;
	}

	private void initData() {
		data = new ArrayList<BucketEntry>();
		// Expects the arguments Bundle that getInstance sets.
		selectType = getArguments().getInt(MediaChooserUtil.SELECT_TYPE);
		configureAdapter(buildCursor());
	}

	private void setupListeners() {
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	            viewImages(position);
	        }
	    });
	}

    private void setupViews(View view) {
    	mListView = (ListView) view.findViewById(R.id.select_img_fragment_listview);
		final PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, false);
		mListView.setOnScrollListener(listener);
    }

    private void viewImages(int position) {
        // The position indexes data directly because the adapter was built on this same list.
        BucketEntry item = data.get(position);
        ArrayList<String> imgsList = getImgsList(item.getBucketName());
        Intent intent = buildIntent(imgsList);
        
        // Started from the host activity, so the result goes to the activity's onActivityResult,
        // not this fragment's.
        getActivity().startActivityForResult(intent, 36);
    }

    protected ArrayList<String> getImgsList(String bucketName) {
    	// Passes the folder's name, not its id.
    	Cursor cursor = MediaChooserUtil.createImgsCursor(getActivity(), bucketName);
        ArrayList<String> imgsList = new ArrayList<>();
        
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            String bucketUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)).toString();
            imgsList.add(bucketUrl);
        }
        cursor.close();
		return imgsList;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.select_img_fragment_layout, container, false);
        // 1 初始化控件
        setupViews(view);
        // 2 数据
        initData();
        // 3 监听器
        setupListeners();
        return view;
    }
}
