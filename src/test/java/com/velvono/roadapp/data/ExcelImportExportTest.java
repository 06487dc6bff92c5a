/*
 * Builds a synthetic road parameter workbook in memory with Apache POI and imports it into a fresh
 * project with ExcelImporter. It then checks the rows that land in each of the sixteen per-line
 * tables. The round-trip test exports the imported line with ExcelExporter and checks the sheet
 * names and that the caller's stream is left open. It then imports those bytes again and compares
 * every public field except the keys. A workbook with a duplicated control point code checks that
 * a failed import leaves nothing behind.
 */
package com.velvono.roadapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.Project;
import com.velvono.roadapp.data.excel.ExcelExporter;
import com.velvono.roadapp.data.excel.ExcelImporter;
import com.velvono.roadapp.data.excel.ExcelSheets;
import com.velvono.roadapp.ui.survey.SurveyFixture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongFunction;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 道路参数工作簿的导入（J5）与导出再导入（J6）。 */
@RunWith(RobolectricTestRunner.class)
public class ExcelImportExportTest {

    private static final ExecutorService BG = Executors.newSingleThreadExecutor();

    private WqxtDatabase db;
    /**
     * A project created for each test; every import in the test attaches its line to it.
     */
    private long projectId;

    @Before
    public void setUp() throws Exception {
        db = SurveyFixture.freshDatabase(RuntimeEnvironment.getApplication());
        Project p = new Project();
        p.name = "P";
        projectId = bg(() -> db.projectDao().insert(p));
    }

    @Test
    public void importFillsEveryTableAndCountsEachRowOnce() throws Exception {
        // The workbook has one data row on each of IMPORT_COUNT sheets, so the returned row count
        // must equal the sheet count.
        int count = bg(() -> new ExcelImporter(db).importAll(
                new ByteArrayInputStream(workbook(false)), projectId, "road.xlsx"));

        assertEquals(ExcelSheets.IMPORT_COUNT, count);
        // The test finds the line the import created through the project's active line.
        long line = bg(() -> db.roadLineDao().getActiveByProject(projectId).id);
        for (LongFunction<List<?>> table : tables()) {
            assertEquals(1, bg(() -> table.apply(line)).size());
        }
        ControlPoint cp = bg(() -> db.controlPointDao().getByRoadLineAndCode(line, "K1"));
        // 303045.5 is read as 30°30'45.5", which gives 30 + 30/60 + 45.5/3600 = 30.5126389.
        assertEquals(30.5126389, cp.latitude, 1e-6);
        // 1133015.25 is read as 113°30'15.25", which gives 113 + 0.5 + 15.25/3600 = 113.5042361.
        assertEquals(113.5042361, cp.longitude, 1e-6);
    }

