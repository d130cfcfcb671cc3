package com.evrorix.kbox.dao;

import android.content.Context;
import android.os.Bundle;
import android.widget.VideoView;

import com.evrorix.kbox.model.MediaState;

public class MediaStateDataSource extends DataSource {
	/**
	 * Stream position
	 */
	public static final String COLUMN_POSITION = "media_state_position";
	/**
	 * Pause position
	 */
	public static final  String COLUMN_PAUSE_POSITION = "media_state_pause_position";
	/**
	 * Play time
	 */
	public static final String COLUMN_PLAY_TIME = "media_state_play_time";
	/**
	 * Is playing
	 */
	public static final String COLUMN_IS_PLAYING = "media_state_is_playing";
	/**
	 * Preview limit 30 secs
	 */
	public static final long LIMIT_PREVIEW = 30000;
	
	
	
	public MediaStateDataSource(Context c) {
		super(c);
	}
	
	/**
	 * Get a media state model
	 * 
	 * @param bundle
	 * 
	 * @return MediaState
	 */
	public static MediaState getElement(Bundle bundle) {
		MediaState el = new MediaState();
		long tmp_long;
		boolean tmp_bool;
		
		// position
		tmp_long = bundle.getLong(COLUMN_POSITION, NULL_INT);
		// Only positive positions are restored, so 0 and the missing default leave the model
		// value.
		if (tmp_long > 0) {
			el.setPosition(tmp_long);
		}
		
		// pause position
		tmp_long = bundle.getLong(COLUMN_PAUSE_POSITION, NULL_INT);
		if (tmp_long > 0) {
			el.setPausePosition(tmp_long);
		}
		
		// play time
		tmp_long = bundle.getLong(COLUMN_PLAY_TIME, NULL_INT);
		if (tmp_long != NULL_INT) {
			el.setPlayTime(tmp_long);
		}
		
		// is playing
		tmp_bool = bundle.getBoolean(COLUMN_IS_PLAYING, true);
		el.setPlaying(tmp_bool);
		
		return el;
	}
	
	/**
	 * Clone real object
	 * 
	 * @param el
	 * 
	 * @return MediaState
	 */
	public static MediaState cloneElement(MediaState el) {
		// Pause position is not copied; the clone holds only position, play time and playing
		// state.
		MediaState clone = new MediaState();
		// position
		clone.setPosition(el.getPosition());
		// play time
		clone.setPlayTime(el.getPlayTime());
		// is playing
		clone.setPlaying(el.isPlaying());
		
		return clone;
	}
	
	/**
	 * Copy and restore clone properties to real object
	 * 
	 * @param el
	 * @param clone
	 */
	public static void updateElement(MediaState el, MediaState clone) {
		// is playing
		el.setPlaying(clone.isPlaying());
		// play time
		el.setPlayTime(clone.getPlayTime());
	}
	
	/**
	 * Update state
	 * 
	 * @param el
	 * @param position
	 * @param isPlaying
	 */
	public static void updateElement(MediaState el, long position, boolean isPlaying) {
		// position
		el.setPosition(position);
		// pause  position
		el.setPausePosition(position);
		// playing
		el.setPlaying(isPlaying);
	}
	
	/**
	 * Update state with media
	 * 
	 * @param el
	 * @param videoView
	 */
	public static void updateElement(MediaState el, VideoView videoView) {
		int position = videoView.getCurrentPosition();
		
		// position
		el.setPosition(position);
		// pause  position
		el.setPausePosition(position);
	}
	
	/**
	 * Get bundle data
	 * 
	 * @param el
	 * @param bundle
	 * 
	 * @return Bundle
	 */
	public static Bundle getBundle(MediaState el, Bundle bundle) {
		// position
		bundle.putLong(COLUMN_POSITION, el.getPosition());
		// pause position
		bundle.putLong(COLUMN_PAUSE_POSITION, el.getPausePosition());
		// play time
		bundle.putLong(COLUMN_PLAY_TIME, el.getPlayTime());
		// is playing
		bundle.putBoolean(COLUMN_IS_PLAYING, el.isPlaying());
		
		return bundle;
	}
	
	/**
	 * Get preview remaining
	 * 
	 * @param el
	 * 
	 * @return long
	 */
	public static long getPreviewRemaining(MediaState el) {
		// Remaining preview in seconds, e.g. 12500 ms played gives 17; goes negative once play
		// time exceeds LIMIT_PREVIEW.
		long msecs = LIMIT_PREVIEW - el.getPlayTime();
		return msecsToSecs(msecs);
	}
	
	/**
	 * Save pause position
	 * 
	 * @param el
	 * @param videoView
	 */
	public static MediaState savePausePosition(MediaState el, VideoView videoView) {
		int position = videoView.getCurrentPosition();
		
		// A zero position keeps the earlier pause position instead of overwriting it.
		if (position != 0) {
			el.setPausePosition(position);
		}
		
		return el;
	}
	
	/**
	 * Reset pause position
	 * 
	 * @param el
	 * 
	 * @return MediaState
	 */
	public static MediaState resetPausePosition(MediaState el) {
		el.setPausePosition(0);
		
		return el;
	}
}
