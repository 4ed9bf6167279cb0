/*
 * Stand-in for the vendor's native face SDK libFS_AndroidFaceSDK, which can't be had here. It
 * exports the JNI functions of the native methods of net.obvaria.mtfsdk.MtfAndroidArmBridge and
 * does simple work on its input: faces are blocks that differ from the background colour, features
 * are cell means of grey, liveness is the spread of grey. It holds no vendor key, so every licence
 * code is refused and the init functions never succeed.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SDK_INVALID_ARG (-51)
#define SDK_IMG_ARG_ERROR (-65)
#define SDK_LICENSE_DECRYPT_ERROR (-402)
#define FDDATA_LEN 21
#define MAX_FACE_COUNT 3
#define FEATURE_LEN 128

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_net_obvaria_mtfsdk_MtfAndroidArmBridge_##name

typedef struct {
    int left, top, width, height;
} box_t;

/* Settings are kept here, whatever handle a call gets. */
static int min_face_size = 0;
static int detect_threads = 1;
static int feature_threads = 1;
static int face_pos_flags[MAX_FACE_COUNT] = {1, 1, 1};

static int is_empty(JNIEnv *env, jbyteArray text) {
    jbyte first = 0;
    if ((*env)->GetArrayLength(env, text) > 0) {
        (*env)->GetByteArrayRegion(env, text, 0, 1, &first);
    }
    return first == 0;
}

static jint init(JNIEnv *env, jbyteArray code, jbyteArray key, jbyteArray serial, jlongArray handle) {
    if (!code || !key || !serial || !handle || is_empty(env, code) || is_empty(env, key)) {
        return SDK_INVALID_ARG;
    }
    return SDK_LICENSE_DECRYPT_ERROR;
}

/* Copies a valid BGR image into *pixels, or gives SDK_IMG_ARG_ERROR. */
static int get_image(JNIEnv *env, jbyteArray bgr, jint width, jint height, unsigned char **pixels) {
    if (!bgr || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, bgr) / 3 / width < height) {
        return SDK_IMG_ARG_ERROR;
    }
    *pixels = malloc((size_t) width * height * 3);
    (*env)->GetByteArrayRegion(env, bgr, 0, width * height * 3, (jbyte *) *pixels);
    return 0;
}

/* Reads the box at the start of rect; SDK_INVALID_ARG when rect is short or the box leaves the image. */
static int get_box(JNIEnv *env, jdoubleArray rect, jint width, jint height, box_t *box) {
    jdouble values[4];
    if (!rect || (*env)->GetArrayLength(env, rect) < 4) {
        return SDK_INVALID_ARG;
    }
    (*env)->GetDoubleArrayRegion(env, rect, 0, 4, values);
    box->left = (int) values[0];
    box->top = (int) values[1];
    box->width = (int) values[2];
    box->height = (int) values[3];
    if (box->left < 0 || box->top < 0 || box->width <= 0 || box->height <= 0
            || box->width > width - box->left || box->height > height - box->top) {
        return SDK_INVALID_ARG;
    }
    return 0;
}

/* Reads the image and the box of rect, and checks that out holds out_length values; pixels are kept only on success. */
static int get_input(JNIEnv *env, jbyteArray bgr, jint width, jint height, jdoubleArray rect, jarray out,
                     jsize out_length, unsigned char **pixels, box_t *box) {
    int ret = get_image(env, bgr, width, height, pixels);
    if (ret) {
        return ret;
    }
    ret = get_box(env, rect, width, height, box);
    if (!ret && (!out || (*env)->GetArrayLength(env, out) < out_length)) {
        ret = SDK_INVALID_ARG;
    }
    if (ret) {
        free(*pixels);
    }
    return ret;
}

static int is_face_pixel(const unsigned char *pixels, int index) {
    int c;
    for (c = 0; c < 3; c++) {
        if (abs(pixels[index * 3 + c] - pixels[c]) > 40) {
            return 1;
        }
    }
    return 0;
}

