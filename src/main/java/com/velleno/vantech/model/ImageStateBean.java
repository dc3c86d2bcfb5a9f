/*
 * Mutable pair of file path and selection flag; isSelected is public, so it can be flipped in
 * place.
 */
package com.velleno.vantech.model;

/**
 * 文件列表中的一个文件: 路径和编辑模式下是否选中
 */
public class ImageStateBean {
    public String imagePath;
    public boolean isSelected;

    public ImageStateBean(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }
}
