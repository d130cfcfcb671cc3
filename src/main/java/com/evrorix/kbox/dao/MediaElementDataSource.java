package com.evrorix.kbox.dao;

import android.content.Context;
import android.os.Bundle;

import com.evrorix.kbox.model.MediaElement;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media element helper
 */
public class MediaElementDataSource extends DataSource {
	/**
	 * Fields
	 */
	public static final String FIELD_PROTOCOL = "protocol";
	public static final String FIELD_ENDPOINT = "endpoint";
	public static final String FIELD_PORT = "port";
	public static final String FIELD_PATH = "path";
	public static final String FIELD_VIDEO_URL = "mobile_video_url";
	public static final String FIELD_PLAY_TYPE = "play_type";
	/**
	 * Columns
	 */
	public static final String COLUMN_PROTOCOL = "media_element_protocol";
	public static final String COLUMN_ENDPOINT = "media_element_endpoint";
	public static final String COLUMN_PORT = "media_element_port";
	public static final String COLUMN_PATH = "media_element_path";
	public static final String COLUMN_VIDEO_URL = "media_element_video_url";
	public static final String COLUMN_PLAY_TYPE = "media_element_play_type";
	/**
	 * Content type
	 */
	public static final String CONTENT_TYPE_MP4 = "video/mp4";
	/**
	 * Play type preview
	 */
	public static final int PLAY_TYPE_PREVIEW = 0;
	/**
	 * Play type full
	 */
	public static final int PLAY_TYPE_FULL = 1;
	/**
	 * Play type unauthorized
	 */
	public static final int PLAY_TYPE_UNAUTHORIZED = -1;
	
	
	
	public MediaElementDataSource(Context c) {
		super(c);
	}
	
	
	/**
	 * Get media element info model
	 * 
	 * @param data JSONObject
	 * 
	 * @return MediaElement
	 * @throws JSONException 
	 */
	public static MediaElement getElement(JSONObject data) throws JSONException {
		MediaElement el = new MediaElement();
		int tmpInt;
		
		// Play type
		tmpInt = data.getInt(FIELD_PLAY_TYPE);
		el.setPlayType(tmpInt);
		
		// For unauthorized elements only the play type is read, so connection fields stay unset
		// and getVideoURL must not be used.
		if (el.getPlayType() != PLAY_TYPE_UNAUTHORIZED) {
			// Protocol and path are optional and may be null; endpoint, port and video URL are
			// required and throw if absent.
			if (!data.isNull(FIELD_PROTOCOL)) el.setProtocol(data.getString(FIELD_PROTOCOL));
			
			// Endpoint
			el.setEndpoint(data.getString(FIELD_ENDPOINT));
			
			// Port
			el.setPort(data.getInt(FIELD_PORT));
			
			// Path
			if (!data.isNull(FIELD_PATH)) el.setPath(data.getString(FIELD_PATH));
			
			// Video URL
			el.setVideoUrl(data.getString(FIELD_VIDEO_URL));
		}
		
		return el;
	}
	
	/**
	 * Check if there are unauthorized
	 * 
	 * @param el MediaElement
	 * 
	 * @return boolean
	 */
	public static boolean isUnauthorized(MediaElement el) {
		return el.getPlayType() == PLAY_TYPE_UNAUTHORIZED;
	}
	
	/**
	 * Get a media info model
	 * 
	 * @param raw bundle
	 * 
	 * @return MediaElement
	 */
	public static MediaElement getElement(Bundle bundle) {
		MediaElement el = new MediaElement();
		String tmp_str;
		int tmp_int;
		
		// protocol
		tmp_str = bundle.getString(COLUMN_PROTOCOL);
		if (tmp_str != null) {
			el.setProtocol(tmp_str);
		}
		
		// endpoint
		tmp_str = bundle.getString(COLUMN_ENDPOINT);
		if (tmp_str != null) {
			el.setEndpoint(tmp_str);
		}
		
		// port
		tmp_int = bundle.getInt(COLUMN_PORT, NULL_INT);
		if (tmp_int != NULL_INT) {
			el.setPort(tmp_int);
		}
		
		// path
		tmp_str = bundle.getString(COLUMN_PATH);
		if (tmp_str != null) {
			el.setPath(tmp_str);
		}
		// video url
		tmp_str = bundle.getString(COLUMN_VIDEO_URL);
		if (tmp_str != null) {
			el.setVideoUrl(tmp_str);
		}
		
		// play type
		tmp_int = bundle.getInt(COLUMN_PLAY_TYPE, NULL_INT);
		if (tmp_int != NULL_INT) {
			el.setPlayType(tmp_int);
		}
		
		return el;
	}
	
	/**
	 * Transform media element model to bundle
	 * 
	 * @param el MediaElement
	 * @param bundle
	 * 
	 * @return Bundle
	 */
	public static Bundle getBundle(MediaElement el, Bundle bundle) {
		String tmp_str;
		int tmp_int;
		
		// protocol
		tmp_str = el.getProtocol();
		if (tmp_str != null) {
			bundle.putString(COLUMN_PROTOCOL, tmp_str);
		}
		
		// endpoint
		tmp_str = el.getEndpoint();
		if (tmp_str != null) {
			bundle.putString(COLUMN_ENDPOINT, tmp_str);
		}
		
		// port
		tmp_int = el.getPort();
		if (tmp_int != NULL_INT) {
			bundle.putInt(COLUMN_PORT, tmp_int);
		}
		
		// path
		tmp_str = el.getPath();
		if (tmp_str != null) {
			bundle.putString(COLUMN_PATH, tmp_str);
		}
		
		// video url
		tmp_str = el.getVideoUrl();
		if (tmp_str != null) {
			bundle.putString(COLUMN_VIDEO_URL, tmp_str);
		}
		
		// play type
		tmp_int = el.getPlayType();
		if (tmp_int != NULL_INT) {
			bundle.putInt(COLUMN_PLAY_TYPE, tmp_int);
		}
		
		return bundle;
	}
	
	/**
	 * Get media info dto
	 * 
	 * @param el MediaElment
	 * @param metadata MediaMetadata
	 * 
	 * @return MediaInfo
	 */
	public static MediaInfo getMediaInfo(MediaElement el, MediaMetadata metadata) {
		String videoUrl = getVideoURL(el);
		MediaInfo info = new MediaInfo.Builder(videoUrl)
		        .setContentType(CONTENT_TYPE_MP4)
		        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
		        .setMetadata(metadata)
		        .build();
		
		return info;
	}
	
	/**
	 * Concat video url
	 * 
	 * @param el MediaElement
	 * 
	 * @return URL String
	 */
	public static String getVideoURL(MediaElement el) {
		String res = new String();
		if (el.hasProtocol()) res += el.getProtocol();
		res += el.getEndpoint();
		res += ":" + el.getPort();
		if (el.getPath() != null) res += el.getPath(); 
		res += "/" + el.getVideoUrl();
		
		return res;
	}
}
