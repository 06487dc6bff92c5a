/*
 * Imports a road design workbook into the Room database as a new active road line. importAll opens
 * the workbook with Apache POI and checks that every required sheet name is present. It then
 * inserts a RoadLine row and passes each required sheet, with its index, to importSheet.
 * importSheet maps each non-blank data row, column by column, onto one entity and inserts it. The
 * cell helpers turn missing, blank or unreadable cells into "" or 0 instead of throwing. If any
 * sheet fails, every row stored under the new line id and the line itself are deleted before the
 * error is rethrown.
 */
package com.velvono.roadapp.data.excel;

import com.velvono.roadapp.coord.CoordinateConverter;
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
import com.velvono.roadapp.data.db.entity.RoadLine;
import com.velvono.roadapp.data.db.entity.SlopeDesign;
import com.velvono.roadapp.data.db.entity.StandardCrossSection;
import com.velvono.roadapp.data.db.entity.Structure;
import com.velvono.roadapp.data.db.entity.SuperelevationParam;
import com.velvono.roadapp.data.db.entity.TunnelList;
import com.velvono.roadapp.data.db.entity.TunnelShape;
import com.velvono.roadapp.data.db.entity.VerticalProfile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelImporter
{
    /**
     * Room database whose DAOs receive every insert and rollback delete; the importer keeps no
     * other state between calls.
     */
    private final WqxtDatabase db;

    public ExcelImporter(WqxtDatabase db)
    {
        this.db = db;
    }

    /**
     * Returns the number of non-blank data rows stored across all imported sheets. For example, 3
     * intersection rows plus 10 line element rows, with every other sheet empty, gives 13. Throws
     * SheetNameMismatchException when a required sheet is absent, and rethrows any other error
     * after rollback. fileName only names the new line; all data comes from inputStream.
     */
    public int importAll(InputStream inputStream, long projectId, String fileName) throws Exception
    {
        // Created outside the try, so a stream POI cannot read fails here with nothing to close;
        // every later exit, normal or thrown, reaches the close in the finally block.
        Workbook workbook = WorkbookFactory.create(inputStream);
        int count = 0;

        try
        {
            // 模板校验：必须包含 ExcelSheets.SHEET_NAMES 前 IMPORT_COUNT 个名字（多出的 Sheet
            // 允许存在且忽略）。
            List<String> actualNames = new ArrayList<>();
            // Names are kept in workbook order and reused by findSheetName in the import loop
            // below.
            for (int i = 0; i < workbook.getNumberOfSheets(); i++)
            {
                actualNames.add(workbook.getSheetName(i));
            }
            if (!ExcelSheets.validateSheetNames(actualNames))
            {
                throw new SheetNameMismatchException(
                        "Sheet 名称不匹配。需要" + ExcelSheets.IMPORT_COUNT + "个表："
                                + ExcelSheets.SHEET_NAMES.subList(0, ExcelSheets.IMPORT_COUNT)
                                + "，实际：" + actualNames);
            }

            // Reached only after validation passes, so a workbook with missing sheets throws
            // before clearActive is called for the project.
            db.roadLineDao().clearActive(projectId);

            // 创建 RoadLine
            RoadLine roadLine = new RoadLine();
            roadLine.projectId = projectId;
            // Strips the text after the last dot. "K0-K10.xlsx" gives "K0-K10" and "a.b.xlsx"
            // gives "a.b". ".xlsx" stays ".xlsx", because a dot at index 0 is not taken as an
            // extension separator.
            int dotIdx = fileName.lastIndexOf('.');
            roadLine.name = dotIdx > 0 ? fileName.substring(0, dotIdx) : fileName;
            roadLine.excelFileName = fileName;
            roadLine.importTime = System.currentTimeMillis();
            roadLine.isActive = true;
            // 生成的 id 写回 roadLine，失败回滚时 delete(roadLine) 才能删到这条新线路。
            long roadLineId = db.roadLineDao().insert(roadLine);
            roadLine.id = roadLineId;

            // 按 SHEET_NAMES 顺序导入前 IMPORT_COUNT 张表，下标即 importSheet 的 sheetIndex；
            // 任一张失败则删除本次导入的数据后抛出。
            for (int i = 0; i < ExcelSheets.IMPORT_COUNT; i++)
            {
                try
                {
                    // The name returned is the workbook's own untrimmed spelling, so getSheet
                    // finds the sheet even when its tab name carries extra spaces.
                    String name = ExcelSheets.findSheetName(actualNames, ExcelSheets.SHEET_NAMES.get(i));
                    if (name == null) continue;
                    Sheet sheet = workbook.getSheet(name);
                    if (sheet == null) continue;
                    count += importSheet(sheet, i, roadLineId);
                }
                catch (Exception e)
                {
                    // Finished sheets and the partial rows of the failing sheet all share
                    // roadLineId, so this one clear removes them. The original exception is then
                    // rethrown unchanged.
                    clearRoadLineData(roadLineId);
                    db.roadLineDao().delete(roadLine);
                    throw e;
                }
            }
        }
        finally
        {
            workbook.close();
        }

        return count;
    }

    /**
     * 清除某 RoadLine 下各表的数据，导入失败时回滚用。
     */
    private void clearRoadLineData(long roadLineId)
    {
        // One delete per entity type written by importSheet, sixteen in all, matching cases 0 to
        // 15. A new sheet case needs its own delete here, or its rows stay behind after a failed
        // import.
        db.intersectionPointDao().deleteByRoadLine(roadLineId);
        db.lineElementDao().deleteByRoadLine(roadLineId);
        db.verticalProfileDao().deleteByRoadLine(roadLineId);
        db.standardCrossSectionDao().deleteByRoadLine(roadLineId);
        db.superelevationParamDao().deleteByRoadLine(roadLineId);
        db.slopeDesignDao().deleteByRoadLine(roadLineId);
        db.controlPointDao().deleteByRoadLine(roadLineId);
        db.structureDao().deleteByRoadLine(roadLineId);
        db.bridgeDao().deleteByRoadLine(roadLineId);
        db.tunnelListDao().deleteByRoadLine(roadLineId);
        db.tunnelShapeDao().deleteByRoadLine(roadLineId);
        db.retainingWallListDao().deleteByRoadLine(roadLineId);
        db.retainingWallShapeDao().deleteByRoadLine(roadLineId);
        db.midCenterPileCoordDao().deleteByRoadLine(roadLineId);
        db.midLineElementDao().deleteByRoadLine(roadLineId);
        db.midSuperelevationCalcDao().deleteByRoadLine(roadLineId);
    }

    /**
     * Reads one sheet and returns how many rows it stored. sheetIndex picks the entity type and
     * column layout, so it must equal the sheet's position in SHEET_NAMES. Each row is inserted as
     * soon as it is read, so an exception leaves this sheet's earlier rows in the database for
     * importAll to remove.
     */
    private int importSheet(Sheet sheet, int sheetIndex, long roadLineId)
    {
        int rowCount = 0;
        // Sheet 10 skips two leading rows (0 and 1); every other sheet skips only row 0.
        int startRow = (sheetIndex == 10) ? 2 : 1;

        // getLastRowNum is the 0-based index of the last row, hence the <=. Rows POI never created
        // come back null and are skipped like blank ones.
        for (int i = startRow; i <= sheet.getLastRowNum(); i++)
        {
            Row row = sheet.getRow(i);
            // Skipped rows are not counted, so the result equals the number of entities inserted.
            if (row == null || isRowEmpty(row)) continue;

            switch (sheetIndex)
            {
                case 0: // 交点文件
                    IntersectionPoint ip = new IntersectionPoint();
                    ip.roadLineId = roadLineId;
                    // Text codes are trimmed; a numeric cell such as 5 is stored as "5.0" through
                    // getStringCell.
                    ip.code = getStringCell(row, 0);
                    ip.station = getDoubleCell(row, 1);
                    ip.x = getDoubleCell(row, 2);
                    ip.y = getDoubleCell(row, 3);
                    ip.radius = getDoubleCell(row, 4);
                    ip.ls1 = getDoubleCell(row, 5);
                    ip.ls2 = getDoubleCell(row, 6);
                    db.intersectionPointDao().insert(ip);
                    break;

                case 1: // 线元文件
                    LineElement le = new LineElement();
                    le.roadLineId = roadLineId;
                    le.station = getDoubleCell(row, 0);
                    le.radius = getDoubleCell(row, 1);
                    le.isZyz = getStringCell(row, 2);
                    // i is the sheet's row index, so only row 1 supplies the start X, Y and
                    // azimuth. If that row is blank, no element gets them, and every later row
                    // leaves these fields unset.
                    if (i == 1)
                    {
                        le.startX = getDoubleCell(row, 3);
                        le.startY = getDoubleCell(row, 4);
                        le.startAzimuth = getDoubleCell(row, 5);
                    }
                    db.lineElementDao().insert(le);
                    break;

                case 2: // 纵坡文件
                    VerticalProfile vp = new VerticalProfile();
                    vp.roadLineId = roadLineId;
                    vp.station = getDoubleCell(row, 0);
                    vp.elevation = getDoubleCell(row, 1);
                    vp.radius = getDoubleCell(row, 2);
                    db.verticalProfileDao().insert(vp);
                    break;

                case 3: // 标准断面
                    StandardCrossSection scs = new StandardCrossSection();
                    scs.roadLineId = roadLineId;
                    scs.leftShoulderW = getDoubleCell(row, 0);
                    scs.leftShoulderS = getDoubleCell(row, 1);
                    scs.leftLaneW = getDoubleCell(row, 2);
                    scs.leftLaneS = getDoubleCell(row, 3);
                    scs.medianW = getDoubleCell(row, 4);
                    scs.medianS = getDoubleCell(row, 5);
                    scs.rightLaneW = getDoubleCell(row, 6);
                    scs.rightLaneS = getDoubleCell(row, 7);
                    scs.rightShoulderW = getDoubleCell(row, 8);
                    scs.rightShoulderS = getDoubleCell(row, 9);
                    db.standardCrossSectionDao().insert(scs);
                    break;

                case 4: // 超宽标准
                    SuperelevationParam sp = new SuperelevationParam();
                    sp.roadLineId = roadLineId;
                    sp.radiusMin = getDoubleCell(row, 0);
                    sp.radiusMax = getDoubleCell(row, 1);
                    sp.superelev = getDoubleCell(row, 2);
                    sp.widen = getDoubleCell(row, 3);
                    sp.superelevGradientRate = getDoubleCell(row, 4);
                    sp.widenGradientRate = getDoubleCell(row, 5);
                    db.superelevationParamDao().insert(sp);
                    break;

                case 5: // 边坡文件
                    SlopeDesign sd = new SlopeDesign();
                    sd.roadLineId = roadLineId;
                    sd.name = getStringCell(row, 0);
                    sd.ditchWidth = getDoubleCell(row, 1);
                    sd.ditchDepth = getDoubleCell(row, 2);
                    sd.platformWidth1 = getDoubleCell(row, 3);
                    sd.slopeHeight1 = getDoubleCell(row, 4);
                    sd.slopeRatio1 = getDoubleCell(row, 5);
                    sd.platformWidth2 = getDoubleCell(row, 6);
                    sd.slopeHeight2 = getDoubleCell(row, 7);
                    sd.slopeRatio2 = getDoubleCell(row, 8);
                    sd.platformWidth3 = getDoubleCell(row, 9);
                    sd.slopeHeight3 = getDoubleCell(row, 10);
                    sd.slopeRatio3 = getDoubleCell(row, 11);
                    sd.platformWidth4 = getDoubleCell(row, 12);
                    sd.slopeHeight4 = getDoubleCell(row, 13);
                    sd.slopeRatio4 = getDoubleCell(row, 14);
                    sd.platformWidth5 = getDoubleCell(row, 15);
                    sd.slopeHeight5 = getDoubleCell(row, 16);
                    sd.slopeRatio5 = getDoubleCell(row, 17);
                    sd.platformWidth6 = getDoubleCell(row, 18);
                    sd.slopeHeight6 = getDoubleCell(row, 19);
                    sd.slopeRatio6 = getDoubleCell(row, 20);
                    db.slopeDesignDao().insert(sd);
                    break;

                case 6: // 控制点
                    ControlPoint cp = new ControlPoint();
                    cp.roadLineId = roadLineId;
                    cp.code = getStringCell(row, 0);
                    cp.x = getDoubleCell(row, 1);
                    cp.y = getDoubleCell(row, 2);
                    cp.h = getDoubleCell(row, 3);
                    // A text cell reaches parseBlorLInput as its trimmed text. Any other cell is
                    // read through getDoubleCell, and the double's string form is passed on.
                    cp.latitude = CoordinateConverter.parseBlorLInput(
                            getCoordText(row, 4), 0.0);
                    cp.longitude = CoordinateConverter.parseBlorLInput(
                            getCoordText(row, 5), 0.0);
                    cp.srcH = getDoubleCell(row, 6);
                    db.controlPointDao().insert(cp);
                    break;

                case 7: // 结构物
                    Structure st = new Structure();
                    st.roadLineId = roadLineId;
                    // Station is kept as text, so a numeric cell such as 1250 is stored as
                    // "1250.0".
                    st.station = getStringCell(row, 0);
                    st.intersectionAngle = getDoubleCell(row, 1);
                    st.leftLength = getDoubleCell(row, 2);
                    st.rightLength = getDoubleCell(row, 3);
                    st.width = getDoubleCell(row, 4);
                    st.height = getDoubleCell(row, 5);
                    st.centerElev = getDoubleCell(row, 6);
                    st.longitudinalSlope = getDoubleCell(row, 7);
                    st.skewed = getStringCell(row, 8);
                    st.type = getStringCell(row, 9);
                    db.structureDao().insert(st);
                    break;

                case 8: // 桥梁
                    Bridge br = new Bridge();
                    br.roadLineId = roadLineId;
                    br.centerStation = getDoubleCell(row, 0);
                    br.bridgeHeight = getDoubleCell(row, 1);
                    br.bridgeLength = getDoubleCell(row, 2);
                    br.side = getStringCell(row, 3);
                    br.brType = getStringCell(row, 4);
                    br.span = getDoubleCell(row, 5);
                    br.spanCount = getDoubleCell(row, 6);
                    br.approachLength = getDoubleCell(row, 7);
                    br.designLength = getDoubleCell(row, 8);
                    br.pierType = getStringCell(row, 9);
                    br.leftOffset = getDoubleCell(row, 10);
                    br.rightOffset = getDoubleCell(row, 11);
                    br.pierDia = getDoubleCell(row, 12);
                    br.towerHeight = getDoubleCell(row, 13);
                    br.towerTipDiameter = getDoubleCell(row, 14);
                    db.bridgeDao().insert(br);
                    break;

                case 9: // 隧道列表
                    TunnelList tl = new TunnelList();
                    tl.roadLineId = roadLineId;
                    tl.startStation = getDoubleCell(row, 0);
                    tl.endStation = getDoubleCell(row, 1);
                    tl.name = getStringCell(row, 2);
                    tl.side = getStringCell(row, 3);
                    tl.offset = getDoubleCell(row, 4);
                    tl.height = getDoubleCell(row, 5);
                    db.tunnelListDao().insert(tl);
                    break;

                case 10: // 隧道形状
                    TunnelShape ts = new TunnelShape();
                    ts.roadLineId = roadLineId;
                    // Columns 0 to 18 map in order onto the nineteen fields; missing trailing
                    // cells read as "" or 0.
                    ts.name = getStringCell(row, 0);
                    ts.sectionType = getStringCell(row, 1);
                    ts.straightWallHeight = getDoubleCell(row, 2);
                    ts.topCpX = getDoubleCell(row, 3);
                    ts.topCpY = getDoubleCell(row, 4);
                    ts.topRadius = getDoubleCell(row, 5);
                    ts.topAngle = getDoubleCell(row, 6);
                    ts.invertCpX = getDoubleCell(row, 7);
                    ts.invertCpY = getDoubleCell(row, 8);
                    ts.invertRadius = getDoubleCell(row, 9);
                    ts.invertAngle = getDoubleCell(row, 10);
                    ts.wallCpX = getDoubleCell(row, 11);
                    ts.wallCpY = getDoubleCell(row, 12);
                    ts.wallRadius = getDoubleCell(row, 13);
                    ts.wallAngle = getDoubleCell(row, 14);
                    ts.cornerCpX = getDoubleCell(row, 15);
                    ts.cornerCpY = getDoubleCell(row, 16);
                    ts.cornerRadius = getDoubleCell(row, 17);
                    ts.cornerAngle = getDoubleCell(row, 18);
                    db.tunnelShapeDao().insert(ts);
                    break;

                case 11: // 挡墙列表
                    RetainingWallList rwl = new RetainingWallList();
                    rwl.roadLineId = roadLineId;
                    rwl.startStation = getDoubleCell(row, 0);
                    rwl.endStation = getDoubleCell(row, 1);
                    rwl.wallName = getStringCell(row, 2);
                    rwl.side = getStringCell(row, 3);
                    rwl.wallType = getStringCell(row, 4);
                    rwl.embankHeight = getDoubleCell(row, 5);
                    rwl.height = getDoubleCell(row, 6);
                    db.retainingWallListDao().insert(rwl);
                    break;

                case 12: // 挡墙形状
                    RetainingWallShape rws = new RetainingWallShape();
                    rws.roadLineId = roadLineId;
                    rws.name = getStringCell(row, 0);
                    String wallForm = getStringCell(row, 1);
                    // getStringCell gives "" for a missing or blank column 1, and in that case the
                    // wall's form is taken from its name in column 0.
                    rws.form = wallForm.isEmpty() ? rws.name : wallForm;
                    rws.topWidth = getDoubleCell(row, 2);
                    rws.frontSlope = getDoubleCell(row, 3);
                    rws.backSlopeLow = getDoubleCell(row, 4);
                    rws.backSlopeMid = getDoubleCell(row, 5);
                    rws.backSlopeHigh = getDoubleCell(row, 6);
                    rws.baseReverseSlope = getDoubleCell(row, 7);
                    rws.baseThick = getDoubleCell(row, 8);
                    rws.frontToe = getDoubleCell(row, 9);
                    rws.backToe = getDoubleCell(row, 10);
                    rws.balanceRatio = getDoubleCell(row, 11);
                    rws.balanceSlope = getDoubleCell(row, 12);
                    rws.balanceHeight = getDoubleCell(row, 13);
                    db.retainingWallShapeDao().insert(rws);
                    break;

                case 13: // 平面参数
                    MidCenterPileCoord mcp = new MidCenterPileCoord();
                    mcp.roadLineId = roadLineId;
                    mcp.elementType = getStringCell(row, 0);
                    mcp.startStation = getDoubleCell(row, 1);
                    mcp.endStation = getDoubleCell(row, 2);
                    mcp.startX = getDoubleCell(row, 3);
                    mcp.startY = getDoubleCell(row, 4);
                    mcp.startAzimuth = getDoubleCell(row, 5);
                    mcp.endX = getDoubleCell(row, 6);
                    mcp.endY = getDoubleCell(row, 7);
                    mcp.endAzimuth = getDoubleCell(row, 8);
                    mcp.startRadius = getDoubleCell(row, 9);
                    mcp.endRadius = getDoubleCell(row, 10);
                    db.midCenterPileCoordDao().insert(mcp);
                    break;

                case 14: // 超高加宽表
                    MidLineElement mle = new MidLineElement();
                    mle.roadLineId = roadLineId;
                    mle.gradStartStation = getDoubleCell(row, 0);
                    mle.leftStdWidth = getDoubleCell(row, 1);
                    mle.stdSlope = getDoubleCell(row, 2);
                    mle.fullSupStartStation = getDoubleCell(row, 3);
                    mle.fullSupWidth = getDoubleCell(row, 4);
                    mle.superelevation = getDoubleCell(row, 5);
                    mle.fullSupEndStation = getDoubleCell(row, 6);
                    mle.gradEndStation = getDoubleCell(row, 7);
                    mle.rightStdWidth = getDoubleCell(row, 8);
                    mle.rightStdSlope = getDoubleCell(row, 9);
                    mle.rSign = getDoubleCell(row, 10);
                    mle.stdSupStartStation = getDoubleCell(row, 11);
                    mle.stdSupEndStation = getDoubleCell(row, 12);
                    db.midLineElementDao().insert(mle);
                    break;

                case 15: // 路基设计表
                    MidSuperelevationCalc msc = new MidSuperelevationCalc();
                    msc.roadLineId = roadLineId;
                    msc.station = getDoubleCell(row, 0);
                    msc.leftShoulderW = getDoubleCell(row, 1);
                    msc.leftShoulderS = getDoubleCell(row, 2);
                    msc.leftLaneW = getDoubleCell(row, 3);
                    msc.leftLaneS = getDoubleCell(row, 4);
                    msc.medianW = getDoubleCell(row, 5);
                    msc.medianS = getDoubleCell(row, 6);
                    msc.rightLaneW = getDoubleCell(row, 7);
                    msc.rightLaneS = getDoubleCell(row, 8);
                    msc.rightShoulderW = getDoubleCell(row, 9);
                    msc.rightShoulderS = getDoubleCell(row, 10);
                    msc.remark = getStringCell(row, 11);
                    db.midSuperelevationCalcDao().insert(msc);
                    break;
            }
            // Counted after the switch, once per non-blank row.
            rowCount++;
        }

        return rowCount;
    }

    private boolean isRowEmpty(Row row)
    {
        if (row == null) return true;
        // getLastCellNum is one past the last cell index and -1 for a row with no cells, so such a
        // row is reported empty without entering the loop.
        for (int c = 0; c < row.getLastCellNum(); c++)
        {
            Cell cell = row.getCell(c);
            // A cell counts only when its text form is non-blank. A string of spaces leaves the
            // row empty, while a numeric 0 ("0.0") or any formula (its formula text) makes the row
            // non-empty.
            if (cell != null && cell.getCellType() != CellType.BLANK)
            {
                String val = getStringCell(row, c);
                if (val != null && !val.trim().isEmpty()) return false;
            }
        }
        return true;
    }

    private String getStringCell(Row row, int col)
    {
        if (row == null) return "";
        Cell cell = row.getCell(col);
        if (cell == null) return "";
        try
        {
            switch (cell.getCellType())
            {
                case STRING:
                    return cell.getStringCellValue() != null ? cell.getStringCellValue().trim() : "";
                case NUMERIC:
                    // Uses Java's double formatting: 12 gives "12.0", and 15000000 gives "1.5E7".
                    return String.valueOf(cell.getNumericCellValue());
                case BOOLEAN:
                    return String.valueOf(cell.getBooleanCellValue());
                case FORMULA:
                    // Returns the formula source rather than its computed value.
                    return cell.getCellFormula();
                default:
                    return "";
            }
        }
        catch (Exception e)
        {
            // Any POI error while reading collapses to "", the same as a missing cell.
            return "";
        }
    }

    /**
     * Reads a cell as a number, with 0 for anything it cannot use: missing, blank, boolean or
     * error cells, unparseable text, or a formula whose result is not numeric.
     */
    private double getDoubleCell(Row row, int col)
    {
        if (row == null) return 0;
        Cell cell = row.getCell(col);
        if (cell == null) return 0;
        try
        {
            switch (cell.getCellType())
            {
                case NUMERIC:
                    return cell.getNumericCellValue();
                case STRING:
                    String s = cell.getStringCellValue();
                    // Text is trimmed before parsing, so " 12.5 " gives 12.5. Text made only of
                    // spaces passes this empty check, then fails parseDouble and ends as 0 in the
                    // catch.
                    if (s.isEmpty()) return 0;
                    return Double.parseDouble(s.trim());
                case FORMULA:
                    // Yields the formula's cached numeric result; POI throws for a text result,
                    // which the catch turns into 0.
                    return cell.getNumericCellValue();
                default:
                    return 0;
            }
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Text cells give their trimmed text; any other cell gives the string form of getDoubleCell.
     */
    private String getCoordText(Row row, int col)
    {
        // Unlike the other helpers, this one does not check row for null; importSheet only passes
        // rows it has already checked.
        Cell cell = row.getCell(col);
        if (cell != null && cell.getCellType() == CellType.STRING) return getStringCell(row, col);
        // A numeric cell 30.5 gives "30.5"; a missing or blank cell gives "0.0".
        return String.valueOf(getDoubleCell(row, col));
    }

    /** 将 DDDMMSS 形式的数值转换为十进制度。
     * 若值 > 360，视为该形式；否则原样返回。 */
    private double convertAzimuthFromDms(double dms)
    {
        // 1203045 splits into d=120, mr=3045, m=30 and s=45, giving 120 + 0.5 + 0.0125 = 120.5125
        // degrees. Any value at or below 360, such as 359.5, is returned unchanged.
        if (dms > 360)
        {
            double d = Math.floor(dms / 10000);
            double mr = dms - d * 10000;
            double m = Math.floor(mr / 100);
            double s = mr - m * 100;
            return d + m / 60.0 + s / 3600.0;
        }
        return dms;
    }

    /**
     * Checked exception that importAll throws before any database call when a required sheet name
     * is missing; its message lists the sixteen required names and the names actually found.
     */
    public static class SheetNameMismatchException extends Exception
    {
        public SheetNameMismatchException(String msg) { super(msg); }
    }
}
