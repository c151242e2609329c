/*
 * Stand-in for the app's native map engine (libSmartNozzleDemo), which is not part of this
 * project: the real one is an OpenGL ES renderer with the field simulation behind it. This file
 * only gives Smartjni's natives a body that keeps what each call hands in as the engine's state
 * and reports the call and the resulting state, one line each, through android.util.Log under
 * the tag "SmartNozzleEngine". It draws nothing.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FIELD_DIR "/mnt/sdcard/SmartNozzle/"

static int winW, winH;
static int panX, panY;
static float zoom = 1.0f;
static float speed;
static float headX, headY;
static int headingView, follow, pointA, pointB, autoSteer;
static float lightBarWidth;
static long imageSize;
static unsigned char *coverage;
static long coverageSize;

static void report(JNIEnv *env, const char *fmt, ...) {
    char line[256];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "SmartNozzleEngine"),
                                (*env)->NewStringUTF(env, line));
}

/* Reads a whole working file; returns its size, or -1 when it can't be read. */
static long readFile(const char *path, unsigned char **data) {
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    rewind(f);
    *data = malloc(size > 0 ? size : 1);
    size = (long) fread(*data, 1, size, f);
    fclose(f);
    return size;
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_zenberex_h_SmartNozzleDemo_Smartjni_##name

NATIVE(void, debugLoad)(JNIEnv *env, jclass c) {
    unsigned char *image = NULL;
    imageSize = readFile(FIELD_DIR "image.img", &image);
    free(image);
    free(coverage);
    coverage = NULL;
    coverageSize = readFile(FIELD_DIR "coverage.img", &coverage);
    report(env, "debugLoad image=%ld coverage=%ld", imageSize, coverageSize);
}

NATIVE(void, init)(JNIEnv *env, jclass c) {
    panX = panY = 0;
    zoom = 1.0f;
    speed = 0.0f;
    headX = 0.0f;
    headY = 1.0f;
    headingView = follow = pointA = pointB = autoSteer = 0;
    report(env, "init heading=%.3f,%.3f", headX, headY);
}

NATIVE(void, initGraphicsContext)(JNIEnv *env, jclass c) {
    report(env, "initGraphicsContext");
}

NATIVE(void, setWindowSize)(JNIEnv *env, jclass c, jint h, jint w) {
    winH = h;
    winW = w;
    report(env, "setWindowSize h=%d w=%d", winH, winW);
}

NATIVE(void, draw)(JNIEnv *env, jclass c) {
    report(env, "draw window=%d,%d pan=%d,%d zoom=%.3f", winH, winW, panX, panY, zoom);
}

NATIVE(void, translate)(JNIEnv *env, jclass c, jint dx, jint dy) {
    panX += dx;
    panY += dy;
    report(env, "translate %d,%d pan=%d,%d", dx, dy, panX, panY);
}

/* Zooms about the screen point (x, y): that point stays where it is on the screen. */
NATIVE(void, scale)(JNIEnv *env, jclass c, jfloat factor, jint x, jint y) {
    zoom *= factor;
    panX = (int) lroundf(x - (x - panX) * factor);
    panY = (int) lroundf(y - (y - panY) * factor);
    report(env, "scale %.3f at %d,%d zoom=%.3f pan=%d,%d", factor, x, y, zoom, panX, panY);
}

NATIVE(void, resetField)(JNIEnv *env, jclass c) {
    if (coverage) memset(coverage, 0, coverageSize);
    report(env, "resetField coverage cleared=%ld", coverageSize);
}

NATIVE(void, toggleFollow)(JNIEnv *env, jclass c) {
    follow = !follow;
    report(env, "toggleFollow follow=%d", follow);
}

NATIVE(void, reqSpeed)(JNIEnv *env, jclass c, jfloat s) {
    speed = s;
    report(env, "reqSpeed speed=%.3f", speed);
}

NATIVE(void, reqHeading)(JNIEnv *env, jclass c, jfloat x, jfloat y) {
    headX = x;
    headY = y;
    report(env, "reqHeading heading=%.3f,%.3f", headX, headY);
}

NATIVE(jfloat, getReqHeadingX)(JNIEnv *env, jclass c) {
    report(env, "getReqHeadingX x=%.3f", headX);
    return headX;
}

NATIVE(jfloat, getReqHeadingY)(JNIEnv *env, jclass c) {
    report(env, "getReqHeadingY y=%.3f", headY);
    return headY;
}

NATIVE(void, ReqHeadingView)(JNIEnv *env, jclass c, jboolean on) {
    headingView = on ? 1 : 0;
    report(env, "ReqHeadingView view=%d", headingView);
}

NATIVE(void, StartAS)(JNIEnv *env, jclass c) {
    autoSteer = 1;
    report(env, "StartAS autoSteer=%d", autoSteer);
}

NATIVE(void, setLightBarWidth)(JNIEnv *env, jclass c, jfloat width) {
    lightBarWidth = width;
    report(env, "setLightBarWidth width=%.3f", lightBarWidth);
}

NATIVE(void, clearControl)(JNIEnv *env, jclass c) {
    pointA = pointB = 0;
    report(env, "clearControl A=%d B=%d", pointA, pointB);
}

NATIVE(void, setAControl)(JNIEnv *env, jclass c) {
    pointA = 1;
    report(env, "setAControl A=%d B=%d", pointA, pointB);
}

NATIVE(void, setBControl)(JNIEnv *env, jclass c) {
    pointB = 1;
    report(env, "setBControl A=%d B=%d", pointA, pointB);
}
