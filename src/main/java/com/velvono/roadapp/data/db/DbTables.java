/*
 * Holds the database table names as string constants, grouped by the prefix scheme in the class
 * comment: INPUT_ for input tables, MID_ for intermediate tables and OUT_ for result tables.
 */
package com.velvono.roadapp.data.db;

/**
 * 统一 DB 表名常量：
 * - INPUT_：输入表
 * - MID_：中间表
 * - OUT_：输出表（计算结果）
 */
public final class DbTables {
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private DbTables() {}

    public static final String INPUT_VERTICAL = "zp_file";
    public static final String INPUT_LINE_ELEMENT = "xy_file";
    public static final String INPUT_INTERSECTION = "jd_file";
    public static final String INPUT_SUPER_WIDE = "ckbz_file";

    /**
     * Tunnels and retaining walls each have two input tables, a list table and a shape table, like
     * the separate list and shape DAOs that the loader queries.
     */
    public static final String INPUT_TUNNEL = "sd_list";
    public static final String INPUT_TUNNEL_SHAPE = "sd_shape";

    public static final String INPUT_RETAINING_WALL = "dq_list";
    public static final String INPUT_RETAINING_WALL_SHAPE = "dq_shape";

    public static final String INPUT_STD_CROSS = "bzdm_file";
    public static final String INPUT_SLOPE = "bp_file";
    public static final String INPUT_BRIDGE = "ql_file";
    public static final String INPUT_STRUCTURE = "jgw_file";
    public static final String INPUT_CONTROL_PT = "kzd_file";

    /**
     * The MID_ tables are intermediate tables, separate from both inputs and results.
     */
    public static final String MID_PLANE_PARAM = "pmcs_file";
    public static final String MID_SUPER_WIDE_CALC = "cgjkb_file";
    public static final String MID_SUBGRADE = "ljsj_file";

    /** OUT_（计算结果表） */
    public static final String OUT_CENTER_PILE = "zzzbb_file";
    public static final String OUT_REVERSE_PILE = "fszh_file";
    public static final String OUT_SIDE_PILE = "bzzbb_file";
    public static final String OUT_CENTER_STAKEOUT = "zzfy_file";
}
