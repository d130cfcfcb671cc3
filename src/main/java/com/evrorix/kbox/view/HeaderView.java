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
 * Header view
 */
public class HeaderView extends RelativeLayout {
    /**
     * the title references to the title element
     */
    private TextView mTitle;
    /**
     * the header button
     */
    private Button mButton;

    /**
     * Header title
     */
    private String mTitleText;

    /**
     * Button title
     */
    private String mButtonText;

    /**
     * Button click listener
     */
    private OnHeaderBtnClickListener mOnHeaderBtnClickListener;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Main initializer
     * @param attrs the attrs
     */
    private void init(AttributeSet attrs){
        // Attributes must be read before inflating, since initTitle and initButton use their
        // values.
        initAttrs(attrs);
        // Inflate the view
        inflate(getContext(), R.layout.view_header, this);
        initTitle();
        initButton();
    }

    /**
     * Init xml attributes
     * @param attrs attributes
     */
    private void initAttrs(AttributeSet attrs){
        // A missing attribute gives null.
        TypedArray arr = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.HeaderView,
                0, 0);

        try {
            setTitleText(arr.getString(R.styleable.HeaderView_headerTitle));
            setButtonText(arr.getString(R.styleable.HeaderView_headerButton));
        } finally {
            // A TypedArray must be recycled even if reading fails.
            arr.recycle();
        }
    }

    /**
     * Init the title element
     */
    private void initTitle(){
        TextView el = (TextView) findViewById(R.id.header_title);
        setTitle(el);
        // Set title from attributes
        if(getTitleText() != null) {
            // An XML title replaces the layout's default text; without one the layout text stays.
            setTitle(getTitleText());
        }
    }

    /**
     * Init the button element
     */
    private void initButton(){
        Button el = (Button) findViewById(R.id.header_btn);
        // A null or empty button text hides the button, yet the click listener is still bound so
        // showButton can reveal it later.
        if(getButtonText() != null && getButtonText().length() > 0){
            // Set button title from attributes
            el.setText(getButtonText());
        }else{
            // hide button when it has no title
            el.setVisibility(View.GONE);
        }

        final HeaderView view = this;
        el.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                view.onButtonClick(v);
            }
        });

        // Saved last, after setup, so getButton always returns the configured view.
        setButton(el);
    }

    /**
     * When user clicks the button
     * @param v the click view
     */
    private void onButtonClick(View v){
        // With no listener set, a click does nothing.
        if(getOnHeaderBtnClickListener() != null){
            getOnHeaderBtnClickListener().onHeaderBtnClick(v);
        }
    }

    /**
     * Disable the button
     */
    public void disable(){
        // Throws if called before the view is built, since the button is set during construction.
        getButton().setEnabled(false);
    }

    /**
     * Enable the button
     */
    public void enable(){
        getButton().setEnabled(true);
    }

    /**
     * Set the view title
     * @param text the title
     */
    public void setTitle(String text){
        // Keeps the stored text and the shown text in step.
        setTitleText(text);
        getTitle().setText(text);
    }

    /**
     * Show the button
     * @param text the button title
     */
    public void showButton(String text){
        // Showing the button replaces the stored text; hideButton keeps it.
        setButtonText(text);
        getButton().setVisibility(View.VISIBLE);
        getButton().setText(text);
    }

    /**
     * Hide the button
     */
    public void hideButton(){
        getButton().setVisibility(View.GONE);
    }

    public String getTitleText() {
        return mTitleText;
    }

    public void setTitleText(String mTitleText) {
        this.mTitleText = mTitleText;
    }

    public String getButtonText() {
        return mButtonText;
    }

    public void setButtonText(String mButtonText) {
        this.mButtonText = mButtonText;
    }

    public OnHeaderBtnClickListener getOnHeaderBtnClickListener() {
        return mOnHeaderBtnClickListener;
    }

    /**
     * Set button click listener
     * @param mOnHeaderBtnClickListener the button click listener object
     */
    public void setOnHeaderBtnClickListener(OnHeaderBtnClickListener mOnHeaderBtnClickListener){
        this.mOnHeaderBtnClickListener = mOnHeaderBtnClickListener;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setTitle(TextView mTitle) {
        this.mTitle = mTitle;
    }

    public Button getButton() {
        return mButton;
    }

    public void setButton(Button mButton) {
        this.mButton = mButton;
    }
    /**
     * Interface to listen to button click
     */
    public interface OnHeaderBtnClickListener{
        /**
         * User click on button action
         * @param v the view
         */
        public void onHeaderBtnClick(View v);
    }
}
