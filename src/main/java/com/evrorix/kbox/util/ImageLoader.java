/*
 * Fetches an image from a URL on a background AsyncTask and shows it in an ImageView. load()
 * creates a task and posts a message delayed by TIMEOUT_EXEC milliseconds. handleMessage then
 * starts the task only if it is still stored and pending. cancel() clears the task, so a cancel
 * during the delay means no request is made. When the download succeeds, onPostExecute runs
 * updateImage on the main thread, which recycles the previous bitmap before showing the new one.
 */
package com.evrorix.kbox.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoader implements Handler.Callback {

	public static final int MSG_EXEC 		= 1;
	public static final int TIMEOUT_EXEC 	= 800;
	
	private ImageView imageView;
	private String url;
	private ImageLoaderTask task;
	
	public ImageLoader(ImageView imageView, String url) {
		setImageView(imageView);
		setUrl(url);
	}
	
	public void load() {
		ImageLoaderTask task = new ImageLoaderTask();
		setTask(task);
		
		// new Handler(this) binds to the calling thread's Looper, so load must run on a thread
		// that has one; the delayed message is delivered there.
		new Handler(this).sendEmptyMessageDelayed(MSG_EXEC, TIMEOUT_EXEC);
	}
	
	/**
	 * cancel(true) may interrupt a running download, and onPostExecute is not called for a
	 * cancelled task; clearing the field makes any pending message skip execution.
	 */
	public void cancel() {
		if (this.getTask() != null) {
			this.getTask().cancel(true);
			setTask(null);
		}
	}
	
	private void updateImage(Bitmap bitmap) {
		setTask(null);
		
		this.recycleImage();
    	this.getImageView().setImageBitmap(bitmap);
    	this.getImageView().setVisibility(View.VISIBLE);
	}
	
	/**
	 * The view is detached from the old bitmap before recycle, so it never holds a recycled
	 * bitmap; drawables that are not bitmaps are left alone.
	 */
	public void recycleImage() {
		Drawable drawable = this.getImageView().getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable){
            Bitmap old_bmp = ((BitmapDrawable)drawable).getBitmap();
            this.getImageView().setImageBitmap(null);
            
            if (old_bmp != null) {
        		old_bmp.recycle();
            }
        }
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean success = false;
		
		switch (msg.what) {
			case MSG_EXEC:
				// An AsyncTask can only run once; load() makes a new task each time, and a second
				// pending message finds the task already started and leaves it.
				if (this.getTask() != null && this.getTask().getStatus() == AsyncTask.Status.PENDING) {
					this.getTask().execute(this);
				}
				break;
		}
		
		return success;
	}
	
	private class ImageLoaderTask extends AsyncTask<ImageLoader, Void, Bitmap> {
		
		private ImageLoader loader;

		@Override
		protected Bitmap doInBackground(ImageLoader... params) {
			ImageLoader loader = params[0];
			this.setLoader(loader);
			return this.loadImage();
		}
		
		/**
		 * Returns null when the URL is malformed, the connection or read fails, or the stream
		 * cannot be decoded; each failure is only logged.
		 */
		private Bitmap loadImage() {
	        Bitmap bitmap = null;
	        try {
	            URL url = new URL(this.getLoader().getUrl());
	            URLConnection conn = url.openConnection();
	            InputStream is = conn.getInputStream();
	            bitmap = BitmapFactory.decodeStream(is);
	            is.close();
	        } catch (MalformedURLException e) {
	            Log.e("Kbox", e.getLocalizedMessage());
	        } catch (IOException e) {
	            Log.e("Kbox", e.getLocalizedMessage());
	        } catch (Exception e) {
	            Log.e("Kbox", e.getLocalizedMessage());
	        }
	        
	        return bitmap;
		}
		
	    @Override
	    protected void onPostExecute(Bitmap result) {
	        super.onPostExecute(result);
	        
	        // A null bitmap leaves the current image and the task field as they are.
	        if (result != null) {
	        	this.getLoader().updateImage(result);
	        }
	    }

		public ImageLoader getLoader() {
			return loader;
		}

		public void setLoader(ImageLoader loader) {
			this.loader = loader;
		}
	}
	
	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ImageLoaderTask getTask() {
		return task;
	}

	public void setTask(ImageLoaderTask task) {
		this.task = task;
	}
	
}
