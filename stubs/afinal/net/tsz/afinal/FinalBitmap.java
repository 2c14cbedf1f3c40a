/*
 * A small stand-in for the afinal library (net.tsz.afinal), which no registry serves, written
 * from this app's calls (utils/HFinalBitmap): one shared instance that loads an image from a URL
 * (or a local path, as afinal also does) into an ImageView, with a loading and a failure bitmap,
 * caching it in memory and on disk, and gives back cached bitmaps by URL. The loading and both
 * caches are handed on to Universal Image Loader.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class FinalBitmap {
	private static FinalBitmap mFinalBitmap;
	private final Context mContext;
	private String mCachePath;
	private Bitmap mLoadingBitmap;
	private Bitmap mLoadfailBitmap;

	private FinalBitmap(Context context) {
		mContext = context;
		mCachePath = defaultCachePath();
	}

	public static synchronized FinalBitmap create(Context ctx) {
		if (mFinalBitmap == null) {
			mFinalBitmap = new FinalBitmap(ctx.getApplicationContext());
		}
		return mFinalBitmap;
	}

	/**
	 * As in afinal, the disk cache directory is fixed when the cache is first set up (at the first
	 * display, unless the app has already set up Universal Image Loader itself); later calls do
	 * not move it.
	 */
	public FinalBitmap configDiskCachePath(String strPath) {
		if (!TextUtils.isEmpty(strPath)) {
			mCachePath = strPath;
		}
		return this;
	}

	public FinalBitmap configLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
		return this;
	}

	public FinalBitmap configLoadfailImage(Bitmap bitmap) {
		mLoadfailBitmap = bitmap;
		return this;
	}

	public void display(View imageView, String uri) {
		display(imageView, uri, 0, 0);
	}

	/** width and height: the size to decode to; 0 means the view's own size. */
	public void display(View imageView, String uri, final int width, final int height) {
		ImageLoader loader = loader();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable(mLoadingBitmap))
				.showImageForEmptyUri(drawable(mLoadfailBitmap))
				.showImageOnFail(drawable(mLoadfailBitmap))
				.cacheInMemory(true).cacheOnDisc(true).build();
		if (imageView instanceof ImageView) {
			loader.displayImage(toUri(uri), new ImageViewAware((ImageView) imageView) {
				@Override
				public int getWidth() {
					return width > 0 ? width : super.getWidth();
				}

				@Override
				public int getHeight() {
					return height > 0 ? height : super.getHeight();
				}
			}, options);
		} else {
			// afinal shows the image as the background of any other view.
			final View view = imageView;
			view.setBackgroundDrawable(drawable(mLoadingBitmap));
			loader.loadImage(toUri(uri), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
					view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), loadedImage));
				}
			});
		}
	}

	/** The bitmap cached for this URL, from memory or else from the disk cache; null if none. */
	public Bitmap getBitmapFromCache(String key) {
		ImageLoader loader = loader();
		String uri = toUri(key);
		List<Bitmap> cached = MemoryCacheUtil.findCachedBitmapsForImageUri(uri, loader.getMemoryCache());
		if (!cached.isEmpty()) {
			return cached.get(0);
		}
		File file = DiscCacheUtil.findInCache(uri, loader.getDiscCache());
		return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private ImageLoader loader() {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (FinalBitmap.class) {
			if (!loader.isInited()) {
				File dir = new File(mCachePath);
				if (!dir.isAbsolute()) {
					dir = new File(defaultCachePath());
				}
				loader.init(new ImageLoaderConfiguration.Builder(mContext)
						.discCache(new UnlimitedDiscCache(dir)).build());
			}
		}
		return loader;
	}

	/** afinal's default disk cache directory. */
	private String defaultCachePath() {
		return new File(StorageUtils.getCacheDirectory(mContext), "afinalCache").getAbsolutePath();
	}

	private Drawable drawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
	}

	/** afinal reads anything that is not http(s) as a local file. */
	private static String toUri(String uri) {
		if (uri == null || uri.length() == 0 || uri.contains("://")) {
			return uri;
		}
		return "file://" + uri;
	}
}
