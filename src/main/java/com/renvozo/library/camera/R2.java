/*
 * Defines fixed int arrays for two styleable groups, each paired with named index constants, plus
 * one standalone integer constant.
 */
package com.renvozo.library.camera;

public final class R2 {
    public static final class styleable {
        /**
         * Each MTCameraLayout_ constant below is a position in this array, so
         * MTCameraLayout_coverColor = 2 selects the third entry. The constants run alphabetically
         * in the same order as the array, and inserting or reordering an entry means shifting
         * every index after it.
         */
        public static final int[] MTCameraLayout = {
                2130968781, 2130968782, 2130968783,
                2130968784, 2130968785, 2130968786,
                2130969075, 2130969076, 2130969077,
                2130969078, 2130969079, 2130969080,
                2130969248
        };

        public static final int MTCameraLayout_coverAnimDuration = 0;
        public static final int MTCameraLayout_coverBackgroundColor = 1;
        public static final int MTCameraLayout_coverColor = 2;
        public static final int MTCameraLayout_coverIcon = 3;
        public static final int MTCameraLayout_coverIconHeight = 4;
        public static final int MTCameraLayout_coverIconWidth = 5;
        public static final int MTCameraLayout_previewCoverAnimDuration = 6;
        public static final int MTCameraLayout_previewCoverAnimInterpolator = 7;
        public static final int MTCameraLayout_previewCoverColor = 8;
        public static final int MTCameraLayout_previewCoverIcon = 9;
        public static final int MTCameraLayout_previewCoverIconHeight = 10;
        public static final int MTCameraLayout_previewCoverIconWidth = 11;
        public static final int MTCameraLayout_surfaceCoverColor = 12;
        /**
         * Same pairing: the six MTCameraSecurityProgram_ indices 0 to 5 address the six entries of
         * this array in order, from brand first to value last.
         */
        public static final int[] MTCameraSecurityProgram = {
                2130968679, 2130969031, 2130969049,
                2130969056, 2130969335, 2130969341
        };
        public static final int MTCameraSecurityProgram_brand = 0;
        public static final int MTCameraSecurityProgram_manufacturer = 1;
        public static final int MTCameraSecurityProgram_name = 2;
        public static final int MTCameraSecurityProgram_packageName = 3;
        public static final int MTCameraSecurityProgram_type = 4;
        public static final int MTCameraSecurityProgram_value = 5;
    }

    public static final class integer {
        public static final int mtcamera_security_programs = 2131820547;
    }


}
