/*
 * Inflates the error layout into this RelativeLayout and turns a click anywhere on the view into a
 * retry callback. The listener can be set or replaced at any time through setOnRetryClickListener,
 * and clicks before one is set do nothing.
 */
package com.evrorix.kbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrorix.kbox.R;

/**
 * Error/Retry screen
 */
public class ErrorView extends RelativeLayout {
    private OnRetryClickListener mOnRetryClickListener;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflate the view and set click listener
     */
    private void init() {
        inflate(getContext(), R.layout.view_error, this);
        // Captured so the anonymous listener calls the private onClick of this view rather than
        // its own onClick method.
        final ErrorView errorView = this;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.onClick(v);
            }
        });
    }

    /**
     * Perform on retry click action
     * @param v the view
     */
    private void onClick(View v) {
        if(getOnRetryClickListener() != null){
            getOnRetryClickListener().onRetry(v);
        }
    }

    public OnRetryClickListener getOnRetryClickListener() {
        return mOnRetryClickListener;
    }

    /**
     * Set on retry listener
     * @param mOnRetryClickListener listener
     */
    public void setOnRetryClickListener(OnRetryClickListener mOnRetryClickListener) {
        this.mOnRetryClickListener = mOnRetryClickListener;
    }

    /**
     * Implemented by the screen that shows the error; the view passed in is the one that was
     * clicked, which is this ErrorView.
     */
    public interface OnRetryClickListener{
        public void onRetry(View v);
    }
}
