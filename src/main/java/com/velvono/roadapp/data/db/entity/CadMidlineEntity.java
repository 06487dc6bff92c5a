package com.velvono.roadapp.data.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 中线-实体关联表。
 * 记录一条中线由哪些 CAD 实体（点/弧/多段线/直线）组成，以及在串连时的相对顺序。
 */
@Entity(tableName = "cad_midline_entity",
    indices = @Index("midlineId"))
public class CadMidlineEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long midlineId;      // 所属中线
    public String entityType;   // "point", "arc", "polyline", "line", "spline"
    /**
     * Read together with entityType, because the same number in two entity tables names different
     * entities.
     */
    public long entityId;       // 对应实体表的ID（cad_point.id, cad_arc.id 等）
    /**
     * Segments are joined in ascending sortOrder.
     */
    public int sortOrder;       // 串连顺序
    public boolean reversed;    // 串连时是否需要反转（true=终点→起点）
}
