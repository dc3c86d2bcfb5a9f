/*
 * Groups one date heading with its file entries; the constructor stores the given list itself, so
 * later changes to that list appear in the group.
 */
package com.velleno.vantech.model;

import java.util.List;

/**
 * 文件列表中的一组: 日期标题和这一天的文件
 */
public class ImageBean {
    public String imageTimes;
    public List<ImageStateBean> imageStateBeanLists;

    public ImageBean(String imageTimes, List<ImageStateBean> imageStateBeanLists) {
        this.imageTimes = imageTimes;
        this.imageStateBeanLists = imageStateBeanLists;
    }
}
