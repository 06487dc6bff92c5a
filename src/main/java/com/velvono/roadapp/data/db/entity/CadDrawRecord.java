/*
 * Keeps data strings per CAD file in cad_draw. The pair (fileId, data) is the key, so storing the
 * same string twice for one file is a conflict.
 */
package com.velvono.roadapp.data.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "cad_draw", primaryKeys = {"fileId", "data"})
public class CadDrawRecord {
    public long fileId;

    @NonNull
    public String data;
}
