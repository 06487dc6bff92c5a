/*
 * Shows a screen with two lists: the user's projects and the road lines of the current project.
 * Button taps and popup-menu choices start work on one single-thread executor, which reads or
 * writes WqxtDatabase and then posts UI updates back with runOnUiThread. Every posted step checks
 * getActivity() again because the fragment may have been detached meanwhile. The chosen project id
 * is kept in SharedPreferences, and the active road line is flagged in the database and mirrored
 * in the project's currentRoadLineId. Excel import and export go through the system document
 * picker, and an export must have pendingExportRoadLine set before the picker opens.
 */
package com.velvono.roadapp.ui.roadparam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.roadapp.R;
import com.velvono.roadapp.data.FileImportUtil;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.excel.ExcelExporter;
import com.velvono.roadapp.data.excel.ExcelImporter;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The project list drives which road lines are shown. Road-line actions act on the current
 * project, so currentProject must be set before they run.
 */
public class RoadParamFragment extends Fragment {

    /**
     * Preference key for the chosen project's id. The value 0 or a missing key means no saved
     * choice.
     */
    private static final String PREF_CURRENT_PROJECT_ID = "current_project_id";

    private RecyclerView rvProjects;
    private RecyclerView rvRoadLines;
    private RoadLineAdapter adapter;
    private ProjectAdapter projectAdapter;
    /**
     * Read and changed both on the UI thread and inside executor tasks. Null until loadProjects
     * picks a project, and null again after the last project is deleted.
     */
    private Project currentProject;
    /**
     * Shared with projectAdapter by reference, so adding to or removing from it followed by
     * setData refreshes the list. It stays null until the first loadProjects task has run.
     */
    private List<Project> projects = null;
    private SharedPreferences prefs;
    /**
     * Carries the line chosen in the menu across the document-picker round trip, because the
     * launcher callback only receives a URI.
     */
    private RoadLine pendingExportRoadLine;

