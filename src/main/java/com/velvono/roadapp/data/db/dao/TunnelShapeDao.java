/*
 * Declares reads and deletes for TunnelShape, either for one road line or for the whole table,
 * alongside the operations inherited from BaseDao.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.TunnelShape;

import java.util.List;

public interface TunnelShapeDao extends BaseDao<TunnelShape> {

    List<TunnelShape> getByRoadLine(long roadLineId);

    List<TunnelShape> getAll();

    void deleteByRoadLine(long roadLineId);

    void deleteAll();
}
