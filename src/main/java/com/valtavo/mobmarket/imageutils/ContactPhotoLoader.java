package com.valtavo.mobmarket.imageutils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows contact photos from the contacts provider: the photo id is the _id of the
 * ContactsContract.Data row that holds the photo bytes. The default picture is shown at once; the
 * photo is read off the main thread and set on the main thread if the ImageView still asks for
 * that photo id.
 */
public class ContactPhotoLoader {

	private static final ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ContactPhotoLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	Context mContext;
	final int mDefaultResId;

	LruCache<Long, Bitmap> memoryCache = new LruCache<Long, Bitmap>(100);

	// The photo id each ImageView asks for last.
	Map<ImageView, Long> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, Long>());

	Handler handler = new Handler(Looper.getMainLooper());

	public ContactPhotoLoader(Context context, int defaultResId) {
		mContext = context.getApplicationContext();
		mDefaultResId = defaultResId;
	}

	public void loadPhoto(final ImageView imageView, final long photoId) {
		imageViews.put(imageView, photoId);

		Bitmap bitmap = memoryCache.get(photoId);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		imageView.setImageResource(mDefaultResId);

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (imageViewReused(photoId, imageView))
					return;

				final Bitmap photo = queryPhoto(photoId);
				if (photo != null)
					memoryCache.put(photoId, photo);

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imageViewReused(photoId, imageView))
							return;
						if (photo != null)
							imageView.setImageBitmap(photo);
						else
							imageView.setImageResource(mDefaultResId);
					}
				});
			}
		});
	}

	private Bitmap queryPhoto(long photoId) {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
					ContactsContract.Data._ID + "=?",
					new String[] { String.valueOf(photoId) },
					null);

			if (cursor != null && cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null)
					return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		catch (Exception e) {
			// No readable photo: the default picture stays.
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	private boolean imageViewReused(long photoId, ImageView imageView) {
		Long tag = imageViews.get(imageView);
		return tag == null || tag.longValue() != photoId;
	}
}
