/*
 * Writes one road line's tables into a new .xlsx workbook. exportAll creates one sheet per index
 * in ExcelSheets order and hands each to writeSheet. writeSheet picks the table by index, reads
 * its rows through the matching DAO, and appends a header row and then one row per record through
 * addRow. Because addRow appends below the last row, headers come before data and records keep the
 * order the DAO returns. The workbook is built in memory and written to the stream only after
 * every sheet is filled.
 */
package com.velvono.roadapp.data.excel;

import com.velvono.roadapp.data.db.WqxtDatabase;
import com.velvono.roadapp.data.db.entity.Bridge;
import com.velvono.roadapp.data.db.entity.ControlPoint;
import com.velvono.roadapp.data.db.entity.IntersectionPoint;
import com.velvono.roadapp.data.db.entity.LineElement;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;
import com.velvono.roadapp.data.db.entity.MidLineElement;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;
import com.velvono.roadapp.data.db.entity.OutCenterPileResult;
import com.velvono.roadapp.data.db.entity.OutLayoutData;
import com.velvono.roadapp.data.db.entity.OutSidePileCoord;
import com.velvono.roadapp.data.db.entity.OutSubgradeDesign;
import com.velvono.roadapp.data.db.entity.RetainingWallList;
import com.velvono.roadapp.data.db.entity.RetainingWallShape;
import com.velvono.roadapp.data.db.entity.SlopeDesign;
import com.velvono.roadapp.data.db.entity.StandardCrossSection;
import com.velvono.roadapp.data.db.entity.Structure;
import com.velvono.roadapp.data.db.entity.SuperelevationParam;
import com.velvono.roadapp.data.db.entity.TunnelList;
import com.velvono.roadapp.data.db.entity.TunnelShape;
import com.velvono.roadapp.data.db.entity.VerticalProfile;

import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 将一条线路的数据导出为 .xlsx，Sheet 顺序与名称同 ExcelSheets.SHEET_NAMES。
 * 各列的位置与 ExcelImporter 读取的位置一致，导出的文件可直接再导入。
 */
public class ExcelExporter
{
    /**
     * Only read from here: each sheet calls one DAO's getByRoadLine.
     */
    private final WqxtDatabase db;

    public ExcelExporter(WqxtDatabase db)
    {
        this.db = db;
    }

    /**
     * 写出全部 ExcelSheets.COUNT 张表。out 不会被关闭，由调用方负责 flush/关闭。
     */
    public void exportAll(long roadLineId, OutputStream out) throws Exception
    {
        // try-with-resources closes the workbook even if a query or the write fails, and out stays
        // open as the contract above states.
        try (XSSFWorkbook workbook = new XSSFWorkbook())
        {
            // The loop index is also the case number in writeSheet, so SHEET_NAMES.get(i) must
            // name the table that case i writes; POI rejects duplicate or invalid sheet names.
            for (int i = 0; i < ExcelSheets.COUNT; i++)
            {
                Sheet sheet = workbook.createSheet(ExcelSheets.SHEET_NAMES.get(i));
                writeSheet(sheet, i, roadLineId);
            }
            // Nothing reaches out until this point, so a failure while filling a sheet writes no
            // bytes.
            workbook.write(out);
        }
    }

    private void writeSheet(Sheet sheet, int sheetIndex, long roadLineId)
    {
        // An index with no case leaves its sheet empty.
        switch (sheetIndex)
        {
            case 0: // 交点文件
                // The header goes in row 0 and records start at row 1.
                addRow(sheet, "交点号", "交点桩号", "X", "Y", "半径", "缓曲长1", "缓曲长2");
                for (IntersectionPoint ip : db.intersectionPointDao().getByRoadLine(roadLineId))
                {
                    // Values keep their Java types: numbers become numeric cells and strings
                    // become text cells.
                    addRow(sheet, ip.code, ip.station, ip.x, ip.y, ip.radius, ip.ls1, ip.ls2);
                }
                break;

            case 1: // 线元文件（导入时只从第一条数据行读取起点坐标和方位角）
                addRow(sheet, "桩号", "半径", "直圆点", "起点X", "起点Y", "起点方位角");
                for (LineElement le : db.lineElementDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, le.station, le.radius, le.isZyz, le.startX, le.startY, le.startAzimuth);
                }
                break;

            case 2: // 纵坡文件
                addRow(sheet, "桩号", "高程", "半径");
                for (VerticalProfile vp : db.verticalProfileDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, vp.station, vp.elevation, vp.radius);
                }
                break;

