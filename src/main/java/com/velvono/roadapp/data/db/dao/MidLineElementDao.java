/*
 * Declares Room queries on midline_file for MidLineElement rows, beside the methods inherited from
 * BaseDao. It reads all rows, or one road line's rows, sorted by startStation, and deletes all
 * rows or one road line's rows.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.MidLineElement;

import java.util.List;

@Dao
public interface MidLineElementDao extends BaseDao<MidLineElement> {

    @Query("SELECT * FROM midline_file ORDER BY startStation")
    List<MidLineElement> getAll();

    @Query("SELECT * FROM midline_file WHERE roadLineId = :roadLineId ORDER BY startStation")
    List<MidLineElement> getByRoadLine(long roadLineId);

    @Query("DELETE FROM midline_file")
    void deleteAll();

    @Query("DELETE FROM midline_file WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);
}
