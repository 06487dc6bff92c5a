/*
 * Room entity holding one row of the 纵坡文件 sheet: a station, an elevation and a radius, tied to a
 * road line through roadLineId.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "vertical_profile")
public class VerticalProfile
{
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long roadLineId;
    public double station;
    public double elevation;
    public double radius;
}
