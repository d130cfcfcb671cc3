/*
 * Shows one profile row with an image, a title and an info text, all read from XML attributes. The
 * constructor stores the attributes in fields, inflates the row layout into itself, then copies
 * each field into its child view. A value that was not given leaves the layout's own content in
 * place.
 */
package com.evrorix.kbox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorix.kbox.R;

public class ProfileShowItemView extends RelativeLayout {

    private String mTitle;
    private String mInfo;
    private int mImageRes;
    
    public ProfileShowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // Must run before the init steps below, because they read the fields it fills.
        initAttrs(context, attrs);
        inflate(context, R.layout.view_profile_show_item, this);
        initTitle();
        initInfo();
        initImage();
    }

    private void initAttrs(Context context, AttributeSet attrs){
        TypedArray arr = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ProfileShowItemView,
                0, 0);

        try {
            setTitle(arr.getString(R.styleable.ProfileShowItemView_itemTitle));
            setInfo(arr.getString(R.styleable.ProfileShowItemView_itemInfo));
            // -1 marks a missing image attribute, so initImage skips setImageResource for that
            // case.
            int tmp_int = arr.getResourceId(R.styleable.ProfileShowItemView_itemImage, -1);
            setmImageRes(tmp_int);
        } finally {
            // Recycling in finally returns the typed array to its pool even if reading an
            // attribute throws.
            arr.recycle();
        }
    }

    private void initTitle(){
        if(getTitle() != null){
            TextView text = (TextView)findViewById(R.id.profile_show_item_title);
            text.setText(getTitle());
        }
    }

    private void initInfo(){
        if(getInfo() != null){
            TextView text = (TextView)findViewById(R.id.profile_show_item_info);
            text.setText(getInfo());
        }
    }

    private void initImage(){
        ImageView el = (ImageView)findViewById(R.id.profile_show_item_image);
        if(getmImageRes() != -1){
            el.setImageResource(getmImageRes());
        }
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * After construction this only stores the value and asks for a redraw. The title TextView is
     * not updated, so the shown text stays the same.
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
        invalidate();
        requestLayout();
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String mInfo) {
        this.mInfo = mInfo;
        invalidate();
        requestLayout();
    }

    public int getmImageRes() {
        return mImageRes;
    }

    /**
     * Unlike the other setters, this one asks for no redraw, and a later change is never applied
     * to the ImageView.
     */
    public void setmImageRes(int mImageRes) {
        this.mImageRes = mImageRes;
    }
}
