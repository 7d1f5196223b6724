/*
 * Pairs a list File with a mutable checked flag and an icon set from outside. Equality and hashing
 * use only the file, so the flag and icon never affect lookup.
 */
package cn.briroza.p7zip.entity;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 文件列表的一项：文件、选中状态和缓存的图标
 */
public class ItemBean {

    private final File file;
    private boolean checked;
    /**
     * Null until setIcon is called; this class never loads it itself.
     */
    private Drawable icon;

    public ItemBean(File file, boolean checked) {
        this.file = file;
        this.checked = checked;
    }

    public File getFile() {
        return file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * 同一路径即同一项，列表用 contains/indexOf 查找
     */
    @Override
    public boolean equals(Object o) {
        // Two items with the same path but different checked states are equal, so a new ItemBean
        // finds the stored one.
        return o instanceof ItemBean && file.equals(((ItemBean) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
