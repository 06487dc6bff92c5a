/*
 * Room DAO for IntersectionPoint rows in the jd_file table, with reads and deletes scoped either
 * to one roadLineId or to the whole table.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.IntersectionPoint;

import java.util.List;

@Dao
public interface IntersectionPointDao extends BaseDao<IntersectionPoint> {
    /**
     * Rows come back in ascending id order; a road line with no rows gives an empty list.
     */
    @Query("SELECT * FROM jd_file WHERE roadLineId = :roadLineId ORDER BY id")
    List<IntersectionPoint> getByRoadLine(long roadLineId);

    @Query("SELECT * FROM jd_file ORDER BY id")
    List<IntersectionPoint> getAll();

    @Query("DELETE FROM jd_file WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);

    /** 清空交点文件表 */
    @Query("DELETE FROM jd_file")
    void deleteAll();
}
