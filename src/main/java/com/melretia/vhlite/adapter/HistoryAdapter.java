/*
 * RecyclerView adapter for download and upload history rows. onCreateViewHolder inflates the
 * data-bound row and sets whether the ghost cooler controls show, based on the stored permission.
 * onBindViewHolder binds the SqLiteLogHistory record, fills the device type and localized labels,
 * and attaches click listeners. The ghost cooler header and the cooler image both go through
 * HistoryItemClickListener to showAssetDetails, which either opens AssetTypeSelectionActivity for
 * an unassociated ghost cooler or shows a details dialog. The location view opens a map through
 * OutletLocationClickListener.
 */
package com.melretia.vhlite.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melretia.vhlite.Common;
import com.melretia.vhlite.DismissOnClickListener;
import com.melretia.vhlite.R;
import com.melretia.vhlite.common.MessageList;
import com.melretia.vhlite.databinding.DialogAssetDetailsBinding;
import com.melretia.vhlite.databinding.ItemHistoryBinding;
import com.melretia.vhlite.ui.assetTypeSelection.AssetTypeSelectionActivity;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
    /**
     * The list is held as given. getItemCount treats a null list as empty, but onBindViewHolder
     * indexes the list directly.
     */
    public final List<SqLiteLogHistory> items;
    public final Language language;
    public final Activity activity;

    /**
     * Only onCreateViewHolder creates holders in this adapter, and it sets binding before
     * returning the holder.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ItemHistoryBinding binding;

        public MyViewHolder(View view) {
            super(view);

        }
    }

    public HistoryAdapter(List<SqLiteLogHistory> items, Activity activity) {
        this.activity = activity;
        this.items = items;
        this.language = Language.getInstance();
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final void onBindViewHolder(final MyViewHolder holder, int position) {
        // position must be a valid index; RecyclerView binds only positions below getItemCount.
        SqLiteLogHistory item = items.get(position);

        holder.binding.setLogHistory(item);

        final AppCompatTextView device_type_val = holder.binding.txtDeviceType;

        // Device type text is "label | subtype", e.g. "Brivotec | X"; types not listed here show the
        // localized "Unknown".
        if (item.getDeviceType() == SmartDevice.BLETYPE.WELLINGTON_DEVICE.getId()) {
            device_type_val.setText(String.format(Locale.ENGLISH, "%s | %s",
                    device_type_val.getContext().getResources().getString(R.string.wellington_device),
                    item.getDeviceSubType()));
        } else if (item.getDeviceType() == SmartDevice.BLETYPE.SYOS_DEVICE.getId()) {

            device_type_val.setText(String.format(Locale.ENGLISH, "%s | %s",
                    device_type_val.getContext().getResources().getString(R.string.syos_device),
                    item.getDeviceSubType()));
        } else if (item.getDeviceType() == SmartDevice.BLETYPE.DORDELIX_DEVICE.getId()) {

            device_type_val.setText(String.format(Locale.ENGLISH, "%s | %s",
                    device_type_val.getContext().getResources().getString(R.string.nexo_device),
                    item.getDeviceSubType()));
        } else if (item.getDeviceType() == SmartDevice.BLETYPE.BRIVOTEC_DEVICE.getId()) {

            device_type_val.setText(String.format(Locale.ENGLISH, "%s | %s",
                    device_type_val.getContext().getResources().getString(R.string.brivotec_device),
                    item.getDeviceSubType()));
        }
        else {

            device_type_val.setText(language.get("Unknown", "Unknown"));
        }

        final TextView devices_header = holder.binding.txtDeviceLabel;
        final TextView device_id = holder.binding.tvUuidLabel;
        final AppCompatTextView association_information_header = holder.binding.tvGhostCooler;

        devices_header.setText(language.get("DeviceType", "Device Type"));
        // Only WELLINGTON_DEVICE records label their identifier Serial Number; every other type,
        // including unknown ones, shows MAC Address.
        if (item.getDeviceType() == SmartDevice.BLETYPE.WELLINGTON_DEVICE.getId()) {
            device_id.setText(language.get("SerialNumber", "Serial Number"));
        } else {
            device_id.setText(language.get("MACAddress", "MAC Address"));
        }

        holder.binding.tvDownloadStartLabel.setText(language.get("DownloadStartTime", "Download Start Time"));
        holder.binding.tvDownloadFinishLabel.setText(language.get("DownloadEndTime", "Download End Time"));
        holder.binding.tvDownloadTakenLabel.setText(language.get("DownloadTotalTime", "Download Total Time"));
        holder.binding.tvDownloadFinishTimeLabel.setText(language.get("DownloadFailureReason", "Download Failure Reason"));

        holder.binding.txtUploadStartLabel.setText(language.get("UploadStartTime", "Upload Start Time"));
        holder.binding.txtUploadFinishLabel.setText(language.get("UploadFinishTime", "Upload Finish Time"));
        holder.binding.txtUploadTakenLabel.setText(language.get("UploadTotalTime", "Upload Total Time"));
        holder.binding.tvUploadFinishLabel.setText(language.get("Reason", "Reason"));
        holder.binding.txtStatusLabel.setText(language.get("Status", "Status"));
        association_information_header.setText(language.get("GhostCooler", "GHOST COOLER"));
        // Listeners are created on each bind, so a recycled row always acts on the record now
        // bound to it rather than on an earlier one.
        association_information_header.setOnClickListener(new HistoryItemClickListener(this, holder, item, 0));

        holder.binding.imgCooler.setOnClickListener(new HistoryItemClickListener(this, holder, item, 1));

        holder.binding.locationView.setOnClickListener(new OutletLocationClickListener(holder, item));

        item.toString();
    }

    /**
     * Does nothing unless the ghost cooler permission is stored for this context. A ghost cooler
     * whose cooler id is null or empty starts asset type selection with the record passed as an
     * extra, so the record must be Parcelable or Serializable. Any other record gets the details
     * dialog.
     */
    public final void showAssetDetails(MyViewHolder holder, SqLiteLogHistory item) {

        if (DPreferences.getGhostCoolerPermission(holder.binding.imgCooler.getContext())) {

            if (item.isGhostCooler() && TextUtils.isEmpty(item.getCoolerId())) {
                Intent intent = new Intent(activity, AssetTypeSelectionActivity.class);
                intent.putExtra("com.melretia.vhlite.associationReqData", item);
                activity.startActivity(intent);
            } else {

                MessageList messagelist = Common.messages;

                final Dialog dialog = new Dialog(activity);

                LayoutInflater inflater = LayoutInflater.from(activity);
                DialogAssetDetailsBinding binding = DataBindingUtil.inflate(inflater, R.layout.dialog_asset_details, null, false);

                // The title feature has to be requested before setContentView, or the platform
                // throws. The transparent window background leaves only the layout's own
                // background visible.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(binding.getRoot());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                binding.tvTitle.setText(language.get("AssetDetails", "Asset Details"));

                binding.txtAssetOrCoolerId.setText(language.get("AssetIdCoolerId", "Asset Id / Cooler Id"));
                binding.txtEquipmentId.setText(language.get("EquipmentId", "Equipment Id"));
                binding.txtTechnicalId.setText(language.get("TechnicalId", "Technical Id"));

                binding.ivClose.setOnClickListener(new DismissOnClickListener(dialog));

                // For object values, String.valueOf shows a missing value as the text "null"
                // instead of failing.
                binding.tvAssetId.setText(String.valueOf(item.getCoolerId()));
                binding.tvEquipId.setText(String.valueOf(item.getEquipmentNumber()));
                binding.tvTechId.setText(String.valueOf(item.getTechnicalIdentificationNumber()));

                dialog.show();
            }
        }
    }

    @Override
    public final MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemHistoryBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_history, parent, false);

        // Read once per created holder, so a permission change shows only on rows created after
        // it.
        binding.setShowCooler(DPreferences.getGhostCoolerPermission(parent.getContext()));

        // The binding is attached after construction because MyViewHolder's constructor takes only
        // the root view.
        MyViewHolder viewHolder = new MyViewHolder(binding.getRoot());
        viewHolder.binding = binding;

        return viewHolder;
    }
}
