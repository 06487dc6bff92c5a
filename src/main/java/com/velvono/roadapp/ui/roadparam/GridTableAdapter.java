/*
 * Shows rows of maps keyed by column key as horizontal strips of fixed-width TextViews, rebuilding
 * the cells on every bind and formatting each cell by its column's format. Edits come back through
 * updateCell and the add, insert and delete row methods, each of which notifies the RecyclerView
 * of exactly the rows it touched. Cell clicks and long presses report the holder's current
 * position to the listeners, which are attached only when the table is editable. Index i of the
 * key, format, title and width arrays together describes column i.
 */
package com.velvono.roadapp.ui.roadparam;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 表格类适配器。
 * 支持：单元格单击编辑、行长按、按列格式化显示、空行追加与插入、自定义列宽。
 */
public class GridTableAdapter extends RecyclerView.Adapter<GridTableAdapter.ViewHolder> {

    /**
     * Each row maps a column key to a String or a Double; getData hands out this same list, so
     * changes made through it send no notifications.
     */
    private final List<Map<String, Object>> dataList = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    private final List<String> formats = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Kept by reference and read by column index during binding, so it must have at least as many
     * entries as there are keys.
     */
    private final int[] columnWidths;
    private final boolean editable;

    private OnCellClickListener cellClickListener;
    private OnRowLongClickListener rowLongClickListener;

    public interface OnCellClickListener {
        void onCellClick(int row, int col, String key, String format);
    }

    public interface OnRowLongClickListener {
        void onRowLongClick(int row, int position);
    }

    public void setOnCellClickListener(OnCellClickListener li) { this.cellClickListener = li; }
    public void setOnRowLongClickListener(OnRowLongClickListener li) { this.rowLongClickListener = li; }

    public GridTableAdapter(String[] columnKeys, String[] columnFormats,
                           String[] columnTitles, int[] columnWidths, boolean editable) {
        for (String k : columnKeys) keys.add(k);
        for (String f : columnFormats) formats.add(f);
        for (String t : columnTitles) titles.add(t);
        this.columnWidths = columnWidths;
        this.editable = editable;
    }

