/*
 * Dialog that shows the benefits layout with a subscribe button and a cancel button, both sending
 * their clicks to one listener supplied by the caller. showDialog builds the fragment, stores the
 * listener and shows the dialog, using the class name as tag. onCreateDialog then wraps the
 * inflated layout in an AlertDialog.
 */
package com.evrorix.kbox.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.BaseActivity;

public class BenefitsFragment extends DialogFragment{
	
	/**
	 * Shared by both buttons, which the listener tells apart by the which argument. It is kept
	 * only in this field, not in arguments or saved state, so a fragment rebuilt by the system has
	 * none.
	 */
	private OnClickListener mOnClickListener;
	
	public static void showDialog(BaseActivity ctx, Bundle bundle, OnClickListener onClickListener){
		BenefitsFragment benefitsFragment = new BenefitsFragment();
		benefitsFragment.setOnClickListener(onClickListener);
		
		FragmentManager fragmentManager = ctx.getSupportFragmentManager();
		
		benefitsFragment.show(fragmentManager, benefitsFragment.getClass().getName());
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  	
	  	    
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    // Inflated with a null parent because the dialog supplies its own frame; the lint warning
	    // for this is suppressed above.
	    View rootView = inflater.inflate(R.layout.fragment_dialog_benefits, null);
	    
	    builder.setView(rootView)
	    	   .setPositiveButton(getString(R.string.benefits_subscribe_btn), getOnClickListener())
	           .setNegativeButton(android.R.string.cancel, getOnClickListener());
	    
	    return builder.create();
	}

	public OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}
}
