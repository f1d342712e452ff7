/*
 * Collects a Tidal username and password, logs in, then fetches the account's subscription level
 * before closing the host activity. A login tap checks the fields and connectivity, then
 * loginToTidal shows a blocking progress dialog and runs LoginAsyncTask. On success the session
 * data is saved through TidalUserPreference and a TidalsAsyncTask subscription request follows;
 * its answer arrives in mUserSubscriptionCallback, which stores the level and finishes the
 * activity with RESULT_OK. The forgot-password text opens a dialog whose entered username is sent
 * through ForgotPassAsyncTask, and the outcome is shown as a toast.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.ForgotPassAsyncTask;
import com.lordetro.captune.controller.tidal.LoginAsyncTask;
import com.lordetro.captune.controller.tidal.TidalForgotPassResponse;
import com.lordetro.captune.controller.tidal.TidalLoginResponse;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.SupportedBaseFragment;

public class TidalLoginFragment extends SupportedBaseFragment implements View.OnClickListener
{
    private static final String TAG = "TidalLoginFragment";

    private Button mBtnLogin;

    private EditText mEdtUsername;

    private EditText mEdtPassword;

    /**
     * mUserName and mPwd hold the field texts captured on each login tap. loginToTidal sends them
     * and the login callback stores the trimmed username, so both must be set before loginToTidal
     * runs.
     */
    private String mUserName;

    private String mPwd;

    private TextView mTxtForgotPass;
  
    private View mViewLogin;

    /**
     * Rebuilt on every forgot-password tap; the field keeps only the latest dialog.
     */
    private CustomAlertDialog mForgotPassDialog = null;

    private TidalRequestType mRequestType;
    
    /**
     * Holds the subscription request that the login callback starts after a successful login.
     */
    private TidalsAsyncTask mUserSubscriptionTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mViewLogin = inflater.inflate(R.layout.fragment_tidal_login, container, false);
        mBtnLogin = (Button)mViewLogin.findViewById(R.id.btn_tidal_login);
        mEdtUsername = (EditText)mViewLogin.findViewById(R.id.edt_tidal_user);
        mEdtPassword = (EditText)mViewLogin.findViewById(R.id.edt_tidal_pwd);
        mTxtForgotPass = (TextView)mViewLogin.findViewById(R.id.txt_forgot_pass);
        mBtnLogin.setOnClickListener(this);
        mTxtForgotPass.setOnClickListener(this);

        return mViewLogin;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_tidal_login: 
        	{
        		mUserName = mEdtUsername.getText().toString();
        		mPwd = mEdtPassword.getText().toString();
        		if (isValidFields()) 
        		{ // check if fields are empty
        			
        			// When offline, only the network alert is shown and the fields keep their text
        			// for a retry.
        			if(AppUtils.isNetworkConnected(mActivityContext))
	                	loginToTidal();
	                else
	                {
	                	AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
	    						R.string.network_dialog_error_msg,
	    						R.string.fw_dialog_ok_btn, mActivityContext);
	                }
        		} else 
        		{ // fields are empty
		                // Invalid input clears both fields and replaces any current toast with the
		                // empty-fields message; whitespace-only input counts as empty, as
		                // isValidFields shows.
		                cancelToastMessage();
		                mEdtPassword.setText("");
		            	mEdtUsername.setText("");
		                mToastMessage = Toast.makeText(mActivityContext,
		                        getResources().getString(R.string.tidal_empty_fields), Toast.LENGTH_LONG);
		                mToastMessage.show();
	            }
        		break;
        	}
        case R.id.txt_forgot_pass:
            mForgotPassDialog = new CustomAlertDialog(R.string.tidal_forgot_pass_dialog_tiltle,
                    R.string.tidal_forgot_pass_exter_username, mActivityContext, R.string.popup_ok,
                    R.string.popup_cancel, true, null, null)
            {
                // Runs when the dialog's positive button is pressed. The request goes out
                // asynchronously, and the dialog stays up until a successful recovery calls
                // dismiss.
                public boolean alertPositiveBtnClickListener()
                {
                    // The callback reaches fragment members through TidalLoginFragment.this
                    // because it is nested inside the anonymous dialog subclass.
                    ForgotPassAsyncTask.IOnRecoveryComplete mForgotPassCallback = new ForgotPassAsyncTask.IOnRecoveryComplete()
                    {
                        // Called with the forgot password response.
                        @Override
                        public void onRecovery(TidalForgotPassResponse forgotPassResponse)
                        {
                            // Check to see if response is valid
                            if (forgotPassResponse.isSuccess()) // success.
                            {
                                TidalLoginFragment.this.cancelToastMessage();
                                // On success, a space and the response's communication channel are
                                // appended to the success text.
                                TidalLoginFragment.this.mToastMessage = Toast.makeText(TidalLoginFragment.this.mActivityContext,
                                        TidalLoginFragment.this.getResources()
                                        .getString(R.string.tidal_forgot_pass_success_msg) + " "
                                        + forgotPassResponse.getCommunicationChannel(), Toast.LENGTH_LONG);
                                TidalLoginFragment.this.mToastMessage.show();
                                dismiss();
                            } else
                            {
                                // On failure the dialog stays open, so the username can be
                                // corrected and sent again.
                                TidalLoginFragment.this.cancelToastMessage();
                                TidalLoginFragment.this.mToastMessage = Toast.makeText(TidalLoginFragment.this.mActivityContext,
                                        TidalLoginFragment.this.getResources()
                                        .getString(R.string.tidal_forgot_pass_failure_msg), Toast.LENGTH_LONG);
                                TidalLoginFragment.this.mToastMessage.show();
                            }
                        }
                    };
                    // Send the request to recover the password
                    ForgotPassAsyncTask mForgotPassAsyncTask = new ForgotPassAsyncTask(mForgotPassCallback,
                            TidalLoginFragment.this.mActivityContext);
                    // The text typed into the dialog's edit field is sent untrimmed as the
                    // recovery username.
                    mForgotPassAsyncTask.recoverPassword(getDialogEdtTxt().getText().toString());
                    return true;
                }

                public void alertNegativeBtnClickListener()
                {
                }// do nothing

            };

            AppUtils.showAlert(mForgotPassDialog);
            break;
        }
    }

    /**
     * Created with the fragment and reused for each subscription request started after login; it
     * maps the response to a stored level and decides the activity result.
     */
    private TidalsAsyncTask.IOnTidalAsyncComplete mUserSubscriptionCallback = new TidalsAsyncTask.IOnTidalAsyncComplete() {
		@Override
		public void onTaskCompletion(TidalResponse response) {
			if(response.isSuccess()){
				String type = response.getSubscriptionType();    
				new StringBuilder("subscriptionType:").append(type);
				// Matching ignores case and maps LOSSLESS to 0, HIGH to 1 and NORMAL to 2. Any
				// other type leaves the stored level untouched, yet the activity still finishes
				// with RESULT_OK.
				if(type.equalsIgnoreCase("LOSSLESS")){
					TidalUserPreference.setTidalUserSubscriptionType(mActivityContext, 0);
				}else if(type.equalsIgnoreCase("HIGH")){
					TidalUserPreference.setTidalUserSubscriptionType(mActivityContext, 1);
				}else if(type.equalsIgnoreCase("NORMAL")){
					TidalUserPreference.setTidalUserSubscriptionType(mActivityContext, 2);
				}
				mActivityContext.setResult(Activity.RESULT_OK,null);
				mActivityContext.finish();
			}else{
				// A failed subscription lookup shows the error for its sub-status and sets
				// RESULT_CANCELED without finishing, so the login form stays on screen even though
				// the session was already stored.
				AppUtils.showAlert(R.string.tidal_login_error_title,
						TidalUtils.getErrorMesssage(response.getSubStatus()),
						R.string.fw_dialog_ok_btn, mActivityContext);
				mActivityContext.setResult(Activity.RESULT_CANCELED,null);
				
			}
		}
	};
    
    /**
     * This method will start the Tidal login procedure.
     */
    private void loginToTidal()
    {
        // The progress dialog cannot be cancelled, so the screen stays blocked until the login
        // callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(mActivityContext,
                        AppThemeUtils.getStyleForProgressDialog());
        progressDialog.setMessage(getResources().getString(
                R.string.tidal_signup_progress_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        LoginAsyncTask.OnLoginComplete onLoginComplete = new LoginAsyncTask.OnLoginComplete()
        {
            @Override
            public void onLogin(TidalLoginResponse loginResponse)
            {
                // The dialog is dismissed before the response is checked, so it closes on every
                // outcome; a null response then ends here with no message and no result set.
                if(null != progressDialog)
                    progressDialog.dismiss();    
                if(null != loginResponse)
                {
                    if (loginResponse.isLogin()) 
                    {
                        // Stores the user id, session, country code and trimmed username before
                        // the subscription request, which is sent with the same user id.
                        TidalUserPreference.setTidalPrefernces(mActivityContext, loginResponse.getUserId(),loginResponse.getSession(),
                                        loginResponse.getCountryCode(), mUserName.trim());
                        
                        mRequestType = TidalRequestType.REQUEST_USER_SUBSCRIPTION;
                        mUserSubscriptionTask = new TidalsAsyncTask(mUserSubscriptionCallback,mActivityContext);
                        mUserSubscriptionTask.getUserSubscription(mRequestType,loginResponse.getUserId());
                        
                    } 
                    else 
                    {
                    	// A rejected login shows the error mapped from its sub-status, clears both
                    	// fields and sets RESULT_CANCELED, while leaving the activity open for
                    	// another attempt.
                    	AppUtils.showAlert(R.string.tidal_login_error_title,
    							TidalUtils.getErrorMesssage(loginResponse.getSubStatus()),
    							R.string.fw_dialog_ok_btn, mActivityContext);
                        
                        mEdtPassword.setText("");
                    	mEdtUsername.setText("");
                        mActivityContext.setResult(Activity.RESULT_CANCELED,null);
                    }
                }
            }
        };

        // Only the callback carries the login outcome; the task itself is not stored on the
        // fragment.
        LoginAsyncTask mAysncTask;

        // Creates the login task with the callback that is called when the
        // login request completes.
        mAysncTask = new LoginAsyncTask(onLoginComplete, mActivityContext);

        // Send the request for login
        mAysncTask.login(mUserName, mPwd);      
    }
    
    /**
     * This method will validate the input fields from user.
     * 
     * @return true if both username and password were entered
     */
    private boolean isValidFields()
    {
    	// Each value must be non-null and contain a non-whitespace character: "  " fails, while "
    	// a " passes and is still sent with its spaces.
    	return (null != mUserName && !mUserName.trim().isEmpty()) && (null != mPwd && !mPwd.trim().isEmpty());
    }
    
}
