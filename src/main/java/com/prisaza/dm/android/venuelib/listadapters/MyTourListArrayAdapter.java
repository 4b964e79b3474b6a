/*
 * Shows a list of MyTourpoint entries as rows of name and area name, and turns the same entries
 * into 3D points. The list given to the constructor is kept both by the ArrayAdapter base and in
 * values. As a result, changes made through the base adapter, such as remove, show up in getValues
 * and getPoiDataArray. getView reuses a recycled row through the ViewHolder stored in that row's
 * tag.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.StringUtil;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.model.MyTourpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * MyTour List ListAdapter object
 */
public class MyTourListArrayAdapter extends ArrayAdapter<MyTourpoint> {

    protected static final String[] FROM = {"name", "description", "_id"};
    protected static final int[] TO = {R.id.name, R.id.description, R.id.dialog_mytourlist_reorder};

    private final Context context;
    private final List<MyTourpoint> values;

    public MyTourListArrayAdapter(Context context, List<MyTourpoint> values) {
        super(context, R.layout.list_item_mytourpoint, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public void remove(MyTourpoint object) {
        super.remove(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle, so one is inflated and its two text
        // views are cached in the tag; later binds then skip findViewById.
        View vi = convertView;
        ViewHolder holder;
        if (vi == null) {
            vi = LayoutInflater.from(this.context).inflate(R.layout.list_item_mytourpoint, parent, false);
            holder = new ViewHolder();
            holder.headline = (TextView) vi.findViewById(TO[0]);
            holder.subheadline = (TextView) vi.findViewById(TO[1]);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.headline.setText(StringUtil.checkForNull(values.get(position).mName));
        holder.subheadline.setText(StringUtil.checkForNull(values.get(position).mAreaName));

        return vi;
    }

    public List<MyTourpoint> getValues() {
        return values;
    }

    /**
     * retrieves a List of Point3F data
     */
    public List<Point3F> getPoiDataArray() {
        List<Point3F> points = new ArrayList<Point3F>();
        for (MyTourpoint value : values) {
            // Each coordinate and the floor become floats, in list order; for example x 12, y 40,
            // floor 2 gives Point3F(12f, 40f, 2f).
            Point3F point = new Point3F(value.mX.floatValue(), value.mY.floatValue(), value.mFloor.floatValue());
            points.add(point);
        }
        return points;
    }

    protected static class ViewHolder {
        private TextView headline;
        private TextView subheadline;
    }
}