    @Test
    public void controlPointLatitudeTypedAsDmsTextImports() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(workbook(false)))) {
            // Replaces the numeric latitude on sheet 6, row 1, column 4 with the same angle
            // written as degree-minute-second text, so the expected value is unchanged.
            wb.getSheetAt(6).getRow(1).getCell(4).setCellValue("30°30'45.5\"");
            wb.write(out);
        }
        bg(() -> new ExcelImporter(db).importAll(new ByteArrayInputStream(out.toByteArray()), projectId, "dms.xlsx"));
        long line = bg(() -> db.roadLineDao().getActiveByProject(projectId).id);
        ControlPoint cp = bg(() -> db.controlPointDao().getByRoadLineAndCode(line, "K1"));
        assertEquals(30.5126389, cp.latitude, 1e-6);
    }

    @Test
    public void exportedLineImportsBackWithTheSameRows() throws Exception {
        bg(() -> new ExcelImporter(db).importAll(new ByteArrayInputStream(workbook(false)), projectId, "a.xlsx"));
        long lineA = bg(() -> db.roadLineDao().getActiveByProject(projectId).id);
        boolean[] closed = {false};
        // Overrides close only to record the call; the exporter must leave the caller's stream
        // open.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override public void close() { closed[0] = true; }
        };
        bg(() -> { new ExcelExporter(db).exportAll(lineA, out); return null; });
        assertFalse(closed[0]);

        try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()))) {
            // The first COUNT sheets of the export must carry the names in SHEET_NAMES, in the
            // same order.
            for (int i = 0; i < ExcelSheets.COUNT; i++) {
                assertEquals(ExcelSheets.SHEET_NAMES.get(i), wb.getSheetName(i));
            }
        }
        // Importing again into the same project must create a second line, checked below, rather
        // than overwrite the first.
        bg(() -> new ExcelImporter(db).importAll(new ByteArrayInputStream(out.toByteArray()), projectId, "b.xlsx"));
        long lineB = bg(() -> db.roadLineDao().getActiveByProject(projectId).id);

        assertTrue(lineB != lineA);
        for (LongFunction<List<?>> table : tables()) {
            // Line A's rows must still exist after the second import, and each table must match
            // line B field by field.
            assertSameRows(bg(() -> table.apply(lineA)), bg(() -> table.apply(lineB)));
        }
    }

    @Test
    public void failedImportLeavesNoNewLine() throws Exception {
        try {
            // 同一线路两个 K1：kzd_file 的唯一索引使导入在控制点表失败
            bg(() -> new ExcelImporter(db).importAll(new ByteArrayInputStream(workbook(true)), projectId, "bad.xlsx"));
            fail("导入应失败");
        } catch (Exception expected) {
            // 预期
        }
        // No road line may remain for the project after the failed import.
        assertTrue(bg(() -> db.roadLineDao().getByProject(projectId)).isEmpty());
        // getAll spans every line, so an empty result shows no intersection rows were left by the
        // failed import.
        assertTrue(bg(() -> db.intersectionPointDao().getAll()).isEmpty());
    }

    /** 16 张表各一行数据（隧道形状两行表头）；第 c 列写 i*100+c+0.25，控制点写点号和度分秒 B/L。 */
    public static byte[] workbook(boolean duplicatePoint) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            for (int i = 0; i < ExcelSheets.IMPORT_COUNT; i++) {
                Sheet sheet = wb.createSheet(ExcelSheets.SHEET_NAMES.get(i));
                // Sheet 10 gets two header rows, so its data starts at row 2; every other sheet
                // starts at row 1.
                int first = i == 10 ? 2 : 1;
                for (int r = 0; r < first; r++) sheet.createRow(r).createCell(0).setCellValue("表头");
                // Only the control point sheet gets a second row, and only when a duplicate is
                // requested; both rows carry code K1.
                int rows = (i == 6 && duplicatePoint) ? 2 : 1;
                for (int r = first; r < first + rows; r++) {
                    Row row = sheet.createRow(r);
                    // Fills 22 columns; for example, sheet 3 column 5 holds 305.25, and the .25
                    // keeps every value non-integer.
                    for (int c = 0; c < 22; c++) row.createCell(c).setCellValue(i * 100 + c + 0.25);
                    if (i == 6) {
                        // Column 0 holds the point code, and columns 4 and 5 hold latitude and
                        // longitude packed as degree-minute-second numbers.
                        row.getCell(0).setCellValue("K1");
                        row.getCell(4).setCellValue(303045.5);
                        row.getCell(5).setCellValue(1133015.25);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            return out.toByteArray();
        }
    }

    /**
     * Listed in the order of the workbook sheets used above; index 6 is control points and index
     * 10 is tunnel shape.
     */
    private List<LongFunction<List<?>>> tables() {
        List<LongFunction<List<?>>> t = new ArrayList<>();
        t.add(id -> db.intersectionPointDao().getByRoadLine(id));
        t.add(id -> db.lineElementDao().getByRoadLine(id));
        t.add(id -> db.verticalProfileDao().getByRoadLine(id));
        t.add(id -> db.standardCrossSectionDao().getByRoadLine(id));
        t.add(id -> db.superelevationParamDao().getByRoadLine(id));
        t.add(id -> db.slopeDesignDao().getByRoadLine(id));
        t.add(id -> db.controlPointDao().getByRoadLine(id));
        t.add(id -> db.structureDao().getByRoadLine(id));
        t.add(id -> db.bridgeDao().getByRoadLine(id));
        t.add(id -> db.tunnelListDao().getByRoadLine(id));
        t.add(id -> db.tunnelShapeDao().getByRoadLine(id));
        t.add(id -> db.retainingWallListDao().getByRoadLine(id));
        t.add(id -> db.retainingWallShapeDao().getByRoadLine(id));
        t.add(id -> db.midCenterPileCoordDao().getByRoadLine(id));
        t.add(id -> db.midLineElementDao().getByRoadLine(id));
        t.add(id -> db.midSuperelevationCalcDao().getByRoadLine(id));
        return t;
    }

    /** 除 id、roadLineId 外逐字段比较（B/L 经度分秒换算，数值按 1e-9 容差） */
    private static void assertSameRows(List<?> a, List<?> b) throws Exception {
        // Sizes are compared first so the index loop below stays in range for both lists.
        assertEquals(a.size(), b.size());
        for (int i = 0; i < a.size(); i++) {
            // getFields returns only public fields, inherited ones included, so only public state
            // is compared.
            for (Field f : a.get(i).getClass().getFields()) {
                // Row ids and line ids always differ between the two imports, so they are skipped.
                if (f.getName().equals("id") || f.getName().equals("roadLineId")) continue;
                Object va = f.get(a.get(i)), vb = f.get(b.get(i));
                String what = a.get(i).getClass().getSimpleName() + "." + f.getName();
                // Doubles allow 1e-9 of drift from the degree-minute-second conversions; every
                // other field must be equal.
                if (va instanceof Double) assertEquals(what, (Double) va, (Double) vb, 1e-9);
                else assertEquals(what, va, vb);
            }
        }
    }

    /** Room 不允许在主线程访问数据库，与应用一样放到后台线程执行 */
    private static <T> T bg(Callable<T> c) throws Exception {
        return BG.submit(c).get();
    }
}
