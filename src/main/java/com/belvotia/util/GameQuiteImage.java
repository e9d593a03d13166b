/*
 * Shows images from URLs in ImageViews and keeps decoded bitmaps in an in-memory LRU cache keyed
 * by URL. showImageByAsyncTask sets a cached bitmap at once. Otherwise it runs NewAsyncTask, which
 * downloads and decodes off the UI thread, caches any non-null bitmap and sets the result on the
 * view.
 */
package com.belvotia.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GameQuiteImage {
    private LruCache<String, Bitmap> mCache;

    @SuppressLint("NewApi")
	public GameQuiteImage() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is a quarter of the heap limit in bytes; for example, a 256 MB maxMemory
        // gives a 64 MB cache.
        int cacheSize = maxMemory / 4;
        mCache = new LruCache<String, Bitmap>(cacheSize) {
        	
            @SuppressLint("NewApi")
			@Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry by its pixel bytes, so the limit counts bytes, not entries.
                return value.getByteCount();
            }
        };
    }

    @SuppressLint("NewApi")
	public void addBitmapToCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, not overwritten.
        if (getBitmapFromCache(key) == null) {
            mCache.put(key, bitmap);
        }
    }

    @SuppressLint("NewApi")
	public Bitmap getBitmapFromCache(String key) {
        return mCache.get(key);
    }
    
    /**
     * 加载图片
     * @param urlString
     * @return
     */
    private Bitmap getBitmapFromURL(String urlString) {
        Bitmap bitmap;
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            
            HttpURLConnection connection =  (HttpURLConnection) url.openConnection();
            is = new BufferedInputStream(connection.getInputStream());
            // decodeStream returns null for data it cannot decode. Any exception also yields null,
            // and the finally block closes the stream either way.
            bitmap = BitmapFactory.decodeStream(is);
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
    
    public void showImageByAsyncTask(ImageView imageView, String url) {
    	Bitmap bitmap = getBitmapFromCache(url);
    	if(bitmap == null) {
    		new NewAsyncTask(imageView).execute(url);
	    } else {
	        imageView.setImageBitmap(bitmap);
	    }
    }
    
    private class NewAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView mImageViews;
        public NewAsyncTask(ImageView imageView) {
            mImageViews = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
        	String url = params[0];
            Bitmap bitmap = getBitmapFromURL(url);
            if(bitmap != null) {
            	addBitmapToCache(url, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A failed download passes null, which clears the view's image.
            mImageViews.setImageBitmap(result);
        }
    }
    
	private ImageView mImageView;
	private String mUrl;
	Handler mHandler = new Handler() {
		// Expects msg.obj to be a Bitmap and shows it in mImageView.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mImageView.setImageBitmap((Bitmap) msg.obj);
			Log.i("LOG", "图片异步加载完成.......");
		};
	};
}
