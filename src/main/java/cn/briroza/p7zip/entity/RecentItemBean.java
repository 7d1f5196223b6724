/*
 * Holds one recent file together with its cached preview state: a flag saying whether a cover is
 * worth trying, and a Bitmap and a Drawable that stay null until set.
 */
package cn.briroza.p7zip.entity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 最近文件的一项：文件和缓存的预览图
 */
public class RecentItemBean {

    private final File file;
    /**
     * 是否有封面，初始为 true，读取一次失败后为 false
     */
    private boolean hasImage = true;
    /**
     * The Bitmap and the Drawable are independent slots; this class neither fills nor clears
     * either.
     */
    private Bitmap bitmap;
    private Drawable drawable;

    public RecentItemBean(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
