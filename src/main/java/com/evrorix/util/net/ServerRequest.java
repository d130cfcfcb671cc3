/*
 * Sends HTTP GET and POST requests for text, and GET requests for images, each on its own
 * AsyncTask, and hands the outcome to a ServerResponse or ServerBitmapResponse callback. The
 * public post, get and getBitmap methods store the handler on the instance, build the URL and
 * start a task. Each task's doInBackground runs its request through doExecute, which makes a fresh
 * client with getHttpClient and records the response in currResponse. The task then calls
 * onSuccess on status 200, or onError with the status, or with ERROR_STATUS when the request
 * throws. abort cancels whichever tasks are still referenced.
 */
package com.evrorix.util.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ServerRequest {

	/**
	 * Scheme strings that getPath puts in front of the endpoint, chosen by the isSecure flag.
	 */
	public static final class Protocol {
		public static final String Http = "http";
		public static final String Https = "https";
	}

	/**
	 * Ports the three-argument constructor passes in; getPath writes the chosen one into every
	 * URL, even when it is the scheme's usual port.
	 */
	public static final class DefaultPort {
		public static final int Http = 80;
		public static final int Https = 443;
	}

	/**
	 * Passed to onError when a request throws instead of returning a status; HTTP status codes are
	 * never negative, so callers can tell the two apart.
	 */
	public static final int ERROR_STATUS = -1;

	/**
	 * Host text that getPath places between "://" and the port separator; only the constructor
	 * sets it.
	 */
	private String endpoint;
	private ServerResponse responseHandler;
	private List<NameValuePair> request_params;
	private HashMap<String, String> request_headers;
	private ServerRequestPostTask postTask;
	private ServerRequestGetTask getTask;
	private ServerBitmapResponse bitmapResponseHandler;
	private ServerRequestGetBitmapTask getBitmapTask;
	/**
	 * Last response returned by doExecute, kept so that the next request can drain it; the text
	 * tasks clear it after reading, and the bitmap task does not.
	 */
	private HttpResponse currResponse;
	private int port;
	private int securePort;
	private String controller;
	private boolean isDebug;
	private String scope;

	/**
	 * Uses ports 80 and 443 and turns debug off, so getHttpClient returns a plain default client.
	 */
	public ServerRequest(String endpoint, String scope, String controller) {
		this(endpoint, scope, controller, DefaultPort.Http,
				DefaultPort.Https, false);
	}

	public ServerRequest(String endpoint, String scope, String controller, int port, int securePort, boolean isDebug) {
		setPort(port);
		setSecurePort(securePort);
		setDebug(isDebug);
		this.endpoint = endpoint;
		setScope(scope);
		setController(controller);
	}

	/**
	 * Handler, params and headers are stored on the instance; each task takes its own when it is
	 * made, so a second call before the task runs does not change what the first task sends.
	 */
	public void post(String path, boolean isSecure,
			List<NameValuePair> params,
			HashMap<String, String> headers,
			ServerResponse responseHandler) {

		this.responseHandler = responseHandler;
		this.request_params = params;
		setRequestHeaders(headers);
		// No query string is added here; the params travel as a form body that the task builds.
		String url = getPath(path, isSecure);

		setPostTask(new ServerRequestPostTask());
		getPostTask().execute(url);
	}

	/**
	 * Only the latest task of each kind is held, because each new call overwrites the field, so
	 * tasks started by earlier calls are not reached. References are cleared afterwards, so a
	 * second call does nothing.
	 */
	public void abort() {

		if(getPostTask() != null) {
			// doCancel also aborts the HTTP request once the task has built it, which unblocks a
			// read in progress; before doInBackground runs, only the AsyncTask is cancelled.
			getPostTask().doCancel(true);
			setPostTask(null);
		}

		if(getGetTask() != null) {
			getGetTask().doCancel(true);
			setGetTask(null);
		}

		if(getGetBitmapTask() != null) {
			// The bitmap task has no doCancel, so its request is not aborted; cancel(true) only
			// interrupts the worker thread.
			getGetBitmapTask().cancel(true);
			setGetBitmapTask(null);
		}
	}

	public void get(String path, boolean isSecure,
			List<NameValuePair> params,
			ServerResponse responseHandler) {

		this.responseHandler = responseHandler;
		String url = getPath(path, isSecure);
		// Example: path "/list" with a=1 gives ".../list?a=1", and an empty list leaves the URL
		// unchanged. The list must not be null, because its size is read.
		url += paramsToString(params);
		setGetTask(new ServerRequestGetTask());
		getGetTask().execute(url);
	}

	private HttpResponse doExecute(HttpUriRequest req) throws IOException {

		// Two tasks from one instance share this field, so one can drain a response the other is
		// still reading. A bodyless response has no entity to drain.
		if(getCurrResponse() != null) {
			if(getCurrResponse().getEntity() != null) getCurrResponse().getEntity().consumeContent();
			setCurrResponse(null);
		}

		// getHttpClient builds a new client for every request, so calls share no connection
		// manager.
		HttpResponse res = getHttpClient().execute(req);
		setCurrResponse(res);
		return res;
	}
	
	/**
	 * Outside debug mode the client uses the library's default schemes, but the URL from getPath
	 * still carries an explicit port, so that port is used either way.
	 */
	private DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		
		// In debug mode the client uses the configured ports
		if(isDebug()) {
			try {
			    SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			
			    HttpParams params = new BasicHttpParams();
			    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			
			    SchemeRegistry registry = new SchemeRegistry();
			    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), getPort()));
			    registry.register(new Scheme("https", sf, getSecurePort()));
			
			    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		
			    client = new DefaultHttpClient(ccm, params);
			} catch (Exception e) {
			    // On any failure above, the plain client created first is returned unchanged.
			    e.printStackTrace();
			    Log.e("Kbox", e.getLocalizedMessage());
			}
		}
		
		return client;
	}

	/**
	 * path is used as the whole URL: getPath is not applied, so scheme, endpoint, port, scope and
	 * controller are not added.
	 */
	public void getBitmap(String path,
			List<NameValuePair> params,
			ServerBitmapResponse responseHandler) {
		setBitmapResponseHandler(responseHandler);
		String url = path;
		url += paramsToString(params);
		ServerRequestGetBitmapTask task = new ServerRequestGetBitmapTask();
		setGetBitmapTask(task);
		task.execute(url);
	}

	/**
	 * Callbacks are made from doInBackground, so they run on the AsyncTask worker thread, not the
	 * UI thread; the returned string is the body on status 200 and empty otherwise.
	 */
	private class ServerRequestGetTask extends AsyncTask<String, Void, String> {

		private HttpGet get;
		private final ServerResponse responseHandler = ServerRequest.this.responseHandler;

		public void doCancel(boolean mayInterruptIfRunning) {

			if(getGet() != null) {
				getGet().abort();
			}
			cancel(mayInterruptIfRunning);
		}

		@Override
		protected String doInBackground(String... params) {
			HttpGet get = new HttpGet(params[0]);

			String response = "";
			try {
				setGet(get);
				HttpResponse res = doExecute(get);
				int statusCode = res.getStatusLine().getStatusCode();
				if(statusCode == HttpStatus.SC_OK) {
					// The body is decoded as UTF-8 when the response declares no charset.
					response = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
					responseHandler.onSuccess(response);
				} else {
					responseHandler.onError(statusCode);
				}
				// Drains the body, if any, so the connection is freed before the field is cleared.
				if(res.getEntity() != null) res.getEntity().consumeContent();
				setCurrResponse(null);
				
			} catch (ClientProtocolException e) {
				// ClientProtocolException is a subclass of IOException, so it has to be caught
				// before the IOException clause.
				Log.e("Kbox", e.getLocalizedMessage());
				responseHandler.onError(ERROR_STATUS);
			} catch (IOException e) {
				Log.e("Kbox", e.getLocalizedMessage());
				responseHandler.onError(ERROR_STATUS);
			} catch (Exception e) {
				// Runtime exceptions land here too, including one thrown inside onSuccess, in
				// which case the same handler then also gets onError(ERROR_STATUS).
				Log.e("Kbox", e.getLocalizedMessage());
				responseHandler.onError(ERROR_STATUS);
			}
			return response;
		}

		public HttpGet getGet() {
			return get;
		}

		public void setGet(HttpGet get) {
			this.get = get;
		}
	}

	/**
	 * Example: a=1 and b="x y" give "?a=1&b=x+y"; names are not encoded, and only values are.
	 */
	private String paramsToString(List<NameValuePair> params) {
		// Each pair is appended with a trailing "&", which the substring step removes once at the
		// end; a pair whose value fails to encode is skipped whole, because the entire append sits
		// inside the try.
		String s = "";
		if(params.size() > 0) {
			s += "?";
			for(NameValuePair param : params) {
				try {
					s += param.getName() + "=" + URLEncoder.encode(param.getValue(), HTTP.UTF_8) + "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			s = s.substring(0, (s.length()) - 1);
		}
		return s;
	}

	private String getPath(String path, boolean isSecure) {
		String url = new String();
		url = url + ((isSecure) ? Protocol.Https : Protocol.Http);
		url = url + "://" + endpoint;
		url = url + ":";
		url = url + ((isSecure) ? getSecurePort() : getPort());
		url = url + getScope();
		url = url + getController();
		url = url + path;
		Log.d("Kbox", url);
		return url;
	}

	/**
	 * The header map is iterated before the try, so it must not be null. Unlike the GET task, this
	 * task has no catch for other exceptions, so a runtime failure is not reported through
	 * onError.
	 */
	private class ServerRequestPostTask extends AsyncTask<String, Void, String> {

		private HttpPost post;
		private final ServerResponse responseHandler = ServerRequest.this.responseHandler;
		private final List<NameValuePair> request_params = ServerRequest.this.request_params;
		private final HashMap<String, String> request_headers = getRequestHeaders();

		public void doCancel(boolean mayInterruptIfRunning) {

			if(getPost() != null) {
				getPost().abort();
			}
			cancel(mayInterruptIfRunning);
		}

		@Override
		protected String doInBackground(String... params) {
			HttpPost post = new HttpPost(params[0]);
			
			for(String key : request_headers.keySet()) {
				post.addHeader(key, request_headers.get(key));
			}
			
			String response = "";
			try {
				setPost(post);
				// The captured params are form-encoded as UTF-8 into the request body; an empty
				// list sends an empty body.
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(
						request_params, HTTP.UTF_8);
				post.setEntity(ent);

				HttpResponse res = doExecute(post);
				int statusCode = res.getStatusLine().getStatusCode();
				if(statusCode == HttpStatus.SC_OK) {
					// No default charset is passed here, so a body without a declared charset is
					// decoded with the library's default rather than UTF-8 as in the GET task.
					response = EntityUtils.toString(res.getEntity());
					responseHandler.onSuccess(response);
				} else {
					responseHandler.onError(statusCode);
				}
				// This draining step works as in the GET task, so currResponse no longer points at
				// this response when the next request starts.
				if(res.getEntity() != null) res.getEntity().consumeContent();
				setCurrResponse(null);
			} catch (UnsupportedEncodingException e) {
				Log.e("Kbox", e.getLocalizedMessage());
				responseHandler.onError(ERROR_STATUS);
			} catch (ClientProtocolException e) {
				Log.e("Kbox", e.getLocalizedMessage());
				responseHandler.onError(ERROR_STATUS);
			} catch (IOException e) {
				Log.e("Kbox", e.getLocalizedMessage());
				responseHandler.onError(ERROR_STATUS);
			}

			return response;
		}

		public HttpPost getPost() {
			return post;
		}

		public void setPost(HttpPost post) {
			this.post = post;
		}
	}

	public ServerRequestPostTask getPostTask() {
		return postTask;
	}

	public void setPostTask(ServerRequestPostTask postTask) {
		this.postTask = postTask;
	}

	public ServerRequestGetTask getGetTask() {
		return getTask;
	}

	public void setGetTask(ServerRequestGetTask getTask) {
		this.getTask = getTask;
	}

	public HashMap<String, String> getRequestHeaders() {
		return request_headers;
	}

	public void setRequestHeaders(HashMap<String, String> request_headers) {
		this.request_headers = request_headers;
	}

	public ServerBitmapResponse getBitmapResponseHandler() {
		return bitmapResponseHandler;
	}

	public void setBitmapResponseHandler(ServerBitmapResponse bitmapResponseHandler) {
		this.bitmapResponseHandler = bitmapResponseHandler;
	}

	private final class ServerRequestGetBitmapTask extends
			AsyncTask<String, Void, Void> {

		private final ServerBitmapResponse bitmapResponseHandler = getBitmapResponseHandler();

		@Override
		protected Void doInBackground(String... params) {
			HttpGet req = new HttpGet(params[0]);

			try {
				HttpResponse res = doExecute(req);
				int status = res.getStatusLine().getStatusCode();
				if(status == HttpStatus.SC_OK) {
					HttpEntity entity = res.getEntity();
				    // Reading the whole body also drains the entity; on other statuses the body
				    // stays unread until the next doExecute on this instance drains it.
				    byte[] data = EntityUtils.toByteArray(entity);
	
				    // decodeByteArray returns null for bytes it cannot decode, so onSuccess can
				    // receive null.
				    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					bitmapResponseHandler.onSuccess(bitmap);
				} else {
					bitmapResponseHandler.onError(status);
				}
			} catch (ClientProtocolException e) {
				Log.e("Kbox", e.getLocalizedMessage());
				bitmapResponseHandler.onError(ERROR_STATUS);
			} catch (IOException e) {
				Log.e("Kbox", e.getLocalizedMessage());
				bitmapResponseHandler.onError(ERROR_STATUS);
			}

			return null;
		}
	}

	public ServerRequestGetBitmapTask getGetBitmapTask() {
		return getBitmapTask;
	}

	public void setGetBitmapTask(ServerRequestGetBitmapTask getBitmapTask) {
		this.getBitmapTask = getBitmapTask;
	}

	public HttpResponse getCurrResponse() {
		return currResponse;
	}

	public void setCurrResponse(HttpResponse currResponse) {
		this.currResponse = currResponse;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Only URLs built by later get and post calls pick up the new port, because each task receives
	 * its URL string when it starts.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public int getSecurePort() {
		return securePort;
	}

	public void setSecurePort(int securePort) {
		this.securePort = securePort;
	}

	public String getController() {
		return controller;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * getHttpClient reads this flag when each request runs, so it also affects tasks that have
	 * already been started but have not yet executed.
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
