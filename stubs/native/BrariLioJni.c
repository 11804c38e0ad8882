/*
 * Stand-in for the native segmentation library libBrariLioJni.so, which no registry serves.
 * It answers every native method of brarilio.segment.TLSegment. The "model" is plain text:
 * the proto file gives the input width and height, the model file four numbers of a per-pixel
 * rule (wr wg wb bias); TL9 marks a pixel as the person (255) when wr*r + wg*g + wb*b + bias > 0.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* the input size the library is built for; a proto that asks for another size is refused */
#define INPUT_WIDTH 64
#define INPUT_HEIGHT 64

static int loaded = 0;
static float rule[4];
static int frameWidth, frameHeight;
static int testFlag;

/* next number in the file, skipping '#' comment lines and words; 0 at the end */
static int nextNumber(FILE *file, float *value) {
    int c;
    while ((c = fgetc(file)) != EOF) {
        if (c == '#') {
            while ((c = fgetc(file)) != EOF && c != '\n') {
            }
        } else if (c == '-' || c == '.' || (c >= '0' && c <= '9')) {
            ungetc(c, file);
            if (fscanf(file, "%f", value) == 1) {
                return 1;
            }
        }
    }
    return 0;
}

static int loadModel(JNIEnv *env, jstring protoPath, jstring modelPath) {
    loaded = 0;
    if (protoPath == NULL || modelPath == NULL) {
        return -1;
    }
    const char *proto = (*env)->GetStringUTFChars(env, protoPath, NULL);
    const char *model = (*env)->GetStringUTFChars(env, modelPath, NULL);
    FILE *protoFile = fopen(proto, "r");
    FILE *modelFile = fopen(model, "r");
    float width = 0, height = 0;
    int read = 0;
    if (protoFile != NULL && modelFile != NULL && nextNumber(protoFile, &width) && nextNumber(protoFile, &height)
            && (int) width == INPUT_WIDTH && (int) height == INPUT_HEIGHT) {
        while (read < 4 && nextNumber(modelFile, &rule[read])) {
            read++;
        }
    }
    if (protoFile != NULL) fclose(protoFile);
    if (modelFile != NULL) fclose(modelFile);
    (*env)->ReleaseStringUTFChars(env, protoPath, proto);
    (*env)->ReleaseStringUTFChars(env, modelPath, model);
    loaded = read == 4;
    return loaded ? 0 : -2;
}

JNIEXPORT jstring JNICALL Java_brarilio_segment_TLSegment_getSDKVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "2.1.0");
}

JNIEXPORT jint JNICALL Java_brarilio_segment_TLSegment_TL1(JNIEnv *env, jclass cls, jstring path) {
    return INPUT_WIDTH;
}

JNIEXPORT jint JNICALL Java_brarilio_segment_TLSegment_TL2(JNIEnv *env, jclass cls, jstring path) {
    return INPUT_HEIGHT;
}

JNIEXPORT jint JNICALL Java_brarilio_segment_TLSegment_TL3(JNIEnv *env, jclass cls, jboolean test) {
    testFlag = test;
    return 0;
}

JNIEXPORT jint JNICALL Java_brarilio_segment_TLSegment_TL4(JNIEnv *env, jclass cls, jint width, jint height) {
    frameWidth = width;
    frameHeight = height;
    return 0;
}

JNIEXPORT jint JNICALL Java_brarilio_segment_TLSegment_TL7(JNIEnv *env, jclass cls, jobject context,
        jobject assets, jstring path, jstring modelFile, jstring paramsFile) {
    return loadModel(env, modelFile, paramsFile);
}

JNIEXPORT jint JNICALL Java_brarilio_segment_TLSegment_TL8(JNIEnv *env, jclass cls, jobject context,
        jobject assets, jstring cpuHardware, jstring dirPath, jstring modelFile, jstring paramsFile) {
    return loadModel(env, modelFile, paramsFile);
}

/* called before every frame: the model stays loaded */
JNIEXPORT jint JNICALL Java_brarilio_segment_TLSegment_TL41(JNIEnv *env, jclass cls) {
    return loaded ? 0 : -1;
}

/* releases the model; 0 when one was loaded */
JNIEXPORT jint JNICALL Java_brarilio_segment_TLSegment_TL10(JNIEnv *env, jclass cls) {
    int status = loaded ? 0 : -1;
    loaded = 0;
    return status;
}

JNIEXPORT jintArray JNICALL Java_brarilio_segment_TLSegment_TL9(JNIEnv *env, jclass cls, jfloatArray data,
        jintArray profilingInfo) {
    int pixels = INPUT_WIDTH * INPUT_HEIGHT;
    if (!loaded || data == NULL || (*env)->GetArrayLength(env, data) < pixels * 3) {
        return NULL;
    }
    jintArray result = (*env)->NewIntArray(env, pixels);
    jfloat *rgb = (*env)->GetFloatArrayElements(env, data, NULL);
    jint *mask = (*env)->GetIntArrayElements(env, result, NULL);
    int person = 0;
    for (int i = 0; i < pixels; i++) {
        float value = rule[0] * rgb[3 * i] + rule[1] * rgb[3 * i + 1] + rule[2] * rgb[3 * i + 2] + rule[3];
        mask[i] = value > 0 ? 255 : 0;
        person += value > 0;
    }
    (*env)->ReleaseIntArrayElements(env, result, mask, 0);
    (*env)->ReleaseFloatArrayElements(env, data, rgb, JNI_ABORT);
    if (profilingInfo != NULL && (*env)->GetArrayLength(env, profilingInfo) >= 4) {
        jint info[4] = {INPUT_WIDTH, INPUT_HEIGHT, person, testFlag};
        (*env)->SetIntArrayRegion(env, profilingInfo, 0, 4, info);
    }
    return result;
}
