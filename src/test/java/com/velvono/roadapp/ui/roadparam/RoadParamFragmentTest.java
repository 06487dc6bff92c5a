/*
 * Robolectric tests for the road-data page of MainActivity: creating projects and lines, the row
 * "more" menu actions, and import and export through the document picker. SurveyFixture seeds a
 * project with current line L1. Its offMain runs database reads off the main thread, and its
 * waitUntil pumps the UI until a condition holds. open() builds MainActivity and waits for the
 * project list to fill. rowMenu() then selects a row menu action by numeric item id. Started
 * intents are read back one at a time with waitForStarted().
 */
package com.velvono.roadapp.ui.roadparam;

import static com.velvono.roadapp.ui.survey.SurveyFixture.offMain;
import static com.velvono.roadapp.ui.survey.SurveyFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.roadapp.MainActivity;
import com.velvono.roadapp.R;
import com.velvono.roadapp.data.ExcelImportExportTest;
import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.excel.ExcelSheets;
import com.velvono.roadapp.ui.survey.SurveyFixture;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * 道路数据页（J3–J6）：新建项目、新建线路、置为当前、删除，经文件选择器导入工作簿与导出线路。
 * 库中已有项目"测试项目"及其当前线路 L1（SurveyFixture）。
 */
@RunWith(RobolectricTestRunner.class)
public class RoadParamFragmentTest {

