/*
 * Declares Room queries on dq_shape: rows of one road line or of every line, each sorted by id,
 * and deletion either per road line or of the whole table. Inserts and updates come from BaseDao.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.RetainingWallShape;

import java.util.List;

@Dao
public interface RetainingWallShapeDao extends BaseDao<RetainingWallShape> {

    @Query("SELECT * FROM dq_shape WHERE roadLineId = :roadLineId ORDER BY id")
    List<RetainingWallShape> getByRoadLine(long roadLineId);

    @Query("SELECT * FROM dq_shape ORDER BY id")
    List<RetainingWallShape> getAll();

    @Query("DELETE FROM dq_shape WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);

    @Query("DELETE FROM dq_shape")
    void deleteAll();
}