static double grey(const unsigned char *pixels, int index) {
    return (pixels[index * 3] + pixels[index * 3 + 1] + pixels[index * 3 + 2]) / 3.0;
}

/* Each run of adjacent columns holding face pixels is a face; returns how many are at least the min face size. */
static int find_faces(const unsigned char *pixels, int width, int height, box_t *faces) {
    int count = 0, x = 0, y;
    while (x < width) {
        box_t face = {x, height, 0, 0};
        int bottom = -1;
        for (; x < width; x++) {
            int found = 0;
            for (y = 0; y < height; y++) {
                if (is_face_pixel(pixels, y * width + x)) {
                    found = 1;
                    face.top = y < face.top ? y : face.top;
                    bottom = y > bottom ? y : bottom;
                }
            }
            if (!found) {
                break;
            }
        }
        face.width = x - face.left;
        face.height = bottom - face.top + 1;
        if (bottom >= 0 && face.width >= min_face_size && face.height >= min_face_size) {
            faces[count++] = face;
        }
        x++;
    }
    return count;
}

/* The 21 detection values of a box, in NativeFaceInfo.FieldIndex order. */
static void face_info(const unsigned char *pixels, int width, box_t box, jdouble *info) {
    int x, y, face_pixels = 0;
    double l = box.left, t = box.top, w = box.width, h = box.height;
    for (y = box.top; y < box.top + box.height; y++) {
        for (x = box.left; x < box.left + box.width; x++) {
            face_pixels += is_face_pixel(pixels, y * width + x);
        }
    }
    memset(info, 0, FDDATA_LEN * sizeof(jdouble));
    info[0] = l;
    info[1] = t;
    info[2] = w;
    info[3] = h;
    info[4] = l + 0.3 * w;
    info[5] = t + 0.4 * h;
    info[6] = l + 0.7 * w;
    info[7] = t + 0.4 * h;
    info[8] = l + 0.5 * w;
    info[9] = t + 0.6 * h;
    info[10] = l + 0.35 * w;
    info[11] = t + 0.8 * h;
    info[12] = l + 0.65 * w;
    info[13] = t + 0.8 * h;
    info[14] = (double) face_pixels / (box.width * box.height);
    info[20] = 1;
}

/* Writes all faces, or only the largest one, into rect; returns how many were written. */
static jint detect(JNIEnv *env, jbyteArray bgr, jint width, jint height, jdoubleArray rect, int max_only) {
    unsigned char *pixels;
    box_t *faces;
    jdouble info[FDDATA_LEN];
    int count, limit, i, largest = 0;
    int ret = get_image(env, bgr, width, height, &pixels);
    if (ret) {
        return ret;
    }
    if (!rect || (*env)->GetArrayLength(env, rect) < FDDATA_LEN) {
        free(pixels);
        return SDK_INVALID_ARG;
    }
    faces = malloc(sizeof(box_t) * width);
    count = find_faces(pixels, width, height, faces);
    limit = (*env)->GetArrayLength(env, rect) / FDDATA_LEN;
    limit = limit < MAX_FACE_COUNT ? limit : MAX_FACE_COUNT;
    if (max_only) {
        for (i = 1; i < count; i++) {
            if (faces[i].width * faces[i].height > faces[largest].width * faces[largest].height) {
                largest = i;
            }
        }
        faces[0] = faces[largest];
        limit = 1;
    }
    count = count < limit ? count : limit;
    for (i = 0; i < count; i++) {
        face_info(pixels, width, faces[i], info);
        (*env)->SetDoubleArrayRegion(env, rect, i * FDDATA_LEN, FDDATA_LEN, info);
    }
    free(faces);
    free(pixels);
    return count;
}

