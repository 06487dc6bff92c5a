/*
 * Declares queries on table bp_file for slope designs, scoped by road line id, on top of what
 * BaseDao declares.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.SlopeDesign;

import java.util.List;

@Dao
public interface SlopeDesignDao extends BaseDao<SlopeDesign> {

    /**
     * There is no ORDER BY, so row order is left to the database, unlike getAll, which sorts by
     * id.
     */
    @Query("SELECT * FROM bp_file WHERE roadLineId = :roadLineId")
    List<SlopeDesign> getByRoadLine(long roadLineId);

    @Query("SELECT * FROM bp_file ORDER BY id")
    List<SlopeDesign> getAll();

    @Query("DELETE FROM bp_file WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);

    /**
     * Deletes the rows of every road line, not only one.
     */
    @Query("DELETE FROM bp_file")
    void deleteAll();
}
