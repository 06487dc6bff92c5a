/*
 * Holds one project's GPS connection choice in gps_setting: either the phone's GPS or a Bluetooth
 * device with brand, model and protocol. The unique projectId index allows at most one row per
 * project, and the row is deleted with its project.
 */
package com.velvono.roadapp.data.db.entity;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * GPS连接设置（gps_setting）
 */
@Entity(tableName = "gps_setting",
        foreignKeys = @ForeignKey(entity = Project.class,
                parentColumns = "id",
                childColumns = "projectId",
                onDelete = CASCADE),
        indices = {@Index(value = "projectId", unique = true)})
public class GpsSetting {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long projectId;
    public boolean usePhoneGps;   // true=手机内置GPS, false=蓝牙GPS模块
    public String deviceBrand;    // 蓝牙GPS品牌
    public String deviceModel;    // 蓝牙GPS型号
    public String protocol;       // 通信协议/通道
}
