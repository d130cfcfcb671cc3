/*
 * Base for fragments that carry a callback code through a chain of screens and, once a server
 * response holds a token, store the session and go back to where the flow started. initBundle must
 * run first so mCallback holds the code from the arguments. startNextActivity and
 * startNextFragment pass that code on to the next screen. sessionCallback reads it to choose
 * between restarting RootActivity and reloading the current section.
 */
package com.evrorix.kbox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evrorix.kbox.App;
import com.evrorix.kbox.activity.BaseActivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.dao.AppUserDataSource;
import com.evrorix.kbox.dao.TokenDataSource;
import com.evrorix.kbox.model.AppUser;
import com.evrorix.kbox.model.Token;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionFragment extends Fragment {
	
	/**
	 * Key under which the callback code travels, both as a fragment argument and as an intent
	 * extra.
	 */
	public static final String CALLBACK_NAME = "login_callback";
	
	/**
	 * CALLBACK_ROOT is the default when no code is given, and it is the only code that restarts
	 * RootActivity in sessionCallback; the other two take the reload path.
	 */
	public static final int CALLBACK_ROOT = 0;
	public static final int CALLBACK_SUBSCRIPTION = 1;
	public static final int CALLBACK_PROFILE = 2;
	
	private int mCallback;
	
	/**
	 * With no arguments, or no value under the key, the code falls back to CALLBACK_ROOT.
	 */
	protected void initBundle(){
		Bundle bundle = getArguments();
		
		if(bundle == null)
			bundle = new Bundle();
		
		int callback = bundle.getInt(CALLBACK_NAME, CALLBACK_ROOT);
		this.setmCallback(callback);
	}
	
	/**
	 * For CALLBACK_ROOT it starts a fresh RootActivity and finishes the current one. For any other
	 * code the host must be a RootActivity, or the cast throws; it reloads the section through
	 * dismissView and then the drawer list.
	 */
	protected void sessionCallback(){
		if(getmCallback() == CALLBACK_ROOT){
			Activity activity = getActivity();
			
			Intent intent = new Intent(getActivity(), RootActivity.class);
			
			startActivity(intent);
			
			activity.finish();
		}
		else {
			RootActivity activity = (RootActivity) getActivity();
			
			this.dismissView();
			
			activity.reloadDrawerListView();
		}
	}
	
	public void dismissView(){
		RootActivity activity =
				(RootActivity) getActivity();
		
		activity.reloadSection();
	}
	
	/**
	 * The next activity receives the same callback code, so the flow can still finish at the right
	 * place.
	 */
	protected void startNextActivity(Intent intent){
		intent.putExtra(CALLBACK_NAME, getmCallback());
		startActivity(intent);
	}
	
	/**
	 * Overwrites any callback value already in args, then asks the host BaseActivity to swap in
	 * the fragment, passing this class's name.
	 */
	protected void startNextFragment(Fragment fragment, Bundle args){
		BaseActivity activity =
				(BaseActivity) getActivity();
		
		args.putInt(CALLBACK_NAME, getmCallback());	
		activity.replaceFragment(args, getClass().getName(), fragment);
	}
	
	protected void startNextFragment(Fragment fragment){
		this.startNextFragment(fragment, new Bundle());
	}
	
	/**
	 * Reads the token object and its nested api_user object, then saves both through DAOs that
	 * share one open connection. Returns true only when neither insert returns -1; insertToken is
	 * skipped if insertUser fails. A missing key or a database error is logged and yields false,
	 * and finally closes the DAO on every path.
	 */
	protected boolean setAppSession(JSONObject response){
		Activity activity = getActivity();
		
		boolean success = false;
		
		App app = App.getInstance(activity);
		
		TokenDataSource dao = new TokenDataSource(activity);

		dao.open();
		
		try {
			JSONObject  tokenData = response.getJSONObject("token");
			JSONObject  userData = tokenData.getJSONObject("api_user");
			
			AppUserDataSource adao = new AppUserDataSource(activity, dao);
			
			Token t = dao.getToken(tokenData);
			AppUser user = adao.getUser(userData);
			
			if(adao.insertUser(user) != -1 && dao.insertToken(t) != -1){
				app.setAuthData(t, user);
				success = true;
			}
		} catch (JSONException e) {
			Log.e("Kbox", e.getMessage());
		} catch (SQLException e){
			Log.e("Kbox", e.getMessage());
		} finally {
			dao.close();
		}
		
		return success;
	}

	public int getmCallback() {
		return mCallback;
	}

	public void setmCallback(int mCallback) {
		this.mCallback = mCallback;
	}
	

}
