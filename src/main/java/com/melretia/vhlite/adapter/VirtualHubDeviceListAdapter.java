/*
 * ArrayAdapter for VirtualHubMessage rows. It inflates or reuses a row view, looks up its views
 * into a new ViewHolder stored as the row's tag, and writes fixed texts and the row selector
 * background. The item is only checked for presence, and the texts written do not depend on it.
 */
package com.melretia.vhlite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melretia.vhlite.R;
import com.melretia.vhlite.common.VirtualHubMessage;

public class VirtualHubDeviceListAdapter extends ArrayAdapter<VirtualHubMessage> {
    protected VirtualHubDeviceListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {

            if (convertView == null) {
                LayoutInflater inf = LayoutInflater.from(getContext());
                // Because the row is inflated without a parent, the inflater does not apply the
                // layout params of the row's root from XML.
                convertView = inf.inflate(R.layout.virtualhub_listitem_device, null);
            }
            // A fresh holder is made on every call, even for a recycled view, and it replaces the
            // previous tag.
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.nameView = convertView.findViewById(R.id.device_name);
            viewHolder.rssiView = convertView.findViewById(R.id.device_rssi);
            viewHolder.tagsView = convertView.findViewById(R.id.device_tags);
            viewHolder.dataImageStatusView = convertView.findViewById(R.id.device_data_image_status);
            viewHolder.statusView = convertView.findViewById(R.id.device_status);
            viewHolder.backgroundLayout = convertView.findViewById(R.id.item_background);

            convertView.setTag(viewHolder);

            VirtualHubMessage item = getItem(position);

            // a missing item throws here and is handled by the catch below
            item.getClass();
            viewHolder.nameView.setText("\nnull");

            viewHolder.dataImageStatusView.setText("");

            viewHolder.rssiView.setText("(null)");
            viewHolder.tagsView.setText(null);
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.bluetooth_list_row_selector);

            viewHolder.statusView.setText(null);
        }catch(Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView rssiView;
        public TextView tagsView;
        public TextView statusView;
        public TextView dataImageStatusView;
        public TableLayout backgroundLayout;
    }
}