/* The feature of the box: mean grey of 8 x 16 cells, centred and scaled to unit length. */
static jint extract(JNIEnv *env, jbyteArray bgr, jint width, jint height, jdoubleArray rect, jarray out,
                    jsize out_length, double *feature) {
    unsigned char *pixels;
    box_t box;
    int row, col, x, y, ret = get_input(env, bgr, width, height, rect, out, out_length, &pixels, &box);
    double mean = 0, length = 0;
    if (ret) {
        return ret;
    }
    for (row = 0; row < 8; row++) {
        for (col = 0; col < 16; col++) {
            int y0 = box.top + row * box.height / 8, y1 = box.top + (row + 1) * box.height / 8;
            int x0 = box.left + col * box.width / 16, x1 = box.left + (col + 1) * box.width / 16;
            double sum = 0;
            y1 = y1 > y0 ? y1 : y0 + 1;
            x1 = x1 > x0 ? x1 : x0 + 1;
            for (y = y0; y < y1; y++) {
                for (x = x0; x < x1; x++) {
                    sum += grey(pixels, y * width + x);
                }
            }
            feature[row * 16 + col] = sum / ((y1 - y0) * (x1 - x0));
            mean += feature[row * 16 + col] / FEATURE_LEN;
        }
    }
    for (x = 0; x < FEATURE_LEN; x++) {
        feature[x] -= mean;
        length += feature[x] * feature[x];
    }
    for (x = 0; x < FEATURE_LEN && length > 0; x++) {
        feature[x] /= sqrt(length);
    }
    free(pixels);
    return 0;
}

static double cosine(const double *a, const double *b, int length) {
    double dot = 0, aa = 0, bb = 0;
    int i;
    for (i = 0; i < length; i++) {
        dot += a[i] * b[i];
        aa += a[i] * a[i];
        bb += b[i] * b[i];
    }
    return aa > 0 && bb > 0 ? dot / sqrt(aa * bb) : 0;
}

static jstring version(JNIEnv *env, const char *module) {
    char text[80];
    snprintf(text, sizeof(text), "FS_AndroidFaceSDK stand-in, %s 1.0", module);
    return (*env)->NewStringUTF(env, text);
}

JNI(jint, FSGetDevicesSerial)(JNIEnv *env, jclass cls, jbyteArray deviceInfo, jbyteArray serialBuffer) {
    unsigned long long hash = 14695981039346656037ULL;
    char serial[17];
    jbyte *info;
    jsize i, length;
    if (!deviceInfo || is_empty(env, deviceInfo) || !serialBuffer
            || (*env)->GetArrayLength(env, serialBuffer) < 17) {
        return SDK_INVALID_ARG;
    }
    length = (*env)->GetArrayLength(env, deviceInfo);
    info = (*env)->GetByteArrayElements(env, deviceInfo, NULL);
    for (i = 0; i < length && info[i]; i++) {
        hash = (hash ^ (unsigned char) info[i]) * 1099511628211ULL;
    }
    (*env)->ReleaseByteArrayElements(env, deviceInfo, info, JNI_ABORT);
    snprintf(serial, sizeof(serial), "%016llX", hash);
    (*env)->SetByteArrayRegion(env, serialBuffer, 0, 17, (jbyte *) serial);
    return 0;
}

JNI(jint, FDInit)(JNIEnv *env, jclass cls, jbyteArray code, jbyteArray key, jbyteArray serial, jstring s, jlongArray handle) {
    return init(env, code, key, serial, handle);
}

JNI(jint, FFInit)(JNIEnv *env, jclass cls, jbyteArray code, jbyteArray key, jbyteArray serial, jstring s, jlongArray handle) {
    return init(env, code, key, serial, handle);
}

JNI(jint, FLInit)(JNIEnv *env, jclass cls, jbyteArray code, jbyteArray key, jbyteArray serial, jlongArray handle) {
    return init(env, code, key, serial, handle);
}

JNI(void, FDDestroy)(JNIEnv *env, jclass cls, jlong handle) {
}

JNI(void, FFDestroy)(JNIEnv *env, jclass cls, jlong handle) {
}

JNI(void, FLDestroy)(JNIEnv *env, jclass cls, jlong handle) {
}