            case 3: // 标准断面
                addRow(sheet, "左路肩宽", "左路肩坡", "左行车道宽", "左行车道坡", "中分带宽", "中分带坡",
                        "右行车道宽", "右行车道坡", "右路肩宽", "右路肩坡");
                for (StandardCrossSection s : db.standardCrossSectionDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, s.leftShoulderW, s.leftShoulderS, s.leftLaneW, s.leftLaneS, s.medianW,
                            s.medianS, s.rightLaneW, s.rightLaneS, s.rightShoulderW, s.rightShoulderS);
                }
                break;

            case 4: // 超宽标准
                addRow(sheet, "半径下限", "半径上限", "超高横坡", "加宽值", "超高渐变率", "加宽渐变率");
                for (SuperelevationParam sp : db.superelevationParamDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, sp.radiusMin, sp.radiusMax, sp.superelev, sp.widen,
                            sp.superelevGradientRate, sp.widenGradientRate);
                }
                break;

            case 5: // 边坡文件
                addRow(sheet, "边坡名称", "边沟宽", "边沟深",
                        "1级平台宽", "1级坡高", "1级坡率", "2级平台宽", "2级坡高", "2级坡率",
                        "3级平台宽", "3级坡高", "3级坡率", "4级平台宽", "4级坡高", "4级坡率",
                        "5级平台宽", "5级坡高", "5级坡率", "6级平台宽", "6级坡高", "6级坡率");
                // Each slope design fills one row of 21 cells: the name, the ditch width and
                // depth, then width, height and ratio for each of six levels.
                for (SlopeDesign sd : db.slopeDesignDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, sd.name, sd.ditchWidth, sd.ditchDepth,
                            sd.platformWidth1, sd.slopeHeight1, sd.slopeRatio1,
                            sd.platformWidth2, sd.slopeHeight2, sd.slopeRatio2,
                            sd.platformWidth3, sd.slopeHeight3, sd.slopeRatio3,
                            sd.platformWidth4, sd.slopeHeight4, sd.slopeRatio4,
                            sd.platformWidth5, sd.slopeHeight5, sd.slopeRatio5,
                            sd.platformWidth6, sd.slopeHeight6, sd.slopeRatio6);
                }
                break;

            case 6: // 控制点：B/L 写成连写度分秒数值（DDDMMSS.ss），导入时按该格式解析
                addRow(sheet, "点号", "X", "Y", "高程", "B(度分秒)", "L(度分秒)", "大地高");
                for (ControlPoint cp : db.controlPointDao().getByRoadLine(roadLineId))
                {
                    // Only latitude and longitude are converted; x, y, h and srcH are written as
                    // stored.
                    addRow(sheet, cp.code, cp.x, cp.y, cp.h,
                            degToPackedDms(cp.latitude), degToPackedDms(cp.longitude), cp.srcH);
                }
                break;

            case 7: // 结构物（桩号为文本）
                addRow(sheet, "桩号", "交角", "左长", "右长", "宽度", "高度", "中心高程", "纵坡", "斜做", "类型");
                for (Structure st : db.structureDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, st.station, st.intersectionAngle, st.leftLength, st.rightLength,
                            st.width, st.height, st.centerElev, st.longitudinalSlope, st.skewed, st.type);
                }
                break;

            case 8: // 桥梁
                addRow(sheet, "中心桩号", "桥高max", "桥长", "侧别", "桥梁类型", "跨度", "跨数", "引桥长度",
                        "设计桥长", "墩柱形式", "左墩偏移", "右墩偏移", "墩柱直径", "主塔高度", "塔尖直径");
                for (Bridge br : db.bridgeDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, br.centerStation, br.bridgeHeight, br.bridgeLength, br.side, br.brType,
                            br.span, br.spanCount, br.approachLength, br.designLength, br.pierType,
                            br.leftOffset, br.rightOffset, br.pierDia, br.towerHeight, br.towerTipDiameter);
                }
                break;

            case 9: // 隧道列表
                addRow(sheet, "起点桩号", "终点桩号", "隧道名称", "左/右/全幅", "中线偏移", "埋深max");
                for (TunnelList tl : db.tunnelListDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, tl.startStation, tl.endStation, tl.name, tl.side, tl.offset, tl.height);
                }
                break;

            case 10: // 隧道形状：两行表头，数据从第 3 行开始
                // Row 0 holds each group title only in the group's first column, and the null
                // cells stay blank so the merges below show a single title.
                addRow(sheet, "隧道名称", "类型", "直墙高", "拱顶", null, null, null, "仰拱", null, null, null,
                        "两侧", null, null, null, "侧下角", null, null, null);
                addRow(sheet, null, null, null, "圆心X", "圆心Y", "半径", "弧夹角", "圆心X", "圆心Y", "半径",
                        "弧夹角", "圆心X", "圆心Y", "半径", "弧夹角", "圆心X", "圆心Y", "半径", "弧夹角");
                // Columns 0 to 2 are merged across rows 0 and 1, so their titles span both header
                // rows.
                for (int c = 0; c < 3; c++)
                {
                    sheet.addMergedRegion(new CellRangeAddress(0, 1, c, c));
                }
                // c takes the values 3, 7, 11 and 15, merging row 0 cells 3-6, 7-10, 11-14 and
                // 15-18: one four-column group per arc, with center X, center Y, radius and angle
                // beneath it in row 1.
                for (int c = 3; c < 19; c += 4)
                {
                    sheet.addMergedRegion(new CellRangeAddress(0, 0, c, c + 3));
                }
                for (TunnelShape ts : db.tunnelShapeDao().getByRoadLine(roadLineId))
                {
                    // Each data row has 19 cells in the same order as the two header rows and
                    // starts at row 2.
                    addRow(sheet, ts.name, ts.sectionType, ts.straightWallHeight,
                            ts.topCpX, ts.topCpY, ts.topRadius, ts.topAngle,
                            ts.invertCpX, ts.invertCpY, ts.invertRadius, ts.invertAngle,
                            ts.wallCpX, ts.wallCpY, ts.wallRadius, ts.wallAngle,
                            ts.cornerCpX, ts.cornerCpY, ts.cornerRadius, ts.cornerAngle);
                }
                break;

            case 11: // 挡墙列表
                addRow(sheet, "起点桩号", "终点桩号", "挡墙名称", "左/右", "类型", "堤顶填高", "墙高max");
                for (RetainingWallList rwl : db.retainingWallListDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, rwl.startStation, rwl.endStation, rwl.wallName, rwl.side, rwl.wallType,
                            rwl.embankHeight, rwl.height);
                }
                break;

            case 12: // 挡墙形状
                addRow(sheet, "挡墙名称", "挡墙形式", "墙顶宽", "前坡", "H<3背坡", "H<5背坡", "H>5背坡",
                        "基底反坡", "基础厚度", "前趾宽", "后趾宽", "衡重台宽比(b/H)", "衡重台反坡",
                        "衡重台高比(h/H)");
                for (RetainingWallShape rws : db.retainingWallShapeDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, rws.name, rws.form, rws.topWidth, rws.frontSlope, rws.backSlopeLow,
                            rws.backSlopeMid, rws.backSlopeHigh, rws.baseReverseSlope, rws.baseThick,
                            rws.frontToe, rws.backToe, rws.balanceRatio, rws.balanceSlope, rws.balanceHeight);
                }
                break;

            case 13: // 平面参数
                addRow(sheet, "类型", "起点桩号", "终点桩号", "起点X", "起点Y", "起方位角", "终点X", "终点Y",
                        "终方位角", "起半径", "终半径");
                for (MidCenterPileCoord m : db.midCenterPileCoordDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, m.elementType, m.startStation, m.endStation, m.startX, m.startY,
                            m.startAzimuth, m.endX, m.endY, m.endAzimuth, m.startRadius, m.endRadius);
                }
                break;

            case 14: // 超高加宽表
                addRow(sheet, "渐变起点", "左标宽", "标准横坡", "全超高起点", "全超高宽", "超高横坡",
                        "全超高终点", "渐变终点", "右标宽", "右标坡", "转向", "标准超高起点", "标准超高终点");
                for (MidLineElement m : db.midLineElementDao().getByRoadLine(roadLineId))
                {
                    // The 13 values follow the header order, so rSign lands under the 转向 column.
                    addRow(sheet, m.gradStartStation, m.leftStdWidth, m.stdSlope, m.fullSupStartStation,
                            m.fullSupWidth, m.superelevation, m.fullSupEndStation, m.gradEndStation,
                            m.rightStdWidth, m.rightStdSlope, m.rSign, m.stdSupStartStation,
                            m.stdSupEndStation);
                }
                break;

            case 15: // 路基设计表
                addRow(sheet, "桩号", "左路肩宽", "左路肩坡", "左车道宽", "左车道坡", "中分带宽", "中分带坡",
                        "右车道宽", "右车道坡", "右路肩宽", "右路肩坡", "说明");
                for (MidSuperelevationCalc m : db.midSuperelevationCalcDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, m.station, m.leftShoulderW, m.leftShoulderS, m.leftLaneW, m.leftLaneS,
                            m.medianW, m.medianS, m.rightLaneW, m.rightLaneS, m.rightShoulderW,
                            m.rightShoulderS, m.remark);
                }
                break;

            case 16: // 中桩坐标（计算结果，不参与导入）
                addRow(sheet, "桩号", "X", "Y", "高程", "切线方位角");
                for (OutCenterPileResult o : db.outCenterPileResultDao().getByRoadLine(roadLineId))
                {
                    // Computed results are written like any other table, one row per stored pile.
                    addRow(sheet, o.pile, o.x, o.y, o.h, o.tangentAz);
                }
                break;

            case 17: // 边桩坐标
                addRow(sheet, "桩号", "侧别(0左1右)", "偏距", "X", "Y", "高程");
                for (OutSidePileCoord o : db.outSidePileCoordDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, o.pile, o.side, o.offset, o.x, o.y, o.h);
                }
                break;

            case 18: // 中桩放样
                addRow(sheet, "桩号", "左侧宽", "右侧宽", "中心设计高程", "边缘设计高程");
                for (OutSubgradeDesign o : db.outSubgradeDesignDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, o.pile, o.widthLeft, o.widthRight, o.elevCenter, o.elevEdge);
                }
                break;

            case 19: // 反算桩号
                addRow(sheet, "桩号", "放样类型", "侧别", "偏距", "X", "Y", "实测高程", "设计高程");
                for (OutLayoutData o : db.outLayoutDataDao().getByRoadLine(roadLineId))
                {
                    addRow(sheet, o.pile, o.layoutType, o.side, o.offset, o.x, o.y, o.h, o.designH);
                }
                break;
        }
    }

    /**
     * 在表尾追加一行：字符串写文本单元格，数值写数值单元格，null 留空。
     */
    private static void addRow(Sheet sheet, Object... values)
    {
        // getPhysicalNumberOfRows counts the rows already created. Since this method only appends
        // from row 0, that count is the next free index; for example, after a header and two data
        // rows the new row is 3.
        Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
        for (int c = 0; c < values.length; c++)
        {
            Object v = values[c];
            if (v instanceof Number)
            {
                // Every Number, including integers, is widened to double because cells hold
                // numbers as double, so 5 is written as 5.0.
                row.createCell(c).setCellValue(((Number) v).doubleValue());
            }
            else if (v != null)
            {
                // Any other non-null value is written as its toString text, so a Boolean appears
                // as true or false; a null creates no cell, which leaves the gaps in the tunnel
                // header.
                row.createCell(c).setCellValue(v.toString());
            }
        }
    }

    /**
     * 十进制度转连写度分秒数值，例如 30.5125 → 303045.0（CoordinateConverter.dmsNumberToDeg 的逆运算）。
     */
    private static double degToPackedDms(double deg)
    {
        // The sign is removed first and reapplied at the end, so degrees, minutes and seconds are
        // split from the absolute value.
        double sign = deg < 0 ? -1 : 1;
        double abs = Math.abs(deg);
        int d = (int) abs;
        // The fractional degrees times 60 give minutes with a fraction; the integer part is mi,
        // and the remainder times 60 gives seconds, which keep their decimals.
        double m = (abs - d) * 60.0;
        int mi = (int) m;
        double s = (m - mi) * 60.0;
        // Example: -120.25 gives d = 120, m = 15.0, mi = 15 and s = 0.0, so the result is
        // -(1200000 + 1500 + 0) = -1201500.0.
        return sign * (d * 10000 + mi * 100 + s);
    }
}
