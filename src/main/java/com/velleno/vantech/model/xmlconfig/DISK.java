package com.velleno.vantech.model.xmlconfig;

/**
 * Every value, capacities and percentages included, is kept as a string, so callers must parse
 * before doing arithmetic.
 */
public class DISK {
    public String DiskID="";
    public String DiskTypeName="";//存储设备类型名称
    public String TotalCapacity="";//总容量大小
    public String AvailableCapacity="";//可用容量大小
    public String DiskStorageType="";//磁盘存储类型 1-图片，2-视频
    public String DiskStorageAttribute="";//磁盘存储属性 1-只读，2-读写
    public String PictureCapacityPercent="";//图片占用容量比例
    public String RecordCapacityPercent="";//录像占用容量比例
    public String DiskFormatStatus="";//格式化状态 0-未格式化，1-格式化中，2-格式化完成
}
