/*
 * Shows a five-tab form for one project's coordinate-conversion parameters and keeps it in step
 * with the database. The stored CoordSetting is loaded on a background executor, the tabs are
 * filled on the UI thread, and edits are written back on save, on pause and after an import.
 * currentSetting is the single working object: syncFragmentsToSetting copies four tabs into it,
 * and persistCoordSetting upserts it by project and refreshes the App cache. Base-point
 * translation values live outside CoordSetting, in BaseTranslate, so they travel through the
 * translate tab's prefs and through separate staging fields during import. All database and file
 * work runs on one single-thread executor, so queued tasks run strictly in order.
 */
package com.velvono.roadapp.ui.gps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.tabs.TabLayoutMediator;
import com.velvono.roadapp.App;
import com.velvono.roadapp.R;
import com.velvono.roadapp.coord.CoordTransformHelper;
import com.velvono.roadapp.data.BaseTranslate;
import com.velvono.roadapp.data.FileImportUtil;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.CoordSetting;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.databinding.ActivityCoordSettingBinding;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GPS设置 → 坐标参数设置界面，共5个Tab。
 */
public class GpsParamSettingActivity extends BaseSubActivity {

    /**
     * Key of the selected project id in default shared preferences; it is only read here, and a
     * missing value reads as 0, meaning no project is selected.
     */
    private static final String PREF_CURRENT_PROJECT_ID = "current_project_id";
    /** 导出/导入参数文件的标识首行，用于导入时校验文件真实性。 */
    private static final String FILE_MARKER = "全线通坐标参数";

    private ActivityCoordSettingBinding binding;
    private CoordSettingPagerAdapter pagerAdapter;
    /**
     * Working copy edited by the form; it stays null until loadSettings finishes, and stays null
     * for good when no project exists, which turns save and export into no-ops.
     */
    private CoordSetting currentSetting;
    /** fillFragments 已把 currentSetting 填入各 Tab；此前同步会把空表单写回 */
    private boolean formFilled = false;
    /**
     * One worker thread, so load, save, export and import tasks never overlap, and a persist
     * queued by save or import runs after any earlier task.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SharedPreferences defaultPrefs;

    /** 导入暂存：TXT 中解析出的起算点平移方式/平移值，待 applyImported 统一保存。 */
    private boolean importBaseTranslateHas = false;
    /**
     * Seeded from BaseTranslate's stored values before parsing, so a file that sets only some
     * translation keys keeps the stored values for the others.
     */
    private int importBaseTranslateMethod = BaseTranslate.METHOD_NONE;
    private double importBaseTranslateDn;
    private double importBaseTranslateDe;
    private double importBaseTranslateDh;

