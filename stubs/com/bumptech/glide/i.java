// Stand-in for com.bumptech.glide.i, an obfuscated entry point no registry serves: a facade handing
// on to Glide 3.7.0 (com.github.bumptech.glide:glide), always on the application context.
//   i.b(Context)              Glide.with(applicationContext)
//   a(String) / a(File)       load(path) / load(file)  (a video file gives its frame)
//   h()                       centerCrop()
//   c()                       fitCenter()
//   a()                       dontAnimate()
//   a(int)                    placeholder(resId)
//   a(DiskCacheStrategy)      diskCacheStrategy(strategy)
//   a(float)                  thumbnail(sizeMultiplier)
//   a(ImageView)              into(imageView)
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public final class i {
    private final RequestManager manager;
    private DrawableRequestBuilder<?> request;

    private i(RequestManager manager) {
        this.manager = manager;
    }

    public static i b(Context context) {
        return new i(Glide.with(context.getApplicationContext()));
    }

    public i a(String path) {
        request = manager.load(path);
        return this;
    }

    public i a(File file) {
        request = manager.load(file);
        return this;
    }

    public i h() {
        request = request.centerCrop();
        return this;
    }

    public i c() {
        request = request.fitCenter();
        return this;
    }

    public i a() {
        request = request.dontAnimate();
        return this;
    }

    public i a(int placeholderRes) {
        request = request.placeholder(placeholderRes);
        return this;
    }

    public i a(DiskCacheStrategy strategy) {
        request = request.diskCacheStrategy(strategy);
        return this;
    }

    public i a(float sizeMultiplier) {
        request = request.thumbnail(sizeMultiplier);
        return this;
    }

    public void a(ImageView imageView) {
        request.into(imageView);
    }
}
