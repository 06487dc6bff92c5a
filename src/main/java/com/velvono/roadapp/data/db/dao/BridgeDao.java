/*
 * Room queries on the ql_file table, where each Bridge row belongs to a road line; reads and
 * deletes work per road line or on the whole table, and both reads sort by id.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.Bridge;

import java.util.List;

@Dao
public interface BridgeDao extends BaseDao<Bridge> {
    @Query("SELECT * FROM ql_file WHERE roadLineId = :roadLineId ORDER BY id")
    List<Bridge> getByRoadLine(long roadLineId);

    @Query("DELETE FROM ql_file WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);

    @Query("DELETE FROM ql_file")
    void deleteAll();

    @Query("SELECT * FROM ql_file ORDER BY id")
    List<Bridge> getAll();
}
