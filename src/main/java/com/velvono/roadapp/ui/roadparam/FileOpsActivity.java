/*
 * Lets the user manage projects and the road lines inside each one, and move a line's data to and
 * from .xlsx spreadsheets. One list shows the projects and a second shows the lines of the current
 * project. The current project's id is kept in default shared preferences. Every database task
 * goes through one single-thread executor, so queued tasks run one at a time in submission order,
 * and each posts its result back with runOnUiThread. Import opens a document picker and hands the
 * stream to ExcelImporter. Export keeps the chosen line in a field, opens a create-document
 * picker, and in the picker callback writes a temp file that is then copied to the returned URI.
 */
package com.velvono.roadapp.ui.roadparam;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.FileImportUtil;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.excel.ExcelExporter;
import com.velvono.roadapp.data.excel.ExcelImporter;
import com.velvono.roadapp.ui.BaseSubActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileOpsActivity extends BaseSubActivity {

    /**
     * Preference key holding the id of the selected project; loadProjects reads it, and
     * onSetProjectCurrent writes it, as does loadProjects when exactly one project exists.
     */
    private static final String PREF_CURRENT_PROJECT_ID = "current_project_id";

    private SharedPreferences prefs;
    /**
     * Stays null until the first loadProjects task assigns it on the executor thread; afterwards
     * the same list object is added to, removed from and handed to projectAdapter.
     */
    private List<Project> projects = null;
    /**
     * Project whose lines fill rvRoadLines; background tasks change its currentRoadLineId and
     * write the whole object back through projectDao().update.
     */
    private Project currentProject;

    private RecyclerView rvProjects;
    private RecyclerView rvRoadLines;

    private RoadLineAdapter adapter;
    private ProjectAdapter projectAdapter;
    /**
     * A single worker thread means tasks run strictly in queue order, e.g. the update in
     * onSetActive is finished before the loadRoadLines task it schedules starts reading.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Registered as a field initializer so registration happens while the activity is constructed,
     * before it is started, as the activity-result API requires.
     */
    private final ActivityResultLauncher<Intent> importLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only an OK result carrying a data URI starts an import; a cancelled picker does
                // nothing.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri != null) {
                        performImport(uri);
                    }
                }
            });

    /**
     * The picker result carries only the target URI, so the line to export comes from
     * pendingExportRoadLine, which performExport(RoadLine) set just before launching.
     */
    private final ActivityResultLauncher<Intent> exportLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri != null && this.pendingExportRoadLine != null) {
                        performExport(this.pendingExportRoadLine, uri);
                    }
                }
                // Cleared after every result, cancel included, so a later picker result cannot
                // export a line chosen earlier.
                this.pendingExportRoadLine = null;
            });

    private RoadLine pendingExportRoadLine;

    @Override
    protected int getTitleRes() {
        return R.string.menu_road_param;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.content_file_ops;
    }

    @Override
    protected void onContentReady(View contentView) {
        // Both adapters are created before loadProjects runs, because that task's UI callback
        // calls projectAdapter.setData and then loadRoadLines, which uses adapter.
        super.onContentReady(contentView);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        rvProjects = contentView.findViewById(R.id.rv_projects);
        rvRoadLines = contentView.findViewById(R.id.rv_road_lines);

        rvProjects.setLayoutManager(new LinearLayoutManager(this));
        projectAdapter = new ProjectAdapter();
        rvProjects.setAdapter(projectAdapter);

        rvRoadLines.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoadLineAdapter();
        // Road line rows report their overflow button through this listener; project rows call
        // onProjectMore directly from ProjectAdapter.
        adapter.setOnItemMoreListener(this::onRoadLineMore);
        rvRoadLines.setAdapter(adapter);

        contentView.findViewById(R.id.btn_new_project).setOnClickListener(v -> onNewProject());
        contentView.findViewById(R.id.btn_new_line).setOnClickListener(v -> onNewLine());
        contentView.findViewById(R.id.btn_import).setOnClickListener(v -> onImport());

        // Started last, once every view and adapter it touches exists.
        loadProjects();
    }
    // ── 项目管理 ──

    private void loadProjects() {
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            projects = db.projectDao().getAll();
            // An empty project table gets a default project, so the screen always has at least one
            // project to select; the row id returned by insert becomes its id.
            if (projects.isEmpty()) {
                Project defaultProject = new Project();
                defaultProject.name = "默认项目";
                defaultProject.createTime = System.currentTimeMillis();
                defaultProject.currentRoadLineId = 0;
                defaultProject.id = db.projectDao().insert(defaultProject);
                // Copied into an ArrayList because List.of is immutable, while onNewProject and
                // onDeleteProject add to and remove from projects.
                projects = new ArrayList<>(List.of(defaultProject));
            }
            // 0 is the default when no id was saved, and only positive ids are searched for.
            long selectedProjectId = prefs.getLong(PREF_CURRENT_PROJECT_ID, 0);
            runOnUiThread(() -> {
                projectAdapter.setData(projects);
                // Selection happens only while no project is current, so a reload never overrides
                // a choice the user already made.
                if (currentProject == null && !projects.isEmpty()) {
                    Project selected = null;
                    if (selectedProjectId > 0) {
                        for (Project project : projects) {
                            if (project.id == selectedProjectId) {
                                selected = project;
                                break;
                            }
                        }
                    }
                    // Falls back to the first project when the saved id is not in the list; e.g.
                    // saved id 7 with projects 3 and 5 selects project 3.
                    currentProject = selected != null ? selected : projects.get(0);
                    if (projects.size() == 1) {
                        prefs.edit().putLong(PREF_CURRENT_PROJECT_ID, currentProject.id).apply();
                    }
                    loadRoadLines();
                }
            });
        });
    }

    private void loadRoadLines() {
        // Returns early once onDestroy has shut the executor down, because execute on a shut-down
        // executor throws RejectedExecutionException.
        if (currentProject == null || executor.isShutdown()) return;
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            List<RoadLine> list = db.roadLineDao().getByProject(currentProject.id);
            RoadLine active = db.roadLineDao().getActiveByProject(currentProject.id);
            // A project whose only line is not flagged active gets that line activated and stored
            // as currentRoadLineId; with two or more lines and none active, none is picked.
            if (active == null && list.size() == 1) {
                db.roadLineDao().clearActive(currentProject.id);
                db.roadLineDao().setActive(list.get(0).id);
                currentProject.currentRoadLineId = list.get(0).id;
                db.projectDao().update(currentProject);
                active = list.get(0);
            }
            // -1 matches no row id, so the adapter highlights nothing when no line is active.
            long activeId = active != null ? active.id : -1;
            runOnUiThread(() -> adapter.setData(list, activeId));
        });
    }

    private void onRoadLineMore(RoadLine line, View anchor) {
        // Item ids 1 to 4 are the keys the switch below dispatches on; any other id returns false.
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(0, 1, 1, "置为当前");
        popup.getMenu().add(0, 2, 2, "编辑");
        popup.getMenu().add(0, 3, 3, "导出");
        popup.getMenu().add(0, 4, 4, "删除");
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    onSetActive(line);
                    return true;
                case 2:
                    onEditLine(line);
                    return true;
                case 3:
                    // Goes through the create-document picker; the actual write happens in the
                    // exportLauncher callback.
                    performExport(line);
                    return true;
                case 4:
                    onDeleteLine(line);
                    return true;
            }
            return false;
        });
        popup.show();
    }

    private void onSetActive(RoadLine line) {
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            // Clears the project's active flags before flagging the chosen line, then mirrors the
            // choice in currentRoadLineId so both stores agree.
            db.roadLineDao().clearActive(currentProject.id);
            db.roadLineDao().setActive(line.id);
            currentProject.currentRoadLineId = line.id;
            db.projectDao().update(currentProject);
            runOnUiThread(() -> {
                // Queued on the same executor, so it reads the database only after the update
                // above has been written.
                loadRoadLines();
                Toast.makeText(this, "已置为当前: " + line.name, Toast.LENGTH_SHORT).show();
            });
        });
    }

    private void onEditLine(RoadLine line) {
        // DataInputActivity receives only the line id and loads the rest itself.
        Intent intent = new Intent(this, DataInputActivity.class);
        intent.putExtra(DataInputActivity.EXTRA_ROAD_LINE_ID, line.id);
        startActivity(intent);
    }

    private void onDeleteLine(RoadLine line) {
        new AlertDialog.Builder(this)
                .setTitle("删除线路")
                .setMessage("确定删除线路 \"" + line.name + "\" 及其所有数据？此操作不可撤销。")
                .setPositiveButton("删除", (d, w) -> {
                    executor.execute(() -> {
                        WqxtDatabase db = WqxtDatabase.get(this);
                        long id = line.id;
                        // The child tables keyed by this road line, then the line itself, are
                        // deleted inside one transaction, so an exception rolls back the entire
                        // delete.
                        db.runInTransaction(() -> {
                            db.intersectionPointDao().deleteByRoadLine(id);
                            db.lineElementDao().deleteByRoadLine(id);
                            db.verticalProfileDao().deleteByRoadLine(id);
                            db.standardCrossSectionDao().deleteByRoadLine(id);
                            db.superelevationParamDao().deleteByRoadLine(id);
                            db.slopeDesignDao().deleteByRoadLine(id);
                            db.controlPointDao().deleteByRoadLine(id);
                            db.midCenterPileCoordDao().deleteByRoadLine(id);
                            db.midLineElementDao().deleteByRoadLine(id);
                            db.midSuperelevationCalcDao().deleteByRoadLine(id);
                            db.outCenterPileResultDao().deleteByRoadLine(id);
                            db.outSidePileCoordDao().deleteByRoadLine(id);
                            db.outSubgradeDesignDao().deleteByRoadLine(id);
                            db.outLayoutDataDao().deleteByRoadLine(id);

                            db.roadLineDao().delete(line);

                            // When the deleted line was current, the first remaining line of the
                            // project becomes active; if none remain, currentRoadLineId goes back
                            // to 0.
                            if (currentProject.currentRoadLineId == id) {
                                List<RoadLine> remaining = db.roadLineDao()
                                        .getByProject(currentProject.id);
                                if (!remaining.isEmpty()) {
                                    db.roadLineDao().clearActive(currentProject.id);
                                    db.roadLineDao().setActive(remaining.get(0).id);
                                    currentProject.currentRoadLineId = remaining.get(0).id;
                                } else {
                                    currentProject.currentRoadLineId = 0;
                                }
                                db.projectDao().update(currentProject);
                            }
                        });
                        // The reload is queued only after the transaction returned, so the list no
                        // longer contains the deleted line.
                        runOnUiThread(() -> {
                            loadRoadLines();
                            Toast.makeText(this, "已删除: " + line.name,
                                    Toast.LENGTH_SHORT).show();
                        });
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }
    private void onNewProject() {
        EditText etName = new EditText(this);
        etName.setHint("项目名称");
        new AlertDialog.Builder(this)
                .setTitle("新建项目")
                .setView(etName)
                .setPositiveButton("创建", (d, w) -> {
                    // A name that is empty after trimming is rejected with a toast and nothing is
                    // inserted.
                    String name = etName.getText().toString().trim();
                    if (name.isEmpty()) {
                        Toast.makeText(this, "项目名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    executor.execute(() -> {
                        WqxtDatabase db = WqxtDatabase.get(this);
                        Project p = new Project();
                        p.name = name;
                        p.createTime = System.currentTimeMillis();
                        p.currentRoadLineId = 0;
                        // Uses the row id returned by insert, so id comparisons in the adapter and
                        // in loadProjects work for the new project.
                        p.id = db.projectDao().insert(p);
                        runOnUiThread(() -> {
                            // Appended to the in-memory list instead of reloading from the
                            // database; the new project does not become current.
                            projects.add(p);
                            projectAdapter.setData(projects);
                            Toast.makeText(this, "项目已创建", Toast.LENGTH_SHORT).show();
                        });
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void onSetProjectCurrent(Project project) {
        // Changes the selection in memory and in preferences, so the next loadProjects picks it
        // again; notifyDataSetChanged moves the highlight, since ProjectAdapter compares against
        // currentProject.
        currentProject = project;
        prefs.edit().putLong(PREF_CURRENT_PROJECT_ID, project.id).apply();
        loadRoadLines();
        projectAdapter.notifyDataSetChanged();
        Toast.makeText(this, "已切换到项目: " + project.name,
                Toast.LENGTH_SHORT).show();
    }

    private void onDeleteProject(Project project) {
        // Refuses to delete when only one project is left, keeping at least one project as
        // loadProjects also does.
        if (projects.size() <= 1) {
            Toast.makeText(this, "至少保留一个项目", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("删除项目")
                .setMessage("确定删除项目 \"" + project.name + "\" 及其所有线路数据？此操作不可撤销。")
                .setPositiveButton("删除", (d, w) -> {
                    executor.execute(() -> {
                        WqxtDatabase db = WqxtDatabase.get(this);
                        List<RoadLine> lines = db.roadLineDao().getByProject(project.id);
                        // For every line of the project, its child rows are removed first, then
                        // the line, and the project row goes last.
                        for (RoadLine line : lines) {
                            long id = line.id;
                            db.intersectionPointDao().deleteByRoadLine(id);
                            db.lineElementDao().deleteByRoadLine(id);
                            db.verticalProfileDao().deleteByRoadLine(id);
                            db.standardCrossSectionDao().deleteByRoadLine(id);
                            db.superelevationParamDao().deleteByRoadLine(id);
                            db.slopeDesignDao().deleteByRoadLine(id);
                            db.controlPointDao().deleteByRoadLine(id);
                            db.midCenterPileCoordDao().deleteByRoadLine(id);
                            db.midLineElementDao().deleteByRoadLine(id);
                            db.midSuperelevationCalcDao().deleteByRoadLine(id);
                            db.outCenterPileResultDao().deleteByRoadLine(id);
                            db.outSidePileCoordDao().deleteByRoadLine(id);
                            db.outSubgradeDesignDao().deleteByRoadLine(id);
                            db.outLayoutDataDao().deleteByRoadLine(id);
                            db.roadLineDao().delete(line);
                        }
                        db.projectDao().delete(project);
                        runOnUiThread(() -> {
                            projects.remove(project);
                            // Identity check against the list element; when the current project
                            // was deleted, the first remaining one becomes current. The saved
                            // preference may still hold the deleted id, and loadProjects then
                            // falls back to the first project.
                            if (currentProject == project) {
                                currentProject = projects.get(0);
                            }
                            projectAdapter.setData(projects);
                            loadRoadLines();
                            Toast.makeText(this, "已删除项目: " + project.name,
                                    Toast.LENGTH_SHORT).show();
                        });
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }
    private void onNewLine() {
        // New lines always belong to currentProject, so creation is blocked until one is selected.
        if (currentProject == null) {
            Toast.makeText(this, "请先选择项目", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText etName = new EditText(this);
        etName.setHint("线路名称");
        new AlertDialog.Builder(this)
                .setTitle("新建线路")
                .setView(etName)
                .setPositiveButton("创建", (d, w) -> {
                    String name = etName.getText().toString().trim();
                    if (name.isEmpty()) {
                        Toast.makeText(this, "线路名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    executor.execute(() -> {
                        WqxtDatabase db = WqxtDatabase.get(this);
                        // Active flags are cleared first, so the new line, inserted with isActive
                        // set, becomes the project's active line and is recorded in
                        // currentRoadLineId.
                        db.roadLineDao().clearActive(currentProject.id);
                        RoadLine rl = new RoadLine();
                        rl.projectId = currentProject.id;
                        rl.name = name;
                        // The spreadsheet name is derived from the line name, e.g. "K1" gives
                        // "K1.xlsx".
                        rl.excelFileName = name + ".xlsx";
                        rl.importTime = System.currentTimeMillis();
                        rl.isActive = true;
                        long rlId = db.roadLineDao().insert(rl);
                        rl.id = rlId;
                        currentProject.currentRoadLineId = rlId;
                        db.projectDao().update(currentProject);
                        runOnUiThread(() -> {
                            // After the reload is queued, the editor opens directly on the new
                            // line's id.
                            loadRoadLines();
                            Intent intent = new Intent(this, DataInputActivity.class);
                            intent.putExtra(DataInputActivity.EXTRA_ROAD_LINE_ID, rlId);
                            startActivity(intent);
                        });
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }
    private void onImport() {
        if (currentProject == null) {
            Toast.makeText(this, "请先选择项目", Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE and the .xlsx MIME type limits the picker to
        // streamable spreadsheet documents.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        importLauncher.launch(i);
    }

    private void performImport(Uri uri) {
        executor.execute(() -> {
            // try-with-resources closes the stream on every return and exception path; a null
            // stream ends with a toast.
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                if (is == null) {
                    runOnUiThread(() -> Toast.makeText(this,
                            "无法打开文件", Toast.LENGTH_SHORT).show());
                    return;
                }
                String displayName = FileImportUtil.resolveFileName(this, uri);
                // The display name must end in .xlsx; any other file is ignored with a toast even
                // if the picker returned it.
                if (!FileImportUtil.hasAllowedExtension(displayName, ".xlsx")) {
                    runOnUiThread(() -> Toast.makeText(this,
                            "仅支持导入 Excel 道路参数表（.xlsx），已忽略所选文件",
                            Toast.LENGTH_SHORT).show());
                    return;
                }
                // The name stored with the imported data comes from getFileNameFromUri, with a
                // fixed placeholder when no name can be found.
                String fileName = getFileNameFromUri(uri);
                if (fileName == null || fileName.isEmpty()) {
                    fileName = "未知文件";
                }

                WqxtDatabase db = WqxtDatabase.get(this);
                ExcelImporter importer = new ExcelImporter(db);
                // importAll returns the number of records written, which the success toast
                // reports.
                int totalRecords = importer.importAll(is, currentProject.id, fileName);

                // Whichever line the database marks active after the import is recorded as the
                // project's current line.
                RoadLine activeAfter = db.roadLineDao().getActiveByProject(currentProject.id);
                if (activeAfter != null) {
                    currentProject.currentRoadLineId = activeAfter.id;
                    db.projectDao().update(currentProject);
                }

                runOnUiThread(() -> {
                    loadRoadLines();
                    Toast.makeText(this,
                            "导入成功，共 " + totalRecords + " 条记录",
                            Toast.LENGTH_LONG).show();
                });
            } catch (ExcelImporter.SheetNameMismatchException e) {
                runOnUiThread(() -> Toast.makeText(this,
                        "导入失败：" + e.getMessage(),
                        Toast.LENGTH_LONG).show());
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this,
                        "导入失败：" + e.getMessage(),
                        Toast.LENGTH_LONG).show());
            }
        });
    }

    private String getFileNameFromUri(Uri uri) {
        // For content URIs the provider's DISPLAY_NAME column is queried, and query errors are
        // swallowed. Otherwise, or when the query gives nothing, the last path segment is used,
        // cut after its last '/', e.g. "primary:Docs/road.xlsx" gives "road.xlsx". Returns null
        // when both fail.
        String result = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(
                            cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception ignored) {}
        }
        if (result == null) {
            result = uri.getLastPathSegment();
            if (result != null) {
                int cut = result.lastIndexOf('/');
                if (cut >= 0) result = result.substring(cut + 1);
            }
        }
        return result;
    }

    private void onExport() {
        // Finds the active line on the executor, then on the UI thread either shows a toast when
        // there is none or starts the export picker for it.
        executor.execute(() -> {
            WqxtDatabase db = WqxtDatabase.get(this);
            RoadLine active = db.roadLineDao().getActiveByProject(currentProject.id);
            runOnUiThread(() -> {
                if (active == null) {
                    Toast.makeText(this, "请先选择或创建线路", Toast.LENGTH_SHORT).show();
                    return;
                }
                performExport(active);
            });
        });
    }

    private void performExport(RoadLine line) {
        // Stored for the exportLauncher callback, which reads and then clears it.
        pendingExportRoadLine = line;
        String fileName = line.name;
        // The suffix check ignores case, so "A.XLSX" is kept as is and "K1" becomes "K1.xlsx".
        if (!fileName.toLowerCase().endsWith(".xlsx")) {
            fileName = fileName + ".xlsx";
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        exportLauncher.launch(intent);
    }

    private void performExport(RoadLine line, Uri uri) {
        executor.execute(() -> {
            try {
                exportInternal(line, uri);
            } catch (Throwable t) {
                t.printStackTrace();
                String msg = t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
                runOnUiThread(() -> Toast.makeText(this, "导出失败: " + msg, Toast.LENGTH_LONG).show());
            }
        });
    }

    private void exportInternal(RoadLine line, Uri uri) throws Exception {
        WqxtDatabase db = WqxtDatabase.get(this);

        // Eight input lists are read to decide whether the line has anything to export; all of
        // them empty gives a toast, and nothing is written to uri.
        List<?>[] lists = {
                db.intersectionPointDao().getByRoadLine(line.id),
                db.lineElementDao().getByRoadLine(line.id),
                db.verticalProfileDao().getByRoadLine(line.id),
                db.standardCrossSectionDao().getByRoadLine(line.id),
                db.superelevationParamDao().getByRoadLine(line.id),
                db.slopeDesignDao().getByRoadLine(line.id),
                db.controlPointDao().getByRoadLine(line.id),
                db.structureDao().getByRoadLine(line.id)};
        boolean hasData = false;
        for (List<?> list : lists) {
            if (list != null && !list.isEmpty()) {
                hasData = true;
                break;
            }
        }
        if (!hasData) {
            runOnUiThread(() -> Toast.makeText(this, "当前线路无数据可导出", Toast.LENGTH_LONG).show());
            return;
        }

        // The temp file lives under the app's files directory; the line id and the current time in
        // its name keep names distinct between exports.
        File tempDir = new File(getFilesDir(), "exports");
        if (!tempDir.exists() && !tempDir.mkdirs()) throw new RuntimeException("无法创建导出临时目录");
        File tempFile = new File(tempDir, "export_" + line.id + "_" + System.currentTimeMillis() + ".xlsx");

        try {
            // The workbook goes to a local file first and is flushed and synced, so a failing
            // exporter never writes a partial stream to the chosen document.
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                new ExcelExporter(db).exportAll(line.id, fos);
                fos.flush();
                fos.getFD().sync();
            }

            // An empty or missing temp file counts as a failed export before the destination is
            // opened.
            if (!tempFile.exists() || tempFile.length() == 0)
                throw new RuntimeException("导出文件内容为空");

            try (OutputStream os = getContentResolver().openOutputStream(uri);
                 InputStream is = new FileInputStream(tempFile)) {
                if (os == null) throw new RuntimeException("无法打开目标文件");
                byte[] buf = new byte[8192];
                int len;
                long written = 0;
                // Copies in 8 KB chunks and counts the bytes; if the count differs from the temp
                // file length, an exception is thrown and the success path is skipped.
                while ((len = is.read(buf)) > 0) { os.write(buf, 0, len); written += len; }
                os.flush();
                if (written != tempFile.length()) throw new RuntimeException("写入长度不完整");
            }

            lastExportUri = uri;
            // The toast and the share/open dialog are shown only after the copy has completed
            // without error.
            runOnUiThread(() -> {
                Toast.makeText(this, "导出成功", Toast.LENGTH_LONG).show();
                showExportOptions(uri);
            });
        } finally {
            // 清理临时目录中的导出文件
            try {
                if (tempFile.exists()) {
                    File parentDir = tempFile.getParentFile();
                    if (parentDir != null) {
                        File[] staleFiles = parentDir.listFiles((dir, name) -> name.startsWith("export_"));
                        if (staleFiles != null) {
                            for (File staleFile : staleFiles) {
                                if (!staleFile.getAbsolutePath().equals(tempFile.getAbsolutePath())) {
                                    staleFile.delete();
                                }
                            }
                        }
                    }
                    tempFile.delete();
                }
            } catch (Throwable ignored) {}
        }
    }


    private Uri lastExportUri;

    private void showExportOptions(Uri uri) {
        // Both actions reuse the URI returned by the create-document picker.
        new AlertDialog.Builder(this)
                .setTitle("导出成功")
                .setMessage("文件已保存")
                .setPositiveButton("分享", (d, w) -> shareFile(uri))
                .setNeutralButton("打开文件", (d, w) -> openFile(uri))
                .setNegativeButton("取消", null)
                .show();
    }

    private void shareFile(Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the content URI; without it the share target
        // could not open the document.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(share, "分享文件"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到可分享的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void openFile(Uri uri) {
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(uri,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // Same read grant as for sharing, so the viewer can read the exported document.
        open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(open);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到可打开 Excel 的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void onProjectMore(Project project, View anchor) {
        // Item ids 1 and 2 map to selecting and deleting the project; other ids return false.
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(0, 1, 1, "置为当前");
        popup.getMenu().add(0, 2, 2, "删除");
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    onSetProjectCurrent(project);
                    return true;
                case 2:
                    onDeleteProject(project);
                    return true;
            }
            return false;
        });
        popup.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown still runs tasks that were already queued; after it, loadRoadLines returns
        // early instead of submitting.
        executor.shutdown();
    }

    // ── RecyclerView Adapters ──

    class RoadLineAdapter extends RecyclerView.Adapter<RoadLineAdapter.ViewHolder> {
        /**
         * Starts as an empty list so getItemCount works before the first setData.
         */
        private List<RoadLine> data = Collections.emptyList();
        private long activeId = -1;
        private OnItemMoreListener moreListener;

        interface OnItemMoreListener {
            void onMore(RoadLine line, View anchor);
        }

        /**
         * Replaces the whole list and the active id together and redraws every row.
         */
        void setData(List<RoadLine> d, long activeId) {
            this.data = d;
            this.activeId = activeId;
            notifyDataSetChanged();
        }

        void setOnItemMoreListener(OnItemMoreListener listener) {
            this.moreListener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_road_line,
                    parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder h, int pos) {
            RoadLine rl = data.get(pos);
            // The active row shows its indicator and label; other rows make the indicator
            // INVISIBLE, keeping its space, and hide the label with GONE.
            boolean active = rl.id == activeId;
            h.tvName.setText(rl.name);
            // importTime is epoch milliseconds, formatted with the device's default time zone and
            // locale.
            h.tvInfo.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(rl.importTime)));
            h.vIndicator.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
            h.tvActive.setVisibility(active ? View.VISIBLE : View.GONE);
            // Set again on every bind, so a recycled holder reports the line it currently shows.
            h.btnMore.setOnClickListener(v -> {
                if (moreListener != null) moreListener.onMore(rl, v);
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View vIndicator;
            TextView tvActive, tvName, tvInfo;
            ImageButton btnMore;

            ViewHolder(@NonNull View v) {
                super(v);
                vIndicator = v.findViewById(R.id.v_active_indicator);
                tvName = v.findViewById(R.id.tv_line_name);
                tvInfo = v.findViewById(R.id.tv_line_info);
                tvActive = v.findViewById(R.id.tv_active_label);
                btnMore = v.findViewById(R.id.btn_more);
            }
        }
    }

    class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {
        /**
         * Holds no selection state of its own; the highlight comes from the activity's
         * currentProject.
         */
        private List<Project> data = Collections.emptyList();

        void setData(List<Project> d) {
            this.data = d;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project,
                    parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder h, int pos) {
            Project p = data.get(pos);
            // Compared by id, so a different Project instance with the same id still counts as
            // current.
            boolean active = currentProject != null && currentProject.id == p.id;
            h.tvName.setText(p.name);
            h.tvInfo.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.createTime)));
            h.vIndicator.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
            h.tvActive.setVisibility(active ? View.VISIBLE : View.GONE);
            // Goes straight to the activity's popup handler instead of through a listener
            // interface.
            h.btnMore.setOnClickListener(v -> onProjectMore(p, v));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View vIndicator;
            TextView tvActive, tvName, tvInfo;
            ImageButton btnMore;

            ViewHolder(@NonNull View v) {
                super(v);
                vIndicator = v.findViewById(R.id.v_active_indicator);
                tvName = v.findViewById(R.id.tv_project_name);
                tvInfo = v.findViewById(R.id.tv_project_info);
                tvActive = v.findViewById(R.id.tv_active_label);
                btnMore = v.findViewById(R.id.btn_more);
            }
        }
    }
}