    private WqxtDatabase db;
    private long projectId;
    private long l1;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // putLine returns the line id; the project id is then looked up through that line.
        l1 = new SurveyFixture(RuntimeEnvironment.getApplication()).putLine();
        db = WqxtDatabase.get(RuntimeEnvironment.getApplication());
        projectId = offMain(() -> db.roadLineDao().getById(l1).projectId);
    }

    @Test
    public void newProjectIsStoredAndListed() throws Exception {
        open();
        main.findViewById(R.id.btn_new_project).performClick();
        enterAndConfirm("二期");
        waitUntil(() -> count(R.id.rv_projects) == 2);
        // Index 1 relies on getAll returning the seeded project first.
        assertEquals("二期", offMain(() -> db.projectDao().getAll()).get(1).name);
    }

    @Test
    public void newLineBecomesCurrentAndOpensInput() throws Exception {
        open();
        main.findViewById(R.id.btn_new_line).performClick();
        enterAndConfirm("L2");
        Intent input = waitForStarted();
        // The editor receives the new line's id under "roadLineId"; -1 marks a missing extra.
        long l2 = input.getLongExtra("roadLineId", -1);
        assertEquals(DataInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals("L2", offMain(() -> db.roadLineDao().getActiveByProject(projectId)).name);
        // A new line is both the project's active line and its currentRoadLineId.
        assertEquals(l2, offMain(() -> db.projectDao().getById(projectId)).currentRoadLineId);
        waitUntil(() -> count(R.id.rv_road_lines) == 2);
    }

    @Test
    public void makeCurrentSwitchesLineAndProjectAndEditOpensInput() throws Exception {
        long l2 = offMain(() -> {
            RoadLine l = new RoadLine();
            l.projectId = projectId; l.name = "L2";
            return db.roadLineDao().insert(l);
        });
        long p2 = offMain(() -> {
            Project p = new Project();
            p.name = "二期";
            return db.projectDao().insert(p);
        });
        open();
        waitUntil(() -> count(R.id.rv_road_lines) == 2 && count(R.id.rv_projects) == 2);
        // Row 1 is L2, and menu item 1 makes it current.
        rowMenu(R.id.rv_road_lines, 1, 1);
        waitUntil(() -> "已置为当前: L2".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(l2, offMain(() -> db.roadLineDao().getActiveByProject(projectId)).id);
        assertEquals(l2, offMain(() -> db.projectDao().getById(projectId)).currentRoadLineId);

        // Menu item 2 opens the data editor for L2.
        rowMenu(R.id.rv_road_lines, 1, 2);
        assertEquals(l2, waitForStarted().getLongExtra("roadLineId", -1));

        rowMenu(R.id.rv_projects, 1, 1);
        // Making project p2 current is stored under current_project_id, and the line list empties
        // because p2 has no lines.
        assertEquals(p2, PreferenceManager.getDefaultSharedPreferences(main).getLong("current_project_id", 0));
        waitUntil(() -> count(R.id.rv_road_lines) == 0);
    }

    @Test
    public void deleteRemovesLineWithItsRowsThenProject() throws Exception {
        open();
        waitUntil(() -> count(R.id.rv_road_lines) == 1);
        // Menu item 4 deletes; the confirmation dialog must be accepted.
        rowMenu(R.id.rv_road_lines, 0, 4);
        confirm();
        waitUntil(() -> count(R.id.rv_road_lines) == 0);
        assertNull(offMain(() -> db.roadLineDao().getById(l1)));
        // The line's control points are removed along with the line.
        assertTrue(offMain(() -> db.controlPointDao().getByRoadLine(l1)).isEmpty());

        // Project rows use menu item 2 for delete.
        rowMenu(R.id.rv_projects, 0, 2);
        confirm();
        waitUntil(() -> count(R.id.rv_projects) == 0);
        assertTrue(offMain(() -> db.projectDao().getAll()).isEmpty());
    }

    @Test
    public void importThroughFilePickerAddsCurrentLine() throws Exception {
        open();
        waitUntil(() -> count(R.id.rv_road_lines) == 1);
        main.findViewById(R.id.btn_import).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://docs/road.xlsx");
        // The picked URI resolves to the bytes of the workbook that ExcelImportExportTest builds.
        shadowOf(main.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(ExcelImportExportTest.workbook(false)));
        // Returns RESULT_OK with the URI, as the document picker would.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        waitUntil(() -> count(R.id.rv_road_lines) == 2);
        // The toast reports ExcelSheets.IMPORT_COUNT records.
        assertEquals("导入成功，共 " + ExcelSheets.IMPORT_COUNT + " 条记录", ShadowToast.getTextOfLatestToast());
        RoadLine active = offMain(() -> db.roadLineDao().getActiveByProject(projectId));
        assertTrue(active.id != l1);
        // The imported line becomes the active line and the project's current line, replacing L1.
        assertEquals(active.id, offMain(() -> db.projectDao().getById(projectId)).currentRoadLineId);
    }

    @Test
    public void exportThroughFilePickerWritesLineWorkbook() throws Exception {
        open();
        waitUntil(() -> count(R.id.rv_road_lines) == 1);
        // Menu item 3 exports; the suggested file name is the line name plus .xlsx.
        rowMenu(R.id.rv_road_lines, 0, 3);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        assertEquals("L1.xlsx", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri uri = Uri.parse("content://docs/L1.xlsx");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Whatever the export writes to this URI lands in out.
        shadowOf(main.getContentResolver()).registerOutputStream(uri, out);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("导出成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()))) {
            assertEquals(ExcelSheets.COUNT, wb.getNumberOfSheets());
            // 控制点表：表头下 K1、K2
            assertEquals("K1", wb.getSheet(ExcelSheets.SHEET_NAMES.get(6)).getRow(1).getCell(0).getStringCellValue());
        }
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> count(R.id.rv_projects) > 0);
    }

    private int count(int listId) {
        // Counts adapter items, not visible children, so rows scrolled off-screen are included.
        return ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount();
    }

    /** 行的"更多"菜单中点第 itemId 项 */
    private void rowMenu(int listId, int row, int itemId) {
        RecyclerView rv = main.findViewById(listId);
        // 列表只露出一两行；滚到该行，布局在下一帧
        rv.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // itemId is the menu item's numeric id, not its position in the menu.
        menu.getMenu().performIdentifierAction(itemId, 0);
    }

    private void enterAndConfirm(String name) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Intent waitForStarted() {
        // A one-element array lets the lambda store the intent it found. getNextStartedActivity
        // consumes each intent, so a later call sees only newer starts.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }
}
