/*
 * Holds the template's sheet names in fixed order, plus the two lookups ExcelImporter uses.
 * validateSheetNames confirms that each of the first IMPORT_COUNT names appears among the
 * workbook's sheets. findSheetName then returns the workbook's own spelling of a name so that the
 * sheet can be opened. Both trim only the workbook names before comparing.
 */
package com.velvono.roadapp.data.excel;

import java.util.Arrays;
import java.util.List;

/** 导入模板中各 Sheet 的名称。前 IMPORT_COUNT 张按顺序导入，
 * 下标即 importSheet 的 sheetIndex，因此顺序不可改变。 */
public final class ExcelSheets
{
    /** 模板中 Sheet 名称的总数。 */
    public static final int COUNT = 20;

    /** 需要校验并导入的 Sheet 数。 */
    public static final int IMPORT_COUNT = 16;

    public static final int INPUT_COUNT = 13;

    /**
     * Twenty entries, matching COUNT; entries 16 to 19 lie past IMPORT_COUNT and are neither
     * checked nor imported here. Arrays.asList gives a fixed-size list, so adding or removing
     * names throws.
     */
    public static final List<String> SHEET_NAMES = Arrays.asList(
            "交点文件",       // 0
            "线元文件",       // 1
            "纵坡文件",       // 2
            "标准断面",       // 3
            "超宽标准",       // 4
            "边坡文件",       // 5
            "控制点",         // 6
            "结构物",         // 7
            "桥梁",           // 8
            "隧道列表",       // 9
            "隧道形状",       // 10
            "挡墙列表",       // 11
            "挡墙形状",       // 12
            "平面参数",       // 13
            "超高加宽表",     // 14
            "路基设计表",     // 15
            "中桩坐标",       // 16
            "边桩坐标",       // 17
            "中桩放样",       // 18
            "反算桩号");      // 19

    private ExcelSheets() {}

    /** actualNames 是否包含 SHEET_NAMES 前 IMPORT_COUNT 个名字中的每一个（不要求顺序，
     * 允许实际文件里多出额外的 Sheet 名称）。 */
    public static boolean validateSheetNames(List<String> actualNames)
    {
        if (actualNames == null || actualNames.isEmpty()) return false;
        for (int i = 0; i < IMPORT_COUNT; i++)
        {
            String expected = SHEET_NAMES.get(i);
            boolean found = false;
            for (String name : actualNames)
            {
                // Matching is exact and case-sensitive after trimming, so " 桥梁 " matches 桥梁 but
                // 桥梁1 does not. Extra or duplicate workbook names do not change the result.
                if (name != null && name.trim().equals(expected))
                {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /** 在 actualNames 中按 trim 后字符串匹配 target，找到返回原字符串，找不到返回 null。
     * 支持 Sheet 名带多余空格的容错。 */
    public static String findSheetName(List<String> actualNames, String target)
    {
        if (actualNames == null) return null;
        for (String name : actualNames)
        {
            // If two sheet names trim to the same text, the first in workbook order is returned.
            if (name != null && name.trim().equals(target)) return name;
        }
        return null;
    }
}
