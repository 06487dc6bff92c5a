/*
 * Shows one road-design table for a single road line as a scrollable grid. For editable tables,
 * the user can change cells, insert and delete rows, and append rows with a floating button that
 * can also be dragged around. The table index passed to newInstance selects both the column layout
 * in COLUMN_DEFS and the DAO that loadData queries on a background thread. Each entity becomes a
 * map keyed by the same field keys the grid columns use, and the rows are handed to
 * GridTableAdapter on the UI thread, which then holds every later edit. Host code reads the result
 * through getData, isDataLoaded and isDataModified.
 */
package com.velvono.roadapp.ui.roadparam;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.Bridge;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.IntersectionPoint;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidLineElement;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.RetainingWallList;
import com.velvono.roadapp.data.db.entity.RetainingWallShape;
import com.velvono.roadapp.data.db.entity.SlopeDesign;
import com.velvono.roadapp.data.db.entity.StandardCrossSection;
import com.velvono.roadapp.data.db.entity.Structure;
import com.velvono.roadapp.data.db.entity.SuperelevationParam;
import com.velvono.roadapp.data.db.entity.TunnelList;
import com.velvono.roadapp.data.db.entity.TunnelShape;
import com.velvono.roadapp.data.db.entity.VerticalProfile;
import com.velvono.roadapp.data.excel.ExcelSheets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单表编辑片段
 * 使用 RecyclerView 实现单击编辑、长按行菜单
 */
