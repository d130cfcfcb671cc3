/*
 * Builds a thumbnail from a local video file on a background AsyncTask and shows it in an
 * ImageView. load() stores a new task and posts a message delayed by TIMEOUT_EXEC milliseconds.
 * handleMessage starts whatever task is stored at that point, and cancel() stops it from starting
 * by clearing the field. The finished bitmap replaces the view's previous bitmap and recycles it
 * on the main thread.
 */
package com.evrorix.kbox.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class VideoThumb implements Handler.Callback {
	
	public static final int MSG_EXEC 		= 1;
	public static final int TIMEOUT_EXEC 	= 300;
	
	private ImageView imageView;
	private File file;
	private VideoThumbTask task;
	
	public VideoThumb(ImageView imageView, File f) {
		setImageView(imageView);
		setFile(f);
	}
	
	public void load() {
		VideoThumbTask task = new VideoThumbTask();
		setTask(task);
		
		// The Handler uses the calling thread's Looper, so load must be called on a thread that
		// has one.
		new Handler(this).sendEmptyMessageDelayed(MSG_EXEC, TIMEOUT_EXEC);
	}
	
	public void cancel() {
		if (this.getTask() != null) {
			this.getTask().cancel(true);
			setTask(null);
		}
	}
	
	/**
	 * Clears the task, then detaches and recycles the old bitmap before setting the new one, so
	 * the view never shows a recycled bitmap.
	 */
	private void updateImage(Bitmap bmp) {
		setTask(null);
		
		Drawable drawable = this.getImageView().getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable){
            Bitmap old_bmp = ((BitmapDrawable)drawable).getBitmap();
            this.getImageView().setImageBitmap(null);
            old_bmp.recycle();
        }
        
    	this.getImageView().setImageBitmap(bmp);
    	this.getImageView().setVisibility(View.VISIBLE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean success = false;
		
		switch (msg.what) {
			case MSG_EXEC:
				// Runs whatever task is stored when the message arrives; after cancel() the field
				// is null and nothing runs.
				if (this.getTask() != null) {
					this.getTask().execute(this);
				}
				break;
		}
		
		return success;
	}
	
	private class VideoThumbTask extends AsyncTask<VideoThumb, Void, Bitmap> {
		
		private VideoThumb thumb;

		@Override
		protected Bitmap doInBackground(VideoThumb... params) {
			VideoThumb thumb = params[0];
			this.setThumb(thumb);
			return this.loadThumb();
		}
		
		/**
		 * A null file gives a null bitmap without touching the file system; ThumbnailUtils also
		 * returns null when it cannot decode the video.
		 */
		private Bitmap loadThumb() {
			File f = this.getThumb().getFile();
			Bitmap bmp = null;
	        if (f != null) {
	        	bmp = ThumbnailUtils.createVideoThumbnail(
	        			f.getAbsolutePath(), 
	        			MediaStore.Images.Thumbnails.MINI_KIND);
	        }
		            
	        return bmp;
		}
	    
	    @Override
	    protected void onPostExecute(Bitmap result) {
	        super.onPostExecute(result);
	        
	        // Only a non-null thumbnail is shown; otherwise the view keeps its current image.
	        if (result != null) {
	        	this.getThumb().updateImage(result);
	        }
	    }

		public VideoThumb getThumb() {
			return thumb;
		}

		public void setThumb(VideoThumb thumb) {
			this.thumb = thumb;
		}
	}
	
	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public VideoThumbTask getTask() {
		return task;
	}

	public void setTask(VideoThumbTask task) {
		this.task = task;
	}
	
}
