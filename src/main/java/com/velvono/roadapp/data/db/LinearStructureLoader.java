/*
 * Builds Tunnel and RetainingWall objects for one road line from the tunnel and retaining-wall
 * tables. Each method asks a list DAO and a shape DAO for rows by road line id and copies their
 * fields into new objects. loadTunnels and loadWalls add every list row first and then every shape
 * row as a separate entry, so one result mixes two kinds of entries. In each kind, the fields of
 * the other kind keep their defaults. loadWallsMerged instead joins shapes onto walls by trimmed
 * name. A null DAO result counts as no rows.
 */
package com.velvono.roadapp.data.db;

import com.velvono.roadapp.data.db.entity.RetainingWall;
import com.velvono.roadapp.data.db.entity.RetainingWallList;
import com.velvono.roadapp.data.db.entity.RetainingWallShape;
import com.velvono.roadapp.data.db.entity.Tunnel;
import com.velvono.roadapp.data.db.entity.TunnelList;
import com.velvono.roadapp.data.db.entity.TunnelShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从数据库加载隧道、挡墙等线性结构物数据。
 */
public final class LinearStructureLoader {

    /**
     * Only static loaders are used, so the class is never instantiated.
     */
    private LinearStructureLoader() {}

    /**
     * Result order is list rows then shape rows, unlinked; for example, 2 tunnel list rows and 3
     * shape rows give 5 entries, the first 2 with stations and side set and the last 3 with
     * section geometry set.
     */
    public static List<Tunnel> loadTunnels(WqxtDatabase db, long roadLineId) {
        List<Tunnel> list = new ArrayList<>();

        List<TunnelList> tunnelLists = db.tunnelListDao().getByRoadLine(roadLineId);
        // A null query result is treated like an empty one, so the caller still gets a list,
        // possibly empty.
        if (tunnelLists != null) {
            for (TunnelList src : tunnelLists) {
                Tunnel dst = new Tunnel();
                dst.roadLineId = roadLineId;
                dst.startStation = src.startStation;
                dst.endStation = src.endStation;
                dst.name = src.name;
                dst.side = src.side;
                dst.offset = src.offset;
                dst.height = src.height;
                list.add(dst);
            }
        }

        // Shape rows carry no station, side, offset or height, so those stay at their defaults on
        // these entries.
        List<TunnelShape> shapes = db.tunnelShapeDao().getByRoadLine(roadLineId);
        if (shapes != null) {
            for (TunnelShape src : shapes) {
                Tunnel dst = new Tunnel();
                dst.roadLineId = roadLineId;
                dst.sectionName = src.name;
                dst.sectionType = src.sectionType;
                dst.straightWallHeight = src.straightWallHeight;
                // The top, invert, wall and corner groups each copy their CpX, CpY, Radius and
                // Angle fields one to one.
                dst.topCpX = src.topCpX; dst.topCpY = src.topCpY; dst.topRadius = src.topRadius; dst.topAngle = src.topAngle;
                dst.invertCpX = src.invertCpX; dst.invertCpY = src.invertCpY; dst.invertRadius = src.invertRadius; dst.invertAngle = src.invertAngle;
                dst.wallCpX = src.wallCpX; dst.wallCpY = src.wallCpY; dst.wallRadius = src.wallRadius; dst.wallAngle = src.wallAngle;
                dst.cornerCpX = src.cornerCpX; dst.cornerCpY = src.cornerCpY; dst.cornerRadius = src.cornerRadius; dst.cornerAngle = src.cornerAngle;
                list.add(dst);
            }
        }
        return list;
    }

