/*
 * Lists legal texts as rows holding a title and an action button, and the button opens a dialog
 * for that text through LegalTextDataSource. Item ids come from each LegalText's own id, not from
 * its position. The context passed to the constructor is used for inflation and, when a button is
 * pressed, is cast to BaseActivity, so it has to be one.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.BaseActivity;
import com.evrorix.kbox.dao.LegalTextDataSource;
import com.evrorix.kbox.model.LegalText;

import java.util.ArrayList;

public class LegalTextListAdapter extends BaseAdapter implements ListAdapter{

    private Context mContext;

    private ArrayList<LegalText> mObjects;

    public LegalTextListAdapter(Context context, ArrayList<LegalText> objects)
    {
        setmContext(context);
        setObjects(objects);
    }

    @Override
    public int getCount() {
        return this.getObjects().size();
    }

    @Override
    public Object getItem(int position) {
        return this.getObjects().get(position);
    }

    @Override
    public long getItemId(int position) {
        LegalText el = (LegalText)this.getItem(position);
        // Returns the entity's id, so the id follows the item rather than its row position.
        return el.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LegalText item = (LegalText)this.getItem(position);
        ViewHolder viewHolder;
        // Inflates only when no recycled view is offered; the holder caches both view lookups for
        // reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getmContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_legal_text_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleLabel = (TextView)convertView.findViewById(R.id.legalTextTitle);
            viewHolder.actionBtn = (Button)convertView.findViewById(R.id.legalTextBtn);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        this.setView(viewHolder, item);
        return convertView;
    }

    private void setView(ViewHolder viewHolder, final LegalText item){
        viewHolder.titleLabel.setText(item.getTitle());
        final LegalTextListAdapter adapter = this;
        // The listener is replaced on every bind, so a recycled row's button always opens the text
        // currently shown, not the one the row was first built for.
        viewHolder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.itemActionBtnOnClick(item);
            }
        });
    }

    private void itemActionBtnOnClick(LegalText item){
        Bundle bundle = new Bundle();
        // A context that is not a BaseActivity throws ClassCastException here, at click time
        // rather than at construction.
        BaseActivity activity = (BaseActivity)getmContext();
        // The dialog receives an empty bundle; only the item id identifies which text to show.
        LegalTextDataSource.showLegalDialog(item.getId(), activity, bundle);
    }

    static class ViewHolder {
        TextView titleLabel;
        Button actionBtn;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public ArrayList<LegalText> getObjects() {
        return mObjects;
    }

    public void setObjects(ArrayList<LegalText> objects) {
        this.mObjects = objects;
    }
}
