/*
 * Stores a named centerline built from CAD entities in cad_midline, with its start point, start
 * station and total length. The entities that make it up are held in cad_midline_entity rows keyed
 * by midlineId.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 中线（轴线）对象。
 * 在CAD图中用户框选点/弧/多段线后生成，通过 CadMidlineEntity 关联多个实体。
 */
@Entity(tableName = "cad_midline")
public class CadMidline {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long cadFileId;
    public String name;         // 中线名称，如"右线"
    public long createTime;     // 创建时间（毫秒时间戳）

    // 起点（基于排序后第一个实体）
    public double startX;
    /**
     * Together with startX, this gives the plan position where startStation applies.
     */
    public double startY;
    public double startStation; // 起点桩号

    // 长度 = 所有子实体长度之和
    public double length;
}