JNI(jint, FDDetect)(JNIEnv *env, jclass cls, jlong handle, jbyteArray bgr, jint width, jint height, jint direction, jdoubleArray rect) {
    return detect(env, bgr, width, height, rect, 0);
}

JNI(jint, FDDetectMaxFace)(JNIEnv *env, jclass cls, jlong handle, jbyteArray bgr, jint width, jint height, jint direction, jdoubleArray rect) {
    return detect(env, bgr, width, height, rect, 1);
}

JNI(jint, FDGetDetectInfo)(JNIEnv *env, jclass cls, jlong handle, jbyteArray bgr, jint width, jint height, jdoubleArray rect, jdoubleArray rectinfo) {
    unsigned char *pixels;
    box_t box;
    jdouble info[FDDATA_LEN];
    int ret = get_input(env, bgr, width, height, rect, rectinfo, FDDATA_LEN, &pixels, &box);
    if (ret) {
        return ret;
    }
    face_info(pixels, width, box, info);
    (*env)->SetDoubleArrayRegion(env, rectinfo, 0, FDDATA_LEN, info);
    free(pixels);
    return 0;
}

JNI(jint, FDSetMinFaceSize)(JNIEnv *env, jclass cls, jlong handle, jint size) {
    if (size < 0) {
        return SDK_INVALID_ARG;
    }
    min_face_size = size;
    return 0;
}

JNI(jint, FDSetThreadsNumber)(JNIEnv *env, jclass cls, jlong handle, jint number) {
    if (number <= 0) {
        return SDK_INVALID_ARG;
    }
    detect_threads = number;
    return 0;
}

JNI(jint, FFSetThreadsNumber)(JNIEnv *env, jclass cls, jlong handle, jint number) {
    if (number <= 0) {
        return SDK_INVALID_ARG;
    }
    feature_threads = number;
    return 0;
}

JNI(jstring, FDgetVersion)(JNIEnv *env, jclass cls) {
    return version(env, "detect");
}

JNI(jstring, FFgetVersion)(JNIEnv *env, jclass cls) {
    return version(env, "feature");
}

JNI(jint, FFFeaExtract)(JNIEnv *env, jclass cls, jlong handle, jbyteArray bgr, jint width, jint height, jdoubleArray feature, jdoubleArray rect) {
    double values[FEATURE_LEN];
    int ret = extract(env, bgr, width, height, rect, feature, FEATURE_LEN, values);
    if (!ret) {
        (*env)->SetDoubleArrayRegion(env, feature, 0, FEATURE_LEN, values);
    }
    return ret;
}

JNI(jint, FFFeaExtractByte)(JNIEnv *env, jclass cls, jlong handle, jbyteArray bgr, jint width, jint height, jbyteArray feature, jdoubleArray rect) {
    double values[FEATURE_LEN];
    float floats[FEATURE_LEN];
    int i, ret = extract(env, bgr, width, height, rect, feature, FEATURE_LEN * 4, values);
    if (!ret) {
        for (i = 0; i < FEATURE_LEN; i++) {
            floats[i] = (float) values[i];
        }
        (*env)->SetByteArrayRegion(env, feature, 0, FEATURE_LEN * 4, (jbyte *) floats);
    }
    return ret;
}

JNI(jdouble, FFSimilarity)(JNIEnv *env, jclass cls, jdoubleArray feature1, jdoubleArray feature2) {
    jdouble *a, *b;
    double similarity;
    jsize length;
    if (!feature1 || !feature2 || (length = (*env)->GetArrayLength(env, feature1)) != (*env)->GetArrayLength(env, feature2)) {
        return 0;
    }
    a = (*env)->GetDoubleArrayElements(env, feature1, NULL);
    b = (*env)->GetDoubleArrayElements(env, feature2, NULL);
    similarity = cosine(a, b, length);
    (*env)->ReleaseDoubleArrayElements(env, feature1, a, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, feature2, b, JNI_ABORT);
    return similarity;
}

