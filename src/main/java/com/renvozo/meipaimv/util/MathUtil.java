package com.renvozo.meipaimv.util;

import java.util.Random;

/**
 * 数学或统计操作的工具类
 */
public class MathUtil {
    
    /**
     * Shared generator, seeded once from nanoTime when the class loads.
     */
    public static Random random = new Random(System.nanoTime());
    
    /**
     * Returns origin/target for one axis: the larger of the width and height ratios with isInside,
     * otherwise the smaller. Example: origin 200x100 and target 100x100 give 2 with isInside,
     * since 200x100 / 2 = 100x50 fits inside. Otherwise they give 1, since 200x100 / 1 fully
     * covers the target.
     */
    public static float computeFitScale(float originWidth, float originHeight, float targetWidth, float targetHeight, boolean isInside) {
        return isInside ? (targetWidth * originHeight > targetHeight * originWidth ? originHeight / targetHeight : originWidth / targetWidth) :
                (targetWidth * originHeight > targetHeight * originWidth ? originWidth / targetWidth : originHeight / targetHeight);
    }
}