    public void setData(List<Map<String, Object>> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Text columns and empty values are stored as strings, and any other value is parsed as a
     * double, with the raw string kept if parsing fails; for example "12.5" in a number column
     * stores 12.5. Out-of-range indexes are ignored, and any other exception, such as a negative
     * row, is swallowed.
     */
    public void updateCell(int row, int col, String value) {
        try {
            if (row < dataList.size() && col < keys.size()) {
                String key = keys.get(col);
                String format = formats.get(col);
                if ("text".equals(format) || value.isEmpty()) {
                    dataList.get(row).put(key, value);
                } else {
                    try {
                        double dv = Double.parseDouble(value);
                        dataList.get(row).put(key, dv);
                    } catch (NumberFormatException e) {
                        dataList.get(row).put(key, value);
                    }
                }
                notifyItemChanged(row);
            }
        } catch (Exception ignored) {}
    }

    /** 在列表末尾追加一个空行。 */
    public void addEmptyRow() {
        // Every key is given "" so formatValue shows the new row as blank cells rather than
        // missing values.
        Map<String, Object> empty = new HashMap<>();
        for (String k : keys) empty.put(k, "");
        dataList.add(empty);
        notifyItemInserted(dataList.size() - 1);
    }

    public void insertEmptyRow(int position) {
        // A position equal to the current size is accepted and appends the row at the end.
        if (position < 0 || position > dataList.size()) return;
        Map<String, Object> empty = new HashMap<>();
        for (String k : keys) empty.put(k, "");
        dataList.add(position, empty);
        notifyItemInserted(position);
    }

    public void deleteRow(int position) {
        if (position < 0 || position >= dataList.size()) return;
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    public List<Map<String, Object>> getData() {
        return dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
        // The row starts empty because onBindViewHolder creates its cells each time it binds.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context ctx = holder.itemView.getContext();
        LinearLayout row = (LinearLayout) holder.itemView;
        // Holders are reused, so the cells from the previous bind are removed before new ones are
        // added.
        row.removeAllViews();

        // Even rows are white and odd rows light grey, giving striped rows.
        if (position % 2 == 0) {
            row.setBackgroundColor(0xFFFFFFFF);
        } else {
            row.setBackgroundColor(0xFFF5F5F5);
        }

        for (int col = 0; col < keys.size(); col++) {
            TextView tv = new TextView(ctx);
            int w = columnWidths[col];
            tv.setMinWidth(w);
            tv.setMaxWidth(w);
            tv.setPadding(8, 6, 8, 6);
            tv.setTextSize(12);
            tv.setTextColor(0xFF000000);
            tv.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);

            if (position < dataList.size()) {
                try {
                    Map<String, Object> rowData = dataList.get(position);
                    String key = keys.get(col);
                    String format = formats.get(col);
                    Object val = rowData.get(key);
                    tv.setText(formatValue(val, format));
                } catch (Exception e) {
                    tv.setText("");
                }
            }

            if (editable) {
                final int c = col;
                // 点击时取当前位置：插入/删除行后，绑定时的 position 已过时
                tv.setOnClickListener(v -> {
                    int p = holder.getBindingAdapterPosition();
                    if (cellClickListener != null && p != RecyclerView.NO_POSITION)
                        cellClickListener.onCellClick(p, c, keys.get(c), formats.get(c));
                });
                tv.setOnLongClickListener(v -> {
                    if (rowLongClickListener != null) {
                        int p = holder.getBindingAdapterPosition();
                        // Both arguments carry the same current position.
                        rowLongClickListener.onRowLongClick(p, p);
                        return true;
                    }
                    return false;
                });
            }

            row.addView(tv);
        }

        if (editable) {
            // The row itself also reacts to long presses, so pressing outside the cells still
            // reaches the row listener.
            row.setOnLongClickListener(v -> {
                if (rowLongClickListener != null) {
                    int p = holder.getBindingAdapterPosition();
                    rowLongClickListener.onRowLongClick(p, p);
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public int getItemCount() { return dataList.size(); }

    public int getColumnCount() { return keys.size(); }

    /**
     * Null and empty values give "", text columns show the string unchanged, and station strings
     * that already contain K, k or + are left as typed. Other strings are parsed as numbers, and a
     * string that cannot be parsed is shown as is. Non-numeric objects use toString, and NaN or
     * infinity shows blank.
     */
    private String formatValue(Object val, String format) {
        if (val == null) return "";
        if (val instanceof String) {
            String s = (String) val;
            if (s.isEmpty()) return "";
            if ("text".equals(format)) return s;
            if ("station".equals(format) && (s.contains("K") || s.contains("k") || s.contains("+"))) return s;
            try {
                val = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return s;
            }
        }
        if (!(val instanceof Number)) return val.toString();

        double d = ((Number) val).doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) return "";

        switch (format) {
            case "station": {
                // Metres are split into kilometres and remainder; for example 12345.6789 gives km
                // 12 and m 345.679, shown as "K12+345.679". For -250, km starts at 0 and m at
                // -250, and borrowing gives "K-1+750.000".
                int km = (int)(d / 1000);
                double m = d % 1000;
                if (m < 0) {
                    km--;
                    m += 1000;
                }
                m = Math.round(m * 1000) / 1000.0;
                // Rounding can push m to 1000; for example 999.9996 becomes 1000.000, so it is
                // carried into km and shown as "+000.000".
                if (m >= 1000) { km++; m -= 1000; }
                return String.format(Locale.US, "K%d+%07.3f", km, m);
            }
            case "azimuth_dms": {
                // 若值<=360按整度处理，否则按DDDMMSS解码
                if (d <= 360.0) {
                    return String.format(Locale.US, "%d°%02d′%06.3f″", (int) d, 0, 0.0);
                }
                double deg = Math.floor(d / 10000.0);
                double remain = d - deg * 10000.0;
                double minutes = Math.floor(remain / 100.0);
                double seconds = remain - minutes * 100.0;
                return String.format(Locale.US, "%d°%02d′%06.3f″", (int) deg, (int) minutes, seconds);
            }

            case "azimuth_deg": {
                // 值为角度，规整到 0-360
                double deg = d;
                // A single wrap brings values from -360 up to but not including 720 into range.
                // Rounding to whole milliseconds of arc can reach 360 exactly, and the % 360 turns
                // that into 0°. For example, 90.5 gives 325800000 ms, shown as "90°30′00.000″".
                if (deg < 0) deg += 360;
                if (deg >= 360) deg -= 360;
                long ms = Math.round(deg * 3600000.0);
                int degInt = (int) (ms / 3600000 % 360);
                int minInt = (int) (ms / 60000 % 60);
                double sec = ms % 60000 / 1000.0;
                return String.format(Locale.US, "%d°%02d′%06.3f″", degInt, minInt, sec);
            }

            case "azimuth": {
                // 值为弧度，转换为角度
                double deg = Math.toDegrees(d);
                if (deg < 0) deg += 360;
                if (deg >= 360) deg -= 360;
                long ms = Math.round(deg * 3600000.0);
                int degInt = (int) (ms / 3600000 % 360);
                int minInt = (int) (ms / 60000 % 60);
                double sec = ms % 60000 / 1000.0;
                return String.format(Locale.US, "%d°%02d′%06.3f″", degInt, minInt, sec);
            }

            case "slope": {
                // The value is a fraction, so 0.025 is shown as "2.500%".
                double pct = d * 100.0;
                return String.format(Locale.US, "%.3f%%", pct);
            }

            // These formats, gradient, number and any unknown format all show three decimals.
            case "coord":
            case "radius":
            case "width":
                return String.format(Locale.US, "%.3f", d);

            case "gradient":
            case "number":
            default:
                return String.format(Locale.US, "%.3f", d);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) { super(v); }
    }
}
