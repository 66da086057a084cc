/*
 * Backs a city picker list that shows hot cities first and then all cities, kept as two lists but
 * addressed through one combined position range. The offset, taken from the hot list's size at
 * construction, splits that range: positions below it read hotCities, and later positions read
 * allCities at position minus offset. getView also shows a section header on the first row of each
 * group. For all-city rows the header comes from the SectionIndexer passed to setIndexer, so that
 * indexer must be set before any such row is drawn.
 */
package com.jalnebex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalnebex.entity.CityEntity;
import com.jalnebex.ui.R;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

    private Context context;
    private List<CityEntity> hotCities;
    private List<CityEntity> allCities;
    /**
     * Fixed at construction, so hotCities must keep its size afterwards or the split between the
     * two lists shifts.
     */
    private int offset;
    private SectionIndexer mIndexer;

    public CityListAdapter(Context context, List<CityEntity> hotCities,
                           List<CityEntity> allCities) {
        super();
        this.context = context;
        this.hotCities = hotCities;
        this.allCities = allCities;
        offset = hotCities.size();
    }

    @Override
    public int getCount() {
        return hotCities.size() + allCities.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: with 4 hot cities, position 2 is hotCities[2] and position 6 is allCities[2].
        return position < hotCities.size() ? hotCities.get(position)
                : allCities.get(position - offset);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setIndexer(SectionIndexer indexer) {
        this.mIndexer = indexer;
    }

    public int getOffest() {
        return offset;
    }

    public List<CityEntity> getHotCities() {
        return hotCities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = View.inflate(context, R.layout.city_item, null);
        }

        TextView cityTv = (TextView) view.findViewById(R.id.city);
        LinearLayout sortKeyLayout = (LinearLayout) view.findViewById(R.id.sort_key_layout);
        TextView sortKey = (TextView) view.findViewById(R.id.sort_key);
        if (position < offset) {
            cityTv.setText(hotCities.get(position).getName());
            // Only the very first row carries the hot-cities header label; other hot rows hide the
            // header layout.
            if (position == 0) {
                sortKey.setText("热门城市");
                sortKeyLayout.setVisibility(View.VISIBLE);
            } else {
                sortKeyLayout.setVisibility(View.GONE);
            }

        } else {
            CityEntity city = allCities.get(position - offset);
            cityTv.setText(city.getName());
            // The indexer works in allCities positions, so the offset is removed first. With 4 hot
            // cities, position 9 is city 5, and its letter header shows only if its section begins
            // at index 5.
            int section = mIndexer.getSectionForPosition(position - offset);
            if (position - offset == mIndexer.getPositionForSection(section)) {
                sortKey.setText(city.getFirstWord());
                sortKeyLayout.setVisibility(View.VISIBLE);
            } else {
                sortKeyLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

}
