/*
 * Room DAO for LineElement rows in the hz_file table, reading and deleting them either per
 * roadLineId or across the whole table.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.LineElement;

import java.util.List;

@Dao
public interface LineElementDao extends BaseDao<LineElement> {
    /**
     * ORDER BY id keeps the results in a stable order.
     */
    @Query("SELECT * FROM hz_file WHERE roadLineId = :roadLineId ORDER BY id")
    List<LineElement> getByRoadLine(long roadLineId);

    @Query("SELECT * FROM hz_file ORDER BY id")
    List<LineElement> getAll();

    @Query("DELETE FROM hz_file WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);

    /** 清空线位文件表 */
    @Query("DELETE FROM hz_file")
    void deleteAll();
}
