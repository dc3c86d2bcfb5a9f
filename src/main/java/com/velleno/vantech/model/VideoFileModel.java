/*
 * Mutable row of file details with a selection flag. Equality and hash use only did, so any two
 * rows from the same device match in sets and list lookups. A row with a null did equals nothing.
 */
package com.velleno.vantech.model;

/**
 * 按设备分组的文件列表中的一行 (同一设备 ID 算同一行)
 */
public class VideoFileModel {
    private String did;
    private String deviceName;
    private String fileName;
    private String size;
    private String channel;
    private String fileTime;
    private long lastModified;
    private boolean selected;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // For example, two rows with did A and different file names are equal; a row with a null
        // did is not even equal to itself.
        return o instanceof VideoFileModel && did != null && did.equals(((VideoFileModel) o).did);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal rows share a did and so share this hash.
        return did == null ? 0 : did.hashCode();
    }
}
