/*
 * ArrayAdapter that renders Message items (source, formatted date and text) into rows, inflating a
 * row layout only when no recycled view is offered.
 */
package com.melretia.vhlite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melretia.vhlite.R;
import com.melretia.vhlite.common.Message;
import com.zendeto.androidlelibrary.config.Utils;

public class MessageListAdapter extends ArrayAdapter<Message> {
    protected MessageListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inf = LayoutInflater.from(getContext());
            convertView = inf.inflate(R.layout.message_list_item, parent, false);
        }

        // The three view fields are overwritten on every getView call, so they hold the views of
        // the most recently bound row. The views are looked up again each time because no holder
        // is stored on the row.
        sourceView = convertView.findViewById(R.id.message_source);
        dateView = convertView.findViewById(R.id.message_date);
        messageView = convertView.findViewById(R.id.message);

        Message item = getItem(position);

        sourceView.setText(item.source);
        dateView.setText(Utils.getLogDateToString(item.date));
        messageView.setText(item.text);

        return convertView;
    }

    public TextView sourceView;
    public TextView dateView;
    public TextView messageView;
}