public class TableEditFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate, so the two places must use the
     * same constants.
     */
    private static final String ARG_TABLE_INDEX = "tableIndex";
    private static final String ARG_ROAD_LINE_ID = "roadLineId";

    /**
     * Used both as the row index into COLUMN_DEFS and as the case number in loadData. A new table
     * needs a COLUMN_DEFS entry at the same position and a matching case, or its columns and data
     * will not line up.
     */
    private int tableIndex;
    /**
     * Road line whose rows are loaded. Zero or a negative value means there is none, and loadData
     * then leaves the grid empty and only marks loading as done.
     */
    private long roadLineId;

    /**
     * Built in setupRecyclerView. It stays null when the view is created without an activity,
     * which is why getData and the load callback both check it before use.
     */
    private GridTableAdapter gridAdapter;

    /**
     * Fixed once in onCreate. It decides whether the add button is shown, whether the adapter is
     * built editable, and whether cell clicks and row long presses are wired at all.
     */
    private boolean isEditMode;

    private View fabAdd;
    /**
     * Raw screen coordinates of the last handled touch on the add button. After ACTION_DOWN they
     * hold the press point. During a drag they advance after every move, so each step applies only
     * the new distance moved.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * True once a press has become a drag. It makes ACTION_UP finish the drag instead of adding a
     * row, and is cleared on every new press and on cancel.
     */
    private boolean fabDragging = false;

    /**
     * A single worker thread, so queued loads run one after another and off the UI thread. It is
     * shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Becomes true when loading finishes, when it throws, or when it is skipped for a missing road
     * line. Callers poll it through isDataLoaded.
     */
    private boolean dataLoaded = false;
    /**
     * Set by every insert, delete, append and confirmed cell edit, without comparing old and new
     * values. Pressing confirm on an unchanged cell therefore still marks the table as modified.
     */
    private boolean dataModified = false;

    /** 每个表的字段定义：{displayName, fieldKey, width, fmt} */
    private static final String[][][] COLUMN_DEFS = {
        // 0: 交点要素
        {{"交点号", "code", "100", "text"}, {"交点桩号", "station", "120", "station"}, {"X", "x", "90", "coord"}, {"Y", "y", "90", "coord"}, {"半径", "radius", "90", "radius"}, {"缓曲长1", "ls1", "90", "width"}, {"缓曲长2", "ls2", "90", "width"}},
        // 1: 平面要素
        {{"桩号", "station", "120", "station"}, {"半径", "radius", "100", "radius"}, {"直圆点", "isZyz", "80", "text"}, {"起点X", "startX", "100", "coord"}, {"起点Y", "startY", "100", "coord"}, {"起点方位角", "startAzimuth", "120", "azimuth_dms"}},
        // 2: 纵断面要素
        {{"桩号", "station", "120", "station"}, {"高程", "elevation", "100", "coord"}, {"半径", "radius", "100", "radius"}},
        // 3: 标准横断面要素
        {{"左路肩宽", "leftShoulderW", "90", "width"}, {"左路肩坡", "leftShoulderS", "90", "slope"}, {"左行车道宽", "leftLaneW", "90", "width"}, {"左行车道坡", "leftLaneS", "90", "slope"}, {"中分带宽", "medianW", "90", "width"}, {"中分带坡", "medianS", "90", "slope"}, {"右行车道宽", "rightLaneW", "90", "width"}, {"右行车道坡", "rightLaneS", "90", "slope"}, {"右路肩宽", "rightShoulderW", "90", "width"}, {"右路肩坡", "rightShoulderS", "90", "slope"}},
        // 4: 超高参数
        {{"半径下限", "radiusMin", "100", "radius"}, {"半径上限", "radiusMax", "100", "radius"}, {"超高横坡", "superelev", "100", "slope"}, {"加宽值", "widen", "100", "width"}, {"超高渐变率", "superelevGradientRate", "100", "gradient"}, {"加宽渐变率", "widenGradientRate", "100", "gradient"}},
        // 5: 边坡设计
        {{"边坡名称", "name", "120", "text"}, {"边沟宽", "ditchWidth", "80", "width"}, {"边沟深", "ditchDepth", "80", "width"}, {"1级平台宽", "platformWidth1", "80", "width"}, {"1级坡高", "slopeHeight1", "80", "width"}, {"1级坡率", "slopeRatio1", "80", "number"}, {"2级平台宽", "platformWidth2", "80", "width"}, {"2级坡高", "slopeHeight2", "80", "width"}, {"2级坡率", "slopeRatio2", "80", "number"}, {"3级平台宽", "platformWidth3", "80", "width"}, {"3级坡高", "slopeHeight3", "80", "width"}, {"3级坡率", "slopeRatio3", "80", "number"}, {"4级平台宽", "platformWidth4", "80", "width"}, {"4级坡高", "slopeHeight4", "80", "width"}, {"4级坡率", "slopeRatio4", "80", "number"}, {"5级平台宽", "platformWidth5", "80", "width"}, {"5级坡高", "slopeHeight5", "80", "width"}, {"5级坡率", "slopeRatio5", "80", "number"}, {"6级平台宽", "platformWidth6", "80", "width"}, {"6级坡高", "slopeHeight6", "80", "width"}, {"6级坡率", "slopeRatio6", "80", "number"}},
        // 6: 控制点
        {{"点号", "code", "100", "text"}, {"X", "x", "100", "coord"}, {"Y", "y", "100", "coord"}, {"高程", "h", "100", "coord"}},
        // 7: 构造物一览表
        {{"桩号", "station", "120", "station"}, {"交角", "intersectionAngle", "90", "azimuth_dms"}, {"左长", "leftLength", "90", "width"}, {"右长", "rightLength", "90", "width"}, {"宽度", "width", "90", "width"}, {"高度", "height", "90", "width"}, {"中心高程", "centerElev", "100", "coord"}, {"纵坡", "longitudinalSlope", "90", "slope"}, {"斜做", "skewed", "70", "text"}, {"类型", "type", "100", "text"}},
        // 8: 桥梁一览表
        {{"中心桩号", "centerStation", "120", "station"}, {"桥高max", "bridgeHeight", "90", "width"}, {"桥长", "bridgeLength", "100", "width"}, {"侧别", "side", "80", "text"}, {"桥梁类型", "brType", "100", "text"}, {"跨度", "span", "100", "width"}, {"跨数", "spanCount", "80", "number"}, {"引桥长度", "approachLength", "90", "width"}, {"设计桥长", "designLength", "100", "width"}, {"墩柱形式", "pierType", "90", "text"}, {"左墩偏移", "leftOffset", "90", "width"}, {"右墩偏移", "rightOffset", "90", "width"}, {"墩柱直径", "pierDia", "90", "width"}, {"主塔高度", "towerHeight", "90", "width"}, {"塔尖直径", "towerTipDiameter", "90", "width"}},
        // 9: 隧道一览表
        {{"起点桩号", "startStation", "120", "station"}, {"终点桩号", "endStation", "120", "station"}, {"隧道名称", "name", "120", "text"}, {"左/右/全幅", "side", "90", "text"}, {"中线偏移", "offset", "90", "width"}, {"埋深max", "height", "90", "width"}},
        // 10: 隧道设计参数
        {{"隧道名称", "name", "120", "text"}, {"类型", "sectionType", "110", "text"}, {"直墙高", "straightWallHeight", "80", "width"}, {"拱顶圆心X", "topCpX", "90", "coord"}, {"拱顶圆心Y", "topCpY", "90", "coord"}, {"拱顶半径", "topRadius", "90", "width"}, {"拱顶弧夹角", "topAngle", "90", "azimuth_dms"}, {"仰拱圆心X", "invertCpX", "90", "coord"}, {"仰拱圆心Y", "invertCpY", "90", "coord"}, {"仰拱半径", "invertRadius", "90", "width"}, {"仰拱弧夹角", "invertAngle", "90", "azimuth_dms"}, {"两侧圆心X", "wallCpX", "90", "coord"}, {"两侧圆心Y", "wallCpY", "90", "coord"}, {"两侧半径", "wallRadius", "90", "width"}, {"两侧弧夹角", "wallAngle", "90", "azimuth_dms"}, {"侧下角圆心X", "cornerCpX", "90", "coord"}, {"侧下角圆心Y", "cornerCpY", "90", "coord"}, {"侧下角半径", "cornerRadius", "90", "width"}, {"侧下角弧夹角", "cornerAngle", "90", "azimuth_dms"}},
        // 11: 挡墙一览表
        {{"起点桩号", "startStation", "120", "station"}, {"终点桩号", "endStation", "120", "station"}, {"挡墙名称", "wallName", "120", "text"}, {"左/右", "side", "80", "text"}, {"类型", "wallType", "100", "text"}, {"堤顶填高", "embankHeight", "100", "width"}, {"墙高max", "height", "90", "width"}},
        // 12: 挡墙设计参数
        {{"挡墙名称", "name", "120", "text"}, {"挡墙形式", "form", "100", "text"}, {"墙顶宽", "topWidth", "90", "width"}, {"前坡", "frontSlope", "90", "number"}, {"H<3背坡", "backSlopeLow", "90", "number"}, {"H<5背坡", "backSlopeMid", "90", "number"}, {"H>5背坡", "backSlopeHigh", "90", "number"}, {"基底反坡", "baseReverseSlope", "90", "number"}, {"基础厚度", "baseThick", "90", "width"}, {"前趾宽", "frontToe", "80", "width"}, {"后趾宽", "backToe", "80", "width"}, {"衡重台宽比(b/H)", "balanceRatio", "110", "number"}, {"衡重台反坡", "balanceSlope", "90", "number"}, {"衡重台高比(h/H)", "balanceHeight", "110", "width"}},
        // 13: 中桩坐标表
        {{"类型", "elementType", "80", "text"}, {"起点桩号", "startStation", "120", "station"}, {"终点桩号", "endStation", "120", "station"}, {"起点X", "startX", "100", "coord"}, {"起点Y", "startY", "100", "coord"}, {"起方位角", "startAzimuth", "120", "azimuth"}, {"终点X", "endX", "100", "coord"}, {"终点Y", "endY", "100", "coord"}, {"终方位角", "endAzimuth", "120", "azimuth"}, {"起半径", "startRadius", "100", "radius"}, {"终半径", "endRadius", "100", "radius"}},
        // 14: 中桩要素
        {{"渐变起点", "gradStartStation", "100", "station"}, {"左标宽", "leftStdWidth", "80", "width"}, {"标准横坡", "stdSlope", "90", "slope"}, {"全超高起点", "fullSupStartStation", "100", "station"}, {"全超高宽", "fullSupWidth", "80", "width"}, {"超高横坡", "superelevation", "90", "slope"}, {"全超高终点", "fullSupEndStation", "100", "station"}, {"渐变终点", "gradEndStation", "100", "station"}, {"右标宽", "rightStdWidth", "80", "width"}, {"右标坡", "rightStdSlope", "90", "slope"}, {"转向", "rSign", "70", "number"}, {"标准超高起点", "stdSupStartStation", "100", "station"}, {"标准超高终点", "stdSupEndStation", "100", "station"}},
        // 15: 横断面超高计算表
        {{"桩号", "station", "120", "station"}, {"左路肩宽", "leftShoulderW", "90", "width"}, {"左路肩坡", "leftShoulderS", "100", "slope"}, {"左车道宽", "leftLaneW", "90", "width"}, {"左车道坡", "leftLaneS", "100", "slope"}, {"中分带宽", "medianW", "90", "width"}, {"中分带坡", "medianS", "100", "slope"}, {"右车道宽", "rightLaneW", "90", "width"}, {"右车道坡", "rightLaneS", "100", "slope"}, {"右路肩宽", "rightShoulderW", "90", "width"}, {"右路肩坡", "rightShoulderS", "100", "slope"}, {"说明", "remark", "100", "text"}}
    };

    /**
     * Stores the table index and road line id in the fragment arguments instead of constructor
     * fields. Android restores arguments when it recreates the fragment, so onCreate can read them
     * again after a configuration change.
     */
    public static TableEditFragment newInstance(int tableIndex, long roadLineId) {
        TableEditFragment fragment = new TableEditFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TABLE_INDEX, tableIndex);
        args.putLong(ARG_ROAD_LINE_ID, roadLineId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments back and derives the edit mode. Without arguments, tableIndex and
     * roadLineId keep their default of zero, so table 0 is shown with nothing loaded.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tableIndex = getArguments().getInt(ARG_TABLE_INDEX);
            // The explicit default of zero makes a missing id fall into the "no road line" branch
            // of loadData rather than querying the database.
            roadLineId = getArguments().getLong(ARG_ROAD_LINE_ID, 0);
        }
        // tableIndex 0-12 + 15 = editable, 13-14 = read-only
        isEditMode = tableIndex < ExcelSheets.INPUT_COUNT || tableIndex == 15;
    }

    /**
     * Inflates the table layout without attaching it to the container, because the fragment
     * manager adds the returned view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_table_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button is looked up before the activity check so the field is set even when the rest
        // of the setup is skipped.
        fabAdd = view.findViewById(R.id.fabAdd);

        // Without an activity, the grid, the button listener and the load are all skipped.
        // gridAdapter then stays null and getData returns an empty list.
        if (getActivity() == null) return;
        setupRecyclerView(view);
        // This single touch listener handles both taps and drags, which is why no click listener
        // is registered on the button.
        fabAdd.setOnTouchListener(this::handleFabTouch);

        // Read-only tables hide the button. handleFabTouch also checks isEditMode before adding a
        // row.
        if (!isEditMode) {
            fabAdd.setVisibility(View.GONE);
        }

        // Loading starts only after setupRecyclerView has created the adapter, so the rows posted
        // back to the UI thread have an adapter to land in.
        loadData();
    }

    /**
     * Turns touches on the add button into either a tap that appends a row or a drag that moves
     * the button inside its parent. It returns true for the four handled actions so the button
     * keeps receiving the rest of the gesture.
     */
    private boolean handleFabTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every press starts out as a possible tap, and its position becomes the reference
                // point for the drag test.
                fabDragging = false;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // While not yet dragging, each move is tested against the press point, since
                // lastRawX and lastRawY only advance once a drag has begun.
                if (!fabDragging) {
                    // Dragging starts only after a long press held without moving
                    boolean longPress = event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();
                    // Example: press at (500, 800); after the long-press timeout a move to (510,
                    // 805) differs by 10 and 5 raw pixels, both within 12, so dragging starts. A
                    // move to (515, 800) differs by 15, so no drag starts on that event.
                    boolean movedEnough = Math.abs(event.getRawX() - lastRawX) > 12
                            || Math.abs(event.getRawY() - lastRawY) > 12;
                    fabDragging = longPress && !movedEnough;
                    if (fabDragging) {
                        // Switches the button to absolute positioning. The current left and top
                        // become margins with no gravity, so the button stays visually in place.
                        // Right and bottom margins are zeroed so maxFabLeft and maxFabTop measure
                        // to the parent's edges. The new params are FrameLayout ones, so the
                        // button is expected to sit in a FrameLayout.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                view.getLayoutParams().width, view.getLayoutParams().height);
                        params.gravity = Gravity.NO_GRAVITY;
                        params.leftMargin = view.getLeft();
                        params.topMargin = view.getTop();
                        params.rightMargin = 0;
                        params.bottomMargin = 0;
                        view.setLayoutParams(params);
                    }
                }
                if (fabDragging) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    // Adds the finger's movement since the last event to the margins. Example:
                    // leftMargin 300 and raw X moving from 500 to 540 gives a new left of 340.
                    int left = params.leftMargin + (int) (event.getRawX() - lastRawX);
                    int top = params.topMargin + (int) (event.getRawY() - lastRawY);
                    // Clamps the button inside the parent. With a parent 1080 px wide and a 168 px
                    // button, left may range from 0 to 912, so a computed 950 becomes 912.
                    params.leftMargin = Math.max(0, Math.min(left, maxFabLeft(params)));
                    params.topMargin = Math.max(0, Math.min(top, maxFabTop(params)));
                    view.setLayoutParams(params);
                    // The reference point advances only after the margins are applied, so the next
                    // move adds just its own delta.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Ending a drag consumes the release, so moving the button never appends a row.
                if (fabDragging) {
                    fabDragging = false;
                    return true;
                }
                // Any release that never turned into a drag counts as a tap, including a long hold
                // with no movement events.
                if (isEditMode) addEmptyRow();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the drag flag and adds nothing. The button stays
                // wherever it was last moved.
                fabDragging = false;
                return true;
            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }
    }

    /**
     * Largest left margin is parent width minus button width minus right margin, floored at zero.
     * A parent not yet laid out, or narrower than the button, pins the button to the left edge.
     */
    private int maxFabLeft(FrameLayout.LayoutParams params) {
        return Math.max(0, ((View) fabAdd.getParent()).getWidth() - fabAdd.getWidth() - params.rightMargin);
    }

    /**
     * Vertical counterpart of maxFabLeft, using heights and the bottom margin, also floored at
     * zero.
     */
    private int maxFabTop(FrameLayout.LayoutParams params) {
        return Math.max(0, ((View) fabAdd.getParent()).getHeight() - fabAdd.getHeight() - params.bottomMargin);
    }

    /**
     * Builds the fixed header row and the grid adapter from this table's COLUMN_DEFS entry. Header
     * cells and grid cells get the same pixel widths so the columns line up.
     */
    private void setupRecyclerView(View view) {
        if (getActivity() == null) return;
        // The scroll container holding the header and the grid is made visible here.
        view.findViewById(R.id.viewScrollContainer).setVisibility(View.VISIBLE);

        // Splits each column definition into parallel arrays; index i in every array describes the
        // same column, in the order the adapter will draw them.
        String[][] colDefs = COLUMN_DEFS[tableIndex];
        String[] fieldKeys = new String[colDefs.length];
        String[] fmts = new String[colDefs.length];
        String[] headers = new String[colDefs.length];
        int[] widthsPx = new int[colDefs.length];

        for (int i = 0; i < colDefs.length; i++) {
            fieldKeys[i] = colDefs[i][1];
            fmts[i] = colDefs[i][3];
            headers[i] = colDefs[i][0];
            // Widths are stored as dp strings and converted to pixels. Example: "120" on a density
            // of 2.0 gives 240 px.
            widthsPx[i] = dpToPx(Integer.parseInt(colDefs[i][2]));
        }

        // Header
        LinearLayout headerRow = view.findViewById(R.id.headerRow);
        // Clears any header cells left in the row before adding fresh ones, so rebuilding the view
        // does not stack duplicate headers.
        headerRow.removeAllViews();
        for (int i = 0; i < colDefs.length; i++) {
            TextView tv = new TextView(getActivity());
            tv.setText(colDefs[i][0]);
            tv.setTextColor(0xFF000000);
            tv.setTextSize(12);
            tv.setPadding(8, 0, 8, 0);
            // Min and max width are both set to the column's pixel width, so a long title cannot
            // widen its header cell beyond the grid column below it.
            tv.setMinWidth(widthsPx[i]);
            tv.setMaxWidth(widthsPx[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthsPx[i], LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            headerRow.addView(tv);
        }

        // RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter gets the same keys, formats, titles and widths, plus the edit flag, so its
        // cells match the header built above.
        gridAdapter = new GridTableAdapter(fieldKeys, fmts, headers, widthsPx, isEditMode);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(gridAdapter);

        // Only editable tables get click and long-press handlers; read-only tables show their data
        // but react to neither.
        if (isEditMode) {
            gridAdapter.setOnCellClickListener((row, col, fieldKey, fmt) -> showEditDialog(row, col, fieldKey, fmt));
            gridAdapter.setOnRowLongClickListener((row, position) -> showRowMenu(row, position));
        }
    }

    /**
     * Offers insert and delete for a long-pressed row. Insert receives the adapter position and
     * delete receives the row index, exactly as the long-click listener supplies them.
     */
    private void showRowMenu(int row, int position) {
        if (getActivity() == null) return;
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle("行操作")
                .setItems(new CharSequence[]{"插入行", "删除行"}, (dialog, which) -> {
                    // The item index follows the order of the options array: 0 inserts and 1
                    // deletes.
                    if (which == 0) {
                        gridAdapter.insertEmptyRow(position);
                        dataModified = true;
                    } else if (which == 1) {
                        gridAdapter.deleteRow(row);
                        dataModified = true;
                    }
                })
                .show();
    }

    /**
     * Opens a one-field dialog for a clicked cell, prefilled with the stored value. On confirm,
     * the typed text is written back through the adapter.
     */
    private void showEditDialog(int row, int col, String fieldKey, String fmt) {
        if (getActivity() == null) return;
        // The dialog title comes from COLUMN_DEFS using the column index, which relies on the
        // adapter's columns keeping the COLUMN_DEFS order.
        String colName = COLUMN_DEFS[tableIndex][col][0];
        // Only the "text" format gets free text input. Every other format, including station and
        // azimuth columns, gets the numeric keyboard.
        boolean isText = "text".equals(fmt);

        android.widget.EditText editText = new android.widget.EditText(getActivity());

        List<Map<String, Object>> data = gridAdapter.getData();
        String initialVal = "";
        // A row index past the end of the data leaves the field empty instead of throwing.
        if (row < data.size()) {
            Object val = data.get(row).get(fieldKey);
            if (val != null) {
                // The field starts from the stored value's toString form. For example, a stored
                // Double 12.5 appears as "12.5".
                initialVal = val.toString();
            }
        }
        editText.setText(initialVal);

        if (!isText) {
            // The numeric keyboard allows a decimal point and a leading minus sign, so negative
            // slopes and fractional values can be typed.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(colName)
                .setView(editText)
                .setPositiveButton("确定", (dialog, which) -> {
                    // The raw text is passed on unchanged; updateCell decides how to store it for
                    // this column.
                    String newVal = editText.getText().toString();
                    gridAdapter.updateCell(row, col, newVal);
                    dataModified = true;
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Appends a blank row through the adapter and marks the table as modified. Only called from a
     * tap on the add button in edit mode.
     */
    private void addEmptyRow() {
        gridAdapter.addEmptyRow();
        dataModified = true;
    }

    /**
     * Reads this table's rows for the road line on the executor thread. Each entity becomes a map
     * keyed by the same field keys as the table's COLUMN_DEFS entry, and the finished list is
     * handed to the adapter on the UI thread.
     */
    private void loadData() {
        // With no road line there is nothing to query: the grid stays empty and loading is
        // reported as done at once.
        if (roadLineId <= 0) {
            dataLoaded = true;
            return;
        }
        executor.execute(() -> {
            try {
                // The fragment may already be detached when the task starts, so it stops before
                // touching the database.
                if (getActivity() == null) {
                    dataLoaded = true;
                    return;
                }
                // The activity is used as the context for looking up the database instance.
                WqxtDatabase db = WqxtDatabase.get(getActivity());
                List<Map<String, Object>> items = new ArrayList<>();

                // Each case queries one DAO and copies every entity field shown in that table into
                // a map. Values are copied as they are, so a cell holds whatever type the entity
                // field has.
                switch (tableIndex) {
                    case 0: { // IntersectionPoint
                        for (IntersectionPoint p : db.intersectionPointDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            // Null text fields are stored as empty strings, so the map holds a
                            // string for every text column.
                            row.put("code", p.code != null ? p.code : "");
                            row.put("station", p.station);
                            row.put("x", p.x);
                            row.put("y", p.y);
                            row.put("radius", p.radius);
                            row.put("ls1", p.ls1);
                            row.put("ls2", p.ls2);
                            items.add(row);
                        }
                        break;
                    }
                    case 1: { // LineElement
                        for (LineElement el : db.lineElementDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("station", el.station);
                            row.put("radius", el.radius);
                            row.put("isZyz", el.isZyz != null ? el.isZyz : "");
                            row.put("startX", el.startX);
                            row.put("startY", el.startY);
                            row.put("startAzimuth", el.startAzimuth);
                            items.add(row);
                        }
                        break;
                    }
                    case 2: { // VerticalProfile
                        for (VerticalProfile vp : db.verticalProfileDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("station", vp.station);
                            row.put("elevation", vp.elevation);
                            row.put("radius", vp.radius);
                            items.add(row);
                        }
                        break;
                    }
                    case 3: { // StandardCrossSection
                        for (StandardCrossSection cs : db.standardCrossSectionDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("leftShoulderW", cs.leftShoulderW);
                            row.put("leftShoulderS", cs.leftShoulderS);
                            row.put("leftLaneW", cs.leftLaneW);
                            row.put("leftLaneS", cs.leftLaneS);
                            row.put("medianW", cs.medianW);
                            row.put("medianS", cs.medianS);
                            row.put("rightLaneW", cs.rightLaneW);
                            row.put("rightLaneS", cs.rightLaneS);
                            row.put("rightShoulderW", cs.rightShoulderW);
                            row.put("rightShoulderS", cs.rightShoulderS);
                            items.add(row);
                        }
                        break;
                    }
                    case 4: { // SuperelevationParam
                        for (SuperelevationParam sp : db.superelevationParamDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("radiusMin", sp.radiusMin);
                            row.put("radiusMax", sp.radiusMax);
                            row.put("superelev", sp.superelev);
                            row.put("widen", sp.widen);
                            row.put("superelevGradientRate", sp.superelevGradientRate);
                            row.put("widenGradientRate", sp.widenGradientRate);
                            items.add(row);
                        }
                        break;
                    }
                    case 5: { // SlopeDesign
                        for (SlopeDesign sd : db.slopeDesignDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("name", sd.name != null ? sd.name : "");
                            row.put("ditchWidth", sd.ditchWidth);
                            row.put("ditchDepth", sd.ditchDepth);
                            row.put("platformWidth1", sd.platformWidth1);
                            row.put("slopeHeight1", sd.slopeHeight1);
                            row.put("slopeRatio1", sd.slopeRatio1);
                            row.put("platformWidth2", sd.platformWidth2);
                            row.put("slopeHeight2", sd.slopeHeight2);
                            row.put("slopeRatio2", sd.slopeRatio2);
                            row.put("platformWidth3", sd.platformWidth3);
                            row.put("slopeHeight3", sd.slopeHeight3);
                            row.put("slopeRatio3", sd.slopeRatio3);
                            row.put("platformWidth4", sd.platformWidth4);
                            row.put("slopeHeight4", sd.slopeHeight4);
                            row.put("slopeRatio4", sd.slopeRatio4);
                            row.put("platformWidth5", sd.platformWidth5);
                            row.put("slopeHeight5", sd.slopeHeight5);
                            row.put("slopeRatio5", sd.slopeRatio5);
                            row.put("platformWidth6", sd.platformWidth6);
                            row.put("slopeHeight6", sd.slopeHeight6);
                            row.put("slopeRatio6", sd.slopeRatio6);
                            items.add(row);
                        }
                        break;
                    }
                    case 6: { // ControlPoint
                        for (ControlPoint c : db.controlPointDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("code", c.code != null ? c.code : "");
                            row.put("x", c.x);
                            row.put("y", c.y);
                            row.put("h", c.h);
                            // 不在表格中显示的导入字段随行保留，保存时写回
                            row.put("latitude", c.latitude);
                            row.put("longitude", c.longitude);
                            row.put("srcH", c.srcH);
                            items.add(row);
                        }
                        break;
                    }
                    case 7: { // Structure
                        for (Structure st : db.structureDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            // The station here is null-checked like the text fields and becomes an
                            // empty string when null.
                            row.put("station", st.station != null ? st.station : "");
                            row.put("intersectionAngle", st.intersectionAngle);
                            row.put("leftLength", st.leftLength);
                            row.put("rightLength", st.rightLength);
                            row.put("width", st.width);
                            row.put("height", st.height);
                            row.put("centerElev", st.centerElev);
                            row.put("longitudinalSlope", st.longitudinalSlope);
                            row.put("skewed", st.skewed != null ? st.skewed : "");
                            row.put("type", st.type != null ? st.type : "");
                            items.add(row);
                        }
                        break;
                    }
                    case 8: { // Bridge
                        for (Bridge b : db.bridgeDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("centerStation", b.centerStation);
                            row.put("bridgeHeight", b.bridgeHeight);
                            row.put("bridgeLength", b.bridgeLength);
                            row.put("side", b.side != null ? b.side : "");
                            row.put("brType", b.brType != null ? b.brType : "");
                            row.put("span", b.span);
                            row.put("spanCount", b.spanCount);
                            row.put("approachLength", b.approachLength);
                            row.put("designLength", b.designLength);
                            row.put("pierType", b.pierType != null ? b.pierType : "");
                            row.put("leftOffset", b.leftOffset);
                            row.put("rightOffset", b.rightOffset);
                            row.put("pierDia", b.pierDia);
                            row.put("towerHeight", b.towerHeight);
                            row.put("towerTipDiameter", b.towerTipDiameter);
                            items.add(row);
                        }
                        break;
                    }
                    case 9: { // TunnelList
                        for (TunnelList tl : db.tunnelListDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("startStation", tl.startStation);
                            row.put("endStation", tl.endStation);
                            row.put("name", tl.name != null ? tl.name : "");
                            row.put("side", tl.side != null ? tl.side : "");
                            row.put("offset", tl.offset);
                            row.put("height", tl.height);
                            items.add(row);
                        }
                        break;
                    }
                    case 10: { // TunnelShape
                        for (TunnelShape ts : db.tunnelShapeDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("name", ts.name != null ? ts.name : "");
                            row.put("sectionType", ts.sectionType != null ? ts.sectionType : "");
                            row.put("straightWallHeight", ts.straightWallHeight);
                            row.put("topCpX", ts.topCpX);
                            row.put("topCpY", ts.topCpY);
                            row.put("topRadius", ts.topRadius);
                            row.put("topAngle", ts.topAngle);
                            row.put("invertCpX", ts.invertCpX);
                            row.put("invertCpY", ts.invertCpY);
                            row.put("invertRadius", ts.invertRadius);
                            row.put("invertAngle", ts.invertAngle);
                            row.put("wallCpX", ts.wallCpX);
                            row.put("wallCpY", ts.wallCpY);
                            row.put("wallRadius", ts.wallRadius);
                            row.put("wallAngle", ts.wallAngle);
                            row.put("cornerCpX", ts.cornerCpX);
                            row.put("cornerCpY", ts.cornerCpY);
                            row.put("cornerRadius", ts.cornerRadius);
                            row.put("cornerAngle", ts.cornerAngle);
                            items.add(row);
                        }
                        break;
                    }
                    case 11: { // RetainingWallList
                        for (RetainingWallList rw : db.retainingWallListDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("startStation", rw.startStation);
                            row.put("endStation", rw.endStation);
                            row.put("wallName", rw.wallName != null ? rw.wallName : "");
                            row.put("side", rw.side != null ? rw.side : "");
                            row.put("wallType", rw.wallType != null ? rw.wallType : "");
                            row.put("embankHeight", rw.embankHeight);
                            row.put("height", rw.height);
                            items.add(row);
                        }
                        break;
                    }
                    case 12: { // RetainingWallShape
                        for (RetainingWallShape rws : db.retainingWallShapeDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("name", rws.name != null ? rws.name : "");
                            row.put("form", rws.form != null ? rws.form : "");
                            row.put("topWidth", rws.topWidth);
                            row.put("frontSlope", rws.frontSlope);
                            row.put("backSlopeLow", rws.backSlopeLow);
                            row.put("backSlopeMid", rws.backSlopeMid);
                            row.put("backSlopeHigh", rws.backSlopeHigh);
                            row.put("baseReverseSlope", rws.baseReverseSlope);
                            row.put("baseThick", rws.baseThick);
                            row.put("frontToe", rws.frontToe);
                            row.put("backToe", rws.backToe);
                            row.put("balanceRatio", rws.balanceRatio);
                            row.put("balanceSlope", rws.balanceSlope);
                            row.put("balanceHeight", rws.balanceHeight);
                            items.add(row);
                        }
                        break;
                    }
                    case 13: { // MidCenterPileCoord
                        // Tables 13 and 14 load the same way but open read-only, because
                        // isEditMode is false for them.
                        for (MidCenterPileCoord mc : db.midCenterPileCoordDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("elementType", mc.elementType != null ? mc.elementType : "");
                            row.put("startStation", mc.startStation);
                            row.put("endStation", mc.endStation);
                            row.put("startX", mc.startX);
                            row.put("startY", mc.startY);
                            row.put("startAzimuth", mc.startAzimuth);
                            row.put("endX", mc.endX);
                            row.put("endY", mc.endY);
                            row.put("endAzimuth", mc.endAzimuth);
                            row.put("startRadius", mc.startRadius);
                            row.put("endRadius", mc.endRadius);
                            items.add(row);
                        }
                        break;
                    }
                    case 14: { // MidLineElement
                        for (MidLineElement ml : db.midLineElementDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("gradStartStation", ml.gradStartStation);
                            row.put("leftStdWidth", ml.leftStdWidth);
                            row.put("stdSlope", ml.stdSlope);
                            row.put("fullSupStartStation", ml.fullSupStartStation);
                            row.put("fullSupWidth", ml.fullSupWidth);
                            row.put("superelevation", ml.superelevation);
                            row.put("fullSupEndStation", ml.fullSupEndStation);
                            row.put("gradEndStation", ml.gradEndStation);
                            row.put("rightStdWidth", ml.rightStdWidth);
                            row.put("rightStdSlope", ml.rightStdSlope);
                            row.put("rSign", ml.rSign);
                            row.put("stdSupStartStation", ml.stdSupStartStation);
                            row.put("stdSupEndStation", ml.stdSupEndStation);
                            items.add(row);
                        }
                        break;
                    }
                    case 15: { // MidSuperelevationCalc
                        // Table 15 is loaded like the others and is editable, because onCreate
                        // makes an exception for index 15.
                        for (MidSuperelevationCalc sc : db.midSuperelevationCalcDao().getByRoadLine(roadLineId)) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("station", sc.station);
                            row.put("leftShoulderW", sc.leftShoulderW);
                            row.put("leftShoulderS", sc.leftShoulderS);
                            row.put("leftLaneW", sc.leftLaneW);
                            row.put("leftLaneS", sc.leftLaneS);
                            row.put("medianW", sc.medianW);
                            row.put("medianS", sc.medianS);
                            row.put("rightLaneW", sc.rightLaneW);
                            row.put("rightLaneS", sc.rightLaneS);
                            row.put("rightShoulderW", sc.rightShoulderW);
                            row.put("rightShoulderS", sc.rightShoulderS);
                            row.put("remark", sc.remark != null ? sc.remark : "");
                            items.add(row);
                        }
                        break;
                    }
                }

                // The flag is set on the worker thread before the rows reach the adapter on the UI
                // thread. isDataLoaded can therefore be true briefly while getData still returns
                // the previous contents.
                dataLoaded = true;

                // The activity is checked again because the fragment may have detached during the
                // query. In that case the loaded rows are simply not shown.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        try {
                            if (gridAdapter != null) {
                                // setData replaces the adapter's rows with the loaded list. An
                                // exception here is only printed, so a bad row does not crash the
                                // screen.
                                gridAdapter.setData(items);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            } catch (Exception e) {
                // On any failure the grid keeps its current rows, and the flag still turns true so
                // a caller waiting on it is not left waiting.
                e.printStackTrace();
                dataLoaded = true;
            }
        });
    }

    /**
     * Returns the rows held by the adapter, including unsaved edits and the hidden extra keys of
     * control points. Before the adapter exists it returns a new empty list.
     */
    public List<Map<String, Object>> getData() {
        if (gridAdapter != null) {
            return gridAdapter.getData();
        }
        return new ArrayList<>();
    }

    /**
     * Lets the host wait for the background load, or its failure, before reading getData.
     */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Lets the host tell whether the user changed anything, so unchanged tables can be left as
     * they are.
     */
    public boolean isDataModified() {
        return dataModified;
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero. Example: 120 dp
     * at density 2.625 is 315 px. When getResources returns null, a density of 2 is assumed.
     */
    private int dpToPx(int dp) {
        if (getResources() == null) return dp * 2;
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker from accepting new loads once the fragment is destroyed; a load already
        // running is allowed to finish.
        executor.shutdown();
    }
}
