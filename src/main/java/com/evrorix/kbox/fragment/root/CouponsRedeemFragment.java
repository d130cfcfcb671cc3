/*
 * Lets the user type a coupon code and redeem it on the server. The Coupon model is restored from
 * saved state, updated on every keystroke through the text watcher and written back in
 * onSaveInstanceState, so a typed code survives recreation. Submitting posts the coupon's
 * parameters to /coupons/redeem.json and hides the form while waiting. A success toasts and asks
 * RootActivity to reload the section, a refusal toasts and shows the form again, and a failed
 * request or unreadable response shows the error view with retry.
 */
package com.evrorix.kbox.fragment.root;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.dao.CouponDataSource;
import com.evrorix.kbox.model.Coupon;
import com.evrorix.kbox.view.ErrorView;
import com.evrorix.kbox.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsRedeemFragment extends BaseFragment implements ErrorView.OnRetryClickListener, HeaderView.OnHeaderBtnClickListener, TextWatcher {

	private Coupon coupon;
	private View container;
	private EditText codeField;
	private View progressBar;
	private View errorView;
	
	public CouponsRedeemFragment(){
		super();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_root_coupons_redeem, container, false);
        if(isFragmentValid()){
			init(rootView, savedInstanceState);
        }
        return rootView;
    }
	
	private void init(View rootView, Bundle savedInstanceState){
		// Init coupon
		initCoupon(savedInstanceState);
		
		// Init widgets
		initContainer(rootView);
		initProgressBar(rootView);
		initErrorView(rootView);
	}
	
	private void initCoupon(Bundle savedInstanceState){
		// Only saved state is read, not arguments, so a fresh fragment starts from an empty
		// bundle.
		if(savedInstanceState == null){
			savedInstanceState = new Bundle();
		}
		// Init coupon from Bundle
		Coupon coupon = CouponDataSource.getElement(savedInstanceState);
		setCoupon(coupon);
	}
	
	private void initContainer(View rootView){
		View container = rootView.findViewById(R.id.couponsRedeemContainer);
		initHeaderView(container);
		initCodeField(container);
		initSubmitBtn(container);
		setContainer(container);
	}
	
	private void initHeaderView(View containerView){
		// Set header btn listener to handle clicks in order to render previous fragment
		HeaderView headerView =	(HeaderView) containerView.findViewById(R.id.couponsRedeemHeaderView);
		headerView.setOnHeaderBtnClickListener(this);
	}
	
	private void initCodeField(View containerView){
		String code = getCoupon().getCode();
		EditText codeField = (EditText) containerView.findViewById(R.id.couponsRedeemCodeField);
		// The listener is added before setText, so restoring a saved code also passes through
		// onTextChanged and back into the coupon.
		codeField.addTextChangedListener(this);
		if(code != null) codeField.setText(code);
		setCodeField(codeField);
	}
	
	private void initSubmitBtn(View containerView){
    	Button button = (Button) containerView.findViewById(R.id.couponsRedeemSubmitBtn);
    	final CouponsRedeemFragment fragment = this;
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				fragment.submitBtnOnClick(view);
			}
		});
	}
	
	private void submitBtnOnClick(View view){
		requestData();
	}
	
	private void initProgressBar(View rootView){
		View progressBar = rootView.findViewById(R.id.couponsRedeemProgressBar);
		setProgressBar(progressBar);
	}
	
	private void initErrorView(View rootView){
		ErrorView errorView = (ErrorView) rootView.findViewById(R.id.couponsRedeemErrorView);
		errorView.setOnRetryClickListener(this);
		setErrorView(errorView);
	}
	
	private void requestData(){
		final Activity activity = getActivity();
		App app = App.getInstance(activity);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The list is filled in place; the return value is not used.
		CouponDataSource.getParams(getCoupon(), params);
		final CouponsRedeemFragment fragment = this;
		loading();
		app.post("/coupons/redeem.json", params, new ApiClientResponse() {
				
			@Override
			public void onSuccess(JSONObject response) {
				fragment.requestOnSuccess(response);
			}
			
			@Override
			public void onLoading() {
				// Not used
			}
			
			@Override
			public void onLoaded() {
				// Not used
			}
			
			@Override
			public void onError() {
			    fragment.requestOnError();
			}
			
			@Override
			public Activity getActivity() {
				return activity;
			}
		});
	}

	private void requestOnSuccess(JSONObject response){
	    try {
	    	// A response without a "success" boolean throws and takes the error path.
	    	boolean success = response.getBoolean("success");
			loaded();
			int resId;
			if(success){
				resId = R.string.coupon_redeem_success_msg;
				// On success the form stays hidden while the hosting activity reloads the section.
				dismissView();
			}else{
				resId = R.string.coupon_redeem_error_msg;
				// On a refusal the form is shown again with the typed code kept, so the user can
				// fix it and resubmit.
				resetViewState();
			}
			if(resId != -1){
				String msg = getString(resId);
				App.showToast(getActivity(), msg);
			}
	    } catch (JSONException e) {
	        e.printStackTrace();
            Log.e("Kbox", e.getLocalizedMessage());
            // After a parse failure the form stays hidden; only retry or the header button moves
            // on.
            requestOnError();
	    }
    }
	
	private void requestOnError(){
		loaded();
		getErrorView().setVisibility(View.VISIBLE);
	}
    
	private void loading(){
		// Hiding the form while a request runs keeps the submit button from being pressed again.
		getContainer().setVisibility(View.GONE);
		getErrorView().setVisibility(View.GONE);
		getProgressBar().setVisibility(View.VISIBLE);
	}
	
	private void loaded(){
		getProgressBar().setVisibility(View.GONE);
	}
	
	private void resetViewState(){
		getContainer().setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The coupon is written into outState before the base call, and initCoupon reads it back
		// on recreation.
		super.onSaveInstanceState(CouponDataSource.getBundle(getCoupon(), outState));
	}
	
	private void dismissView(){
    	RootActivity activity = (RootActivity)getActivity();
    	activity.reloadSection();
	}
	
	@Override
	public void onHeaderBtnClick(View view) {
		// The header button leaves the screen the same way a successful redemption does, by
		// reloading the section.
		dismissView();
	}

	@Override
	public void onRetry(View view) {
		requestData();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Not used
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Coupon coupon = getCoupon();
		// Each keystroke writes the full current text into the coupon, so submitting never reads
		// the field itself.
		CouponDataSource.updateElement(coupon, s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Not used
	}
	
	public Coupon getCoupon() {
		return coupon;
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}

	public View getContainer() {
		return container;
	}

	public void setContainer(View container) {
		this.container = container;
	}

	public EditText getCodeField() {
		return codeField;
	}

	public void setCodeField(EditText codeField) {
		this.codeField = codeField;
	}

	public View getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(View progressBar) {
		this.progressBar = progressBar;
	}

	public View getErrorView() {
		return errorView;
	}

	public void setErrorView(View errorView) {
		this.errorView = errorView;
	}
}