    /**
     * 加载挡墙数据：基本信息与断面参数各自作为独立条目返回。
     *
     * @return 挡墙列表，sectionName 非空的条目来自断面参数。
     */
    public static List<RetainingWall> loadWalls(WqxtDatabase db, long roadLineId) {
        List<RetainingWall> list = new ArrayList<>();
        List<RetainingWallList> wallLists = db.retainingWallListDao().getByRoadLine(roadLineId);
        if (wallLists != null) {
            for (RetainingWallList src : wallLists) {
                RetainingWall dst = new RetainingWall();
                dst.roadLineId = roadLineId;
                dst.startStation = src.startStation;
                dst.endStation = src.endStation;
                dst.wallName = src.wallName;
                dst.side = src.side;
                dst.wallType = src.wallType;
                dst.embankHeight = src.embankHeight;
                dst.height = src.height;
                list.add(dst);
            }
        }
        // Shapes are appended after all walls without being matched to them; loadWallsMerged does
        // the matching.
        List<RetainingWallShape> shapes = db.retainingWallShapeDao().getByRoadLine(roadLineId);
        if (shapes != null) {
            for (RetainingWallShape src : shapes) {
                RetainingWall dst = new RetainingWall();
                dst.roadLineId = roadLineId;
                dst.sectionName = src.name;
                dst.form = src.form;
                dst.topWidth = src.topWidth;
                dst.frontSlope = src.frontSlope;
                dst.backSlopeLow = src.backSlopeLow;
                dst.backSlopeMid = src.backSlopeMid;
                dst.backSlopeHigh = src.backSlopeHigh;
                dst.baseReverseSlope = src.baseReverseSlope;
                dst.baseThick = src.baseThick;
                dst.frontToe = src.frontToe;
                dst.backToe = src.backToe;
                dst.balanceRatio = src.balanceRatio;
                dst.balanceSlope = src.balanceSlope;
                dst.balanceHeight = src.balanceHeight;
                list.add(dst);
            }
        }
        return list;
    }

    /**
     * 按 wallName（去除首尾空白）将断面参数合并到挡墙基本信息，每道挡墙一行。
     */
    public static List<RetainingWall> loadWallsMerged(WqxtDatabase db, long roadLineId) {
        List<RetainingWall> list = new ArrayList<>();
        // The lookup is keyed by trimmed shape name so that spacing differences between the two
        // tables do not stop a match.
        Map<String, RetainingWallShape> shapeByName = new HashMap<>();
        List<RetainingWallShape> shapes = db.retainingWallShapeDao().getByRoadLine(roadLineId);
        if (shapes != null) {
            for (RetainingWallShape s : shapes) {
                // A shape with a null or blank name is never added, so it can never join to a
                // wall.
                if (s.name != null && !s.name.trim().isEmpty()) {
                    // If two shapes have the same trimmed name, the later one in DAO order
                    // replaces the earlier one; for example, "W1 " then "W1" leaves the second.
                    shapeByName.put(s.name.trim(), s);
                }
            }
        }
        List<RetainingWallList> wallLists = db.retainingWallListDao().getByRoadLine(roadLineId);
        if (wallLists != null) {
            // The output has exactly one entry per wall list row, in DAO order; shapes whose name
            // matches no wall are left out.
            for (RetainingWallList src : wallLists) {
                RetainingWall dst = new RetainingWall();
                dst.roadLineId = roadLineId;
                dst.startStation = src.startStation;
                dst.endStation = src.endStation;
                dst.wallName = src.wallName;
                dst.side = src.side;
                dst.wallType = src.wallType;
                dst.embankHeight = src.embankHeight;
                dst.height = src.height;
                // The wall name is trimmed the same way as the keys, so " W1 " finds shape "W1"; a
                // null wall name gives no match.
                RetainingWallShape match = (src.wallName != null)
                        ? shapeByName.get(src.wallName.trim()) : null;
                // A wall without a matching shape keeps default shape fields instead of being
                // dropped.
                if (match != null) {
                    // sectionName takes the shape's untrimmed name, which can differ in spacing
                    // from wallName.
                    dst.sectionName = match.name;
                    dst.form = match.form;
                    dst.topWidth = match.topWidth;
                    dst.frontSlope = match.frontSlope;
                    dst.backSlopeLow = match.backSlopeLow;
                    dst.backSlopeMid = match.backSlopeMid;
                    dst.backSlopeHigh = match.backSlopeHigh;
                    dst.baseReverseSlope = match.baseReverseSlope;
                    dst.baseThick = match.baseThick;
                    dst.frontToe = match.frontToe;
                    dst.backToe = match.backToe;
                    dst.balanceRatio = match.balanceRatio;
                    dst.balanceSlope = match.balanceSlope;
                    dst.balanceHeight = match.balanceHeight;
                }
                list.add(dst);
            }
        }
        return list;
    }

}
