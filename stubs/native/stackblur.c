/*
 * Stand-in for the maker's native blur library behind com.renvozo.core.StackBlurJNI, which can't
 * be had. StackBlurJNI.blurPixels blurs ARGB pixels in place with a stack blur: each channel is
 * averaged over 2 * radius + 1 neighbours with weights falling linearly from the centre
 * (radius + 1 - distance), first along the rows, then along the columns; edges repeat the border
 * pixel.
 */
#include <jni.h>
#include <stdlib.h>

static int clamp(int value, int low, int high)
{
    return value < low ? low : (value > high ? high : value);
}

/* Blurs count values of one line (start, start + step, ...) of each channel. */
static void blur_line(jint *pixels, int start, int step, int count, int radius, unsigned int *line)
{
    long divisor = (long) (radius + 1) * (radius + 1);
    for (int i = 0; i < count; i++) {
        line[i] = (unsigned int) pixels[start + i * step];
    }
    for (int shift = 0; shift < 32; shift += 8) {
        /* sum: the weighted sum at x; sum_out: the values x - radius .. x; sum_in: x + 1 .. x + radius + 1 */
        long sum = 0, sum_out = 0, sum_in = 0;
        for (int k = -radius; k <= radius + 1; k++) {
            long value = (line[clamp(k, 0, count - 1)] >> shift) & 0xff;
            if (k <= 0) {
                sum += value * (radius + 1 + k);
                sum_out += value;
            } else {
                if (k <= radius) {
                    sum += value * (radius + 1 - k);
                }
                sum_in += value;
            }
        }
        for (int x = 0; x < count; x++) {
            unsigned int blurred = (unsigned int) (sum / divisor);
            int index = start + x * step;
            pixels[index] = (jint) (((unsigned int) pixels[index] & ~(0xffu << shift)) | (blurred << shift));
            sum += sum_in - sum_out;
            sum_out += ((line[clamp(x + 1, 0, count - 1)] >> shift) & 0xff)
                    - ((line[clamp(x - radius, 0, count - 1)] >> shift) & 0xff);
            sum_in += ((line[clamp(x + radius + 2, 0, count - 1)] >> shift) & 0xff)
                    - ((line[clamp(x + 1, 0, count - 1)] >> shift) & 0xff);
        }
    }
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_StackBlurJNI_blurPixels(JNIEnv *env, jclass clazz,
        jintArray array, jint width, jint height, jint radius)
{
    if (array == NULL || width <= 0 || height <= 0 || radius <= 0
            || (*env)->GetArrayLength(env, array) < (jsize) width * height) {
        return JNI_FALSE;
    }
    unsigned int *line = malloc(sizeof(unsigned int) * (size_t) (width > height ? width : height));
    if (line == NULL) {
        return JNI_FALSE;
    }
    jint *pixels = (*env)->GetIntArrayElements(env, array, NULL);
    for (int y = 0; y < height; y++) {
        blur_line(pixels, y * width, 1, width, radius, line);
    }
    for (int x = 0; x < width; x++) {
        blur_line(pixels, x, width, height, radius, line);
    }
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);
    free(line);
    return JNI_TRUE;
}
