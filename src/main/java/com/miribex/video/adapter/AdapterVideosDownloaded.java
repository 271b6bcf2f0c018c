/*
 * Binds ItemViewDownloaded entries to RecyclerView rows, each showing a Glide thumbnail loaded
 * from the item's link, a title, a size and a date. Taps, long-presses and the option button are
 * forwarded by position to an EnvenClickItem callback. Listeners are attached only if the callback
 * was set before a row is bound. The list is held by reference, so the owner edits it and calls
 * notifyDataSetChanged to rebind.
 */
package com.miribex.video.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miribex.video.R;
import com.miribex.video.model.ItemViewDownloaded;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterVideosDownloaded extends RecyclerView.Adapter<AdapterVideosDownloaded.ViewHolder> {
    private LayoutInflater inflater;
    private EnvenClickItem callBack;
    private Context context;
    public void setCallBack(EnvenClickItem callBack) {
        this.callBack = callBack;
    }

    /**
     * The owner's list itself, not a copy; changes made by the owner show up after
     * notifyDataSetChanged.
     */
    private ArrayList<ItemViewDownloaded> arrayList;

    public AdapterVideosDownloaded(ArrayList<ItemViewDownloaded> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_downloaded, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        viewHolder.binData(arrayList.get(position));
        // Rows bound while callBack is null get no click handling until they are bound again.
        if (callBack != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time; the owner rebinds every row
                    // after reloading, so it stays in step with the list.
                    callBack.onClickItem(position);
                }
            });

            viewHolder.imgOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu popupMenu = new PopupMenu(context, viewHolder.imgOption);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_option_manager, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_rename:
                                    callBack.renameFile(position);
                                    break;
                                case R.id.menu_delete:
                                    callBack.deleteFile(position);
                                    break;
                                case R.id.menu_share:
                                    callBack.shareFile(position);
                                    break;
                            }
                            // Reports the click as not consumed even when an action ran.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(context, viewHolder.itemView);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_option_manager, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The long-press menu uses the same menu layout, but only rename and
                            // delete are handled, so picking share here does nothing.
                            switch (item.getItemId()) {
                                case R.id.menu_rename:
                                    callBack.renameFile(position);
                                    break;
                                case R.id.menu_delete:
                                    callBack.deleteFile(position);
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                    // Consumes the long press so the ordinary click listener does not also fire.
                    return true;
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public String getLastModifiedString(Date date) {

        // Zero-padded year/month/day with slashes, using a new formatter on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(date);
    }

    /**
     * Goes through Float.toString so rounding works on the decimal shown rather than on the binary
     * value; e.g. round(2.345f, 2) reads "2.345" and rounds half-up to 2.35.
     */
    public static float round(float d, int decimal) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Caches the row's view lookups; tvDuration displays the size.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDate, tvDuration;
        private ImageView imgAvatar;
        private LinearLayout imgOption;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgOption = itemView.findViewById(R.id.img_option_downloaded);
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            tvTitle = itemView.findViewById(R.id.tv_title_video_download);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }

        public void binData(ItemViewDownloaded itemViewDownloaded) {
            Glide.with(context).load(itemViewDownloaded.getLink()).into(imgAvatar);
            tvTitle.setText(itemViewDownloaded.getTitle());
            // The size is in KB; above 1024 it is shown as MB to two decimals, e.g. 1536 becomes
            // 1.5 MB, while exactly 1024 stays in KB.
            if (itemViewDownloaded.getSize() > 1024) {
                float f = round(itemViewDownloaded.getSize() / 1024, 2);
                tvDuration.setText(f + " MB");
            } else {
                tvDuration.setText(itemViewDownloaded.getSize() + " KB");
            }
            tvDate.setText(getLastModifiedString(itemViewDownloaded.getPubDate()));
        }
    }

    /**
     * Row actions keyed by adapter position; setBackground is never called from this adapter.
     */
    public interface EnvenClickItem {
        public void onClickItem(int position);

        public void setBackground(int position);

        public void renameFile(int position);

        public void deleteFile(int position);

        public void shareFile(int position);
    }
}
