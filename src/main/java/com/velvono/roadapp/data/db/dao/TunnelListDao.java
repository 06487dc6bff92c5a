/*
 * Declares the sd_list queries for TunnelList: reads and deletes for one road line or for the
 * whole table, with both reads ordered by id, alongside the operations inherited from BaseDao.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.TunnelList;

import java.util.List;

@Dao
public interface TunnelListDao extends BaseDao<TunnelList> {

    /**
     * Filters by road line and orders by id, so rows come back in key order.
     */
    @Query("SELECT * FROM sd_list WHERE roadLineId = :roadLineId ORDER BY id")
    List<TunnelList> getByRoadLine(long roadLineId);

    @Query("SELECT * FROM sd_list ORDER BY id")
    List<TunnelList> getAll();

    @Query("DELETE FROM sd_list WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);

    @Query("DELETE FROM sd_list")
    void deleteAll();
}
