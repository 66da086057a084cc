/*
 * Shows an array of keyword tips, one text row per entry, and lets the caller replace the array
 * through setKeywords.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnebex.ui.R;

public class KeywordTipAdapter extends BaseAdapter {
    private String[] keywords;
    private LayoutInflater inflater;

    public KeywordTipAdapter(Context context, String[] keywords) {
        this.keywords = keywords;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the array; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        // A null array would fail here, so callers pass an empty array for no tips.
        return keywords.length;
    }

    @Override
    public String getItem(int position) {
        return keywords[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so the text is set on every call, not only after inflation.
            convertView = inflater.inflate(R.layout.keyword_tip_item, null);
        }
        TextView keywordTxt = (TextView) convertView
                .findViewById(R.id.keyword_txt);
        keywordTxt.setText(getItem(position));
        return convertView;
    }

}
