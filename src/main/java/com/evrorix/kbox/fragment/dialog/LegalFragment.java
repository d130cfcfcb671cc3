/*
 * Dialog that shows one legal text in a WebView, fetching its content from the server only when
 * the text in memory has none. onCreateDialog inflates the layout and calls init. init rebuilds
 * the LegalText from the arguments merged with any saved state, binds the header and views, then
 * calls requestData. The request callbacks drive what is visible: loading shows only the progress
 * bar, loaded hides it, and both success and error end in renderContent, which shows either the
 * web view or the empty label.
 */
package com.evrorix.kbox.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.LegalTextDataSource;
import com.evrorix.kbox.model.LegalText;
import com.evrorix.kbox.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener so the OK button just dismisses the dialog.
 */
public class LegalFragment extends DialogFragment implements OnClickListener  {
	
	/**
	 * Replaced by the filled copy from setElement after a successful response.
	 */
	private LegalText legalText;
	
	private WebView webView;
	private ProgressBar progressBar;
	private View emptyLabel;
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  	
	  	    
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    View rootView = inflater.inflate(R.layout.fragment_dialog_legal, null);
	    
	    init(rootView, savedInstanceState);

	    builder.setView(rootView)
	           .setPositiveButton(android.R.string.ok, this);
	    
	    return builder.create();
	}

	/**
	 * Order matters: the LegalText must exist before initHeader reads its title. The views must
	 * also be bound before requestData, because renderContent runs at once when content is already
	 * present.
	 */
	public void init(View view, Bundle savedInstanceState){
		App.getInstance(getActivity()).sendScreen(R.string.legal_screen);

		initLegalText(savedInstanceState);
		initHeader(view);
		initWebView(view);
		initProgressBar(view);
		initEmptyLabel(view);
		requestData();
	}
	
	private void initHeader(View view){
		HeaderView header = 
				(HeaderView) view.findViewById(R.id.legalHeader);
		
		String label =
				LegalTextDataSource.getTitle(getActivity(), getLegalText());
		
		header.setTitle(label);
	}
	
	/**
	 * Saved state is merged over the arguments, so keys written by onSaveInstanceState win over
	 * the originals. A null argument bundle is replaced by an empty one before the merge.
	 */
	private void initLegalText(Bundle savedInstanceState){
		Bundle bundle = getArguments();
		
		if(bundle == null)
			bundle = new Bundle();
		
		if(savedInstanceState != null)
			bundle.putAll(savedInstanceState);
		
		LegalText legalText = LegalTextDataSource.getElement(bundle);
		
		setLegalText(legalText);
	}
	
	/**
	 * Only a default WebChromeClient is attached here; the page itself is loaded by
	 * LegalTextDataSource.renderWebView.
	 */
	private void initWebView(View view){
		WebView webView = (WebView) view.findViewById(R.id.legalWebView);
		WebChromeClient webChromeClient = new WebChromeClient();
		
		webView.setWebChromeClient(webChromeClient);
		
		setWebView(webView);		
	}
	
	private void initProgressBar(View view){
		ProgressBar progressBar = 
				(ProgressBar) view.findViewById(R.id.legalProgressBar);
		
		setProgressBar(progressBar);
	}
	
	private void initEmptyLabel(View view){
		View emptyLabel = view.findViewById(R.id.legalEmptyLabel);
		
		setEmptyLabel(emptyLabel);
	}
	
	/**
	 * Content already held is rendered with no network call. Otherwise the parameters for this
	 * text are posted, and each callback forwards to this fragment's handler. The callback reports
	 * the activity captured here as its activity.
	 */
	private void requestData(){
		if(getLegalText().hasContent()){
			renderContent();
		}else{
			final Activity activity = getActivity();
			
			App app = App.getInstance(activity);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params = LegalTextDataSource.getParams(getLegalText(), params);
			
			final LegalFragment fragment = this;
			
			app.post("/legal/show.json", params, new ApiClientResponse() {
				
				@Override
				public void onSuccess(JSONObject response) {
					fragment.onSuccess(response);
				}
				
				@Override
				public void onLoading() {
					fragment.loading();
				}
				
				@Override
				public void onLoaded() {
					fragment.loaded();
				}
				
				@Override
				public void onError() {
					fragment.onError();
				}
				
				@Override
				public Activity getActivity() {
					return activity;
				}

			});	
		}
	}
	
	/**
	 * While the request runs, the progress bar is the only visible part.
	 */
	private void loading(){
		getWebView().setVisibility(View.GONE);
		getEmptyLabel().setVisibility(View.GONE);
		getProgressBar().setVisibility(View.VISIBLE);
	}
	
	private void loaded(){
		getProgressBar().setVisibility(View.GONE);
	}
	
	/**
	 * Errors are not shown separately; renderContent shows the empty label when the text still has
	 * null content.
	 */
	private void onError(){
		renderContent();
	}
	
	/**
	 * If the response cannot be parsed, the old LegalText is kept and the error is logged.
	 * renderContent runs either way, so the dialog leaves its loading state whether or not parsing
	 * succeeds.
	 */
	private void onSuccess(JSONObject response){
		LegalText legalText = getLegalText();
		
		try {
			legalText = LegalTextDataSource.setElement(legalText, response);
			setLegalText(legalText);
		} catch (JSONException e) {
			Log.e("Kbox", e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		renderContent();
	}
	
	/**
	 * Null content shows the empty label; any other content is rendered into the web view that
	 * loading had hidden.
	 */
	private void renderContent(){
		if(getLegalText().getContent() == null){
			getEmptyLabel().setVisibility(View.VISIBLE);
		}else{
			LegalTextDataSource.renderWebView(getLegalText(), getWebView());
			getWebView().setVisibility(View.VISIBLE);	
		}
	}
	
	/**
	 * Stores the LegalText fields in outState, which initLegalText merges over the arguments when
	 * the dialog is created again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(LegalTextDataSource.getBundle(getLegalText(), outState));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		getDialog().dismiss();
	}

	public LegalText getLegalText() {
		return legalText;
	}

	public void setLegalText(LegalText legalText) {
		this.legalText = legalText;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public View getEmptyLabel() {
		return emptyLabel;
	}

	public void setEmptyLabel(View emptyLabel) {
		this.emptyLabel = emptyLabel;
	}
	
	
}
