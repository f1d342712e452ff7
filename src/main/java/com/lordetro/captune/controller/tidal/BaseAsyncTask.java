package com.lordetro.captune.controller.tidal;

import android.os.AsyncTask;

import com.lordetro.captune.AppConstants.TidalConstants;
import com.lordetro.captune.utilities.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one TIDAL web API request off the main thread. A subclass builds the query string and the
 * body and parses the reply; getData, postData and deleteData store the request and start the
 * task with the default serial execute(), so parses never run side by side.
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "BaseAsyncTask";

	/**
	 * System property with the API base, e.g. "http://127.0.0.1:8089". When set, it replaces the
	 * scheme, host and port of every request URL; when unset, the URLs go out as written.
	 */
	public static final String API_BASE_PROPERTY = "captune.tidal.base";

	private int mHttpMethod;

	private String mUrl;

	private String mETag;

	private String mResponseETag;

	/**
	 * The query string appended to the url, starting with '?'.
	 */
	protected abstract String makeRequest();

	/**
	 * The form pairs of a POST body.
	 */
	protected abstract List<NameValuePair> postRequest();

	/**
	 * A JSON POST body; null sends the form pairs instead.
	 */
	protected abstract String postRequestWithJsonString();

	/**
	 * Called off the main thread with the HTTP status and the body. An empty 2xx body arrives as
	 * TidalUtils.RESULT_SUCCESS.
	 */
	protected abstract void processResponse(int status, String body);

	/**
	 * Called off the main thread when the request could not be made or read.
	 */
	protected abstract void processError();

	/**
	 * Called on the main thread once the request has ended.
	 */
	protected abstract void updateUi();

	public void getData(String url) {
		startRequest(TidalConstants.HTTP_GET, url, null);
	}

	public void postData(String url) {
		startRequest(TidalConstants.HTTP_POST, url, null);
	}

	/**
	 * The eTag is sent as If-None-Match.
	 */
	public void postData(String url, String eTag) {
		startRequest(TidalConstants.HTTP_POST, url, eTag);
	}

	public void deleteData(String url) {
		startRequest(TidalConstants.HTTP_DELETE, url, null);
	}

	/**
	 * The eTag is sent as If-None-Match.
	 */
	public void deleteData(String url, String eTag) {
		startRequest(TidalConstants.HTTP_DELETE, url, eTag);
	}

	/**
	 * The ETag header of the last response, or null when it had none.
	 */
	public String getETagFromHeaders() {
		return mResponseETag;
	}

	private void startRequest(int method, String url, String eTag) {
		mHttpMethod = method;
		mUrl = url;
		mETag = eTag;
		execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			// A null url (a request type with no address) ends in processError like any failure.
			String url = rebase(mUrl) + makeRequest();
			Logger.i(TAG, "API REQUEST:- " + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (mETag != null) {
				connection.setRequestProperty("If-None-Match", mETag);
			}
			if (mHttpMethod == TidalConstants.HTTP_POST) {
				connection.setRequestMethod("POST");
				String body = postRequestWithJsonString();
				String contentType = "application/json";
				if (body == null) {
					body = URLEncodedUtils.format(postRequest(), "UTF-8");
					contentType = "application/x-www-form-urlencoded";
				}
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
				// Not in streaming mode: there the JDK's connection throws on a 401 instead of
				// returning it with its body.
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			} else if (mHttpMethod == TidalConstants.HTTP_DELETE) {
				connection.setRequestMethod("DELETE");
			} else {
				connection.setRequestMethod("GET");
			}

			int status = connection.getResponseCode();
			mResponseETag = connection.getHeaderField("ETag");
			String body = readBody(status >= 400 ? connection.getErrorStream()
					: connection.getInputStream());
			if (status >= 200 && status < 300 && body.length() == 0) {
				body = TidalUtils.RESULT_SUCCESS;
			}
			processResponse(status, body);
		} catch (Exception e) {
			Logger.i(TAG, "API REQUEST FAILED:- " + e);
			processError();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		updateUi();
	}

	/**
	 * Swaps scheme, host and port of the url for the value of API_BASE_PROPERTY when it is set.
	 */
	private static String rebase(String url) {
		String base = System.getProperty(API_BASE_PROPERTY);
		if (base == null || base.length() == 0) {
			return url;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", base);
	}

	/**
	 * Copies the status and subStatus that the JSON body of a failed request carries into the response.
	 */
	protected static void readFailure(JSONObject body, TidalResponse response) throws JSONException {
		if (body.has("status")) {
			response.setStatus(body.getInt("status"));
		}
		if (body.has("subStatus")) {
			response.setSubStatus(body.getInt("subStatus"));
		}
	}

	private static String readBody(InputStream in) throws java.io.IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int read;
		while ((read = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
