/*
 * login stores the credentials and starts the inherited POST. On the background thread,
 * BaseAsyncTask reads them back through postRequest and sends them as a UTF-8 form body with no
 * query string. processResponse turns the JSON reply into mLoginResponse, falling back to
 * processError, and updateUi passes the result to the callback on the main thread.
 */
package com.lordetro.captune.controller.tidal;

import android.content.Context;

import com.lordetro.captune.AppConstants.TidalConstants;
import com.lordetro.captune.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Logs in to TIDAL with a user name and password. The callback gets a TidalLoginResponse whose
 * isLogin() tells success; on failure its subStatus is the server's, or 999 for a local failure.
 */
public class LoginAsyncTask extends BaseAsyncTask {

	private static final String TAG = "LoginAsyncTask";

	private OnLoginComplete mCallback;

	protected Context mContext;

	private String mUserName;

	private String mPassword;

	private TidalLoginResponse mLoginResponse;

	public interface OnLoginComplete {
		void onLogin(TidalLoginResponse loginResponse);
	}

	public LoginAsyncTask(OnLoginComplete callback, Context context) {
		mCallback = callback;
		mContext = context;
	}

	/**
	 * Posts username, password and token as a form to the login URL.
	 */
	public void login(String userName, String password) {
		// Stored before postData because postRequest reads them later, on the background thread.
		mUserName = userName;
		mPassword = password;
		postData(TidalConstants.TIDAL_LOGIN_URL);
	}

	@Override
	protected String makeRequest() {
		// Empty because the token travels in the form body, so nothing is appended to the url.
		return "";
	}

	@Override
	protected List<NameValuePair> postRequest() {
		List<NameValuePair> requestParameter = new ArrayList<NameValuePair>();
		requestParameter.add(new BasicNameValuePair("username", mUserName));
		requestParameter.add(new BasicNameValuePair("password", mPassword));
		requestParameter.add(new BasicNameValuePair("token", TidalConstants.TOKEN));
		return requestParameter;
	}

	@Override
	protected String postRequestWithJsonString() {
		return null;
	}

	@Override
	protected void processResponse(int status, String body) {
		try {
			JSONObject responseObject = new JSONObject(body);
			mLoginResponse = new TidalLoginResponse();
			if (status == TidalUtils.HTTP_SUCCESS) {
				// getString throws when a key is missing, so a success reply without sessionId
				// ends in processError with subStatus 999 rather than a half-filled login.
				mLoginResponse.setUserId(responseObject.getString("userId"));
				mLoginResponse.setSession(responseObject.getString("sessionId"));
				mLoginResponse.setCountryCode(responseObject.getString("countryCode"));
				mLoginResponse.setLogin(true);
				mLoginResponse.setSuccess(true);
			} else {
				// Other statuses leave isLogin false and carry the server's status and subStatus
				// when the body has them.
				readFailure(responseObject, mLoginResponse);
			}
		} catch (Exception e) {
			Logger.i(TAG, "login response not readable:- " + e);
			processError();
		}
	}

	@Override
	protected void processError() {
		mLoginResponse = new TidalLoginResponse();
		mLoginResponse.setSubStatus(999);
	}

	@Override
	protected void updateUi() {
		if (mCallback != null)
			mCallback.onLogin(mLoginResponse);
	}
}
