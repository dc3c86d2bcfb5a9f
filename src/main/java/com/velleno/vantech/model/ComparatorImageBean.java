/*
 * Plain holder with public mutable fields that pairs a file path with its date text and
 * modification time for sorting; it has no logic.
 */
package com.velleno.vantech.model;

/**
 * 排序用: 文件路径, 从文件名取出的日期, 修改时间
 */
public class ComparatorImageBean {
    public String imagePath;
    public String imageTimes;
    public long lastModified;

    public ComparatorImageBean(String imagePath, String imageTimes, long lastModified) {
        this.imagePath = imagePath;
        this.imageTimes = imageTimes;
        this.lastModified = lastModified;
    }
}
