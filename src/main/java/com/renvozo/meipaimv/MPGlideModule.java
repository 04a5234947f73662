/*
 * Configures Glide at startup. It sets RGB_565 as the default decode format, makes the memory
 * cache and bitmap pool 20% larger than Glide's computed defaults, and adds a 50 MB disk cache in
 * a folder under the app cache directory. registerComponents adds nothing.
 */
package com.renvozo.meipaimv;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.meipaimv.util.StoragePathUtil;

import java.io.File;

public final class MPGlideModule implements GlideModule {

    /**
     * 全局配置
     *
     * @param context Context
     * @param builder Builder
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置图片格式
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));

        //通过内存大小设置内存缓存和图像池的默认大小
        final MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        // The defaults depend on the device's memory and screen, so the enlarged sizes vary per
        // device. For example, a default of 20,000,000 bytes becomes 24,000,000, and the int cast
        // drops any fraction.
        final int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        final int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        //计算内存缓存大小
        final int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        //计算图像池大小
        final int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);
        //设置内存缓存大小
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        //设置图像池大小
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
        //创建缓存目录
        File file = new File(StoragePathUtil.getCacheDir(), "glide_image_cache");
        // The directory is created here at configuration time, before Glide builds the disk cache.
        if (!file.exists()) {
            FileUtils.createDir(file.getAbsolutePath());
        }
        //设置磁盘缓存，大小为50MB
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // 52428800 is 50 × 1024 × 1024 bytes. Glide calls this factory when it first needs
                // the disk cache, and the anonymous class captures file, which must stay
                // effectively final.
                return DiskLruCacheWrapper.create(file, 52428800L);
            }
        });
    }

    /**
     * 配置
     *
     * @param context   Context
     * @param glide     Glide
     * @param registry  Registry
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
