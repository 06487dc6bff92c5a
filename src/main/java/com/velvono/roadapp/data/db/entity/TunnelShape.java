/*
 * Room entity holding one row of the 隧道形状 sheet, as filled by ExcelImporter. It stores a tunnel
 * section's name, section type and straight wall height, plus a CpX/CpY pair, a radius and an
 * angle for each of the top, invert, wall and corner parts.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tunnel_shape")
public class TunnelShape
{
    @PrimaryKey(autoGenerate = true)
    public long id;

    /**
     * Set by ExcelImporter to the id of the RoadLine inserted for the current import.
     */
    public long roadLineId;
    public String name;
    public String sectionType;
    public double straightWallHeight;
    public double topCpX;
    public double topCpY;
    public double topRadius;
    public double topAngle;
    public double invertCpX;
    public double invertCpY;
    public double invertRadius;
    public double invertAngle;
    public double wallCpX;
    public double wallCpY;
    public double wallRadius;
    public double wallAngle;
    public double cornerCpX;
    public double cornerCpY;
    public double cornerRadius;
    public double cornerAngle;
}
