/*
 * Extends the plane stakeout screen with a CAD workflow: DXF drawings picked through the system
 * file chooser are checked for a duplicate by content MD5, parsed, stored entity by entity with a
 * layer table, and shown on the map view from a per-file text record that caches both the render
 * data and the midline units. In the line-organize panel the user forms an ordered chain of units,
 * automatically or by tapping, captures one of its two endpoints as the start, names the chain and
 * saves it as a midline header plus ordered entity rows. Applying a saved midline rebuilds the
 * chain, hands its elements and elevation profile to the parent's stakeout setup and clears the
 * drawing. Database work runs on one single-thread executor, which posts its results to the UI
 * thread, so tasks queued in order also finish in that order. currentCadFileId, the unit and chain
 * fields and three preference keys carry state between these steps.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.app.AlertDialog;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.velvono.roadapp.App;
import com.velvono.roadapp.R;
import com.velvono.roadapp.data.FileImportUtil;
import com.velvono.roadapp.data.cad.CadDxfParser;
import com.velvono.roadapp.data.cad.CadMidlineBuilder;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.CadArc;
import com.velvono.roadapp.data.db.entity.CadDrawRecord;
import com.velvono.roadapp.data.db.entity.CadEllipse;
import com.velvono.roadapp.data.db.entity.CadFace;
import com.velvono.roadapp.data.db.entity.CadFile;
import com.velvono.roadapp.data.db.entity.CadLayer;
import com.velvono.roadapp.data.db.entity.CadLine;
import com.velvono.roadapp.data.db.entity.CadMidline;
import com.velvono.roadapp.data.db.entity.CadMidlineEntity;
import com.velvono.roadapp.data.db.entity.CadPoint;
import com.velvono.roadapp.data.db.entity.CadPolyline;
import com.velvono.roadapp.data.db.entity.CadSpline;
import com.velvono.roadapp.data.db.entity.CadText;
import com.velvono.roadapp.data.db.entity.Project;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CAD 图纸放样：在平面放样基础上增加「导入 / 线元整理 / 选择线路 / 图层管理 / 设置」按钮。
 * 导入的 DXF 图元入库，并把渲染数据与中线单元序列化缓存（{@link CadDrawRecord}），再次打开时直接读缓存显示；
 * 保存的中线可在「选择线路」中选用，按平面放样方法放样。
 */
public class CadStakeActivity extends PlaneStakeoutActivity {

    // ==================== 常量 ====================
    private static final String PREFS_CAD_IMPORT_TYPES = "cad_import_types";
    /**
     * Both type keys hold string sets drawn from CAD_ALL_TYPES. The import set is passed to the
     * DXF parser on the next import, and the show set is pushed to the map view. loadCheckedTypes
     * reads a missing set, or one with no known key, back as null.
     */
    private static final String PREFS_CAD_SHOW_TYPES = "cad_show_types";
    // CAD 选用中线后保存选中中线 id，用于重开 App 时恢复放样（已导入同一图纸时）
    private static final String PREFS_CAD_SELECTED_MIDLINE_ID = "cad_selected_midline_id";
    // 图元类型键（用于勾选持久化）
    private static final String[] CAD_ALL_TYPES = {
            "LINE", "CIRCLE", "ARC", "POLYLINE", "SPLINE", "ELLIPSE", "POINT"};
    /**
     * Labels pair with CAD_ALL_TYPES by index in the settings dialog, so the two arrays must keep
     * the same length and order.
     */
    private static final String[] CAD_TYPE_LABELS = {
            "直线", "圆", "圆曲线", "多段线", "样条曲线", "椭圆", "点"};
    // 图层/中线配色（按顺序轮循，0xAARRGGBB）
    private static final int[] LAYER_COLORS = {
            0xFF4FC3F7, 0xFFFFB74D, 0xFF81C784, 0xFFE57373,
            0xFFBA68C8, 0xFFFFD54F, 0xFF4DB6AC, 0xFFF06292,
            0xFFA1887F, 0xFF90A4AE, 0xFF7986CB, 0xFF9575CD,
            0xFF4DD0E1, 0xFFAED581, 0xFFFF8A65};

    // ==================== 持久化数据结构（渲染 + 中线单元）====================
    /** 解析结果：渲染数据 + 中线单元。 */
    private static class CadPersistData {
        /**
         * Filled by deserializePersisted. units stays empty when the cached record has no U block,
         * and loadPersistedUnits treats that the same as having no cache.
         */
        final PlaneMapView.CadDrawData dd = new PlaneMapView.CadDrawData();
        final List<CadMidlineBuilder.MidlineUnit> units = new ArrayList<>();
    }

    // CAD 后台单线程执行器
    private final ExecutorService cadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Assigned in onContentReady before the parent setup runs. Every later query goes through its
     * cadDao on cadExecutor.
     */
    private WqxtDatabase db;

    // ==================== 当前图纸 / 中线 状态 ====================
    private long currentCadFileId = 0;
    /**
     * Bottom bar labels. refreshBottomInfo writes them from currentCadFileName and
     * currentMidlineName, and does nothing while either view is still unbound.
     */
    private TextView tvCadFile, tvMidlineName;

