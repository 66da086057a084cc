/*
 * Shows keyword strings through ArrayAdapter and, when showClear is true, appends one extra last
 * row holding the clear-history label. getCount and getItem both treat an empty keyword array as
 * zero rows, so the extra row is never shown on its own.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnebex.ui.R;

public class KeywordAdapter extends ArrayAdapter<String> {

    private boolean showClear;

    public KeywordAdapter(Context context, int textViewResourceId,
                          String[] keywords, boolean showClear) {
        super(context, textViewResourceId, keywords);
        this.showClear = showClear;
    }

    @Override
    public int getCount() {
        // Example: three keywords with showClear give four rows; without it, three.
        return super.getCount() > 0 ? ( showClear ? super.getCount() + 1 : super.getCount() ) : 0;
    }

    @Override
    public String getItem(int position) {
        // The last position maps to the clear label only when showClear is true; all other
        // positions read the underlying array.
        return super.getCount() > 0 ? (showClear && position == getCount() - 1 ? "清空历史记录"
                : super.getItem(position) ) : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String keyword = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.keyword_tip_item, null);
        }
        TextView keywordTxt = (TextView) convertView
                .findViewById(R.id.keyword_txt);
        keywordTxt.setText(keyword);
        return convertView;
    }

}
