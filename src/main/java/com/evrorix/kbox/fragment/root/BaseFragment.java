/*
 * Base for fragments that register themselves with their host BaseActivity and are tracked in a
 * static SparseArray keyed by an ever-increasing index. onAttach assigns the index and stores the
 * fragment, and onDestroy removes it. invalidateStack marks every stored fragment invalid, so
 * subclasses can check isFragmentValid before initialising.
 */
package com.evrorix.kbox.fragment.root;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.evrorix.kbox.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

	/**
	 * Shared by all instances and created on the first attach.
	 */
	public static SparseArray<BaseFragment> fragmentStack;
	public static int fragmentCount = 0;
	
	protected int fragmentIndex;
	private boolean isFragmentValid = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		BaseActivity rActivity = (BaseActivity) activity;
		
		rActivity.setContent(this);
		pushFragment();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		fragmentStack.remove(getFragmentIndex());
	}
	
	/*
	 * Initialize and set index
	 */
	private void pushFragment(){
		
		if(fragmentStack == null)
			fragmentStack = new SparseArray<BaseFragment>();
		
		int index = nextFragmentIndex();
		
		setFragmentIndex(index);
		
		fragmentStack.append(index, this);
	}
	
	/*
	 * Increment current value
	 */
	public static int nextFragmentIndex(){
		// Post-increment: the first fragment gets 0, the next 1, and indexes are never reused.
		return fragmentCount++;
	}
	
	/**
	 * Only flags the fragments; they stay in the stack until their own onDestroy removes them.
	 */
	public static void invalidateStack(){
		if(fragmentStack != null){
			int size = fragmentStack.size();
			
			for(int i = 0; i < size; i++){
				int key = fragmentStack.keyAt(i);
				
				fragmentStack.get(key).setFragmentValid(false);
			}
		}
	}

	/*
	 * Getters / Setters
	 */

	public int getFragmentIndex() {
		return fragmentIndex;
	}

	public void setFragmentIndex(int fragmentIndex) {
		this.fragmentIndex = fragmentIndex;
	}
	
	public boolean isFragmentValid() {
		return isFragmentValid;
	}

	public void setFragmentValid(boolean isFragmentValid) {
		this.isFragmentValid = isFragmentValid;
	}

}