    // ==================== 中线编辑 面板 ====================
    private LinearLayout llMidlinePanel;
    private EditText etMidlineName, etMidlineStartStation;
    private TextView tvMidlineStatus;
    /**
     * Flipped only by showMidlinePanel and hideMidlinePanel, and read by toggleMidlinePanel to
     * decide which of the two to call.
     */
    private boolean midlinePanelVisible = false;
    // 是否已激活中线放样模式
    private boolean midlineStakeoutActive = false;
    // 当前打开的自动识别中线弹框
    private android.app.AlertDialog chainDialog = null;
    // 当前打开的导入图纸弹框（删除图纸后关闭并重建）
    private android.app.AlertDialog importDialog = null;
    // 当前打开的选择线路弹框（删除后刷新列表）
    private android.app.AlertDialog selectLineDialog = null;
    // 编辑态：全部可用中线单元 / 当前中线链 / 手动选中线元 key 集合
    private List<CadMidlineBuilder.MidlineUnit> allUnits = new ArrayList<>();
    /**
     * Ordered units of the chain being edited. chooseChain and manual mode replace the list,
     * orientByEndpoint reorders it in place, and saveMidline copies it before handing work to the
     * executor.
     */
    private List<CadMidlineBuilder.MidlineUnit> currentChain = new ArrayList<>();
    /**
     * Keys of the units tapped in manual mode. Each tap adds a key that is absent and removes one
     * that is present, so tapping the same unit twice leaves it unselected.
     */
    private final Set<String> manualKeys = new HashSet<>();
    /**
     * manualMode and endpointMode are never both true: entering either clears the other and sets
     * map tap mode 1 or 2, and exitEditModes clears both and restores tap mode 0.
     */
    private boolean manualMode = false;
    private boolean endpointMode = false;
    /**
     * North/east pair of the captured chain endpoint. saveMidline refuses to run while this is
     * null and stores it as startX and startY.
     */
    private double[] startPoint = null;
    // 文件选择结果 → 导入 DXF
    private final ActivityResultLauncher<Intent> importLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled pick, or a result without a Uri, is ignored. Only a returned
                // document Uri reaches importDxf.
                if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                    importDxf(result.getData().getData());
                }
            });

    // ==================== 模板方法钩子 ====================
    @Override protected int getTitleRes() { return R.string.rtk_cad_stake; }
    @Override protected int getContentLayoutRes() { return R.layout.content_cad_stake; }

    /**
     * The database handle is set before super.onContentReady, so any overridden hook that the
     * parent calls during its setup, such as loadLines here, finds it assigned. The tap listener
     * and the button handlers are bound before loadLastCad queues its work, and that work may
     * later drive the map and bottom bar.
     */
    @Override
    protected void onContentReady(View content) {
        db = WqxtDatabase.get(this);
        // 先由父类完成通用初始化
        super.onContentReady(content);
        // CAD 专属按钮：导入/线元整理/选择线路/图层管理/设置
        content.findViewById(R.id.btn_import_cad).setOnClickListener(v -> showImportDialog());
        content.findViewById(R.id.btn_line_organize).setOnClickListener(v -> toggleMidlinePanel());
        content.findViewById(R.id.btn_select_line).setOnClickListener(v -> showSelectLineDialog());
        content.findViewById(R.id.btn_layer_manage).setOnClickListener(v -> showLayerDialog());
        content.findViewById(R.id.btn_settings).setOnClickListener(v -> showSettingsDialog());
        // 中线编辑面板
        llMidlinePanel = content.findViewById(R.id.ll_midline_panel);
        etMidlineName = content.findViewById(R.id.et_midline_name);
        etMidlineStartStation = content.findViewById(R.id.et_midline_start_station);
        tvMidlineStatus = content.findViewById(R.id.tv_midline_status);
        // 底部信息栏「CAD:图纸名」/「中线:XXX」
        tvCadFile = content.findViewById(R.id.tv_cad_file);
        tvMidlineName = content.findViewById(R.id.tv_midline_name);
        // Called right after binding, while both names are still empty, so both labels start
        // blank.
        refreshBottomInfo();
        content.findViewById(R.id.btn_midline_close).setOnClickListener(v -> hideMidlinePanel());
        content.findViewById(R.id.btn_midline_auto).setOnClickListener(v -> autoRecognizeMidline());
        content.findViewById(R.id.btn_midline_manual).setOnClickListener(v -> toggleManualMode());
        content.findViewById(R.id.btn_midline_start).setOnClickListener(v -> enterEndpointMode());
        content.findViewById(R.id.btn_midline_clear).setOnClickListener(v -> clearMidlineEdit());
        content.findViewById(R.id.btn_midline_save).setOnClickListener(v -> saveMidline());
        content.findViewById(R.id.btn_midline_list).setOnClickListener(v -> showSelectLineDialog());  // 图标按钮→选择线路弹框
        // 图纸上点击选取图元
        mapView.setOnCadTapListener(this::onCadTap);
        // 打开上次图纸
        loadLastCad();
    }

    /**
     * Replaces the parent's plane line loading. The project id comes from the current_project_id
     * preference; if none is stored, the first project returned by the DAO is used. Its coordinate
     * setting is assigned on the executor thread and pushed to App. With no projects at all, or on
     * any exception, coordSetting is left as it was.
     */
    @Override
    protected void loadLines() {
        // CAD 不加载平面线，仅提示导入图纸
        if (tvStatus != null) tvStatus.setText("未导入CAD图纸，请点击左下角\"导入\"按钮");
        // 后台加载当前项目（无则取首个项目）的坐标设置
        cadExecutor.execute(() -> {
            try {
                long pid = prefs.getLong("current_project_id", 0);
                if (pid <= 0) {
                    List<Project> ps = db.projectDao().getAll();
                    if (!ps.isEmpty()) pid = ps.get(0).id;
                }
                if (pid > 0) {
                    coordSetting = db.coordSettingDao().getByProject(pid);
                    if (coordSetting != null) App.updateCoordSetting(coordSetting);
                }
            } catch (Exception e) { /* 忽略 */ }
        });
    }

    // ==================== 打开上次图纸 ====================
    private void loadLastCad() {
        // Reopens the first file in the DAO's list order. The restore call queues a second task
        // behind this one on the same single-thread executor, and displayCad has already posted
        // its UI reset. So the display work runs before stakeout is applied, and
        // midlineStakeoutActive ends up true. A stored midline id that belongs to another file, or
        // that no longer exists, is removed.
        cadExecutor.execute(() -> {
            List<CadFile> files = db.cadDao().getAllFiles();
            if (files == null || files.isEmpty()) return;
            CadFile f = files.get(0);  // 取列表首个图纸
            currentCadFileId = f.id;
            displayCad(f);
            // 若上次选用了本图纸的中线，恢复放样；否则清除记录
            long midId = prefs.getLong(PREFS_CAD_SELECTED_MIDLINE_ID, 0);
            if (midId > 0) {
                CadMidline m = db.cadDao().getMidline(midId);
                // Restores stakeout only when the stored midline still exists and was saved
                // against this same file id.
                if (m != null && m.cadFileId == f.id) applyMidlineStakeout(m);
                else prefs.edit().remove(PREFS_CAD_SELECTED_MIDLINE_ID).apply();
            }
        });
    }

    // ==================== 导入图纸（列表 + 选择 + 删除）====================
    /**
     * 显示已导入 CAD 图纸列表弹框：每条「选择 / 删除」，底部「导入新文件」。
     * 选择即切换当前图纸（displayCad），删除带确认并清理对应图元数据。
     */
    private void showImportDialog() {
        // Reads the file list off the UI thread and hands it over for building. A null list is
        // turned into an empty one, so the dialog shows its placeholder text instead of failing.
        cadExecutor.execute(() -> {
            List<CadFile> files = db.cadDao().getAllFiles();
            runOnUiThread(() -> buildImportDialog(files == null ? new ArrayList<>() : files));
        });
    }

    /**
     * Builds one row per file, with a select action and a delete action, inside a scrolling
     * layout. The positive button opens the file picker.
     */
    private void buildImportDialog(List<CadFile> files) {
        android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this)
                .setTitle("CAD图纸（已导入 " + files.size() + " 个）")
                .setNegativeButton("取消", null)
                .setPositiveButton("导入新文件", (d, w) -> openFilePicker())
                .create();
        // 关闭已打开的旧导入弹框，避免重建堆叠
        if (importDialog != null && importDialog.isShowing()) importDialog.dismiss();
        importDialog = dlg;
        // The identity check matters because dismissing the previous dialog fires that dialog's
        // own listener after importDialog already points to the new one; without the check, the
        // old listener would clear the new reference.
        dlg.setOnDismissListener(d -> { if (importDialog == dlg) importDialog = null; });

        android.widget.LinearLayout ll = new android.widget.LinearLayout(this);
        ll.setOrientation(android.widget.LinearLayout.VERTICAL);
        ll.setPadding(dp(16), dp(8), dp(16), dp(8));

        if (files.isEmpty()) {
            TextView tv = new TextView(this);
            tv.setText("尚未导入任何CAD图纸");
            tv.setTextSize(14);
            tv.setTextColor(0xFF999999);
            tv.setGravity(android.view.Gravity.CENTER);
            tv.setPadding(0, dp(20), 0, dp(20));
            ll.addView(tv);
        } else {
            for (CadFile f : files) {
                android.widget.LinearLayout row = new android.widget.LinearLayout(this);
                row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                row.setPadding(0, dp(6), 0, dp(6));
                TextView nameTv = new TextView(this);
                nameTv.setText(f.fileName);
                nameTv.setTextSize(13);
                nameTv.setTextColor(0xFF333333);
                nameTv.setMaxLines(1);
                nameTv.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);
                row.addView(nameTv, new android.widget.LinearLayout.LayoutParams(
                        0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView selBtn = new TextView(this);
                selBtn.setText("选择");
                selBtn.setTextSize(13);
                selBtn.setTextColor(0xFF2196F3);
                selBtn.setPadding(dp(10), dp(4), dp(10), dp(4));
                // Selecting a file sets currentCadFileId on the UI thread before queueing
                // displayCad. It also drops the stored midline id, so switching drawings never
                // re-applies stakeout.
                selBtn.setOnClickListener(v -> {
                    dlg.dismiss();
                    currentCadFileId = f.id;
                    // 切图纸 → 清空上一图纸的"选用中线"持久化 id，再加载新图纸（不自动放样）
                    prefs.edit().remove(PREFS_CAD_SELECTED_MIDLINE_ID).apply();
                    cadExecutor.execute(() -> displayCad(f));
                });
                row.addView(selBtn);
                TextView delBtn = new TextView(this);
                delBtn.setText("删除");
                delBtn.setTextSize(13);
                delBtn.setTextColor(0xFFE53935);
                delBtn.setPadding(dp(10), dp(4), dp(10), dp(4));
                delBtn.setOnClickListener(v -> confirmDeleteFile(f));
                row.addView(delBtn);
                ll.addView(row);
            }
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(ll);
        dlg.setView(sv);
        dlg.show();
    }

    private void openFilePicker() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "application/dxf", "image/vnd.dxf", "image/x-autocad", "image/vnd.dwg", "application/acad", "application/x-dwg", "application/octet-stream"
        });
        i.addCategory(Intent.CATEGORY_OPENABLE);
        importLauncher.launch(i);
    }

    /**
     * Removes every per-file table on the executor, child rows first and the file header last. The
     * on-screen state is reset only when the deleted file is the one currently shown. An open
     * import dialog is then rebuilt so its list and count match the database.
     */
    private void confirmDeleteFile(CadFile f) {
        new android.app.AlertDialog.Builder(this)
                .setTitle("删除CAD图纸")
                .setMessage("确定删除「" + f.fileName + "」？\n将同时删除其全部图元数据。")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (d, w) -> cadExecutor.execute(() -> {
                    long fid = f.id;
                    db.cadDao().deletePointsByFile(fid);
                    db.cadDao().deleteLinesByFile(fid);
                    db.cadDao().deleteArcsByFile(fid);
                    db.cadDao().deletePolylinesByFile(fid);
                    db.cadDao().deleteSplinesByFile(fid);
                    db.cadDao().deleteEllipsesByFile(fid);
                    db.cadDao().deleteFacesByFile(fid);
                    db.cadDao().deleteTextsByFile(fid);
                    db.cadDao().deleteLayersByFile(fid);
                    db.cadDao().deleteMidlineEntitiesByFile(fid);
                    db.cadDao().deleteMidlinesByFile(fid);
                    db.cadDao().deleteDrawDataByFile(fid);  // 同步删除合并持久化数据（渲染+单元）
                    // The header row goes last, after every table that holds rows for this file id
                    // has been cleared.
                    db.cadDao().deleteFile(fid);
                    runOnUiThread(() -> {
                        // Deleting a file other than the current one leaves the map, the edit
                        // state and the stored midline id untouched.
                        if (currentCadFileId == fid) {
                            currentCadFileId = 0;
                            midlineStakeoutActive = false;
                            calculator = null;
                            mapView.setCenterLinePoints(new ArrayList<>());
                            mapView.setKeyPoints(new ArrayList<>());
                            mapView.setCircleArcs(new ArrayList<>());
                            resetMidlineEditUi();
                            mapView.setCadData(null);
                            mapView.setCadHiddenLayers(new HashSet<>());
                            tvStatus.setText("未导入CAD图纸，请点击左下角\"导入\"按钮");
                            currentCadFileName = "";
                            currentMidlineName = "";
                            // 删除当前图纸 → 清掉"选用中线"持久化 id
                            prefs.edit().remove(PREFS_CAD_SELECTED_MIDLINE_ID).apply();
                            refreshBottomInfo();
                        }
                        Toast.makeText(this, "已删除：" + f.fileName, Toast.LENGTH_SHORT).show();
                        // 删除后关闭并重建导入弹框
                        if (importDialog != null && importDialog.isShowing()) {
                            importDialog.dismiss();
                            importDialog = null;
                            showImportDialog();
                        }
                    });
                })).show();
    }

    // ==================== 导入DXF（解析→入库→显示）====================
    private void importDxf(Uri uri) {
        // Runs the whole import on the executor in a fixed order: extension check, DWG rejection,
        // duplicate check, parsing with the saved type filter, empty check, saving, then display.
        // Each rejection shows a toast and stops. Any exception shows its message in a long toast.
        cadExecutor.execute(() -> {
            try {
                // 先判断文件格式：只允许 .dxf / .dwg 图纸，其它格式直接忽略
                String origName = FileImportUtil.resolveFileName(this, uri);
                if (!FileImportUtil.hasAllowedExtension(origName, ".dxf", ".dwg")) {
                    runOnUiThread(() -> Toast.makeText(this, "仅支持导入 CAD 图纸（.dxf/.dwg），已忽略所选文件", Toast.LENGTH_SHORT).show());
                    return;
                }
                // DWG 暂不支持：提示后忽略
                if (FileImportUtil.hasAllowedExtension(origName, ".dwg")) {
                    runOnUiThread(() -> Toast.makeText(this, "暂不支持 DWG 图纸，请将其另存为 DXF 后再导入", Toast.LENGTH_LONG).show());
                    return;
                }
                // 重复导入判定：同一文件（内容 MD5）只能导入一次，重复则提示并直接放弃导入
                String md5 = computeMd5(uri);
                if (md5 != null) {
                    CadFile existing = db.cadDao().getFileByHash(md5);
                    if (existing != null) {
                        runOnUiThread(() -> Toast.makeText(this, "该文件已导入过：" + existing.fileName, Toast.LENGTH_SHORT).show());
                        return;
                    }
                }
                // Null when no filter is saved; that value goes to the parser unchanged.
                Set<String> importTypes = loadCheckedTypes(PREFS_CAD_IMPORT_TYPES);
                // A fresh stream is opened because computeMd5 read its own stream to the end and
                // closed it.
                try (InputStream is = getContentResolver().openInputStream(uri)) {
                    if (is == null) {
                        runOnUiThread(() -> Toast.makeText(this, "无法读取所选文件", Toast.LENGTH_SHORT).show());
                        return;
                    }
                    CadDxfParser.CadData data = CadDxfParser.parse(is, importTypes);
                    if (data.isEmpty()) {
                        runOnUiThread(() -> Toast.makeText(this, "未解析到可导入图元（仅支持点/直线/圆/圆弧/多段线/样条曲线/椭圆/块）", Toast.LENGTH_SHORT).show());
                        return;
                    }
                    // The stored name comes from queryDisplayName, which falls back to a fixed
                    // label, rather than from the resolved name used for the extension checks.
                    CadFile cf = saveCad(queryDisplayName(uri), data, md5);
                    // Set from the executor thread before displayCad posts its UI work.
                    currentCadFileId = cf.id;
                    displayCad(cf);
                }
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "导入失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /** 计算文件内容 MD5（用于重复导入判定）；失败返回 null（不阻断导入）。 */
    private String computeMd5(Uri uri) {
        // Streams the content through MD5 in 8192-byte chunks, so a large file is never held in
        // memory at once. The 16-byte digest becomes a 32-character lowercase hex string. Any
        // failure, including a null stream, returns null, and the import goes on without duplicate
        // checking.
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            if (is == null) return null;
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) md.update(buf, 0, n);
            byte[] d = md.digest();
            StringBuilder sb = new StringBuilder(d.length * 2);
            // Each byte becomes two hex digits; for a Byte argument, the formatter maps a negative
            // value to its unsigned form, so -1 gives "ff" and 10 gives "0a".
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { return null; }
    }

    /**
     * 保存图纸头 + 各类图元到各自表，并收集图层名写入图层表（默认全部显示）。
     */
    private CadFile saveCad(String fileName, CadDxfParser.CadData data, String contentHash) {
        // Writes the file header first to obtain its id, stamps that id on every parsed entity,
        // then bulk-inserts each non-empty type list and finally the layer table. Returns the
        // header with its id set, ready for displayCad.
        CadFile f = new CadFile();
        f.roadLineId = 0;  // CAD 导入图纸与公路线无关
        f.fileName = fileName;
        f.contentHash = contentHash;  // 重复导入判定用（内容 MD5）
        f.importTime = System.currentTimeMillis();
        f.pointCount = data.points.size();
        f.lineCount = data.lines.size();
        f.circleCount = data.circleCount;
        // The parser's arc list also holds full circles, so the arc count is the difference; for
        // example, 10 arcs of which 3 are circles store circleCount 3 and arcCount 7.
        f.arcCount = data.arcs.size() - data.circleCount;
        f.polylineCount = data.polylines.size();
        f.splineCount = data.splines.size();
        f.ellipseCount = data.ellipses.size();
        f.faceCount = data.faces.size();
        f.textCount = data.texts.size();
        long fid = db.cadDao().insertFile(f);
        f.id = fid;
        for (CadPoint x : data.points) x.fileId = fid;
        for (CadLine x : data.lines) x.fileId = fid;
        for (CadArc x : data.arcs) x.fileId = fid;
        for (CadPolyline x : data.polylines) x.fileId = fid;
        for (CadSpline x : data.splines) x.fileId = fid;
        for (CadEllipse x : data.ellipses) x.fileId = fid;
        for (CadFace x : data.faces) x.fileId = fid;
        for (CadText x : data.texts) x.fileId = fid;
        // Empty lists are skipped, so no insert call is made for entity types the drawing lacks.
        if (!data.points.isEmpty()) db.cadDao().insertPoints(data.points);
        if (!data.lines.isEmpty()) db.cadDao().insertLines(data.lines);
        if (!data.arcs.isEmpty()) db.cadDao().insertArcs(data.arcs);
        if (!data.polylines.isEmpty()) db.cadDao().insertPolylines(data.polylines);
        if (!data.splines.isEmpty()) db.cadDao().insertSplines(data.splines);
        if (!data.ellipses.isEmpty()) db.cadDao().insertEllipses(data.ellipses);
        if (!data.faces.isEmpty()) db.cadDao().insertFaces(data.faces);
        if (!data.texts.isEmpty()) db.cadDao().insertTexts(data.texts);
        // 收集图层名并入图层表（默认全部显示）
        collectAndSaveLayers(fid, data);
        return f;
    }

    /** 收集各图元图层名 → 去重保序 → 写入图层表（默认可见，按序分配颜色）。 */
    private void collectAndSaveLayers(long fid, CadDxfParser.CadData data) {
        // A LinkedHashSet keeps the first-seen order across the loops below, starting with points
        // and then lines. That order decides each layer's colour slot and the row order in the
        // layer dialog.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (CadPoint x : data.points) addLayerName(names, x.layer);
        for (CadLine x : data.lines) addLayerName(names, x.layer);
        for (CadArc x : data.arcs) addLayerName(names, x.layer);
        for (CadPolyline x : data.polylines) addLayerName(names, x.layer);
        for (CadSpline x : data.splines) addLayerName(names, x.layer);
        for (CadEllipse x : data.ellipses) addLayerName(names, x.layer);
        for (CadFace x : data.faces) addLayerName(names, x.layer);
        for (CadText x : data.texts) addLayerName(names, x.layer);
        List<CadLayer> layers = new ArrayList<>();
        int ci = 0;
        for (String name : names) {
            CadLayer ly = new CadLayer();
            ly.fileId = fid;
            ly.name = name;
            ly.visible = true;
            // Colours cycle through the palette. For example, the 17th layer has ci 16, which
            // gives 16 % 15 = 1, the palette's second colour.
            ly.color = LAYER_COLORS[ci % LAYER_COLORS.length];
            layers.add(ly);
            ci++;
        }
        if (!layers.isEmpty()) db.cadDao().insertLayers(layers);
    }

    /**
     * Null or blank layer names are dropped, and others are trimmed before the duplicate check. So
     * " A " and "A" count as one layer, and entities with a blank layer produce no layer row.
     */
    private void addLayerName(LinkedHashSet<String> set, String layer) {
        if (layer == null) return;
        String s = layer.trim();
        if (s.isEmpty()) return;
        set.add(s);
    }

    // ==================== 显示图纸 ===
    private void displayCad(CadFile file) {
        // Called only from executor tasks. The cached record is used when it parses; otherwise
        // render data is rebuilt from the entity tables and written back. The UI step always ends
        // stakeout mode and clears any edit state before the drawing is shown.
        long fid = file.id;
        // 渲染数据：有缓存命中缓存；否则从各图元表重组并落盘。
        PlaneMapView.CadDrawData data = null;
        CadDrawRecord r = db.cadDao().getDrawData(fid);
        if (r != null) {
            CadPersistData persist = deserializePersisted(r.data);
            if (persist != null) data = persist.dd;
        }
        if (data == null) {
            data = buildDrawData(fid);
            // buildDrawData as written always returns an object, so a cache miss is always
            // followed by a write.
            if (data != null) persistDrawData(fid, data);
        }
        List<CadLayer> layers = db.cadDao().getLayers(fid);
        Set<String> hidden = new HashSet<>();
        if (layers != null) {
            // Only layers marked not visible go into the hidden set; a null layer list hides
            // nothing.
            for (CadLayer ly : layers) if (!ly.visible) hidden.add(ly.name);
        }
        final PlaneMapView.CadDrawData fd = data;
        // Stakeout lines, key points and arcs are cleared before the drawing is set. That way the
        // map never shows a midline from the previous file over the new one.
        runOnUiThread(() -> {
            // 先退出中线放样模式并清空放样用的平面线数据，再显示图纸
            midlineStakeoutActive = false;
            mapView.setCenterLinePoints(new ArrayList<>());
            mapView.setKeyPoints(new ArrayList<>());
            mapView.setCircleArcs(new ArrayList<>());
            // 重置中线编辑态与面板内容
            resetMidlineEditUi();
            mapView.setCadData(fd);
            mapView.setCadHiddenLayers(hidden);
            Set<String> shownTypes = loadCheckedTypes(PREFS_CAD_SHOW_TYPES);
            // When the show set reads back as null, the map's visible types are left as they are.
            if (shownTypes != null) mapView.setCadVisibleTypes(shownTypes);
            mapView.showGlobalView();
            tvStatus.setText("已导入CAD图纸：" + file.fileName
                    + "（点" + file.pointCount + " 直线" + file.lineCount
                    + " 圆" + file.circleCount + " 圆曲线" + file.arcCount
                    + " 多段线" + file.polylineCount + " 样条" + file.splineCount
                    + " 椭圆" + file.ellipseCount + " 面" + file.faceCount
                    + " 文字" + file.textCount + "）");
            // 刷新底部"CAD:图纸名"
            currentCadFileName = file.fileName;
            // The midline label is cleared because the drawing is now shown without any applied
            // midline.
            currentMidlineName = "";
            refreshBottomInfo();
        });
    }

    /** 由图元表重组渲染数据（缓存未命中时重建）。 */
    private PlaneMapView.CadDrawData buildDrawData(long fid) {
        // Turns stored entities into the map view's render structure. Every list is filled in
        // parallel: the same index in polylines, polylineLayers, polylineTypes and polylineKeys
        // describes one shape. The serializer depends on these lengths matching.
        List<CadPoint> pts = db.cadDao().getPoints(fid);
        List<CadLine> lines = db.cadDao().getLines(fid);
        List<CadArc> arcs = db.cadDao().getArcs(fid);
        List<CadPolyline> polys = db.cadDao().getPolylines(fid);
        List<CadSpline> splines = db.cadDao().getSplines(fid);
        List<CadEllipse> ellipses = db.cadDao().getEllipses(fid);
        List<CadFace> faces = db.cadDao().getFaces(fid);
        List<CadText> texts = db.cadDao().getTexts(fid);
        PlaneMapView.CadDrawData d = new PlaneMapView.CadDrawData();
        // Keys take the form TYPE#id, for example POINT#42. The tap callback returns these keys,
        // and manual selection and entity colouring use them.
        for (CadPoint p : pts) { d.points.add(new double[]{p.x, p.y}); d.pointLayers.add(p.layer); d.pointKeys.add("POINT#" + p.id); }
        for (CadLine ln : lines) {
            // A line is stored as a two-vertex polyline of type LINE.
            d.polylines.add(Arrays.asList(new double[]{ln.x1, ln.y1}, new double[]{ln.x2, ln.y2}));
            d.polylineLayers.add(ln.layer); d.polylineTypes.add("LINE"); d.polylineKeys.add("LINE#" + ln.id);
        }
        for (CadArc a : arcs) {
            List<double[]> pl = CadDxfParser.sampleArc(a.cx, a.cy, a.radius, a.startAngle, a.sweepAngle);
            // Samples with fewer than two vertices are skipped, so an entity can be missing from
            // the render lists while its row still exists.
            if (pl.size() >= 2) {
                d.polylines.add(pl); d.polylineLayers.add(a.layer);
                // A sweep whose magnitude is 359.999 or more is tagged CIRCLE; for example, a
                // sweep of 360 gives key CIRCLE#id and a sweep of 90 gives ARC#id.
                String ty = Math.abs(a.sweepAngle) >= 359.999 ? "CIRCLE" : "ARC";
                d.polylineTypes.add(ty); d.polylineKeys.add(ty + "#" + a.id);
            }
        }
        for (CadPolyline pl2 : polys) {
            List<double[]> pl = CadDxfParser.polylinePoints(pl2.points, pl2.closed);
            if (pl.size() >= 2) { d.polylines.add(pl); d.polylineLayers.add(pl2.layer); d.polylineTypes.add("POLYLINE"); d.polylineKeys.add("POLYLINE#" + pl2.id); }
        }
        for (CadSpline sp : splines) {
            List<double[]> pl = CadDxfParser.splinePoints(sp.points);
            if (pl.size() >= 2) { d.polylines.add(pl); d.polylineLayers.add(sp.layer); d.polylineTypes.add("SPLINE"); d.polylineKeys.add("SPLINE#" + sp.id); }
        }
        for (CadEllipse el : ellipses) {
            List<double[]> pl = CadDxfParser.sampleEllipse(el.cx, el.cy, el.majorAxis, el.ratio, el.rotation, el.startAngle, el.endAngle);
            if (pl.size() >= 2) { d.polylines.add(pl); d.polylineLayers.add(el.layer); d.polylineTypes.add("ELLIPSE"); d.polylineKeys.add("ELLIPSE#" + el.id); }
        }
        for (CadFace f : faces) {
            List<double[]> v = CadDxfParser.facePoints(f.points);
            // Faces need at least three vertices to form an area; smaller ones are dropped.
            if (v.size() >= 3) {
                PlaneMapView.CadFaceItem it = new PlaneMapView.CadFaceItem();
                it.points = v; it.filled = f.filled; it.layer = f.layer;
                d.faces.add(it);
            }
        }
        // Texts are always added, with no size check.
        for (CadText t : texts) {
            PlaneMapView.CadTextItem it = new PlaneMapView.CadTextItem();
            it.x = t.x; it.y = t.y; it.height = t.height; it.rotation = t.rotation;
            it.text = t.text; it.layer = t.layer;
            d.texts.add(it);
        }
        return d;
    }

    // ==================== 渲染 + 中线单元 合并持久化 ====================
    /** 把渲染数据与中线单元序列化为一条记录存库。 */
    private void persistDrawData(long fid, PlaneMapView.CadDrawData data) {
        // The midline units are loaded fresh from the entity tables, so one record holds both the
        // render and the unit blocks. serializeDrawData ends with a newline, so the U header
        // starts its own line. Any failure skips caching; the drawing is still shown from the data
        // in memory.
        try {
            CadDrawRecord rec = new CadDrawRecord();
            rec.fileId = fid;
            // 中线单元一并写入，读取时复用
            List<CadMidlineBuilder.MidlineUnit> units = CadMidlineBuilder.loadUnits(db.cadDao(), fid);
            rec.data = serializeDrawData(data) + serializeUnits(units);
            db.cadDao().insertDrawData(rec);
        } catch (Exception ignore) { /* 缓存失败不影响显示 */ }
    }

    /** 序列化渲染数据（按行分块：每块以块头行起，字段用 ',' 分隔）。 */
    private static String serializeDrawData(PlaneMapView.CadDrawData dd) {
        // Line-based format: a CD1 header, then the blocks P, PL, PK, L, LL, LT, LK, F and T in
        // fixed order. Only P, L, F and T carry a count, and the layer, type and key blocks reuse
        // it. For example, one point (1.5, 2) on layer A with id 7 gives CD1, P, 1, 1.5,2.0, PL,
        // A, PK, POINT#7 on successive lines.
        StringBuilder sb = new StringBuilder(1024);
        // CD1 为格式头
        sb.append("CD1\nP\n");
        sb.append(dd.points.size()).append('\n');
        // Doubles are written with Double.toString and read back with Double.parseDouble, so
        // values survive the round trip exactly.
        for (double[] p : dd.points) sb.append(p[0]).append(',').append(p[1]).append('\n');
        sb.append("PL\n");
        // Each string takes a whole line after esc, so commas inside layer names or texts never
        // split a field; a null string is written as an empty line and read back as "".
        for (String s : dd.pointLayers) sb.append(esc(s)).append('\n');
        sb.append("PK\n");
        for (String s : dd.pointKeys) sb.append(esc(s)).append('\n');

        sb.append("L\n").append(dd.polylines.size()).append('\n');
        for (List<double[]> pl : dd.polylines) {
            // One line per polyline: the vertex count, then flat x,y pairs; for example, a segment
            // from (0,0) to (3,4) is 2,0.0,0.0,3.0,4.0.
            sb.append(pl.size());
            for (double[] p : pl) sb.append(',').append(p[0]).append(',').append(p[1]);
            sb.append('\n');
        }
        sb.append("LL\n");
        for (String s : dd.polylineLayers) sb.append(esc(s)).append('\n');
        sb.append("LT\n");
        for (String s : dd.polylineTypes) sb.append(esc(s)).append('\n');
        sb.append("LK\n");
        for (String s : dd.polylineKeys) sb.append(esc(s)).append('\n');

        sb.append("F\n").append(dd.faces.size()).append('\n');
        for (PlaneMapView.CadFaceItem fc : dd.faces) {
            // Each face has a header line with the vertex count and a 1/0 fill flag, then its
            // layer line, then one x,y line per vertex.
            sb.append(fc.points.size()).append(',').append(fc.filled ? '1' : '0').append('\n');
            sb.append(esc(fc.layer)).append('\n');
            for (double[] p : fc.points) sb.append(p[0]).append(',').append(p[1]).append('\n');
        }

        sb.append("T\n").append(dd.texts.size()).append('\n');
        for (PlaneMapView.CadTextItem t : dd.texts) {
            // Each text has a line with x, y, height and rotation, then a layer line and a content
            // line, so multi-line content stays on one escaped line.
            sb.append(t.x).append(',').append(t.y).append(',').append(t.height).append(',').append(t.rotation).append('\n');
            sb.append(esc(t.layer)).append('\n');
            sb.append(esc(t.text)).append('\n');
        }
        return sb.toString();
    }

    /** 序列化中线单元块（U ...）：每单元依次为类型与实体 id 行、段数行、各段行（圆弧段另加一行圆心/半径/角度）。 */
    private static String serializeUnits(List<CadMidlineBuilder.MidlineUnit> units) {
        // U block: the unit count, then per unit a type,entityId line, a segment count line and
        // one line per segment. Arc segments add a second line with centre, radius, start angle
        // and sweep. For example, one straight LINE unit with id 12 gives U, 1, LINE,12, 1, then 0
        // followed by the seven numbers on the next line.
        StringBuilder sb = new StringBuilder(256);
        sb.append("U\n").append(units.size()).append('\n');
        for (CadMidlineBuilder.MidlineUnit u : units) {
            sb.append(u.type).append(',').append(u.entityId).append('\n');
            sb.append(u.segs.size()).append('\n');
            for (CadMidlineBuilder.Seg s : u.segs) {
                sb.append(s.isArc ? 1 : 0).append(',').append(s.n1).append(',').append(s.e1).append(',')
                  .append(s.n2).append(',').append(s.e2).append(',').append(s.length).append(',')
                  .append(s.z1).append(',').append(s.z2).append('\n');
                // The reader takes this extra line only when the segment's flag is 1, so the flag
                // and the line must stay in step.
                if (s.isArc) sb.append(s.cn).append(',').append(s.ce).append(',').append(s.r).append(',')
                  .append(s.a1).append(',').append(s.sweep).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * 反序列化合并数据；任何解析异常返回 null（按无缓存处理）。顺序读各块（块头行起头）。
     * 兼容缺失 U 块：units 留空，建链时回退即时重建。
     */
    private static CadPersistData deserializePersisted(String s) {
        // Walks the lines with a single cursor in the same block order the writers use. A wrong
        // block marker returns null. A short record or a bad number throws, is caught and also
        // returns null, and callers then treat the cache as missing.
        if (s == null) return null;
        String[] lines = s.split("\n", -1);
        CadPersistData out = new CadPersistData();
        PlaneMapView.CadDrawData dd = out.dd;
        try {
            int i = 0;
            if (lines.length <= 0 || !"CD1".equals(lines[i])) return null;

            i++;
            if (!"P".equals(lines[i])) return null;
            i++;
            int pn = Integer.parseInt(lines[i]); i++;
            for (int k = 0; k < pn; k++) {
                String[] f = lines[i].split(",");
                dd.points.add(new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1])});
                i++;
            }
            // The layer and key blocks are read with the point count, so each must have exactly pn
            // lines for the next marker to line up.
            if (!"PL".equals(lines[i])) return null; i++;
            for (int k = 0; k < pn; k++) { dd.pointLayers.add(unesc(lines[i])); i++; }
            if (!"PK".equals(lines[i])) return null; i++;
            for (int k = 0; k < pn; k++) { dd.pointKeys.add(unesc(lines[i])); i++; }

            if (!"L".equals(lines[i])) return null; i++;
            int ln = Integer.parseInt(lines[i]); i++;
            for (int k = 0; k < ln; k++) {
                String[] f = lines[i].split(",");
                int sz = Integer.parseInt(f[0]);
                List<double[]> pl = new ArrayList<>(sz);
                for (int p = 0; p < sz; p++) {
                    // The pair for vertex p sits at fields 1+2p and 2+2p; with sz 2, the fields
                    // are 1, 2 and 3, 4.
                    pl.add(new double[]{Double.parseDouble(f[1 + p * 2]), Double.parseDouble(f[2 + p * 2])});
                }
                dd.polylines.add(pl);
                i++;
            }
            if (!"LL".equals(lines[i])) return null; i++;
            for (int k = 0; k < ln; k++) { dd.polylineLayers.add(unesc(lines[i])); i++; }
            if (!"LT".equals(lines[i])) return null; i++;
            for (int k = 0; k < ln; k++) { dd.polylineTypes.add(unesc(lines[i])); i++; }
            if (!"LK".equals(lines[i])) return null; i++;
            for (int k = 0; k < ln; k++) { dd.polylineKeys.add(unesc(lines[i])); i++; }

            if (!"F".equals(lines[i])) return null; i++;
            int fn = Integer.parseInt(lines[i]); i++;
            for (int k = 0; k < fn; k++) {
                String[] f = lines[i].split(",");
                int vn = Integer.parseInt(f[0]);
                boolean filled = "1".equals(f[1]); i++;
                String layer = unesc(lines[i]); i++;
                PlaneMapView.CadFaceItem it = new PlaneMapView.CadFaceItem();
                it.filled = filled; it.layer = layer; it.points = new ArrayList<>(vn);
                for (int p = 0; p < vn; p++) {
                    String[] pp = lines[i].split(",");
                    it.points.add(new double[]{Double.parseDouble(pp[0]), Double.parseDouble(pp[1])}); i++;
                }
                dd.faces.add(it);
            }

            if (!"T".equals(lines[i])) return null; i++;
            int tn = Integer.parseInt(lines[i]); i++;
            for (int k = 0; k < tn; k++) {
                String[] f = lines[i].split(",");
                PlaneMapView.CadTextItem it = new PlaneMapView.CadTextItem();
                it.x = Double.parseDouble(f[0]); it.y = Double.parseDouble(f[1]);
                it.height = Double.parseDouble(f[2]); it.rotation = Double.parseDouble(f[3]); i++;
                it.layer = unesc(lines[i]); i++;
                it.text = unesc(lines[i]); i++;
                dd.texts.add(it);
            }

            // ---- 中线单元块（可选；无此块则直接返回，units 留空供建链时即时重建）----
            if (i < lines.length && "U".equals(lines[i])) {
                i++;
                int unn = Integer.parseInt(lines[i]); i++;
                for (int k = 0; k < unn; k++) {
                    String[] f = lines[i].split(",");
                    String type = f[0];
                    long eid = Long.parseLong(f[1]); i++;
                    int sn = Integer.parseInt(lines[i]); i++;
                    List<CadMidlineBuilder.Seg> segs = new ArrayList<>(sn);
                    for (int j = 0; j < sn; j++) {
                        String[] sf = lines[i].split(","); i++;
                        CadMidlineBuilder.Seg sg = new CadMidlineBuilder.Seg();
                        sg.isArc = "1".equals(sf[0]);
                        sg.n1 = Double.parseDouble(sf[1]); sg.e1 = Double.parseDouble(sf[2]);
                        sg.n2 = Double.parseDouble(sf[3]); sg.e2 = Double.parseDouble(sf[4]);
                        sg.length = Double.parseDouble(sf[5]);
                        // Elevations are optional. Absent fields become NaN, and a NaN written as
                        // "NaN" parses back as NaN.
                        sg.z1 = sf.length > 6 ? Double.parseDouble(sf[6]) : Double.NaN;
                        sg.z2 = sf.length > 7 ? Double.parseDouble(sf[7]) : Double.NaN;
                        if (sg.isArc) {
                            String[] cf = lines[i].split(","); i++;
                            sg.cn = Double.parseDouble(cf[0]); sg.ce = Double.parseDouble(cf[1]);
                            sg.r = Double.parseDouble(cf[2]); sg.a1 = Double.parseDouble(cf[3]);
                            sg.sweep = Double.parseDouble(cf[4]);
                        }
                        segs.add(sg);
                    }
                    // Units are rebuilt through the three-argument constructor with the type,
                    // entity id and segment list just read.
                    out.units.add(new CadMidlineBuilder.MidlineUnit(type, eid, segs));
                }
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** 转义字段中的反斜杠、换行、回车（保持单行性）。 */
    private static String esc(String s) {
        // Doubles backslashes and writes newline and carriage return as backslash-n and
        // backslash-r, so each value fits on one line. For example, a text with a line break
        // becomes a\nb on a single line, while a real backslash becomes two, which keeps the two
        // cases apart. Null and empty both give "".
        if (s == null || s.isEmpty()) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') sb.append("\\\\");
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else sb.append(c);
        }
        return sb.toString();
    }

    private static String unesc(String s) {
        // Reverses esc. A string without a backslash is returned as is, and null becomes "". An
        // unknown pair such as backslash-t keeps the backslash, and the t is copied on the next
        // pass; a trailing lone backslash is kept. Round trip: the four characters a, \, \, n
        // decode to a, \, n.
        if (s == null || s.indexOf('\\') < 0) return s == null ? "" : s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char d = s.charAt(i + 1);
                if (d == '\\') { sb.append('\\'); i++; }
                else if (d == 'n') { sb.append('\n'); i++; }
                else if (d == 'r') { sb.append('\r'); i++; }
                else sb.append(c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // 底部信息栏："CAD:图纸名" / "中线:XXX"
    private String currentCadFileName = "";
    private String currentMidlineName = "";
    /**
     * An empty name blanks its label; otherwise the label gets the CAD: or 中线: prefix.
     */
    private void refreshBottomInfo() {
        if (tvCadFile == null || tvMidlineName == null) return;
        tvCadFile.setText(currentCadFileName.isEmpty() ? "" : "CAD:" + currentCadFileName);
        tvMidlineName.setText(currentMidlineName.isEmpty() ? "" : "中线:" + currentMidlineName);
    }

    // ==================== 勾选持久化（导入/显示 各一组）====================
    private Set<String> loadCheckedTypes(String key) {
        // Keeps only keys that appear in CAD_ALL_TYPES, in that array's terms. For example, a
        // saved {LINE, FOO} reads back as {LINE}, and a saved empty set reads back as null.
        Set<String> saved = prefs.getStringSet(key, null);
        if (saved == null) return null;            // null = 未设置（默认全选）
        Set<String> s = new HashSet<>();
        for (String t : CAD_ALL_TYPES) if (saved.contains(t)) s.add(t);
        return s.isEmpty() ? null : s;
    }

    private void saveCheckedTypes(String key, Set<String> types) {
        // Stores the set as given; loadCheckedTypes filters it when it is read back.
        prefs.edit().putStringSet(key, types).apply();
    }

    // ==================== 设置（导入类型 + 显示类型）====================
    /**
     * CAD 设置（两组 CheckBox 勾选）：
     * - 导入：记忆下次导入时包含的图元，生效于"下次导入"
     * - 显示：即时控制图中渲染，按类型开关
     */
    private void showSettingsDialog() {
        // Builds two check box groups, one for import types and one for display types, inside one
        // scrolling dialog. A null saved set checks every box in its group. Nothing is written
        // until the confirm button is pressed.
        android.widget.LinearLayout ll = new android.widget.LinearLayout(this);
        ll.setOrientation(android.widget.LinearLayout.VERTICAL);
        ll.setPadding(dp(16), dp(8), dp(16), dp(8));

        Set<String> importSaved = loadCheckedTypes(PREFS_CAD_IMPORT_TYPES);
        Set<String> showSaved = loadCheckedTypes(PREFS_CAD_SHOW_TYPES);

        // ---- 导入分组（生效于下次导入）----
        TextView impHdr = new TextView(this);
        impHdr.setText("设置导入（下次导入生效）");
        impHdr.setTextSize(14);
        impHdr.setTextColor(0xFF333333);
        impHdr.setTypeface(impHdr.getTypeface(), android.graphics.Typeface.BOLD);
        impHdr.setPadding(0, dp(8), 0, dp(4));
        ll.addView(impHdr);
        Map<String, CheckBox> impBoxes = new HashMap<>();
        for (int i = 0; i < CAD_ALL_TYPES.length; i++) {
            CheckBox cb = new CheckBox(this);
            cb.setText(CAD_TYPE_LABELS[i]);
            cb.setTextSize(13);
            cb.setChecked(importSaved == null || importSaved.contains(CAD_ALL_TYPES[i]));
            impBoxes.put(CAD_ALL_TYPES[i], cb);
            ll.addView(cb);
        }

        // ---- 显示分组（图元显示，即时生效）----
        TextView dispHdr = new TextView(this);
        dispHdr.setText("显示图元类型（即时生效）");
        dispHdr.setTextSize(14);
        dispHdr.setTextColor(0xFF333333);
        dispHdr.setTypeface(dispHdr.getTypeface(), android.graphics.Typeface.BOLD);
        dispHdr.setPadding(0, dp(12), 0, dp(4));
        ll.addView(dispHdr);
        Map<String, CheckBox> dispBoxes = new HashMap<>();
        for (int i = 0; i < CAD_ALL_TYPES.length; i++) {
            CheckBox cb = new CheckBox(this);
            cb.setText(CAD_TYPE_LABELS[i]);
            cb.setTextSize(13);
            cb.setChecked(showSaved == null || showSaved.contains(CAD_ALL_TYPES[i]));
            dispBoxes.put(CAD_ALL_TYPES[i], cb);
            ll.addView(cb);
        }

        ScrollView sv = new ScrollView(this);
        sv.addView(ll);

        new android.app.AlertDialog.Builder(this)
                .setTitle("设置")
                .setView(sv)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> {
                    // Both sets are rebuilt from the boxes and saved. The show set also goes
                    // straight to the map, while the import set only takes effect in the next
                    // importDxf.
                    Set<String> imp = new HashSet<>();
                    for (Map.Entry<String, CheckBox> e : impBoxes.entrySet())
                        if (e.getValue().isChecked()) imp.add(e.getKey());
                    saveCheckedTypes(PREFS_CAD_IMPORT_TYPES, imp);

                    Set<String> shown = new HashSet<>();
                    for (Map.Entry<String, CheckBox> e : dispBoxes.entrySet())
                        if (e.getValue().isChecked()) shown.add(e.getKey());
                    saveCheckedTypes(PREFS_CAD_SHOW_TYPES, shown);
                    mapView.setCadVisibleTypes(shown.isEmpty() ? new HashSet<>() : shown);  // 即时生效

                })
                .show();
    }

    // ==================== 中线：整理面板 ====================
    private void toggleMidlinePanel() {
        // Switches the panel open or closed based on midlinePanelVisible.
        if (midlinePanelVisible) hideMidlinePanel();
        else showMidlinePanel();
    }

    /**
     * 打开"线元整理"面板：若处于放样模式（已选用某条中线），先重新显示整张图纸；随后加载中线单元。
     */
    private void showMidlinePanel() {
        // Requires a current file. If stakeout is active, the drawing is reloaded first, because
        // applyMidlineStakeout cleared it from the map.
        if (currentCadFileId <= 0) {
            Toast.makeText(this, "请先导入CAD图纸", Toast.LENGTH_SHORT).show();
            return;
        }
        midlinePanelVisible = true;
        llMidlinePanel.setVisibility(View.VISIBLE);
        // 放样模式：重新显示整张图纸供选择
        if (midlineStakeoutActive) reloadDrawingForEdit();
        // 读缓存取单元；缺失则即时重建
        loadAllUnits();
    }

    /**
     * 放样模式下进入编辑：退出放样模式并重新显示整张图纸（全图底图 + 图层 + 状态/底栏）。
     */
    private void reloadDrawingForEdit() {
        // 清掉放样标志与选用中线记录
        midlineStakeoutActive = false;
        // The stored midline id is removed so a restart does not re-apply stakeout. The reload is
        // queued before loadAllUnits' task on the same executor. displayCad's reset therefore
        // reaches the UI thread before the freshly loaded units do, and the units survive the
        // reset.
        prefs.edit().remove(PREFS_CAD_SELECTED_MIDLINE_ID).apply();
        cadExecutor.execute(() -> {
            CadFile f = db.cadDao().getFile(currentCadFileId);
            if (f == null) return;
            displayCad(f);
        });
    }

    /**
     * Closing the panel leaves manual and endpoint modes and clears highlights and colours. The
     * chain and start point are kept.
     */
    private void hideMidlinePanel() {
        midlinePanelVisible = false;
        llMidlinePanel.setVisibility(View.GONE);
        exitEditModes();
        clearCadHighlight();
    }

    /**
     * Units come from the cached U block when present, otherwise from the entity tables, and never
     * end up null. naturalByKey keeps them keyed in the drawing's own direction so saveMidline can
     * compare orientation later; if two units share a key, the later one wins. Both fields are
     * assigned on the UI thread.
     */
    private void loadAllUnits() {
        cadExecutor.execute(() -> {
            List<CadMidlineBuilder.MidlineUnit> units = loadPersistedUnits(currentCadFileId);
            if (units == null) units = CadMidlineBuilder.loadUnits(db.cadDao(), currentCadFileId);
            if (units == null) units = new ArrayList<>();
            Map<String, CadMidlineBuilder.MidlineUnit> nat = new HashMap<>();
            for (CadMidlineBuilder.MidlineUnit u : units) nat.put(u.key(), u);
            final List<CadMidlineBuilder.MidlineUnit> u2 = units;
            runOnUiThread(() -> {
                allUnits = u2;
                naturalByKey = nat;
                tvMidlineStatus.setText("已载入可建中线图元 " + allUnits.size()
                        + " 个（直线/圆曲线/多段线/样条曲线），可自动识别或手动选择");
            });
        });
    }

    /** 从合并缓存读取中线单元（U 块）；无 U 块 → null，由调用方回退即时重建。 */
    private List<CadMidlineBuilder.MidlineUnit> loadPersistedUnits(long cadFileId) {
        // Returns null when there is no record, when it fails to parse, or when it has no units.
        // The caller then rebuilds from the tables.
        CadDrawRecord rec = db.cadDao().getDrawData(cadFileId);
        if (rec == null) return null;
        CadPersistData p = deserializePersisted(rec.data);
        if (p == null || p.units.isEmpty()) return null;
        return p.units;
    }

    // ==================== 编辑模式按钮 ====================
    // 图纸原生方向的中线单元（按 key）
    private Map<String, CadMidlineBuilder.MidlineUnit> naturalByKey = new HashMap<>();

    /**
     * Chain search runs on copyUnits(allUnits) rather than on allUnits itself. Chains with a total
     * length under 5.0 are dropped, and the rest are sorted longest first; for example, chains of
     * 3, 120 and 40 leave 120 then 40.
     */
    private void autoRecognizeMidline() {
        if (allUnits.isEmpty()) {
            Toast.makeText(this, "当前图纸无可建中线图元（直线/圆曲线/多段线/样条曲线）", Toast.LENGTH_SHORT).show();
            return;
        }
        cadExecutor.execute(() -> {
            List<List<CadMidlineBuilder.MidlineUnit>> chains = CadMidlineBuilder.findChains(
                    CadMidlineBuilder.copyUnits(allUnits), 0.05);
            List<List<CadMidlineBuilder.MidlineUnit>> filtered = new ArrayList<>();
            for (List<CadMidlineBuilder.MidlineUnit> c : chains) {
                if (chainLength(c) >= 5.0) filtered.add(c);
            }
            // 由长到短排序
            filtered.sort((a, b) -> Double.compare(chainLength(b), chainLength(a)));
            runOnUiThread(() -> buildChainSelectDialog(filtered));
        });
    }

    /** 按颜色列表显示识别到的中线，点选某条 → 选用该中线 */
    private void buildChainSelectDialog(List<List<CadMidlineBuilder.MidlineUnit>> chains) {
        // Colours are assigned by list index, the same index the swatch in each row uses, so map
        // colour and row colour match. A unit that appears in several chains keeps the colour of
        // the last one.
        if (chains.isEmpty()) {
            Toast.makeText(this, "未识别到可建中线（需总长≥5m）", Toast.LENGTH_SHORT).show();
            return;
        }
        // 每条中线一个固定颜色（与地图着色同色，便于对应）
        Map<String, Integer> chainColor = new HashMap<>();
        for (int i = 0; i < chains.size(); i++) {
            int c = LAYER_COLORS[i % LAYER_COLORS.length];
            for (CadMidlineBuilder.MidlineUnit u : chains.get(i)) chainColor.put(u.key(), c);
        }
        // 清除选中高亮，按中线着色
        mapView.setCadSelectedKeys(new HashSet<>());
        mapView.setCadEntityColors(chainColor);

        android.widget.LinearLayout ll = new android.widget.LinearLayout(this);
        ll.setOrientation(android.widget.LinearLayout.VERTICAL);
        ll.setPadding(dp(16), dp(8), dp(16), dp(8));
        for (int i = 0; i < chains.size(); i++) {
            final List<CadMidlineBuilder.MidlineUnit> chain = chains.get(i);
            android.widget.LinearLayout row = new android.widget.LinearLayout(this);
            row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(8), 0, dp(8));
            // 色块（与地图着色同色）
            android.view.View sw = new android.view.View(this);
            sw.setBackgroundColor(LAYER_COLORS[i % LAYER_COLORS.length]);
            row.addView(sw, new android.widget.LinearLayout.LayoutParams(dp(16), dp(16)));
            TextView tv = new TextView(this);
            tv.setText("中线" + (i + 1) + "：总长 " + fmtLen(chainLength(chain)) + " m，线元 " + chain.size() + " 个");
            tv.setTextSize(13);
            tv.setTextColor(0xFF333333);
            tv.setPadding(dp(8), 0, 0, 0);
            row.addView(tv, new android.widget.LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setOnClickListener(v -> chooseChain(chain));
            ll.addView(row);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(ll);
        // Any open chain dialog is dismissed before the new one is created; its dismiss listener
        // clears the field.
        if (chainDialog != null && chainDialog.isShowing()) chainDialog.dismiss();
        chainDialog = new android.app.AlertDialog.Builder(this)
                .setTitle("自动识别到 " + chains.size() + " 条连续中线（点击选用）")
                .setView(sv)
                .setNegativeButton("取消", (d, w) -> chainDialog = null)
                .create();
        chainDialog.setOnDismissListener(d -> chainDialog = null);  // 关闭时清引用
        chainDialog.show();
    }

    /** 选用某条中线链：物化后着色高亮，提示设起点 */
    private void chooseChain(List<CadMidlineBuilder.MidlineUnit> chain) {
        // Dismisses the list, materializes the chosen chain and makes it the edit chain. Only its
        // units are coloured, in blue. A start point must still be captured before saving.
        if (chainDialog != null && chainDialog.isShowing()) chainDialog.dismiss();
        chainDialog = null;
        CadMidlineBuilder.materializeChain(chain);
        currentChain = chain;
        exitEditModes();
        // 该链着蓝色高亮，其它不着色
        Map<String, Integer> cc = new HashMap<>();
        for (CadMidlineBuilder.MidlineUnit u : currentChain) cc.put(u.key(), 0xFF2196F3);
        mapView.setCadEntityColors(cc);
        mapView.setCadSelectedKeys(new HashSet<>());
        tvMidlineStatus.setText("已选用中线：线元 " + currentChain.size()
                + " 个，总长 " + fmtLen(chainLength(currentChain)) + " m。点击「设起点」捕捉起点端点");
    }

    /**
     * Acts as a two-state switch. Ending manual mode collects the selected keys' units from
     * naturalByKey, skipping unknown keys, and orders copies of them into a chain. An empty
     * selection, or one that cannot be chained, leaves currentChain unchanged.
     */
    private void toggleManualMode() {
        if (currentCadFileId <= 0) return;
        if (manualMode) {
            // 结束手动选择 → 组链
            List<CadMidlineBuilder.MidlineUnit> sel = new ArrayList<>();
            // Manual selection is resolved against naturalByKey, so it only works after
            // loadAllUnits has filled it.
            for (String k : manualKeys) { CadMidlineBuilder.MidlineUnit u = naturalByKey.get(k); if (u != null) sel.add(u); }
            manualMode = false;
            mapView.setCadTapMode(0);
            if (sel.isEmpty()) {
                mapView.setCadSelectedKeys(new HashSet<>());  // 未选中则不组链
                tvMidlineStatus.setText("手动选择已取消（未选中任何线元）");
                return;
            }
            List<CadMidlineBuilder.MidlineUnit> chain = CadMidlineBuilder.orderSelected(
                    CadMidlineBuilder.copyUnits(sel), 0.05);
            if (chain == null || chain.isEmpty()) {
                // On failure the tapped units stay highlighted so the user can adjust the
                // selection.
                mapView.setCadSelectedKeys(new HashSet<>(manualKeys));  // 组链失败保留选中色
                tvMidlineStatus.setText("所选线元不连续，无法组成中线，请重新选择");
                return;
            }
            currentChain = chain;
            // 组链成功：清除着色，保留选中高亮
            mapView.setCadEntityColors(new HashMap<>());
            mapView.setCadSelectedKeys(new HashSet<>(manualKeys));
            tvMidlineStatus.setText("手动中线已生成：线元 " + currentChain.size()
                    + " 个，总长 " + fmtLen(chainLength(currentChain)) + " m。可点击「设起点」捕捉起点");
        } else {
            // 开始手动选择：点击图中线元选中/再点取消
            manualMode = true;
            endpointMode = false;
            mapView.setCadTapMode(1);
            tvMidlineStatus.setText("手动选择：点击图中线元选中/再点取消，完成后再次点击「手动选择」结束");
        }
    }

    /**
     * Needs a chain first. Tap mode 2 makes map taps report points for captureStartPoint.
     */
    private void enterEndpointMode() {
        if (currentChain.isEmpty()) {
            Toast.makeText(this, "请先自动识别或手动选择中线", Toast.LENGTH_SHORT).show();
            return;
        }
        endpointMode = true;
        manualMode = false;
        mapView.setCadTapMode(2);
        tvMidlineStatus.setText("端点捕捉：点击当前中线的端点设置起点，随后可修改起点桩号");
    }

    // ==================== 图纸点击分发 ====================
    private void onCadTap(int kind, String entityType, String key, double n, double e) {
        // Dispatches on the current mode and the reported kind. In manual mode, kind 1 toggles a
        // key. In endpoint mode, kind 2 captures the start. Kind 0 in any mode only updates the
        // status. Other combinations are ignored.
        if (manualMode && kind == 1) {
            if (key == null || key.isEmpty()) return;
            if (manualKeys.contains(key)) manualKeys.remove(key);
            else manualKeys.add(key);
            mapView.setCadSelectedKeys(new HashSet<>(manualKeys));  // 即时刷新选中高亮
            tvMidlineStatus.setText("已选线元 " + manualKeys.size() + " 个，再次点击可取消选择");
        } else if (endpointMode && kind == 2) {
            captureStartPoint(n, e);
        } else if (kind == 0) {
            tvMidlineStatus.setText("未命中图元，请点击图中的线");  // 提示，不弹框
        }
    }

    /** 端点捕捉：仅中线两端的端点可作为起点；捕捉后以该端点为起点调整中线方向。 */
    private void captureStartPoint(double n, double e) {
        // chainEndpoints is read as start (n, e) at indexes 0 and 1 and end at indexes 2 and 3.
        // The tap must lie within 0.05 of one of them. For example, with ends (0,0) and (100,0), a
        // tap at (0.03, 0.02) is about 0.036 from the start and is accepted, while a tap at (50,0)
        // is rejected.
        double[] ep = CadMidlineBuilder.chainEndpoints(currentChain);
        double dS = Math.hypot(ep[0] - n, ep[1] - e);
        double dE = Math.hypot(ep[2] - n, ep[3] - e);
        if (dS > 0.05 && dE > 0.05) {
            tvMidlineStatus.setText("起点须为当前中线的端点，请点击中线两端的端点");
            return;
        }
        // Orients the chain in place so the captured end becomes the start. The station field then
        // resets to K0+000.
        CadMidlineBuilder.orientByEndpoint(currentChain, n, e);  // 以该端点为起点定向
        startPoint = new double[]{n, e};
        mapView.setCadStartPoint(startPoint);
        endpointMode = false;
        mapView.setCadTapMode(0);
        etMidlineStartStation.setText("K0+000");  // 起点桩号重置为 K0+000
        tvMidlineStatus.setText("起点已捕捉，可修改起点桩号后点击「保存中线」");
    }

    /**
     * Clears the chain, selection, start point and fields. allUnits and naturalByKey are kept, so
     * automatic or manual building can start again without reloading.
     */
    private void clearMidlineEdit() {
        currentChain.clear();
        manualKeys.clear();
        startPoint = null;
        mapView.setCadStartPoint(null);
        exitEditModes();
        clearCadHighlight();
        etMidlineName.setText("");
        etMidlineStartStation.setText("");
        tvMidlineStatus.setText("已清除。可自动识别或手动选择线元组成中线");
    }

    // ==================== 保存中线（中线头 + 按顺序的线元）====================
    private void saveMidline() {
        // Checks run in order: chain, start point, name. An unparseable start station (NaN)
        // becomes 0.
        if (currentChain.isEmpty()) {
            Toast.makeText(this, "请先自动识别或手动选择线元组成中线", Toast.LENGTH_SHORT).show();
            return;
        }
        if (startPoint == null) {
            Toast.makeText(this, "请先点击「设起点」捕捉中线起点端点", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = etMidlineName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入中线名称", Toast.LENGTH_SHORT).show();
            return;
        }
        double sta = parseStation(etMidlineStartStation.getText().toString());
        if (Double.isNaN(sta)) sta = 0;
        final double startStation = sta;

        CadMidline m = new CadMidline();
        m.cadFileId = currentCadFileId;
        m.name = name;
        m.startStation = startStation;
        m.startX = startPoint[0];
        m.startY = startPoint[1];
        m.length = chainLength(currentChain);
        m.createTime = System.currentTimeMillis();
        // Copies are taken on the UI thread because currentChain, naturalByKey and the other edit
        // fields can be cleared before the background task runs.
        final List<CadMidlineBuilder.MidlineUnit> chainSnap = new ArrayList<>(currentChain);
        final Map<String, CadMidlineBuilder.MidlineUnit> natSnap = new HashMap<>(naturalByKey);

        cadExecutor.execute(() -> {
            // The header is inserted first to get its id. Each unit then becomes an entity row
            // with sortOrder equal to its chain index, which is the order the chain is rebuilt in
            // later.
            long mid = db.cadDao().insertMidline(m);
            List<CadMidlineEntity> ents = new ArrayList<>();
            for (int i = 0; i < chainSnap.size(); i++) {
                CadMidlineBuilder.MidlineUnit u = chainSnap.get(i);
                CadMidlineEntity en = new CadMidlineEntity();
                en.midlineId = mid;
                en.entityType = u.type;
                en.entityId = u.entityId;
                en.sortOrder = i;
                // 方向标记：物化方向 vs 图纸原生起点→终点，不一致则为反向使用
                CadMidlineBuilder.MidlineUnit nat = natSnap.get(u.key());
                // A unit without a natural counterpart is saved as not reversed.
                en.reversed = nat != null && isReversedToNatural(u, nat);
                ents.add(en);
            }
            if (!ents.isEmpty()) db.cadDao().insertMidlineEntities(ents);
            runOnUiThread(() -> {
                tvMidlineStatus.setText("已保存中线「" + name + "」，起点桩号 "
                        + formatStation(m.startStation) + "，总长 " + fmtLen(m.length) + " m");
                Toast.makeText(this, "中线「" + name + "」已保存，可在「选择线路」中选用放样", Toast.LENGTH_SHORT).show();
            });
        });
    }

    /**
     * Compares the materialized start with the natural start and end. For example, with a natural
     * unit from (0,0) to (10,0) and a chain unit starting at (10,0), d0 is 10 and de is 0, so it
     * is reversed. Equal distances count as not reversed.
     */
    private static boolean isReversedToNatural(CadMidlineBuilder.MidlineUnit u, CadMidlineBuilder.MidlineUnit nat) {
        double d0 = Math.hypot(u.sx - nat.sx, u.sy - nat.sy);
        double de = Math.hypot(u.sx - nat.ex, u.sy - nat.ey);
        return de < d0;  // 物化起点更接近自然终点 → 反向使用
    }

    // ==================== 选择线路（列表 + 放样 + 删除）====================
    private void showSelectLineDialog() {
        // Requires a current file. With no saved midlines it only shows a toast and builds no
        // dialog.
        if (currentCadFileId <= 0) {
            Toast.makeText(this, "请先导入CAD图纸", Toast.LENGTH_SHORT).show();
            return;
        }
        cadExecutor.execute(() -> {
            List<CadMidline> ms = db.cadDao().getMidlines(currentCadFileId);
            if (ms == null || ms.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, "尚未保存中线，请先在中线编辑中自动识别/手动选择并保存", Toast.LENGTH_SHORT).show());
                return;
            }
            runOnUiThread(() -> buildSelectLineDialog(ms));
        });
    }

    /** 每行：中线名称（起点桩号，总长） + 放样 + 删除 */
    private void buildSelectLineDialog(List<CadMidline> list) {
        // Uses the same dismiss-and-replace pattern as the import dialog. The identity check keeps
        // an old dialog's listener from clearing the new reference.
        android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this)
                .setTitle("选择中线（" + list.size() + " 条）")
                .setNegativeButton("取消", null)
                .create();
        // 关闭已打开的旧选择线路弹框，避免重建堆叠
        if (selectLineDialog != null && selectLineDialog.isShowing()) {
            selectLineDialog.dismiss();
        }
        selectLineDialog = dlg;
        dlg.setOnDismissListener(d -> { if (selectLineDialog == dlg) selectLineDialog = null; });

        android.widget.LinearLayout ll = new android.widget.LinearLayout(this);
        ll.setOrientation(android.widget.LinearLayout.VERTICAL);
        ll.setPadding(dp(16), dp(8), dp(16), dp(8));
        for (CadMidline m : list) {
            android.widget.LinearLayout row = new android.widget.LinearLayout(this);
            row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(6), 0, dp(6));
            TextView tv = new TextView(this);
            tv.setText(m.name + "（起点 " + formatStation(m.startStation)
                    + "，总长 " + fmtLen(m.length) + " m）");
            tv.setTextSize(13);
            tv.setTextColor(0xFF333333);
            tv.setMaxLines(1);
            tv.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);
            row.addView(tv, new android.widget.LinearLayout.LayoutParams(
                    0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView btnUse = new TextView(this);
            btnUse.setText("放样");
            btnUse.setTextSize(13);
            btnUse.setTextColor(0xFF2196F3);
            btnUse.setPadding(dp(10), dp(4), dp(10), dp(4));
            btnUse.setOnClickListener(v -> {
                dlg.dismiss();
                applyMidlineStakeout(m);
            });
            row.addView(btnUse);
            TextView btnDel = new TextView(this);
            btnDel.setText("删除");
            btnDel.setTextSize(13);
            btnDel.setTextColor(0xFFE53935);
            btnDel.setPadding(dp(10), dp(4), dp(10), dp(4));
            btnDel.setOnClickListener(v -> confirmDeleteMidline(m));
            row.addView(btnDel);

            ll.addView(row);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(ll);
        dlg.setView(sv);
        dlg.show();
    }

    /** 应用某条中线放样：由保存的线元重建中线链，生成线元与高程数据后按平面放样方法放样。 */
    private void applyMidlineStakeout(CadMidline m) {
        // After onDestroy shuts the executor down, execute would throw, so the call returns early.
        if (cadExecutor.isShutdown()) return;
        cadExecutor.execute(() -> {
            List<CadMidlineEntity> ents = db.cadDao().getMidlineEntities(m.id);
            // 单元：优先内存，否则读缓存，再否则即时重建
            List<CadMidlineBuilder.MidlineUnit> units;
            // Prefers copies of the in-memory units, then the cached U block, then a rebuild from
            // the tables. The saved entity rows are matched against these units to rebuild the
            // ordered chain.
            if (!allUnits.isEmpty()) units = CadMidlineBuilder.copyUnits(allUnits);
            else {
                units = loadPersistedUnits(currentCadFileId);
                if (units == null) units = CadMidlineBuilder.loadUnits(db.cadDao(), currentCadFileId);
            }
            List<CadMidlineBuilder.MidlineUnit> chain = CadMidlineBuilder.buildChainFromEntities(ents, units);
            if (chain.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, "中线「" + m.name + "」线元缺失，无法放样", Toast.LENGTH_SHORT).show());
                return;
            }
            CadMidlineBuilder.BuildResult res = CadMidlineBuilder.buildElements(chain, m.startStation);
            // 由中线链的高程构建纵断面数据
            List zprof = CadMidlineBuilder.buildZProfile(chain, m.startStation);
            // After the parent's stakeout is set up, all edit state is cleared and the drawing
            // removed from the map. The stored id lets loadLastCad restore this midline on the
            // next start.
            runOnUiThread(() -> {
                setupCadMidlineStakeout(res.elements, m.startStation, zprof);
                hideMidlinePanel();
                clearCadHighlight();
                currentChain.clear();
                allUnits.clear();
                naturalByKey.clear();
                manualKeys.clear();
                startPoint = null;
                // 清除 CAD 图纸显示，仅保留中线放样数据
                mapView.setCadStartPoint(null);
                // With the drawing cleared and midlineStakeoutActive set, opening the panel again
                // goes through reloadDrawingForEdit.
                mapView.clearCadData();
                midlineStakeoutActive = true;
                // 持久化选用中线，重开 App 时恢复放样
                prefs.edit().putLong(PREFS_CAD_SELECTED_MIDLINE_ID, m.id).apply();
                tvStatus.setText("已选择中线「" + m.name + "」，自 " + formatStation(m.startStation)
                        + " 起总长 " + fmtLen(res.totalLength) + " m，按平面放样方法放样");
                currentMidlineName = m.name;
                refreshBottomInfo();
                Toast.makeText(this, "已应用中线「" + m.name + "」，按平面放样方法放样", Toast.LENGTH_SHORT).show();
            });
        });
    }

    /** 删除已保存中线及其线元记录。 */
    private void confirmDeleteMidline(CadMidline m) {
        // Deletes the entity rows, then the header, on the executor. The stored id is cleared if
        // it pointed to this midline. An open list is rebuilt; when none remain,
        // showSelectLineDialog only shows its toast.
        new android.app.AlertDialog.Builder(this)
                .setTitle("删除中线")
                .setMessage("确定删除中线「" + m.name + "」？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (d, w) -> cadExecutor.execute(() -> {
                    db.cadDao().deleteMidlineEntities(m.id);
                    db.cadDao().deleteMidline(m.id);
                    // 若删除的是当前选用中线（持久化 id），清掉避免指向已删中线
                    if (prefs.getLong(PREFS_CAD_SELECTED_MIDLINE_ID, 0) == m.id) {
                        prefs.edit().remove(PREFS_CAD_SELECTED_MIDLINE_ID).apply();
                    }
                    runOnUiThread(() -> {
                        Toast.makeText(this, "已删除中线「" + m.name + "」", Toast.LENGTH_SHORT).show();
                        // 关闭并重建选择线路弹框以刷新列表
                        if (selectLineDialog != null && selectLineDialog.isShowing()) {
                            selectLineDialog.dismiss();
                            selectLineDialog = null;
                            showSelectLineDialog();
                        }
                    });
                })).show();
    }

    // ==================== 共用工具 ====================
    /** 链总长 */
    private double chainLength(List<CadMidlineBuilder.MidlineUnit> chain) {
        // Sums each unit's length(); an empty chain gives 0.
        double s = 0;
        for (CadMidlineBuilder.MidlineUnit u : chain) s += u.length();
        return s;
    }

    /**
     * One decimal place; for example, 123.456 is shown as 123.5.
     */
    private String fmtLen(double v) { return new java.text.DecimalFormat("0.0").format(v); }

    /** 退出手动选择/端点捕捉模式，恢复普通点击 */
    private void exitEditModes() {
        // Used after choosing a chain, capturing a start, clearing and hiding the panel, so taps
        // go back to the plain mode 0.
        manualMode = false;
        endpointMode = false;
        mapView.setCadTapMode(0);
    }

    /** 清除图纸上的选中高亮与实体着色 */
    private void clearCadHighlight() {
        // Passes fresh empty collections for both the selection and the entity colours.
        mapView.setCadSelectedKeys(new HashSet<>());
        mapView.setCadEntityColors(new HashMap<>());
    }

    /** 重置中线编辑态与 UI 回初始状态（图纸切换/删除时调用，避免残留高亮/选中/起点跨图纸串台） */
    private void resetMidlineEditUi() {
        // Clears the unit, chain, selection and start state, but not the panel's visibility or
        // status text. The edit fields are checked for null before they are cleared.
        currentChain.clear();
        allUnits.clear();
        naturalByKey.clear();
        manualKeys.clear();
        startPoint = null;
        mapView.setCadStartPoint(null);   // 清地图起点标记
        exitEditModes();                   // 清 manualMode/endpointMode + 交互模式
        clearCadHighlight();               // 清选中/实体着色
        if (etMidlineName != null) etMidlineName.setText("");
        if (etMidlineStartStation != null) etMidlineStartStation.setText("");
    }

    // ==================== 图层管理 ====================
    private void showLayerDialog() {
        // Requires a current file; a file without layer rows only shows a toast.
        if (currentCadFileId <= 0) {
            Toast.makeText(this, "请先导入CAD图纸", Toast.LENGTH_SHORT).show();
            return;
        }
        cadExecutor.execute(() -> {
            List<CadLayer> layers = db.cadDao().getLayers(currentCadFileId);
            if (layers == null || layers.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, "当前图纸无图层信息", Toast.LENGTH_SHORT).show());
                return;
            }
            runOnUiThread(() -> buildLayerDialog(layers));
        });
    }

    /**
     * Each check box writes its layer's visibility on the executor, then re-reads every layer to
     * rebuild the hidden set. The file id is captured when the box is toggled, while
     * applyLayerVisibility reads currentCadFileId when it runs.
     */
    private void buildLayerDialog(List<CadLayer> layers) {
        android.widget.LinearLayout ll = new android.widget.LinearLayout(this);
        ll.setOrientation(android.widget.LinearLayout.VERTICAL);
        ll.setPadding(dp(16), dp(8), dp(16), dp(8));
        for (CadLayer ly : layers) {
            android.widget.LinearLayout row = new android.widget.LinearLayout(this);
            row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(4), 0, dp(4));
            android.view.View sw = new android.view.View(this);
            sw.setBackgroundColor(ly.color);
            row.addView(sw, new android.widget.LinearLayout.LayoutParams(dp(18), dp(18)));
            TextView tv = new TextView(this);
            // An empty layer name is shown as a default label.
            tv.setText(ly.name.isEmpty() ? "(默认)" : ly.name);
            tv.setTextSize(14);
            tv.setTextColor(0xFF333333);
            tv.setPadding(dp(10), 0, 0, 0);
            row.addView(tv, new android.widget.LinearLayout.LayoutParams(
                    0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox cb = new CheckBox(this);
            cb.setChecked(ly.visible);
            cb.setOnCheckedChangeListener((bv, chk) -> {
                long fid = currentCadFileId;
                String ln = ly.name;
                cadExecutor.execute(() -> {
                    db.cadDao().setLayerVisible(fid, ln, chk);
                    applyLayerVisibility();
                });
            });
            row.addView(cb);
            ll.addView(row);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(ll);
        new android.app.AlertDialog.Builder(this)
                .setTitle("图层管理")
                .setView(sv)
                .setPositiveButton("完成", null)
                .show();
    }

    /** 读当前图层可见性 → 更新地图隐藏图层集。 */
    private void applyLayerVisibility() {
        // Runs on the executor after the visibility write queued just before it, so the list it
        // reads already contains that change.
        List<CadLayer> layers = db.cadDao().getLayers(currentCadFileId);
        Set<String> hidden = new HashSet<>();
        if (layers != null) {
            for (CadLayer ly : layers) if (!ly.visible) hidden.add(ly.name);
        }
        runOnUiThread(() -> mapView.setCadHiddenLayers(hidden));
    }

    @Override
    protected void onDestroy() {
        // shutdown lets queued tasks finish but rejects new ones, which is why
        // applyMidlineStakeout checks isShutdown first.
        cadExecutor.shutdown();
        super.onDestroy();
    }

    private int dp(int v) {
        // Rounds v times the display density; for example, density 2.75 turns dp(16) into 44
        // pixels.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /**
     * Falls back to the default name when there is no cursor, no row, no display name column or a
     * null value, and when the query throws.
     */
    private String queryDisplayName(Uri uri) {
        String name = "CAD图纸";
        try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0 && !c.isNull(idx)) name = c.getString(idx);
            }
        } catch (Exception ignore) { /* 忽略 */ }
        return name;
    }
}
