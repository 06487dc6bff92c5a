/*
 * Declares the Room queries for fszh_file rows, reading and deleting either all of them or those
 * of one roadLineId.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.OutLayoutData;

import java.util.List;

@Dao
public interface OutLayoutDataDao extends BaseDao<OutLayoutData> {
    /**
     * Sorts by pile, then layoutType, then side, so rows at one pile are grouped by type.
     */
    @Query("SELECT * FROM fszh_file ORDER BY pile, layoutType, side")
    List<OutLayoutData> getAll();

    @Query("SELECT * FROM fszh_file WHERE roadLineId = :roadLineId")
    List<OutLayoutData> getByRoadLine(long roadLineId);

    @Query("DELETE FROM fszh_file WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);

    @Query("DELETE FROM fszh_file")
    void deleteAll();
}