JNI(jdouble, FFSimilarityByte)(JNIEnv *env, jclass cls, jbyteArray feature1, jbyteArray feature2) {
    double *a, *b, similarity;
    float value;
    jbyte *bytes1, *bytes2;
    jsize length, i;
    if (!feature1 || !feature2 || (length = (*env)->GetArrayLength(env, feature1)) != (*env)->GetArrayLength(env, feature2)) {
        return 0;
    }
    length /= 4;
    a = malloc(sizeof(double) * (length + 1));
    b = malloc(sizeof(double) * (length + 1));
    bytes1 = (*env)->GetByteArrayElements(env, feature1, NULL);
    bytes2 = (*env)->GetByteArrayElements(env, feature2, NULL);
    for (i = 0; i < length; i++) {
        memcpy(&value, bytes1 + i * 4, 4);
        a[i] = value;
        memcpy(&value, bytes2 + i * 4, 4);
        b[i] = value;
    }
    (*env)->ReleaseByteArrayElements(env, feature1, bytes1, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, feature2, bytes2, JNI_ABORT);
    similarity = cosine(a, b, length);
    free(a);
    free(b);
    return similarity;
}

JNI(jint, FSFacePosInterrelate)(JNIEnv *env, jclass cls, jlong handle, jint faceNums, jdouble rect_rate, jdoubleArray faceRect, jdoubleArray faceRectInfo) {
    jdouble rects[MAX_FACE_COUNT * FDDATA_LEN], kept[MAX_FACE_COUNT];
    double largest = 0;
    int i, count = 0;
    if (faceNums < 0 || faceNums > MAX_FACE_COUNT || !faceRect || !faceRectInfo
            || (*env)->GetArrayLength(env, faceRect) < faceNums * FDDATA_LEN
            || (*env)->GetArrayLength(env, faceRectInfo) < faceNums) {
        return SDK_INVALID_ARG;
    }
    (*env)->GetDoubleArrayRegion(env, faceRect, 0, faceNums * FDDATA_LEN, rects);
    for (i = 0; i < faceNums; i++) {
        double area = rects[i * FDDATA_LEN + 2] * rects[i * FDDATA_LEN + 3];
        largest = area > largest ? area : largest;
    }
    for (i = 0; i < faceNums; i++) {
        double area = rects[i * FDDATA_LEN + 2] * rects[i * FDDATA_LEN + 3];
        kept[i] = area >= rect_rate * largest && face_pos_flags[i] != 0;
        count += (int) kept[i];
    }
    (*env)->SetDoubleArrayRegion(env, faceRectInfo, 0, faceNums, kept);
    return count;
}

JNI(jint, FSSetFacePosStatus)(JNIEnv *env, jclass cls, jlong handle, jint facePos, jint flag) {
    if (facePos < 0 || facePos >= MAX_FACE_COUNT) {
        return SDK_INVALID_ARG;
    }
    face_pos_flags[facePos] = flag;
    return 0;
}

JNI(jint, FLProcess)(JNIEnv *env, jclass cls, jlong handle, jbyteArray bgr, jint width, jint height, jdoubleArray rect, jdoubleArray score) {
    unsigned char *pixels;
    box_t box;
    double sum = 0, squares = 0, n, value;
    int x, y, ret = get_input(env, bgr, width, height, rect, score, 1, &pixels, &box);
    if (ret) {
        return ret;
    }
    for (y = box.top; y < box.top + box.height; y++) {
        for (x = box.left; x < box.left + box.width; x++) {
            value = grey(pixels, y * width + x);
            sum += value;
            squares += value * value;
        }
    }
    n = (double) box.width * box.height;
    value = sqrt(fmax(squares / n - (sum / n) * (sum / n), 0)) / 128;
    (*env)->SetDoubleArrayRegion(env, score, 0, 1, &value);
    free(pixels);
    return value >= 0.1;
}
