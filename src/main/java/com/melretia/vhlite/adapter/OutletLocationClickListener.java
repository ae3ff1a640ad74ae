/*
 * Opens a map for a history record, preferring the outlet's coordinates and falling back to the
 * device's own.
 */
package com.melretia.vhlite.adapter;

import android.view.View;

import com.melretia.vhlite.Common;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

public final class OutletLocationClickListener implements View.OnClickListener
{
    public final HistoryAdapter.MyViewHolder holder;
    public final SqLiteLogHistory history;
	
	public OutletLocationClickListener(HistoryAdapter.MyViewHolder holder, SqLiteLogHistory item) {
        this.history = item;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		// Outlet coordinates count as set only when both are non-zero; e.g. latitude 0 with
		// longitude 12.5 falls back to the device position. The outlet name is passed in both
		// cases.
		if (history.getOutletLatitude() != 0 && history.getOutletLongitude() !=0 ) {
			Common.openMap(holder.binding.locationView.getContext(), history.getOutletLatitude(), history.getOutletLongitude(), history.getOutlet());
		}
		else {
			Common.openMap(holder.binding.locationView.getContext(), history.getDeviceLatitude(), history.getDeviceLongitude(), history.getOutlet());
        }

	}
	
}
