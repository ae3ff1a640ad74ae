/*
 * Click handler for a history row that opens the row's asset details through
 * HistoryAdapter.showAssetDetails. Both mode values take the same path, so mode only records which
 * view the listener was attached to.
 */
package com.melretia.vhlite.adapter;

import android.view.View;

import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

public final class HistoryItemClickListener implements View.OnClickListener
{
    public final HistoryAdapter adapter;
    public final SqLiteLogHistory history;
    public final HistoryAdapter.MyViewHolder holder;
    public final int mode; // 0 for the ghost cooler header, 1 for the details button; both show the asset details
	
	public HistoryItemClickListener(HistoryAdapter adapter, HistoryAdapter.MyViewHolder holder, SqLiteLogHistory item, int mode) {
        this.mode = mode;
		this.adapter = adapter;
		this.holder = holder;
		this.history = item;
	}
	
	@Override
	public void onClick(View view) {
		switch (mode)
		{
		case 0:
			adapter.showAssetDetails(holder, history);
			break;

		default:
			adapter.showAssetDetails(holder, history);
			break;
		}

	}
	
}
