/*
 * Declares the two dq_list queries that RetainingWallListDao_Impl carries out: reading one road
 * line's walls in id order, and deleting all of that line's walls in one statement.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.RetainingWallList;

import java.util.List;

/**
 * 挡墙列表（dq_list）按线路查询与删除。insert 等来自 BaseDao。
 */
@Dao
public interface RetainingWallListDao extends BaseDao<RetainingWallList> {

    @Query("SELECT * FROM dq_list WHERE roadLineId = :roadLineId ORDER BY id")
    List<RetainingWallList> getByRoadLine(long roadLineId);

    @Query("DELETE FROM dq_list WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);
}