    /**
     * Both launchers are created as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED; a cancelled picker or a result without data is
     * ignored.
     */
    private final ActivityResultLauncher<Intent> exportLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
                Uri uri = result.getData().getData();
                if (uri != null) performExport(uri);
            });

    private final ActivityResultLauncher<Intent> importLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
                Uri uri = result.getData().getData();
                if (uri != null) performImport(uri);
            });

    @Override
    protected int getTitleRes() {
        return R.string.gps_param_setting;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_coord_setting;
    }

    @Override
    protected void onContentReady(View contentView) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        binding = ActivityCoordSettingBinding.bind(contentView);

        pagerAdapter = new CoordSettingPagerAdapter(this);
        binding.viewPager.setAdapter(pagerAdapter);
        // A limit of 5 keeps every tab's page alive after it is first created, so form edits on a
        // tab that is not visible are not discarded.
        binding.viewPager.setOffscreenPageLimit(5);
        binding.viewPager.setUserInputEnabled(false); // 禁止滑动切换

        // Each tab takes its title from the adapter's title array at the same position.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager,
                (tab, position) -> tab.setText(CoordSettingPagerAdapter.TAB_TITLES[position])).attach();

        binding.btnSave.setOnClickListener(v -> saveSettings());

        // 导出：弹系统 SAF 浏览器让用户选保存位置（先把 UI 上的编辑同步进对象）
        binding.btnExport.setOnClickListener(v -> {
            // Unsaved edits are copied into currentSetting first, so the file reflects what is on
            // screen for the four CoordSetting tabs. The translation values are exported from
            // BaseTranslate storage instead.
            syncFragmentsToSetting();
            if (currentSetting == null) return;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            // The timestamp in the suggested file name uses year-month-day_hour-minute-second
            // digits, so repeated exports suggest distinct names.
            String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
            intent.putExtra(Intent.EXTRA_TITLE, "全线通坐标参数_" + ts + ".txt");
            exportLauncher.launch(intent);
        });

        // 导入：弹系统 SAF 浏览器选择用户已有的参数文件
        binding.btnImport.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            importLauncher.launch(intent);
        });

        // Called last, after the adapter and buttons exist, because the load callback fills
        // fragments through pagerAdapter.
        loadSettings();
    }

    private void loadSettings() {
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            // If no project id is stored, or it is not positive, the first project from getAll is
            // used. With no projects at all the task returns early, so formFilled stays false and
            // the form is never filled.
            long projectId = defaultPrefs.getLong(PREF_CURRENT_PROJECT_ID, 0);

            if (projectId <= 0) {
                List<Project> projects = db.projectDao().getAll();
                if (!projects.isEmpty()) {
                    projectId = projects.get(0).id;
                } else {
                    return;
                }
            }

            // currentSetting is assigned on the executor thread and later read on the UI thread by
            // save, export and import. Save copies the form into it only once formFilled is set.
            currentSetting = db.coordSettingDao().getByProject(projectId);
            if (currentSetting != null) {
                // 全局持有库中副本，表单同步改动 currentSetting 时不波及
                App.updateCoordSetting(db.coordSettingDao().getByProject(projectId));
            }
            // A project with no stored row gets the helper's defaults tagged with its id.
            // persistCoordSetting will later insert this object rather than update it.
            if (currentSetting == null) {
                currentSetting = CoordTransformHelper.defaultSetting();
                currentSetting.projectId = projectId;
            }

            // A local copy is captured so the UI-thread lambda fills the tabs with this exact
            // object, even if currentSetting is reassigned before it runs.
            CoordSetting loaded = currentSetting;
            runOnUiThread(() -> {
                fillFragments(loaded);
                // Set only after all tabs are filled. Any sync or save that runs before this
                // returns early instead of copying empty fields over the loaded values.
                formFilled = true;
            });
        });
    }

    private void fillFragments(CoordSetting s) {
        pagerAdapter.getProjectionFragment().loadFromSetting(s);
        pagerAdapter.getSevenFragment().loadFromSetting(s);
        pagerAdapter.getFourFragment().loadFromSetting(s);
        pagerAdapter.getVertFragment().loadFromSetting(s);
        // The translate tab is not fed from the setting; it reads its own values from preferences.
        pagerAdapter.getTranslateFragment().loadFromPrefs();
    }

    /** 七参数 Fragment 的「选择基准转换」被点击 → 把四参数页的转换方式切换为 2。 */
    public void onSelectBenchmarkSeven() {
        // Guards calls that arrive before onContentReady has created the adapter.
        if (pagerAdapter == null) return;
        pagerAdapter.getFourFragment().setTransformMethod(CoordFourFragment.METHOD_POS_NONE);
    }

    /** 七参数 Fragment 的「平面转换」被点击 → 取消「基准七参数转换」的选中。 */
    public void onSelectPlaneMethod() {
        if (pagerAdapter == null) return;
        pagerAdapter.getSevenFragment().selectBenchmarkNone();
    }

    /** 把各 Tab 当前表单值写入 currentSetting 对象（不写库、不弹提示）。 */
    private void syncFragmentsToSetting() {
        // The translate tab is not synced here because its values are stored through saveToPrefs,
        // not in CoordSetting.
        if (currentSetting == null || !formFilled) return;
        pagerAdapter.getProjectionFragment().saveToSetting(currentSetting);
        pagerAdapter.getSevenFragment().saveToSetting(currentSetting);
        pagerAdapter.getFourFragment().saveToSetting(currentSetting);
        pagerAdapter.getVertFragment().saveToSetting(currentSetting);
    }

    private void saveSettings() {
        // Until loading has filled the form there is nothing valid to save, so both this guard and
        // onPause-triggered saves do nothing.
        if (currentSetting == null || !formFilled) return;

        // The copy into currentSetting happens on the UI thread, where the fragments live. Only
        // the database write is moved to the executor.
        syncFragmentsToSetting();
        pagerAdapter.getTranslateFragment().saveToPrefs();

        executor.execute(() -> {
            persistCoordSetting();
            runOnUiThread(() -> Toast.makeText(this, "参数已保存", Toast.LENGTH_SHORT).show());
        });
    }

    /** 把当前 currentSetting 写库并刷新 App 中的运行期缓存，不弹提示。 */
    private void persistCoordSetting() {
        WqxtDatabase db = WqxtDatabase.get(this);
        // Upsert keyed by projectId. Reusing the existing row's id makes update hit that row;
        // otherwise insert's returned id is stored, so the next save takes the update branch.
        CoordSetting existing = db.coordSettingDao().getByProject(currentSetting.projectId);
        if (existing != null) {
            currentSetting.id = existing.id;
            db.coordSettingDao().update(currentSetting);
        } else {
            currentSetting.id = db.coordSettingDao().insert(currentSetting);
        }
        // The row is re-read rather than passing currentSetting, so the App cache holds an object
        // that later form syncs do not change.
        App.updateCoordSetting(db.coordSettingDao().getByProject(currentSetting.projectId));  // 刷新运行期内存缓存（库中副本）
    }

    // ==================== 坐标参数导出/导入 ====================

    /** 序列化坐标参数设置 + 起算点平移参数为 key=value 文本（含首行标识）。 */
    private String buildExportContent(CoordSetting s) {
        StringBuilder sb = new StringBuilder();
        // The marker must be the very first line, because import checks only that line before
        // parsing the rest.
        sb.append(FILE_MARKER).append('\n');
        // Values use Java's default string conversion, which writes doubles with '.' whatever the
        // device locale, so parseDouble on import reads them back.
        sb.append("coordSystem=").append(s.coordSystem).append('\n');
        sb.append("centralMeridian=").append(s.centralMeridian).append('\n');
        sb.append("zone=").append(s.zone).append('\n');
        sb.append("falseEast=").append(s.falseEast).append('\n');
        sb.append("falseNorth=").append(s.falseNorth).append('\n');
        sb.append("projHeight=").append(s.projHeight).append('\n');
        sb.append("dx=").append(s.dx).append('\n');
        sb.append("dy=").append(s.dy).append('\n');
        sb.append("dz=").append(s.dz).append('\n');
        sb.append("rx=").append(s.rx).append('\n');
        sb.append("ry=").append(s.ry).append('\n');
        sb.append("rz=").append(s.rz).append('\n');
        sb.append("scale=").append(s.scale).append('\n');
        sb.append("dx2=").append(s.dx2).append('\n');
        sb.append("dy2=").append(s.dy2).append('\n');
        sb.append("rotate2=").append(s.rotate2).append('\n');
        sb.append("scale2=").append(s.scale2).append('\n');
        sb.append("originX=").append(s.originX).append('\n');
        sb.append("originY=").append(s.originY).append('\n');
        sb.append("baseDx=").append(s.baseDx).append('\n');
        sb.append("baseDy=").append(s.baseDy).append('\n');
        sb.append("tgoDx2=").append(s.tgoDx2).append('\n');
        sb.append("tgoDy2=").append(s.tgoDy2).append('\n');
        sb.append("tgoRotate2=").append(s.tgoRotate2).append('\n');
        sb.append("tgoScale2=").append(s.tgoScale2).append('\n');
        sb.append("tgoOriginX=").append(s.tgoOriginX).append('\n');
        sb.append("tgoOriginY=").append(s.tgoOriginY).append('\n');
        sb.append("vertParam1=").append(s.vertParam1).append('\n');
        sb.append("vertParam2=").append(s.vertParam2).append('\n');
        sb.append("vertParam3=").append(s.vertParam3).append('\n');
        sb.append("vertParam4=").append(s.vertParam4).append('\n');
        sb.append("vertParam5=").append(s.vertParam5).append('\n');
        sb.append("vertTgo1=").append(s.vertTgo1).append('\n');
        sb.append("vertTgo2=").append(s.vertTgo2).append('\n');
        sb.append("vertTgo3=").append(s.vertTgo3).append('\n');
        sb.append("vertTgo4=").append(s.vertTgo4).append('\n');
        sb.append("vertTgo5=").append(s.vertTgo5).append('\n');
        sb.append("vertPlane1=").append(s.vertPlane1).append('\n');
        sb.append("vertPlane2=").append(s.vertPlane2).append('\n');
        sb.append("vertPlane3=").append(s.vertPlane3).append('\n');
        sb.append("vertPlane4=").append(s.vertPlane4).append('\n');
        sb.append("vertPlane5=").append(s.vertPlane5).append('\n');
        sb.append("transformMode=").append(s.transformMode).append('\n');
        sb.append("transformMethod=").append(s.transformMethod).append('\n');
        sb.append("vertFitMethod=").append(s.vertFitMethod).append('\n');
        sb.append("fixedDiff=").append(s.fixedDiff).append('\n');
        // 起算点平移：写入方式 + 三个平移值，导入时原样恢复
        sb.append("baseTranslateMethod=").append(BaseTranslate.getMethod(s.projectId)).append('\n');
        // Locale.US fixes '.' as the decimal separator, and six decimals round the value, e.g.
        // 0.1234567 is written as 0.123457.
        sb.append("baseTranslateDn=").append(String.format(Locale.US, "%.6f", BaseTranslate.getDn(s.projectId))).append('\n');
        sb.append("baseTranslateDe=").append(String.format(Locale.US, "%.6f", BaseTranslate.getDe(s.projectId))).append('\n');
        sb.append("baseTranslateDh=").append(String.format(Locale.US, "%.6f", BaseTranslate.getDh(s.projectId))).append('\n');
        return sb.toString();
    }

    /** 写出参数文本到用户在 SAF 里选定的 uri，能解析出真实路径时登记到媒体库。 */
    private void performExport(Uri uri) {
        executor.execute(() -> {
            // If openOutputStream returns null, the OutputStreamWriter constructor throws. The
            // catch below then reports it as a failed export.
            try (OutputStream os = getContentResolver().openOutputStream(uri);
                 OutputStreamWriter writer = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                writer.write(buildExportContent(currentSetting));
                writer.flush();
                // When a file-system path can be resolved for the chosen uri, scanFile registers
                // the file with the media store; otherwise the export still counts as successful.
                String real = FileImportUtil.resolveRealPath(this, uri);
                if (real != null) {
                    MediaScannerConnection.scanFile(this,
                            new String[]{real}, null, null);
                }
                runOnUiThread(() ->
                        Toast.makeText(this, "坐标参数已导出", Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                runOnUiThread(() ->
                        Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }

    /** 读取 SAF 选定的 uri 并校验、解析。 */
    private void performImport(Uri uri) {
        executor.execute(() -> {
            // The stream is opened before the extension check, and try-with-resources closes it on
            // every early return.
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                if (is == null) {
                    runOnUiThread(() ->
                            Toast.makeText(this, "无法读取所选文件", Toast.LENGTH_SHORT).show());
                    return;
                }
                // 扩展名校验：只接受 .txt / .csv
                if (!FileImportUtil.hasAllowedExtension(
                        FileImportUtil.resolveFileName(this, uri), ".txt", ".csv")) {
                    runOnUiThread(() ->
                            Toast.makeText(this, "仅支持导入 TXT/CSV 坐标参数文件，已忽略所选文件",
                                    Toast.LENGTH_SHORT).show());
                    return;
                }
                StringBuilder sb = new StringBuilder();
                try (BufferedReader br =
                             new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    String line;
                    // readLine strips both \n and \r\n, and a '\n' is added after every line. Any
                    // non-empty file therefore ends with '\n', and CRLF files parse like LF files.
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                }
                String content = sb.toString();
                // 取首行校验真实性
                int nl = content.indexOf('\n');
                // An empty file gives an empty first line, which fails the marker check, so import
                // is cancelled with the not-a-parameter-file message.
                String firstLine = (nl >= 0) ? content.substring(0, nl) : content;
                if (!FILE_MARKER.equals(firstLine.trim())) {
                    runOnUiThread(() ->
                            Toast.makeText(this, "不是全线通坐标参数文件，导入已取消", Toast.LENGTH_SHORT).show());
                    return;
                }
                // Reaching here means the file was non-empty, so nl is at least 0 and nl + 1 is a
                // valid start. A file holding only the marker line yields an empty body, which
                // parses to null.
                String body = content.substring(nl + 1);
                CoordSetting imported = parseImportContent(body);
                if (imported == null) {
                    runOnUiThread(() ->
                            Toast.makeText(this, "参数文件内容无效，导入已取消", Toast.LENGTH_SHORT).show());
                    return;
                }
                // The parsed object and the staging fields were set on the executor. They are
                // applied on the UI thread because applyImported touches the fragments.
                runOnUiThread(() -> applyImported(imported));
            } catch (Exception e) {
                runOnUiThread(() ->
                        Toast.makeText(this, "导入失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }

    /** 解析文本为 CoordSetting（以当前内存的 currentSetting 为基底，避免缺失字段被默认值覆盖）。 */
    private CoordSetting parseImportContent(String body) {
        // The defaults are overwritten field by field with currentSetting, so any key missing from
        // the file keeps the value currently in memory. Defaults remain only when nothing is
        // loaded.
        CoordSetting s = CoordTransformHelper.defaultSetting();
        // 以当前内存设置为基底填充已有值，再用文件覆盖
        if (currentSetting != null) {
            s.projectId = currentSetting.projectId;
            // Carrying id and projectId over makes the later persist update the same project's row
            // instead of adding a new one.
            s.id = currentSetting.id;
            s.coordSystem = currentSetting.coordSystem;
            s.centralMeridian = currentSetting.centralMeridian;
            s.zone = currentSetting.zone;
            s.falseEast = currentSetting.falseEast;
            s.falseNorth = currentSetting.falseNorth;
            s.projHeight = currentSetting.projHeight;
            s.dx = currentSetting.dx;
            s.dy = currentSetting.dy;
            s.dz = currentSetting.dz;
            s.rx = currentSetting.rx;
            s.ry = currentSetting.ry;
            s.rz = currentSetting.rz;
            s.scale = currentSetting.scale;
            s.dx2 = currentSetting.dx2;
            s.dy2 = currentSetting.dy2;
            s.rotate2 = currentSetting.rotate2;
            s.scale2 = currentSetting.scale2;
            s.originX = currentSetting.originX;
            s.originY = currentSetting.originY;
            s.baseDx = currentSetting.baseDx;
            s.baseDy = currentSetting.baseDy;
            s.tgoDx2 = currentSetting.tgoDx2;
            s.tgoDy2 = currentSetting.tgoDy2;
            s.tgoRotate2 = currentSetting.tgoRotate2;
            s.tgoScale2 = currentSetting.tgoScale2;
            s.tgoOriginX = currentSetting.tgoOriginX;
            s.tgoOriginY = currentSetting.tgoOriginY;
            s.vertParam1 = currentSetting.vertParam1;
            s.vertParam2 = currentSetting.vertParam2;
            s.vertParam3 = currentSetting.vertParam3;
            s.vertParam4 = currentSetting.vertParam4;
            s.vertParam5 = currentSetting.vertParam5;
            s.vertTgo1 = currentSetting.vertTgo1;
            s.vertTgo2 = currentSetting.vertTgo2;
            s.vertTgo3 = currentSetting.vertTgo3;
            s.vertTgo4 = currentSetting.vertTgo4;
            s.vertTgo5 = currentSetting.vertTgo5;
            s.vertPlane1 = currentSetting.vertPlane1;
            s.vertPlane2 = currentSetting.vertPlane2;
            s.vertPlane3 = currentSetting.vertPlane3;
            s.vertPlane4 = currentSetting.vertPlane4;
            s.vertPlane5 = currentSetting.vertPlane5;
            s.transformMode = currentSetting.transformMode;
            s.transformMethod = currentSetting.transformMethod;
            s.vertFitMethod = currentSetting.vertFitMethod;
            s.fixedDiff = currentSetting.fixedDiff;
        }

        boolean hasAny = false;
        String[] lines = body.split("\n");
        // Reset on every parse, so translation fields from an earlier import are not saved again
        // unless this file contains them.
        importBaseTranslateHas = false; // 标志文件里是否带起算点平移字段
        importBaseTranslateMethod = BaseTranslate.getMethod(s.projectId);
        importBaseTranslateDn = BaseTranslate.getDn(s.projectId);
        importBaseTranslateDe = BaseTranslate.getDe(s.projectId);
        importBaseTranslateDh = BaseTranslate.getDh(s.projectId);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int eq = line.indexOf('=');
            // Skips lines without '=' (eq is -1) and lines starting with '=' (eq is 0), since both
            // have no key.
            if (eq <= 0) continue;
            String k = line.substring(0, eq).trim();
            String v = line.substring(eq + 1).trim();
            // An empty value leaves the field unchanged, e.g. "dx=" keeps the current dx.
            if (v.isEmpty()) continue;
            try {
                switch (k) {
                    // coordSystem is taken as text without validation; every other key must parse
                    // as a number or its line is dropped.
                    case "coordSystem": s.coordSystem = v; break;
                    case "centralMeridian": s.centralMeridian = Double.parseDouble(v); break;
                    case "zone": s.zone = Integer.parseInt(v); break;
                    case "falseEast": s.falseEast = Double.parseDouble(v); break;
                    case "falseNorth": s.falseNorth = Double.parseDouble(v); break;
                    case "projHeight": s.projHeight = Double.parseDouble(v); break;
                    case "dx": s.dx = Double.parseDouble(v); break;
                    case "dy": s.dy = Double.parseDouble(v); break;
                    case "dz": s.dz = Double.parseDouble(v); break;
                    case "rx": s.rx = Double.parseDouble(v); break;
                    case "ry": s.ry = Double.parseDouble(v); break;
                    case "rz": s.rz = Double.parseDouble(v); break;
                    case "scale": s.scale = Double.parseDouble(v); break;
                    case "dx2": s.dx2 = Double.parseDouble(v); break;
                    case "dy2": s.dy2 = Double.parseDouble(v); break;
                    case "rotate2": s.rotate2 = Double.parseDouble(v); break;
                    case "scale2": s.scale2 = Double.parseDouble(v); break;
                    case "originX": s.originX = Double.parseDouble(v); break;
                    case "originY": s.originY = Double.parseDouble(v); break;
                    case "baseDx": s.baseDx = Double.parseDouble(v); break;
                    case "baseDy": s.baseDy = Double.parseDouble(v); break;
                    case "tgoDx2": s.tgoDx2 = Double.parseDouble(v); break;
                    case "tgoDy2": s.tgoDy2 = Double.parseDouble(v); break;
                    case "tgoRotate2": s.tgoRotate2 = Double.parseDouble(v); break;
                    case "tgoScale2": s.tgoScale2 = Double.parseDouble(v); break;
                    case "tgoOriginX": s.tgoOriginX = Double.parseDouble(v); break;
                    case "tgoOriginY": s.tgoOriginY = Double.parseDouble(v); break;
                    case "vertParam1": s.vertParam1 = Double.parseDouble(v); break;
                    case "vertParam2": s.vertParam2 = Double.parseDouble(v); break;
                    case "vertParam3": s.vertParam3 = Double.parseDouble(v); break;
                    case "vertParam4": s.vertParam4 = Double.parseDouble(v); break;
                    case "vertParam5": s.vertParam5 = Double.parseDouble(v); break;
                    case "vertTgo1": s.vertTgo1 = Double.parseDouble(v); break;
                    case "vertTgo2": s.vertTgo2 = Double.parseDouble(v); break;
                    case "vertTgo3": s.vertTgo3 = Double.parseDouble(v); break;
                    case "vertTgo4": s.vertTgo4 = Double.parseDouble(v); break;
                    case "vertTgo5": s.vertTgo5 = Double.parseDouble(v); break;
                    case "vertPlane1": s.vertPlane1 = Double.parseDouble(v); break;
                    case "vertPlane2": s.vertPlane2 = Double.parseDouble(v); break;
                    case "vertPlane3": s.vertPlane3 = Double.parseDouble(v); break;
                    case "vertPlane4": s.vertPlane4 = Double.parseDouble(v); break;
                    case "vertPlane5": s.vertPlane5 = Double.parseDouble(v); break;
                    case "transformMode": s.transformMode = Integer.parseInt(v); break;
                    case "transformMethod": s.transformMethod = Integer.parseInt(v); break;
                    case "vertFitMethod": s.vertFitMethod = Integer.parseInt(v); break;
                    case "fixedDiff": s.fixedDiff = Double.parseDouble(v); break;
                    case "baseTranslateMethod": {
                        int m = Integer.parseInt(v);
                        // 只接受方式 0 / 1，其他值视为无效行
                        if (m != BaseTranslate.METHOD_NONE && m != BaseTranslate.METHOD_BASE) continue;
                        importBaseTranslateMethod = m;
                        importBaseTranslateHas = true;
                        break;
                    }
                    // parseDouble throws before either assignment, so a bad value leaves both the
                    // staged number and the has-flag untouched.
                    case "baseTranslateDn": importBaseTranslateDn = Double.parseDouble(v); importBaseTranslateHas = true; break;
                    case "baseTranslateDe": importBaseTranslateDe = Double.parseDouble(v); importBaseTranslateHas = true; break;
                    case "baseTranslateDh": importBaseTranslateDh = Double.parseDouble(v); importBaseTranslateHas = true; break;
                    // Unknown keys go to the next line without setting hasAny, so a file made only
                    // of unknown keys yields null.
                    default: continue;
                }
                // Reached only after a recognized key parsed successfully. A single valid line,
                // e.g. "zone=39", is enough for a non-null result.
                hasAny = true;
            } catch (NumberFormatException ignored) {
                // 单行数值解析失败：忽略该行，其余行继续
            }
        }
        // Returns null when no line was both recognized and parsed, e.g. a body of only "zone=abc"
        // and "foo=1".
        return hasAny ? s : null;
    }

    /** 把导入的参数应用到界面 + 立即持久化。 */
    private void applyImported(CoordSetting imported) {
        // The imported object replaces the working copy, so later syncs and saves act on it.
        currentSetting = imported;
        // Saving the translation values before fillFragments matters because the translate tab
        // reloads from prefs there and would otherwise show the old values.
        if (importBaseTranslateHas) {
            BaseTranslate.save(imported.projectId, importBaseTranslateMethod, importBaseTranslateDn, importBaseTranslateDe, importBaseTranslateDh);
        }
        fillFragments(imported);
        // Persisting right after the fill writes the imported values to the database without
        // waiting for the user to press save.
        executor.execute(() -> {
            persistCoordSetting();
            runOnUiThread(() -> Toast.makeText(this, "坐标参数已导入", Toast.LENGTH_SHORT).show());
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause saves the form (subject to the formFilled guard), so edits are stored without
        // pressing save, and the saved toast is shown.
        saveSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets tasks already queued, such as the save queued by onPause, finish, but
        // rejects new ones.
        executor.shutdown();
    }
}
