package com.valtavo.mobmarket.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows pictures from the web in ImageViews. The default picture is shown at once; the picture is
 * then taken from the memory cache or downloaded off the main thread, and set on the main thread
 * if the ImageView still asks for that url (list rows are recycled).
 */
public class ImageLoader {

	private static final int CONNECT_TIMEOUT = 30000;

	// Shared by every loader; daemon threads, so they never keep the process alive.
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	final int mDefaultResId;

	// Sized in kilobytes: an eighth of the memory the process may use.
	LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	// The url each ImageView asks for last.
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, int defaultResId) {
		mDefaultResId = defaultResId;
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);

		Bitmap bitmap = (url != null ? memoryCache.get(url) : null);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		else {
			imageView.setImageResource(mDefaultResId);
			// Nothing to download for an empty url: the default picture stays.
			if (url != null && url.length() > 0)
				executorService.submit(new PhotoLoader(url, imageView));
		}
	}

	private Bitmap getBitmap(String url) {
		try {
			byte[] data;

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(CONNECT_TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				data = readAll(connection.getInputStream());
			} finally {
				connection.disconnect();
			}

			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		catch (Throwable e) {
			// A failed download or an unreadable picture leaves the default picture.
			return null;
		}
	}

	private static byte[] readAll(InputStream inputStream) throws java.io.IOException {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = inputStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, count);
			return outputStream.toByteArray();
		} finally {
			inputStream.close();
		}
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	class PhotoLoader implements Runnable {
		final String url;
		final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView))
				return;

			final Bitmap bitmap = getBitmap(url);
			if (bitmap != null)
				memoryCache.put(url, bitmap);

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (imageViewReused(url, imageView))
						return;
					if (bitmap != null)
						imageView.setImageBitmap(bitmap);
					else
						imageView.setImageResource(mDefaultResId);
				}
			});
		}
	}
}
