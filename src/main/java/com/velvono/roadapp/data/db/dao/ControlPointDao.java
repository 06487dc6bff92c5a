/*
 * Room queries for control points in ql_qdzh_h, read per road line or across the whole table
 * sorted by station, on top of BaseDao<ControlPoint>.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.ControlPoint;

import java.util.List;

@Dao
public interface ControlPointDao extends BaseDao<ControlPoint> {
    @Query("SELECT * FROM ql_qdzh_h WHERE roadLineId = :roadLineId ORDER BY station")
    List<ControlPoint> getByRoadLine(long roadLineId);

    /**
     * Returns the first match or null; if one road line has duplicate codes, which row comes first
     * is not defined.
     */
    @Query("SELECT * FROM ql_qdzh_h WHERE roadLineId = :roadLineId AND code = :code LIMIT 1")
    ControlPoint getByRoadLineAndCode(long roadLineId, String code);

    @Query("DELETE FROM ql_qdzh_h WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);

    @Query("DELETE FROM ql_qdzh_h")
    void deleteAll();

    @Query("SELECT * FROM ql_qdzh_h ORDER BY station")
    List<ControlPoint> getAll();

    /** 检查指定 ID 是否已存在，返回已存在的 ID，不存在则返回 null */
    @Query("SELECT id FROM ql_qdzh_h WHERE id = :id LIMIT 1")
    Long existsId(long id);
}
