/*
 * Lists imported road lines with their name, source file name and import time. The line whose id
 * equals the active id is marked with a visible label and a primary-coloured indicator. setData
 * replaces the items and the active id together and redraws every row. The more button passes its
 * bound line and the button view to the listener, which can use the view as an anchor.
 */
package com.velvono.roadapp.ui.roadparam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.db.entity.RoadLine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 线路列表适配器。
 */
public class RoadLineAdapter extends RecyclerView.Adapter<RoadLineAdapter.VH> {

    private final List<RoadLine> items = new ArrayList<>();
    /**
     * Stays -1 until setData is called; a line counts as active only when its id equals this value
     * exactly.
     */
    private long activeId = -1L;
    private OnItemMoreListener listener;

    public interface OnItemMoreListener {
        void onItemMore(RoadLine line, View anchor);
    }

    public void setOnItemMoreListener(OnItemMoreListener l) { this.listener = l; }

    public void setData(List<RoadLine> data, long activeId) {
        items.clear();
        // A null list leaves the adapter empty instead of failing.
        if (data != null) items.addAll(data);
        this.activeId = activeId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_road_line, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        RoadLine rl = items.get(position);
        h.tvName.setText(rl.name);
        h.tvInfo.setText("文件：" + rl.excelFileName
                + "  |  " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(rl.importTime)));
        boolean active = rl.id == activeId;
        h.tvActive.setVisibility(active ? View.VISIBLE : View.GONE);
        // Both branches set a colour because holders are reused; a recycled row would otherwise
        // keep the previous row's highlight.
        h.vIndicator.setBackgroundColor(active ? h.itemView.getContext().getColor(R.color.primary)
                                               : h.itemView.getContext().getColor(android.R.color.transparent));
        h.btnMore.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still receives the
            // click.
            if (listener != null) listener.onItemMore(rl, v);
        });
    }

    @Override
    public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        final View vIndicator;
        final TextView tvName, tvInfo, tvActive;
        final ImageButton btnMore;

        VH(@NonNull View itemView) {
            super(itemView);
            // Child views are looked up once per holder and reused on every bind.
            vIndicator = itemView.findViewById(R.id.v_active_indicator);
            tvName = itemView.findViewById(R.id.tv_line_name);
            tvInfo = itemView.findViewById(R.id.tv_line_info);
            tvActive = itemView.findViewById(R.id.tv_active_label);
            btnMore = itemView.findViewById(R.id.btn_more);
        }
    }
}
