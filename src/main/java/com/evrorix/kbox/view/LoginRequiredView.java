package com.evrorix.kbox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorix.kbox.R;

/**
 * Login required view
 * Which tells the current user that login is required
 */
public class LoginRequiredView extends RelativeLayout {
    /**
     * Text
     */
    private String mLoginText;
    /**
     * Login button click listener
     */
    private OnLoginClickListener mOnLoginClickListener;
    
    public LoginRequiredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Init view actions and styles
     * @param attrs attributes
     */
    private void init(AttributeSet attrs){
        // Attributes are read before the layout is inflated so initLabel can use them.
        initAttrs(attrs);
        inflate(getContext(), R.layout.view_login_required, this);
        initLabel();
        initLoginBtn();
    }

    /**
     * Init view styles
     * @param attrs attributes
     */
    private void initAttrs(AttributeSet attrs){
        // The label text is null when the attribute is absent.
        TypedArray arr = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LoginRequiredView,
                0, 0);

        try {
            String tmp = arr.getString(R.styleable.LoginRequiredView_loginRequiredLabel);
            setLoginText(tmp);
        } finally {
            // A TypedArray must be recycled even if reading fails.
            arr.recycle();
        }
    }

    /**
     * Init login button on click event
     */
    private void initLoginBtn(){
        Button btn = (Button) findViewById(R.id.loginRequiredLoginBtn);
        final LoginRequiredView view = this;

        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                view.loginBtnOnClick(v);
            }
        });
    }

    /**
     * Init the label
     */
    private void initLabel(){
        // Without a text attribute the label keeps the layout's default text.
        if(getLoginText() != null){
            TextView el = (TextView) findViewById(R.id.loginRequiredLabel);
            el.setText(getLoginText());
        }
    }

    /**
     * Call lister on click
     * @param v the button view
     */
    private void loginBtnOnClick(View v){
        // With no listener set, a click does nothing.
        if(getOnLoginClickListener() != null){
            getOnLoginClickListener().onLogin(v);
        }
    }

    public OnLoginClickListener getOnLoginClickListener() {
        return mOnLoginClickListener;
    }

    public void setOnLoginClickListener(OnLoginClickListener mOnLoginClickListener) {
        this.mOnLoginClickListener = mOnLoginClickListener;
    }

    public String getLoginText() {
        return mLoginText;
    }

    public void setLoginText(String mLoginText) {
        this.mLoginText = mLoginText;
    }

    public interface OnLoginClickListener{
        public void onLogin(View v);
    }
}