    /**
     * With one thread, tasks run in submission order. A write queued before a later read therefore
     * finishes first, and two database tasks never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Registered as a field initializer so it exists before the fragment is created, which the
     * ActivityResult API requires. A cancelled picker or a missing URI starts no import.
     */
    private final ActivityResultLauncher<Intent> importLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK
                                && result.getData() != null) {
                            Uri uri = result.getData().getData();
                            if (uri != null) {
                                performImport(uri);
                            }
                        }
                    });

    /**
     * Uses the same registration rule as importLauncher. This callback receives the target
     * document URI from ACTION_CREATE_DOCUMENT.
     */
    private final ActivityResultLauncher<Intent> exportLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK
                                && result.getData() != null) {
                            Uri uri = result.getData().getData();
                            if (uri != null && pendingExportRoadLine != null) {
                                performExport(pendingExportRoadLine, uri);
                            }
                        }
                        // Cleared on every result, including cancel, so a later callback cannot
                        // export a line chosen for an earlier request.
                        pendingExportRoadLine = null;
                    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_road_param, container,
                false);
        initView(root);
        // Must run after initView, because the background task reads prefs and the posted step
        // uses projectAdapter.
        loadProjects();
        return root;
    }

    private void initView(View root) {
        // Stored here so the executor tasks in loadProjects and the project actions can read and
        // write the saved project id.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rvProjects = root.findViewById(R.id.rv_projects);
        rvRoadLines = root.findViewById(R.id.rv_road_lines);

        rvProjects.setLayoutManager(new LinearLayoutManager(getActivity()));
        projectAdapter = new ProjectAdapter();
        rvProjects.setAdapter(projectAdapter);

        rvRoadLines.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RoadLineAdapter();
        // Routes each row's more button to this fragment's road-line popup menu.
        adapter.setOnItemMoreListener(this::onRoadLineMore);
        rvRoadLines.setAdapter(adapter);

        root.findViewById(R.id.btn_new_project).setOnClickListener(v -> onNewProject());
        root.findViewById(R.id.btn_new_line).setOnClickListener(v -> onNewLine());
        root.findViewById(R.id.btn_import).setOnClickListener(v -> onImport());
    }

    /**
     * Loads every project on the executor. If there are none, it inserts a default project and
     * keeps the id returned by insert. Then, on the UI thread, it picks the saved project or else
     * the first one, and loads that project's road lines.
     */
    private void loadProjects() {
        executor.execute(() -> {
            Activity act = getActivity();
            if (act == null) return;
            WqxtDatabase db = WqxtDatabase.get(act);
            // The list stays empty when the table has no rows, which is what the check below
            // relies on.
            projects = db.projectDao().getAll();

            if (projects.isEmpty()) {
                Project def = new Project();
                def.name = "默认项目";
                def.createTime = System.currentTimeMillis();
                def.currentRoadLineId = 0;
                def.id = db.projectDao().insert(def);
                // Wrapped in an ArrayList because List.of is immutable, and onNewProject and
                // onDeleteProject later add to and remove from this list.
                projects = new ArrayList<>(List.of(def));
            }

            // Read on the worker thread so the posted UI step only compares ids.
            long savedId = prefs.getLong(PREF_CURRENT_PROJECT_ID, 0);
            act = getActivity();
            if (act != null) {
                act.runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    projectAdapter.setData(projects);
                    // Only picks a project when none is chosen yet, so a reload does not override
                    // a project the user already switched to.
                    if (currentProject == null && !projects.isEmpty()) {
                        Project found = null;
                        if (savedId > 0) {
                            for (Project p : projects) {
                                if (p.id == savedId) {
                                    found = p;
                                    break;
                                }
                            }
                        }
                        // Example: the saved id is 7 but no project has id 7, so found stays null
                        // and the first project in the list becomes current.
                        currentProject = found != null ? found : projects.get(0);

                        // With exactly one project its id is persisted automatically, for example
                        // the default project created above. With more than one, the key is only
                        // written when the user picks a project.
                        if (projects.size() == 1) {
                            prefs.edit().putLong(PREF_CURRENT_PROJECT_ID, currentProject.id).apply();
                        }
                        loadRoadLines();
                    }
                });
            }
        });
    }

    /**
     * Reads the current project's lines and its active line on the executor. If no line is active
     * and there is exactly one line, that line is made active and stored in the project. Example:
     * one line and none active, so it becomes active. Two lines and none active, so nothing is
     * marked and activeId is -1.
     */
    private void loadRoadLines() {
        if (currentProject == null) {
            return;
        }
        executor.execute(() -> {
            Activity act = getActivity();
            if (act == null) return;
            WqxtDatabase db = WqxtDatabase.get(act);
            List<RoadLine> lines = db.roadLineDao().getByProject(currentProject.id);
            RoadLine active = db.roadLineDao().getActiveByProject(currentProject.id);
            if (active == null && lines.size() == 1) {
                // Clearing before setting keeps the project at one active line even if stale flags
                // exist.
                db.roadLineDao().clearActive(currentProject.id);
                db.roadLineDao().setActive(lines.get(0).id);
                currentProject.currentRoadLineId = lines.get(0).id;
                db.projectDao().update(currentProject);
                active = lines.get(0);
            }
            // -1 stands for "no active line", so onBindViewHolder highlights no row.
            final long activeId = active != null ? active.id : -1;
            act = getActivity();
            if (act != null) {
                act.runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    // The adapter keeps this list by reference and highlights the row whose id
                    // equals activeId.
                    adapter.setData(lines, activeId);
                });
            }
        });
    }

    /**
     * The menu item ids 1 to 4 are what the switch below matches. The fourth argument of add only
     * sets the display order.
     */
    private void onRoadLineMore(RoadLine line, View anchor) {
        // Create a simple popup menu
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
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
                    // The one-argument overload only opens the save picker. The export itself runs
                    // later in exportLauncher's callback.
                    performExport(line);
                    return true;
                case 4:
                    onDeleteLine(line);
                    return true;
                default:
                    return false;
            }
        });
        popup.show();
    }

    /**
     * Marks the line active in the database and in currentProject, then reloads the list so the
     * highlight moves. clearActive has to come before setActive, or the flag just set would be
     * cleared again.
     */
    private void onSetActive(RoadLine line) {
        executor.execute(() -> {
            Activity act = getActivity();
            if (act == null) return;
            WqxtDatabase db = WqxtDatabase.get(act);
            db.roadLineDao().clearActive(currentProject.id);
            db.roadLineDao().setActive(line.id);
            currentProject.currentRoadLineId = line.id;
            db.projectDao().update(currentProject);

            act = getActivity();
            if (act != null) {
                act.runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    // Called from the UI thread, so the reload is queued after this task's writes,
                    // and the single executor runs it only after they finish.
                    loadRoadLines();
                    Toast.makeText(getActivity(),
                            "已置为当前: " + line.name, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * DataInputActivity receives the road line id under EXTRA_ROAD_LINE_ID and has to load the
     * line itself.
     */
    private void onEditLine(RoadLine line) {
        Intent intent = new Intent(getActivity(), DataInputActivity.class);
        intent.putExtra(DataInputActivity.EXTRA_ROAD_LINE_ID, line.id);
        startActivity(intent);
    }

    /**
     * After confirmation, deletes every dependent table's rows for the line and then the line
     * itself, all in one transaction, so a failure part-way leaves none of the rows deleted. If
     * the line was the project's current line, the first remaining line becomes active in the same
     * transaction.
     */
    private void onDeleteLine(RoadLine line) {
        new AlertDialog.Builder(getActivity())
                .setTitle("删除线路")
                .setMessage("确定删除线路 \"" + line.name + "\" 及其所有数据？此操作不可撤销。")
                .setPositiveButton("删除", (dialog, which) -> executor.execute(() -> {
                    Activity act = getActivity();
                    if (act == null) return;
                    WqxtDatabase db = WqxtDatabase.get(act);
                    long id = line.id;
                    // The current-line switch below sits inside this transaction, so the deletion
                    // and the new active flag are committed together.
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

                        // If deleted the current road line, auto-switch to next available
                        if (currentProject.currentRoadLineId == id) {
                            List<RoadLine> remaining = db.roadLineDao().getByProject(currentProject.id);
                            if (!remaining.isEmpty()) {
                                db.roadLineDao().clearActive(currentProject.id);
                                db.roadLineDao().setActive(remaining.get(0).id);
                                currentProject.currentRoadLineId = remaining.get(0).id;
                            } else {
                                // 0 means the project has no current line, the same value new
                                // projects start with.
                                currentProject.currentRoadLineId = 0;
                            }
                            db.projectDao().update(currentProject);
                        }
                    });

                    act = getActivity();
                    if (act != null) {
                        act.runOnUiThread(() -> {
                            if (getActivity() == null) return;
                            loadRoadLines();
                            Toast.makeText(getActivity(), "已删除: " + line.name, Toast.LENGTH_SHORT).show();
                        });
                    }
                }))
                .setNegativeButton("取消", null)
                .show();
    }

    // --- Project operations ---

    private void onNewProject() {
        // The EditText is captured by the positive-button lambda, which reads its text when the
        // dialog is confirmed.
        EditText et = new EditText(getActivity());
        et.setHint("项目名称");
        new AlertDialog.Builder(getActivity())
                .setTitle("新建项目")
                .setView(et)
                .setPositiveButton("创建", (d, w) -> {
                    // Trimmed, so a name made only of spaces counts as empty and stops before any
                    // database work.
                    String name = et.getText().toString().trim();
                    if (name.isEmpty()) {
                        Toast.makeText(getActivity(), "项目名称不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    executor.execute(() -> {
                        Activity act = getActivity();
                        if (act == null) return;
                        WqxtDatabase db = WqxtDatabase.get(act);
                        Project p = new Project();
                        p.name = name;
                        p.createTime = System.currentTimeMillis();
                        p.currentRoadLineId = 0;
                        // insert returns the new row id, which is stored on the object so later
                        // selection and deletion match by id.
                        p.id = db.projectDao().insert(p);
                        act = getActivity();
                        if (act != null) {
                            act.runOnUiThread(() -> {
                                if (getActivity() == null) return;
                                // Appends to the shared list on the UI thread. A new project is
                                // not made current, so the user must pick it explicitly.
                                projects.add(p);
                                projectAdapter.setData(projects);
                                Toast.makeText(getActivity(), "项目已创建", Toast.LENGTH_SHORT).show();
                            });
                        }
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Runs on the UI thread. The project's id is persisted so loadProjects restores it on the next
     * creation of this view.
     */
    private void onSetProjectCurrent(Project project) {
        currentProject = project;
        prefs.edit().putLong(PREF_CURRENT_PROJECT_ID, project.id).apply();
        loadRoadLines();
        // Refreshes every row because ProjectAdapter decides the highlight from currentProject at
        // bind time.
        projectAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), "已切换到项目: " + project.name, Toast.LENGTH_SHORT).show();
    }

    /**
     * After confirmation, deletes every road line of the project together with its dependent rows,
     * then the project itself, on the executor. If it was the current project, the first remaining
     * project becomes current, and when none remain the saved key is removed.
     */
    private void onDeleteProject(Project project) {
        new AlertDialog.Builder(getActivity())
                .setTitle("删除项目")
                .setMessage("确定删除项目 \"" + project.name + "\" 及其所有线路数据？此操作不可撤销。")
                .setPositiveButton("删除", (dialog, which) -> executor.execute(() -> {
                    Activity act = getActivity();
                    if (act == null) return;
                    WqxtDatabase db = WqxtDatabase.get(act);
                    List<RoadLine> lines = db.roadLineDao().getByProject(project.id);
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
                    // Compares by id, so a currentProject kept from an earlier list still matches.
                    Project cur = currentProject;
                    // Computed on the worker thread from the value read at that moment. The posted
                    // UI step uses this flag rather than re-checking.
                    boolean wasCurrent = cur != null && cur.id == project.id;

                    act = getActivity();
                    if (act != null) {
                        act.runOnUiThread(() -> {
                            if (getActivity() == null) return;
                            // Removes the project from the same list the adapter holds, so setData
                            // below shows the shortened list.
                            projects.remove(project);
                            if (wasCurrent) {
                                if (!projects.isEmpty()) {
                                    // Example: after deleting current project 2 from [1, 2, 3],
                                    // the list is [1, 3] and project 1 becomes current and is
                                    // persisted.
                                    currentProject = projects.get(0);
                                    prefs.edit().putLong(PREF_CURRENT_PROJECT_ID,
                                            currentProject.id).apply();
                                } else {
                                    currentProject = null;
                                    // Removing the key makes loadProjects fall back to the first
                                    // project later.
                                    prefs.edit().remove(PREF_CURRENT_PROJECT_ID).apply();
                                }
                            }
                            projectAdapter.setData(projects);
                            // Returns immediately when currentProject became null.
                            loadRoadLines();
                            Toast.makeText(getActivity(),
                                    "已删除项目: " + project.name, Toast.LENGTH_SHORT).show();
                        });
                    }
                }))
                .setNegativeButton("取消", null)
                .show();
    }

    // --- Road line operations ---

    private void onNewLine() {
        // A road line belongs to a project, so nothing is created without one.
        if (currentProject == null) {
            Toast.makeText(getActivity(), "请先选择项目",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        EditText et = new EditText(getActivity());
        et.setHint("线路名称");
        new AlertDialog.Builder(getActivity())
                .setTitle("新建线路")
                .setView(et)
                .setPositiveButton("创建", (d, w) -> {
                    String name = et.getText().toString().trim();
                    if (name.isEmpty()) {
                        Toast.makeText(getActivity(), "线路名称不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    executor.execute(() -> {
                        Activity act = getActivity();
                        if (act == null) return;
                        WqxtDatabase db = WqxtDatabase.get(act);
                        // Clears the project's active flags before inserting the new line with
                        // isActive true, so the new line ends up the only active one.
                        db.roadLineDao().clearActive(currentProject.id);
                        RoadLine line = new RoadLine();
                        line.projectId = currentProject.id;
                        line.name = name;
                        // Example: a line named "Main" gets the default Excel name "Main.xlsx".
                        line.excelFileName = name + ".xlsx";
                        line.importTime = System.currentTimeMillis();
                        line.isActive = true;
                        long lineId = db.roadLineDao().insert(line);
                        line.id = lineId;
                        // Mirrors the new active line into the project row so both stores agree.
                        currentProject.currentRoadLineId = lineId;
                        db.projectDao().update(currentProject);

                        act = getActivity();
                        if (act != null) {
                            act.runOnUiThread(() -> {
                                if (getActivity() == null) return;
                                // The reload is queued before the editor opens. DataInputActivity
                                // then edits the newly inserted line by its id.
                                loadRoadLines();
                                Intent intent = new Intent(getActivity(),
                                        DataInputActivity.class);
                                intent.putExtra(DataInputActivity.EXTRA_ROAD_LINE_ID, lineId);
                                startActivity(intent);
                            });
                        }
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // --- Import ---

    private void onImport() {
        // Imported lines are attached to the current project, so import needs one.
        if (currentProject == null) {
            Toast.makeText(getActivity(), "请先选择项目",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE asks the picker for documents that can be
        // opened as a stream, filtered to the .xlsx MIME type.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        importLauncher.launch(intent);
    }

    /**
     * Opens the picked document on the executor and checks its name for a .xlsx extension. It then
     * lets ExcelImporter write rows for the current project and reports the returned record count.
     * Every failure ends in a toast posted to the UI thread.
     */
    private void performImport(Uri uri) {
        executor.execute(() -> {
            Activity act = getActivity();
            if (act == null) return;
            // try-with-resources closes the stream whether the import finishes, returns early or
            // throws.
            try (InputStream is = act.getContentResolver().openInputStream(uri)) {
                // ContentResolver.openInputStream can return null, so this case gets its own
                // message instead of a NullPointerException.
                if (is == null) {
                    act = getActivity();
                    if (act != null) {
                        act.runOnUiThread(() -> {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "无法打开文件", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return;
                }
                // Files whose resolved name fails the .xlsx check are skipped with a toast, before
                // anything is written to the database.
                if (!FileImportUtil.hasAllowedExtension(FileImportUtil.resolveFileName(getActivity(), uri), ".xlsx")) {
                    act = getActivity();
                    if (act != null) {
                        act.runOnUiThread(() -> {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "仅支持导入 Excel 道路参数表（.xlsx），已忽略所选文件", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return;
                }
                // Falls back to a placeholder name when neither the provider nor the URI path
                // yields one.
                String fileName = getFileNameFromUri(uri);
                if (fileName == null || fileName.isEmpty()) {
                    fileName = "未知文件";
                }
                WqxtDatabase db = WqxtDatabase.get(act);
                ExcelImporter importer = new ExcelImporter(db);
                // importAll receives the stream, the project id and the display name, and returns
                // the count shown in the success toast.
                int count = importer.importAll(is, currentProject.id, fileName);

                // Reads back whichever line the database now marks active for this project and
                // mirrors it into the project row. If none is active, the project is left
                // unchanged.
                RoadLine active = db.roadLineDao().getActiveByProject(currentProject.id);
                if (active != null) {
                    currentProject.currentRoadLineId = active.id;
                    db.projectDao().update(currentProject);
                }

                act = getActivity();
                if (act != null) {
                    act.runOnUiThread(() -> {
                        if (getActivity() == null) return;
                        loadRoadLines();
                        Toast.makeText(getActivity(),
                                "导入成功，共 " + count + " 条记录",
                                Toast.LENGTH_LONG).show();
                    });
                }
            } catch (ExcelImporter.SheetNameMismatchException e) {
                act = getActivity();
                if (act != null) {
                    act.runOnUiThread(() -> {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    "导入失败：" + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                act = getActivity();
                if (act != null) {
                    act.runOnUiThread(() -> {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    "导入失败：" + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content URIs. Otherwise, or if that query fails or
     * returns no row, it uses the text after the last slash of the URI's last path segment.
     * Example: a segment "docs/road.xlsx" gives "road.xlsx". The result can still be null.
     */
    private String getFileNameFromUri(Uri uri) {
        String fileName = null;
        if ("content".equals(uri.getScheme())) {
            // The Cursor is closed by try-with-resources. Any exception during the query is
            // swallowed so the path fallback below still runs.
            try (Cursor cursor = getActivity().getContentResolver().query(
                    uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(
                            cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                // ignore
            }
        }
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
            if (fileName != null) {
                int slash = fileName.lastIndexOf('/');
                if (slash >= 0) fileName = fileName.substring(slash + 1);
            }
        }
        return fileName;
    }

    // --- Export ---

    private void performExport(RoadLine line) {
        // Stored before launching because the launcher callback needs to know which line to
        // export.
        pendingExportRoadLine = line;
        String fileName = line.name;
        // The suffix check ignores case. Example: "Line A" becomes "Line A.xlsx", while
        // "plan.XLSX" is left as is.
        if (!fileName.toLowerCase().endsWith(".xlsx")) {
            fileName += ".xlsx";
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // EXTRA_TITLE only suggests a file name. The user can still change it in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        exportLauncher.launch(intent);
    }

    /**
     * Opens the URI the user created, lets ExcelExporter write the line's data into it on the
     * executor, then shows share and open options on the UI thread. The stream is closed by
     * try-with-resources before those options appear.
     */
    private void performExport(RoadLine line, Uri uri) {
        executor.execute(() -> {
            Activity act = getActivity();
            if (act == null) return;
            try (OutputStream os = act.getContentResolver().openOutputStream(uri)) {
                // openOutputStream can return null, which is reported separately from exceptions.
                if (os == null) {
                    act = getActivity();
                    if (act != null) {
                        act.runOnUiThread(() -> {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "无法创建文件",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return;
                }
                WqxtDatabase db = WqxtDatabase.get(act);
                ExcelExporter exporter = new ExcelExporter(db);
                exporter.exportAll(line.id, os);

                act = getActivity();
                if (act != null) {
                    act.runOnUiThread(() -> {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "导出成功", Toast.LENGTH_LONG).show();
                        showExportOptions(uri);
                    });
                }
            } catch (Exception e) {
                // The stack trace goes to standard error, and the user sees only the message in a
                // toast.
                e.printStackTrace();
                act = getActivity();
                if (act != null) {
                    act.runOnUiThread(() -> {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "导出失败: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Offers sharing or opening the exported document by its URI. Cancel just dismisses the
     * dialog.
     */
    private void showExportOptions(Uri uri) {
        new AlertDialog.Builder(getActivity())
                .setTitle("导出成功")
                .setMessage("文件已保存")
                .setPositiveButton("分享", (d, w) -> shareFile(uri))
                .setNeutralButton("打开文件", (d, w) -> openFile(uri))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the document through this URI.
     * ActivityNotFoundException is caught and shown as a toast.
     */
    private void shareFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, "分享文件"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "未找到可分享的应用",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for any viewer of the .xlsx MIME type with read access to the URI, and shows a toast if
     * no app can handle it.
     */
    private void openFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "未找到可打开 Excel 的应用",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Item ids 1 and 2 map to "make current" and "delete" in the switch below.
     */
    private void onProjectMore(Project project, View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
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
                default:
                    return false;
            }
        });
        popup.show();
    }

    /**
     * shutdown lets tasks already queued finish but refuses new ones. Those tasks find
     * getActivity() null once detached and stop early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    // ---- Project Adapter ----

    class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {
        /**
         * Starts empty so getItemCount returns 0 until loadProjects supplies the list.
         */
        private List<Project> data = Collections.emptyList();

        void setData(List<Project> data) {
            // Keeps the caller's list by reference rather than a copy, so later add or remove
            // calls on projects show after the next refresh.
            this.data = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_project, parent, false);
            return new ViewHolder(v);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvInfo, tvActive;
            android.view.View vIndicator;
            android.widget.ImageButton btnMore;

            ViewHolder(@NonNull View item) {
                super(item);
                vIndicator = item.findViewById(R.id.v_active_indicator);
                tvName = item.findViewById(R.id.tv_project_name);
                tvInfo = item.findViewById(R.id.tv_project_info);
                tvActive = item.findViewById(R.id.tv_active_label);
                btnMore = item.findViewById(R.id.btn_more);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Project p = data.get(position);
            // Compared by id, so a current project object taken from an older list still
            // highlights the matching row.
            boolean isCurrent = currentProject != null && currentProject.id == p.id;
            holder.tvName.setText(p.name);
            // Formats the creation time as a date only, in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            holder.tvInfo.setText(sdf.format(new Date(p.createTime)));
            // INVISIBLE keeps the indicator's space so rows stay aligned, while the label below
            // uses GONE and takes no space when hidden.
            holder.vIndicator.setVisibility(isCurrent ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            holder.tvActive.setVisibility(isCurrent ? android.view.View.VISIBLE : android.view.View.GONE);
            holder.btnMore.setOnClickListener(v -> onProjectMore(p, v));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    // ---- Road Line Adapter ----

    class RoadLineAdapter extends RecyclerView.Adapter<RoadLineAdapter.ViewHolder> {
        /**
         * Holds the current project's lines and which one is active. Both are replaced together by
         * setData.
         */
        private List<RoadLine> data = Collections.emptyList();
        /**
         * -1 means no row is highlighted until loadRoadLines supplies the active id.
         */
        private long activeId = -1;
        private OnItemMoreListener moreListener;

        void setData(List<RoadLine> data, long activeId) {
            this.data = data;
            this.activeId = activeId;
            notifyDataSetChanged();
        }

        void setOnItemMoreListener(OnItemMoreListener listener) {
            this.moreListener = listener;
        }

        interface OnItemMoreListener {
            void onMore(RoadLine line, View anchor);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_road_line, parent, false);
            return new ViewHolder(v);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvInfo, tvActive;
            android.view.View vIndicator;
            android.widget.ImageButton btnMore;

            ViewHolder(@NonNull View item) {
                super(item);
                vIndicator = item.findViewById(R.id.v_active_indicator);
                tvName = item.findViewById(R.id.tv_line_name);
                tvInfo = item.findViewById(R.id.tv_line_info);
                tvActive = item.findViewById(R.id.tv_active_label);
                btnMore = item.findViewById(R.id.btn_more);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            RoadLine line = data.get(position);
            // A row is highlighted only when its id equals activeId passed in by loadRoadLines.
            boolean isActive = line.id == activeId;
            holder.tvName.setText(line.name);
            // Unlike the project list, this shows the import time down to the minute.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.tvInfo.setText(sdf.format(new Date(line.importTime)));
            holder.vIndicator.setVisibility(isActive ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            holder.tvActive.setVisibility(isActive ? android.view.View.VISIBLE : android.view.View.GONE);
            // The listener is read when the button is tapped, so a null listener makes the button
            // do nothing instead of throwing.
            holder.btnMore.setOnClickListener(v -> {
                if (moreListener != null) moreListener.onMore(line, v);
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
