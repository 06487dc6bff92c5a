/*
 * Lets the user edit sixteen tables for one road line, then writes the edited tables to the app
 * database and, depending on which tables changed, recomputes derived alignment data.
 * onContentReady reads the line id, builds a tabbed pager of TableEditFragment pages and wires the
 * Save and Cancel buttons. On Save, saveAndCalculate reads the state of every page on the UI
 * thread. A single background executor then runs saveInputTables, followed by one of two paths.
 * The first is a plane recalculation that stores center pile coordinates. The second, reached
 * after a dialog, is a superelevation and subgrade recalculation that reads those coordinates back
 * through loadPlaneParamsFromDb. Because the executor has one thread, jobs queued from the dialogs
 * always run after the save task that showed them, and all UI feedback is posted back with
 * runOnUiThread.
 */
package com.velvono.roadapp.ui.roadparam;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayoutMediator;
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
import com.velvono.roadapp.databinding.ActivityDataInputBinding;
import com.velvono.roadapp.survey.IntersectionPointCalculator;
import com.velvono.roadapp.survey.PlaneParamCalculator;
import com.velvono.roadapp.survey.SubgradeCalculator;
import com.velvono.roadapp.survey.SuperelevationCalculator;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataInputActivity extends BaseSubActivity {

    /**
     * Intent extra key that carries the road line id as a long. A missing extra reads as 0, which
     * onContentReady rejects.
     */
    public static final String EXTRA_ROAD_LINE_ID = "roadLineId";

    private ActivityDataInputBinding binding;
    /**
     * The road line that owns every row this screen reads, deletes or inserts. It is set once in
     * onContentReady, and it is positive whenever the buttons are wired, because a non-positive id
     * finishes the activity before setup.
     */
    private long roadLineId;
    /**
     * Holds the page fragments. saveAndCalculate reads them by tab index, so the adapter's page
     * order must match TAB_TITLES.
     */
    private DataInputPagerAdapter pagerAdapter;
    /**
     * One worker thread serializes all database work. The save task and any recalculation queued
     * later from a dialog run in submission order and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected int getTitleRes() { return R.string.road_data_input; }

    @Override
    protected int getContentLayoutRes() { return R.layout.activity_data_input; }

    /**
     * Tab captions by position. The positions matter beyond labels: saveAndCalculate and
     * saveInputTables use fixed indices (0 intersection points, 1 line elements, 3 cross sections,
     * 4 superelevation parameters, 15 subgrade rows). Reordering entries here or in the adapter
     * would send page data to the wrong table.
     */
    private static final String[] TAB_TITLES = {
        "交点文件", "线元文件", "纵坡文件", "标准断面",
        "超宽标准", "边坡文件", "控制点",
        "结构物", "桥梁", "隧道列表", "隧道形状", "挡墙列表", "挡墙形状",
        "平面参数", "超高加宽表", "路基设计表"
    };

    @Override
    protected void onContentReady(View root) {
        // The binding is attached to the root that was already inflated and handed in, so the
        // layout is not inflated a second time here.
        binding = ActivityDataInputBinding.bind(root);

        roadLineId = getIntent().getLongExtra(EXTRA_ROAD_LINE_ID, 0);
        if (roadLineId <= 0) {
            Toast.makeText(this, "请先选择线路", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Any failure while building the pager or the buttons is shown in a long toast with the
        // exception message, and the screen closes rather than staying half built.
        try {
            setupViewPager();
            setupButtons();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "界面初始化失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void setupViewPager() {
        pagerAdapter = new DataInputPagerAdapter(this);
        pagerAdapter.setRoadLineId(roadLineId);
        binding.viewPager.setAdapter(pagerAdapter);
        // With sixteen pages and a limit of 16, every page lies inside the offscreen range of the
        // current one. The pager therefore keeps them all alive, and edits on a tab the user left
        // are still held when Save reads them.
        binding.viewPager.setOffscreenPageLimit(16);

        // The mediator labels tab i with TAB_TITLES[i]. The adapter must not report more items
        // than the array holds, or this lookup goes out of bounds.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager,
                (tab, position) -> tab.setText(TAB_TITLES[position])
        ).attach();
    }

    private void setupButtons() {
        // Cancel only closes the screen. Nothing reaches the database unless Save is tapped.
        binding.btnCancel.setOnClickListener(v -> finish());
        binding.btnSave.setOnClickListener(v -> saveAndCalculate());
    }

    /**
     * Runs on the UI thread when Save is tapped. It first copies each page's state into local
     * arrays. It then hands all database and calculator work to the executor, so the UI thread
     * never waits on writes.
     */
    private void saveAndCalculate() {
        List<TableEditFragment> fragments = pagerAdapter.getFragments();

        // TAB_TITLES.length is 16; the fragment list must have at least that many entries.
        boolean[] loadedFlags = new boolean[TAB_TITLES.length];
        boolean[] modifiedFlags = new boolean[TAB_TITLES.length];
        List<List<Map<String, Object>>> allData = new ArrayList<>();

        // A page that is null or not yet loaded counts as neither loaded nor modified, and it adds
        // a null slot. Such a tab is skipped by saveInputTables, so a page that never loaded
        // cannot wipe its stored table. Only loadedFlags go to the save: every loaded tab is
        // rewritten even without edits, while modifiedFlags only choose which calculation follows.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TableEditFragment f = fragments.get(i);
            boolean loaded = f != null && f.isDataLoaded();
            loadedFlags[i] = loaded;
            modifiedFlags[i] = loaded && f.isDataModified();
            // getData is called here, on the UI thread, so the background task never has to call
            // into the fragments itself.
            allData.add(loaded ? f.getData() : null);
        }

        // Tabs 0 and 1 feed the horizontal alignment, so editing either forces a plane
        // recalculation. Example: if only tab 1 is edited, planeChanged is true and the subgrade
        // dialog is not offered.
        boolean planeChanged = modifiedFlags[0] || modifiedFlags[1];
        // Tabs 3 and 4 hold the cross-section and superelevation settings that
        // calculateSuperelevationAndSubgrade reads.
        boolean subgradeOrSeChanged = modifiedFlags[3] || modifiedFlags[4];
        // True when any tab was edited. It only chooses between the two toasts shown when no
        // calculation runs.
        boolean anyModified = false;
        for (boolean m : modifiedFlags) {
            if (m) { anyModified = true; break; }
        }

        // The subgrade dialog is offered only when the alignment tabs are untouched. Example: with
        // tabs 0 and 4 edited, planeChanged wins, this is false and only the plane is recomputed;
        // with tab 4 alone it is true. The values are copied into finals so the lambdas below can
        // capture them.
        final boolean fShowSubgradeDialog = !planeChanged && subgradeOrSeChanged;
        final boolean fAnyModified = anyModified;

        // Everything in this block runs on the executor thread, and each UI effect goes through
        // runOnUiThread.
        executor.execute(() -> {
            try {
                // Saving comes first, so the DAO reads that follow see the rows just written.
                saveInputTables(allData, loadedFlags);

                // The source is chosen from what is now stored for the line, not from which tab
                // was edited. Example: editing only tab 0 while line elements are already stored
                // still leads to the choice dialog.
                if (planeChanged) {
                    WqxtDatabase db = WqxtDatabase.get(this);
                    List<com.velvono.roadapp.data.db.entity.IntersectionPoint> intersections =
                        db.intersectionPointDao().getByRoadLine(roadLineId);
                    List<com.velvono.roadapp.data.db.entity.LineElement> lineElements =
                        db.lineElementDao().getByRoadLine(roadLineId);
                    boolean hasIntersections = intersections != null && !intersections.isEmpty();
                    boolean hasLineElements = lineElements != null && !lineElements.isEmpty();
                    // When both sources are stored, the user must pick one. The dialog queues its
                    // calculation on this same executor, so that calculation can start only after
                    // this task returns.
                    if (hasIntersections && hasLineElements) {
                        runOnUiThread(this::showDataSourceDialog);
                    } else if (hasIntersections) {
                        calculatePlaneOnly(true);
                        runOnUiThread(() -> {
                            Toast.makeText(DataInputActivity.this,
                                "保存并计算成功（已重算平面参数）", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    } else if (hasLineElements) {
                        calculatePlaneOnly(false);
                        runOnUiThread(() -> {
                            Toast.makeText(DataInputActivity.this,
                                "保存并计算成功（已重算平面参数）", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    } else {
                        runOnUiThread(() -> {
                            Toast.makeText(DataInputActivity.this,
                                "无交点或线元数据，无法计算", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    }
                } else if (fShowSubgradeDialog) {
                    runOnUiThread(this::showSubgradeOverwriteDialog);
                } else {
                    runOnUiThread(() -> {
                        String msg = fAnyModified
                            ? "保存成功（已保存，未触发计算）"
                            : "保存成功（无修改，跳过计算）";
                        Toast.makeText(DataInputActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(DataInputActivity.this, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Shown on the UI thread and not cancelable, so the user must choose. The positive button
     * computes from intersection points and the negative one from line elements. The activity
     * stays open until the queued calculation reports back.
     */
    private void showDataSourceDialog() {
        new AlertDialog.Builder(this)
            .setTitle("选择计算数据源")
            .setMessage("交点文件和线元文件都有数据，请选择使用哪个进行计算")
            .setPositiveButton("交点文件", (dialog, which) -> {
                // The work goes back onto the executor because calculatePlaneOnly touches the
                // database, while this button callback runs on the UI thread.
                executor.execute(() -> {
                    try {
                        calculatePlaneOnly(true);
                        runOnUiThread(() -> {
                            Toast.makeText(DataInputActivity.this,
                                "保存并计算成功（已重算平面参数）", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(DataInputActivity.this, "计算失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
                    }
                });
            })
            .setNegativeButton("线元文件", (dialog, which) -> {
                // Same flow as the positive button, with stored line elements as the source. An
                // error shows a toast and leaves the activity open.
                executor.execute(() -> {
                    try {
                        calculatePlaneOnly(false);
                        runOnUiThread(() -> {
                            Toast.makeText(DataInputActivity.this,
                                "保存并计算成功（已重算平面参数）", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(DataInputActivity.this, "计算失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
                    }
                });
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Lets the user decide whether the subgrade rows are regenerated. "Overwrite" deletes and
     * recomputes them. "Keep" rebuilds only the superelevation elements and leaves the stored
     * subgrade rows alone, including any just saved from tab 15.
     */
    private void showSubgradeOverwriteDialog() {
        new AlertDialog.Builder(this)
            .setTitle("计算超高加宽表和路基设计表")
            .setMessage("是否覆盖原有路基设计表，如果你是手动输入的路基设计表则建议不覆盖！")
            .setPositiveButton("覆盖", (d, w) -> {
                // Both buttons queue the same worker with a different flag, which keeps the
                // database work off the UI thread.
                executor.execute(() -> calcSeSubgradeWithDialog(true));
            })
            .setNegativeButton("不覆盖", (d, w) -> {
                executor.execute(() -> calcSeSubgradeWithDialog(false));
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Runs on the executor. It uses the center pile coordinates stored by an earlier plane
     * calculation instead of recomputing the plane, so it can only proceed if that earlier run
     * left rows for this line.
     */
    private void calcSeSubgradeWithDialog(boolean overwriteSubgrade) {
        try {
            WqxtDatabase db = WqxtDatabase.get(this);
            List<com.velvono.roadapp.data.db.entity.LineElement> planeParams = loadPlaneParamsFromDb(db);
            // With no stored plane geometry nothing can be derived, so the user is told and the
            // screen closes.
            if (planeParams == null || planeParams.isEmpty()) {
                runOnUiThread(() -> {
                    Toast.makeText(DataInputActivity.this, "无平面参数数据，无法计算超高加宽和路基设计", Toast.LENGTH_LONG).show();
                    finish();
                });
                return;
            }
            calculateSuperelevationAndSubgrade(db, planeParams, overwriteSubgrade);
            runOnUiThread(() -> {
                String msg = overwriteSubgrade ? "保存并计算成功（已覆盖路基设计表）" : "保存并计算成功（已保留原路基设计表）";
                Toast.makeText(DataInputActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(DataInputActivity.this, "计算失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Replaces this line's rows table by table with the page data, driven by the loaded flags. A
     * false flag leaves that table exactly as stored. Cells are read by column key through the
     * helpers below, so missing or unparsable values become empty strings or 0. Tabs 13 and 14
     * have no branch here, so this method does not store their page data.
     */
    private void saveInputTables(List<List<Map<String, Object>>> allData, boolean[] flags) {
        WqxtDatabase db = WqxtDatabase.get(this);

        if (flags[0]) {
            // The delete comes before the inserts, so a loaded page with zero rows leaves the
            // stored table empty. If getData returned null, the table is also left empty after the
            // delete.
            db.intersectionPointDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(0);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.IntersectionPoint ip = new com.velvono.roadapp.data.db.entity.IntersectionPoint();
                    ip.roadLineId = roadLineId;
                    ip.code = getStringValue(row, "code");
                    ip.station = getDoubleValue(row, "station");
                    ip.x = getDoubleValue(row, "x");
                    ip.y = getDoubleValue(row, "y");
                    ip.radius = getDoubleValue(row, "radius");
                    ip.ls1 = getDoubleValue(row, "ls1");
                    ip.ls2 = getDoubleValue(row, "ls2");
                    db.intersectionPointDao().insert(ip);
                }
            }
        }

        // Line element rows. isZyz keeps the cell's string form; for example, a Boolean true cell
        // is stored as "true".
        if (flags[1]) {
            db.lineElementDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(1);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.LineElement le = new com.velvono.roadapp.data.db.entity.LineElement();
                    le.roadLineId = roadLineId;
                    le.station = getDoubleValue(row, "station");
                    le.radius = getDoubleValue(row, "radius");
                    le.isZyz = getStringValue(row, "isZyz");
                    le.startX = getDoubleValue(row, "startX");
                    le.startY = getDoubleValue(row, "startY");
                    le.startAzimuth = getDoubleValue(row, "startAzimuth");
                    db.lineElementDao().insert(le);
                }
            }
        }

        if (flags[2]) {
            db.verticalProfileDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(2);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.VerticalProfile vp = new com.velvono.roadapp.data.db.entity.VerticalProfile();
                    vp.roadLineId = roadLineId;
                    vp.station = getDoubleValue(row, "station");
                    vp.elevation = getDoubleValue(row, "elevation");
                    vp.radius = getDoubleValue(row, "radius");
                    db.verticalProfileDao().insert(vp);
                }
            }
        }

        // Every row of the cross-section page is stored, but calculateSuperelevationAndSubgrade
        // later uses only the first one.
        if (flags[3]) {
            db.standardCrossSectionDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(3);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.StandardCrossSection scs = new com.velvono.roadapp.data.db.entity.StandardCrossSection();
                    scs.roadLineId = roadLineId;
                    scs.leftShoulderW = getDoubleValue(row, "leftShoulderW");
                    scs.leftShoulderS = getDoubleValue(row, "leftShoulderS");
                    scs.leftLaneW = getDoubleValue(row, "leftLaneW");
                    scs.leftLaneS = getDoubleValue(row, "leftLaneS");
                    scs.medianW = getDoubleValue(row, "medianW");
                    scs.medianS = getDoubleValue(row, "medianS");
                    scs.rightLaneW = getDoubleValue(row, "rightLaneW");
                    scs.rightLaneS = getDoubleValue(row, "rightLaneS");
                    scs.rightShoulderW = getDoubleValue(row, "rightShoulderW");
                    scs.rightShoulderS = getDoubleValue(row, "rightShoulderS");
                    db.standardCrossSectionDao().insert(scs);
                }
            }
        }

        // Superelevation parameter rows. calculateSuperelevationAndSubgrade reads them back in
        // full and passes them to SuperelevationCalculator.
        if (flags[4]) {
            db.superelevationParamDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(4);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.SuperelevationParam sp = new com.velvono.roadapp.data.db.entity.SuperelevationParam();
                    sp.roadLineId = roadLineId;
                    sp.radiusMin = getDoubleValue(row, "radiusMin");
                    sp.radiusMax = getDoubleValue(row, "radiusMax");
                    sp.superelev = getDoubleValue(row, "superelev");
                    sp.widen = getDoubleValue(row, "widen");
                    sp.superelevGradientRate = getDoubleValue(row, "superelevGradientRate");
                    sp.widenGradientRate = getDoubleValue(row, "widenGradientRate");
                    db.superelevationParamDao().insert(sp);
                }
            }
        }

        if (flags[5]) {
            db.slopeDesignDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(5);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.SlopeDesign sd = new com.velvono.roadapp.data.db.entity.SlopeDesign();
                    sd.roadLineId = roadLineId;
                    sd.name = getStringValue(row, "name");
                    sd.ditchWidth = getDoubleValue(row, "ditchWidth");
                    sd.ditchDepth = getDoubleValue(row, "ditchDepth");
                    sd.platformWidth1 = getDoubleValue(row, "platformWidth1");
                    sd.slopeHeight1 = getDoubleValue(row, "slopeHeight1");
                    sd.slopeRatio1 = getDoubleValue(row, "slopeRatio1");
                    sd.platformWidth2 = getDoubleValue(row, "platformWidth2");
                    sd.slopeHeight2 = getDoubleValue(row, "slopeHeight2");
                    sd.slopeRatio2 = getDoubleValue(row, "slopeRatio2");
                    sd.platformWidth3 = getDoubleValue(row, "platformWidth3");
                    sd.slopeHeight3 = getDoubleValue(row, "slopeHeight3");
                    sd.slopeRatio3 = getDoubleValue(row, "slopeRatio3");
                    sd.platformWidth4 = getDoubleValue(row, "platformWidth4");
                    sd.slopeHeight4 = getDoubleValue(row, "slopeHeight4");
                    sd.slopeRatio4 = getDoubleValue(row, "slopeRatio4");
                    sd.platformWidth5 = getDoubleValue(row, "platformWidth5");
                    sd.slopeHeight5 = getDoubleValue(row, "slopeHeight5");
                    sd.slopeRatio5 = getDoubleValue(row, "slopeRatio5");
                    sd.platformWidth6 = getDoubleValue(row, "platformWidth6");
                    sd.slopeHeight6 = getDoubleValue(row, "slopeHeight6");
                    sd.slopeRatio6 = getDoubleValue(row, "slopeRatio6");
                    db.slopeDesignDao().insert(sd);
                }
            }
        }

        if (flags[6]) {
            db.controlPointDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(6);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.ControlPoint cp = new com.velvono.roadapp.data.db.entity.ControlPoint();
                    cp.roadLineId = roadLineId;
                    cp.code = getStringValue(row, "code");
                    cp.x = getDoubleValue(row, "x");
                    cp.y = getDoubleValue(row, "y");
                    cp.h = getDoubleValue(row, "h");
                    cp.latitude = getDoubleValue(row, "latitude");
                    cp.longitude = getDoubleValue(row, "longitude");
                    cp.srcH = getDoubleValue(row, "srcH");
                    db.controlPointDao().insert(cp);
                }
            }
        }

        if (flags[7]) {
            db.structureDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(7);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.Structure s = new com.velvono.roadapp.data.db.entity.Structure();
                    s.roadLineId = roadLineId;
                    // Structure station is kept as text, unlike the numeric stations of the other
                    // tables. For example, a Double cell of 12.5 is stored as "12.5".
                    s.station = getStringValue(row, "station");
                    s.intersectionAngle = getDoubleValue(row, "intersectionAngle");
                    s.leftLength = getDoubleValue(row, "leftLength");
                    s.rightLength = getDoubleValue(row, "rightLength");
                    s.width = getDoubleValue(row, "width");
                    s.height = getDoubleValue(row, "height");
                    s.centerElev = getDoubleValue(row, "centerElev");
                    s.longitudinalSlope = getDoubleValue(row, "longitudinalSlope");
                    s.skewed = getStringValue(row, "skewed");
                    s.type = getStringValue(row, "type");
                    db.structureDao().insert(s);
                }
            }
        }

        if (flags[8]) {
            db.bridgeDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(8);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.Bridge b = new com.velvono.roadapp.data.db.entity.Bridge();
                    b.roadLineId = roadLineId;
                    b.centerStation = getDoubleValue(row, "centerStation");
                    b.bridgeHeight = getDoubleValue(row, "bridgeHeight");
                    b.bridgeLength = getDoubleValue(row, "bridgeLength");
                    b.side = getStringValue(row, "side");
                    b.brType = getStringValue(row, "brType");
                    b.span = getDoubleValue(row, "span");
                    // spanCount goes through the double reader, so a count entered as 3 is stored
                    // as 3.0.
                    b.spanCount = getDoubleValue(row, "spanCount");
                    b.approachLength = getDoubleValue(row, "approachLength");
                    b.designLength = getDoubleValue(row, "designLength");
                    b.pierType = getStringValue(row, "pierType");
                    b.leftOffset = getDoubleValue(row, "leftOffset");
                    b.rightOffset = getDoubleValue(row, "rightOffset");
                    b.pierDia = getDoubleValue(row, "pierDia");
                    b.towerHeight = getDoubleValue(row, "towerHeight");
                    b.towerTipDiameter = getDoubleValue(row, "towerTipDiameter");
                    db.bridgeDao().insert(b);
                }
            }
        }

        if (flags[9]) {
            db.tunnelListDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(9);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.TunnelList tl = new com.velvono.roadapp.data.db.entity.TunnelList();
                    tl.roadLineId = roadLineId;
                    tl.startStation = getDoubleValue(row, "startStation");
                    tl.endStation = getDoubleValue(row, "endStation");
                    tl.name = getStringValue(row, "name");
                    tl.side = getStringValue(row, "side");
                    tl.offset = getDoubleValue(row, "offset");
                    tl.height = getDoubleValue(row, "height");
                    db.tunnelListDao().insert(tl);
                }
            }
        }

        if (flags[10]) {
            db.tunnelShapeDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(10);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.TunnelShape ts = new com.velvono.roadapp.data.db.entity.TunnelShape();
                    ts.roadLineId = roadLineId;
                    ts.name = getStringValue(row, "name");
                    ts.sectionType = getStringValue(row, "sectionType");
                    ts.straightWallHeight = getDoubleValue(row, "straightWallHeight");
                    ts.topCpX = getDoubleValue(row, "topCpX");
                    ts.topCpY = getDoubleValue(row, "topCpY");
                    ts.topRadius = getDoubleValue(row, "topRadius");
                    ts.topAngle = getDoubleValue(row, "topAngle");
                    ts.invertCpX = getDoubleValue(row, "invertCpX");
                    ts.invertCpY = getDoubleValue(row, "invertCpY");
                    ts.invertRadius = getDoubleValue(row, "invertRadius");
                    ts.invertAngle = getDoubleValue(row, "invertAngle");
                    ts.wallCpX = getDoubleValue(row, "wallCpX");
                    ts.wallCpY = getDoubleValue(row, "wallCpY");
                    ts.wallRadius = getDoubleValue(row, "wallRadius");
                    ts.wallAngle = getDoubleValue(row, "wallAngle");
                    ts.cornerCpX = getDoubleValue(row, "cornerCpX");
                    ts.cornerCpY = getDoubleValue(row, "cornerCpY");
                    ts.cornerRadius = getDoubleValue(row, "cornerRadius");
                    ts.cornerAngle = getDoubleValue(row, "cornerAngle");
                    db.tunnelShapeDao().insert(ts);
                }
            }
        }

        if (flags[11]) {
            db.retainingWallListDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(11);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.RetainingWallList rwl = new com.velvono.roadapp.data.db.entity.RetainingWallList();
                    rwl.roadLineId = roadLineId;
                    rwl.startStation = getDoubleValue(row, "startStation");
                    rwl.endStation = getDoubleValue(row, "endStation");
                    rwl.wallName = getStringValue(row, "wallName");
                    rwl.side = getStringValue(row, "side");
                    rwl.wallType = getStringValue(row, "wallType");
                    rwl.embankHeight = getDoubleValue(row, "embankHeight");
                    rwl.height = getDoubleValue(row, "height");
                    db.retainingWallListDao().insert(rwl);
                }
            }
        }

        if (flags[12]) {
            db.retainingWallShapeDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(12);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.RetainingWallShape rws = new com.velvono.roadapp.data.db.entity.RetainingWallShape();
                    rws.roadLineId = roadLineId;
                    rws.name = getStringValue(row, "name");
                    rws.form = getStringValue(row, "form");
                    rws.topWidth = getDoubleValue(row, "topWidth");
                    rws.frontSlope = getDoubleValue(row, "frontSlope");
                    rws.backSlopeLow = getDoubleValue(row, "backSlopeLow");
                    rws.backSlopeMid = getDoubleValue(row, "backSlopeMid");
                    rws.backSlopeHigh = getDoubleValue(row, "backSlopeHigh");
                    rws.baseReverseSlope = getDoubleValue(row, "baseReverseSlope");
                    rws.baseThick = getDoubleValue(row, "baseThick");
                    rws.frontToe = getDoubleValue(row, "frontToe");
                    rws.backToe = getDoubleValue(row, "backToe");
                    rws.balanceRatio = getDoubleValue(row, "balanceRatio");
                    rws.balanceSlope = getDoubleValue(row, "balanceSlope");
                    rws.balanceHeight = getDoubleValue(row, "balanceHeight");
                    db.retainingWallShapeDao().insert(rws);
                }
            }
        }

        // Tab 15 writes the subgrade rows. The overwrite dialog may later replace them; if the
        // user chooses to keep them, these rows survive.
        if (flags[15]) {
            db.midSuperelevationCalcDao().deleteByRoadLine(roadLineId);
            List<Map<String, Object>> data = allData.get(15);
            if (data != null) {
                for (Map<String, Object> row : data) {
                    com.velvono.roadapp.data.db.entity.MidSuperelevationCalc msc = new com.velvono.roadapp.data.db.entity.MidSuperelevationCalc();
                    msc.roadLineId = roadLineId;
                    msc.station = getDoubleValue(row, "station");
                    msc.leftShoulderW = getDoubleValue(row, "leftShoulderW");
                    msc.leftShoulderS = getDoubleValue(row, "leftShoulderS");
                    msc.leftLaneW = getDoubleValue(row, "leftLaneW");
                    msc.leftLaneS = getDoubleValue(row, "leftLaneS");
                    msc.medianW = getDoubleValue(row, "medianW");
                    msc.medianS = getDoubleValue(row, "medianS");
                    msc.rightLaneW = getDoubleValue(row, "rightLaneW");
                    msc.rightLaneS = getDoubleValue(row, "rightLaneS");
                    msc.rightShoulderW = getDoubleValue(row, "rightShoulderW");
                    msc.rightShoulderS = getDoubleValue(row, "rightShoulderS");
                    msc.remark = getStringValue(row, "remark");
                    db.midSuperelevationCalcDao().insert(msc);
                }
            }
        }
    }

    /**
     * Wrapper that discards the result, because its callers only need the coordinate rows that
     * calculatePlaneParams stores.
     */
    private void calculatePlaneOnly(boolean useIntersections) {
        WqxtDatabase db = WqxtDatabase.get(this);
        calculatePlaneParams(db, useIntersections);
    }

    /**
     * Builds the plane elements from one source, stores them as center pile coordinates and
     * returns them. It returns null when the chosen source has no rows or the calculators produce
     * nothing.
     */
    private List<com.velvono.roadapp.data.db.entity.LineElement> calculatePlaneParams(WqxtDatabase db, boolean useIntersections) {
        // The old coordinates are removed before any check. Even a null return therefore leaves
        // the line with no stored coordinates, and calcSeSubgradeWithDialog will then stop with
        // its notice.
        db.midCenterPileCoordDao().deleteByRoadLine(roadLineId);

        List<com.velvono.roadapp.data.db.entity.LineElement> planeParams;

        if (useIntersections) {
            List<com.velvono.roadapp.data.db.entity.IntersectionPoint> intersections =
                db.intersectionPointDao().getByRoadLine(roadLineId);
            if (intersections == null || intersections.isEmpty()) return null;

            IntersectionPointCalculator ipCalc = new IntersectionPointCalculator();
            // Intersection points are first turned into line elements, which then go through the
            // same PlaneParamCalculator used for stored line elements. Stored line elements take
            // the two-argument overload instead.
            List<com.velvono.roadapp.data.db.entity.LineElement> allElements = ipCalc.calculate(intersections);
            if (allElements.isEmpty()) return null;

            PlaneParamCalculator planeCalc = new PlaneParamCalculator();
            planeParams = planeCalc.calculate(allElements);
        } else {
            List<com.velvono.roadapp.data.db.entity.LineElement> lineElements =
                db.lineElementDao().getByRoadLine(roadLineId);
            if (lineElements == null || lineElements.isEmpty()) return null;

            PlaneParamCalculator planeCalc = new PlaneParamCalculator();
            planeParams = planeCalc.calculate(lineElements, false);
        }

        // Either branch can reach here with no result, and then nothing is stored for the line.
        if (planeParams == null || planeParams.isEmpty()) return null;

        // One coordinate row is written per plane element, copying eleven geometry fields.
        // loadPlaneParamsFromDb copies exactly these fields back, so any field added here must
        // also be added there to survive the round trip.
        for (com.velvono.roadapp.data.db.entity.LineElement le : planeParams) {
            com.velvono.roadapp.data.db.entity.MidCenterPileCoord coord =
                new com.velvono.roadapp.data.db.entity.MidCenterPileCoord();
            coord.roadLineId = roadLineId;
            coord.elementType = le.elementType;
            coord.startStation = le.startStation;
            coord.endStation = le.endStation;
            coord.startX = le.startX;
            coord.startY = le.startY;
            coord.startAzimuth = le.startAzimuth;
            coord.endX = le.endX;
            coord.endY = le.endY;
            coord.endAzimuth = le.endAzimuth;
            coord.startRadius = le.startRadius;
            coord.endRadius = le.endRadius;
            db.midCenterPileCoordDao().insert(coord);
        }

        return planeParams;
    }

    /**
     * Rebuilds LineElement objects from the stored coordinate rows. Only the copied fields are
     * set; every other LineElement field keeps its default. It returns null, not an empty list,
     * when nothing is stored.
     */
    private List<com.velvono.roadapp.data.db.entity.LineElement> loadPlaneParamsFromDb(WqxtDatabase db) {
        List<com.velvono.roadapp.data.db.entity.MidCenterPileCoord> coords =
            db.midCenterPileCoordDao().getByRoadLine(roadLineId);
        if (coords == null || coords.isEmpty()) {
            return null;
        }

        List<com.velvono.roadapp.data.db.entity.LineElement> planeParams = new ArrayList<>();
        for (com.velvono.roadapp.data.db.entity.MidCenterPileCoord c : coords) {
            com.velvono.roadapp.data.db.entity.LineElement le = new com.velvono.roadapp.data.db.entity.LineElement();
            le.elementType = c.elementType;
            le.startStation = c.startStation;
            le.endStation = c.endStation;
            le.startX = c.startX;
            le.startY = c.startY;
            le.startAzimuth = c.startAzimuth;
            le.endX = c.endX;
            le.endY = c.endY;
            le.endAzimuth = c.endAzimuth;
            le.startRadius = c.startRadius;
            le.endRadius = c.endRadius;
            planeParams.add(le);
        }
        return planeParams;
    }

    /**
     * Clears and regenerates the superelevation elements from the plane elements and the stored
     * cross-section and superelevation tables. It also regenerates the subgrade rows when
     * overwriteSubgrade is set.
     */
    private void calculateSuperelevationAndSubgrade(WqxtDatabase db,
                                                     List<com.velvono.roadapp.data.db.entity.LineElement> planeParams,
                                                     boolean overwriteSubgrade) {
        db.midLineElementDao().deleteByRoadLine(roadLineId);
        // Subgrade rows are deleted only when they will be regenerated below, so the "keep" choice
        // leaves them untouched.
        if (overwriteSubgrade) {
            db.midSuperelevationCalcDao().deleteByRoadLine(roadLineId);
        }

        List<com.velvono.roadapp.data.db.entity.SuperelevationParam> seParams =
            db.superelevationParamDao().getByRoadLine(roadLineId);
        List<com.velvono.roadapp.data.db.entity.StandardCrossSection> crossSections =
            db.standardCrossSectionDao().getByRoadLine(roadLineId);

        // Fallback section values, used when no cross-section row exists or when a width averages
        // to 0 or a left slope is 0.
        double laneWidth = 3.75;
        double laneSlope = -0.02;
        double shoulderWidth = 2.5;
        double shoulderSlope = -0.04;
        double medianWidth = 0;
        double medianSlope = 0;

        // Only the first stored cross-section row is used. Widths are the average of left and
        // right, while slopes come from the left side only. Example: a left lane of 3.5 and a
        // right lane of 3.75 give laneWidth 3.625. A left lane slope of 0 keeps -0.02, even when
        // the right slope is set.
        if (!crossSections.isEmpty()) {
            com.velvono.roadapp.data.db.entity.StandardCrossSection sec = crossSections.get(0);
            double avgLaneWidth = (sec.leftLaneW + sec.rightLaneW) / 2;
            if (avgLaneWidth > 0) laneWidth = avgLaneWidth;
            if (sec.leftLaneS != 0) laneSlope = sec.leftLaneS;
            double avgShoulderWidth = (sec.leftShoulderW + sec.rightShoulderW) / 2;
            if (avgShoulderWidth > 0) shoulderWidth = avgShoulderWidth;
            if (sec.leftShoulderS != 0) shoulderSlope = sec.leftShoulderS;
            // Median values are taken as stored with no fallback, so a median of 0 passes through
            // unchanged.
            medianWidth = sec.medianW;
            medianSlope = sec.medianS;
        }

        // SuperelevationCalculator receives only the lane width and slope. The shoulder and median
        // values are used only by the subgrade step below.
        SuperelevationCalculator seCalc = new SuperelevationCalculator();
        List<com.velvono.roadapp.data.db.entity.MidLineElement> midElements =
            seCalc.calculate(planeParams, seParams, laneWidth, laneSlope);

        // Each result is stamped with this line's id before insert, matching how every table here
        // is keyed.
        for (com.velvono.roadapp.data.db.entity.MidLineElement me : midElements) {
            me.roadLineId = roadLineId;
            db.midLineElementDao().insert(me);
        }

        if (overwriteSubgrade) {
            // Subgrade rows are derived from the plane elements together with the superelevation
            // elements just computed, so this step must run after the one above.
            SubgradeCalculator subCalc = new SubgradeCalculator();
            List<com.velvono.roadapp.data.db.entity.MidSuperelevationCalc> midSe =
                subCalc.calculate(planeParams, midElements, laneWidth, laneSlope,
                                  shoulderWidth, shoulderSlope, medianWidth, medianSlope);

            for (com.velvono.roadapp.data.db.entity.MidSuperelevationCalc s : midSe) {
                s.roadLineId = roadLineId;
                db.midSuperelevationCalcDao().insert(s);
            }
        }
    }

    /**
     * A missing key or null value becomes an empty string; anything else uses toString, so an
     * Integer 5 becomes "5".
     */
    private String getStringValue(Map<String, Object> row, String key) {
        Object val = row.get(key);
        return val != null ? val.toString() : "";
    }

    /**
     * Numbers convert directly, and other values are parsed from their text. Null or unparsable
     * text yields 0. Examples: Integer 3 gives 3.0, "12.5" gives 12.5, and "abc" gives 0.
     */
    private double getDoubleValue(Map<String, Object> row, String key) {
        Object val = row.get(key);
        if (val instanceof Number) {
            return ((Number) val).doubleValue();
        }
        if (val == null) return 0;
        try {
            return Double.parseDouble(val.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Values above 360 are read as DDDMMSS and converted to decimal degrees
    private double convertAzimuthFromDms(double dd) {
        if (dd > 360) {
            double degrees = Math.floor(dd / 10000);
            double minutes = Math.floor((dd - degrees * 10000) / 100);
            double seconds = dd - degrees * 10000 - minutes * 100;
            return degrees + minutes / 60 + seconds / 3600;
        }
        return dd;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but does not cancel a task already queued or running. A save
        // in progress therefore still completes its database writes after the screen closes.
        executor.shutdown();
    }
}
