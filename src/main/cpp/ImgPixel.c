/*
 * libImgPixel-lib: colour reduction for imported photos (jni.util.JniUtil).
 * Median cut: the pixels are split, box by box, at the median of the widest channel of the box
 * with the widest spread, until there are colorNum boxes or no box holds two different colours.
 * Splits fall between different values, so equal pixels share a box and every box keeps a colour
 * of its own (its average). Pixels with alpha below 128 count as white.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int start, end; } Box;

static int spread(const unsigned char *rgb, const int *idx, Box b, int *channel) {
    int best = -1;
    for (int c = 0; c < 3; c++) {
        int lo = 255, hi = 0;
        for (int i = b.start; i < b.end; i++) {
            int v = rgb[idx[i] * 3 + c];
            if (v < lo) lo = v;
            if (v > hi) hi = v;
        }
        if (hi - lo > best) {
            best = hi - lo;
            *channel = c;
        }
    }
    return best;
}

/* stable counting sort of idx[b.start, b.end) by channel c */
static void sort_box(const unsigned char *rgb, int *idx, int *tmp, Box b, int c) {
    int count[257] = {0};
    for (int i = b.start; i < b.end; i++) count[rgb[idx[i] * 3 + c] + 1]++;
    for (int v = 0; v < 256; v++) count[v + 1] += count[v];
    for (int i = b.start; i < b.end; i++) tmp[count[rgb[idx[i] * 3 + c]]++] = idx[i];
    memcpy(idx + b.start, tmp, (size_t) (b.end - b.start) * sizeof(int));
}

JNIEXPORT void JNICALL Java_jni_util_JniUtil_initImgStitcher(JNIEnv *env, jobject thiz) {
    (void) env;
    (void) thiz;
}

JNIEXPORT jobject JNICALL Java_jni_util_JniUtil_CrossStitchedImg(JNIEnv *env, jobject thiz, jbyteArray pixels,
                                                                 jint width, jint height, jint colorNum) {
    (void) thiz;
    int n = width * height;
    if (pixels == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, pixels) < n * 4) {
        jclass iae = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        (*env)->ThrowNew(env, iae, "pixels shorter than width * height * 4");
        return NULL;
    }
    if (colorNum < 1) colorNum = 1;

    unsigned char *rgb = malloc((size_t) n * 3);
    int *idx = malloc((size_t) n * sizeof(int));
    int *tmp = malloc((size_t) n * sizeof(int));
    int *map = malloc((size_t) n * sizeof(int));
    Box *boxes = malloc((size_t) colorNum * sizeof(Box));
    jint *palette = malloc((size_t) colorNum * sizeof(jint));
    jbyte *src = (*env)->GetByteArrayElements(env, pixels, NULL);
    for (int i = 0; i < n; i++) {
        const unsigned char *p = (const unsigned char *) src + i * 4;
        int opaque = p[3] >= 128;
        for (int c = 0; c < 3; c++) rgb[i * 3 + c] = opaque ? p[c] : 255;
        idx[i] = i;
    }
    (*env)->ReleaseByteArrayElements(env, pixels, src, JNI_ABORT);

    int count = 1;
    boxes[0].start = 0;
    boxes[0].end = n;
    while (count < colorNum) {
        int pick = -1, pickChannel = 0, best = 0;
        for (int b = 0; b < count; b++) {
            int channel;
            int s = spread(rgb, idx, boxes[b], &channel);
            if (s > best) {
                best = s;
                pick = b;
                pickChannel = channel;
            }
        }
        if (pick < 0) break; /* every box holds a single colour */
        Box box = boxes[pick];
        sort_box(rgb, idx, tmp, box, pickChannel);
#define VAL(i) rgb[idx[i] * 3 + pickChannel]
        int m = box.start + (box.end - box.start) / 2;
        if (VAL(m) == VAL(box.start)) {
            while (VAL(m) == VAL(m - 1)) m++;
        } else {
            while (VAL(m) == VAL(m - 1)) m--;
        }
#undef VAL
        boxes[pick].end = m;
        boxes[count].start = m;
        boxes[count].end = box.end;
        count++;
    }

    for (int b = 0; b < count; b++) {
        long sum[3] = {0, 0, 0};
        int size = boxes[b].end - boxes[b].start;
        for (int i = boxes[b].start; i < boxes[b].end; i++) {
            for (int c = 0; c < 3; c++) sum[c] += rgb[idx[i] * 3 + c];
            map[idx[i]] = b;
        }
        int r = (int) ((sum[0] + size / 2) / size);
        int g = (int) ((sum[1] + size / 2) / size);
        int bl = (int) ((sum[2] + size / 2) / size);
        palette[b] = (jint) (0xFF000000u | ((unsigned) r << 16) | ((unsigned) g << 8) | (unsigned) bl);
    }

    jobject result = NULL;
    jclass cls = (*env)->FindClass(env, "jni/util/ImageResultData");
    if (cls != NULL) {
        jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
        result = init != NULL ? (*env)->NewObject(env, cls, init) : NULL;
    }
    if (result != NULL) {
        jintArray colors = (*env)->NewIntArray(env, count);
        jintArray cells = (*env)->NewIntArray(env, n);
        if (colors != NULL && cells != NULL) {
            (*env)->SetIntArrayRegion(env, colors, 0, count, palette);
            (*env)->SetIntArrayRegion(env, cells, 0, n, (const jint *) map);
            (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "col", "I"), width);
            (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "row", "I"), height);
            (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "colors", "[I"), colors);
            (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "map", "[I"), cells);
        } else {
            result = NULL;
        }
    }
    free(rgb);
    free(idx);
    free(tmp);
    free(map);
    free(boxes);
    free(palette);
    return result;
}
