/*
 * Stand-in for libindoorlocation_wifi, the native indoor-location engine behind
 * com.velsanix.location.locator.JNIWrapper. The engine itself is not part of this project.
 * This library keeps the fingerprint data the app downloads (as files under the folder given to
 * jniStart) and takes the scans, steps and pressure readings, but it has no locating model, so
 * jniLocGetLocationResult always answers "no fix" (layerId -100).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>

static char storage_dir[1024] = ".";
static int debug_on = 0;

/* Creates the folder and its parents. */
static int make_dirs(const char *dir)
{
    char path[1024];
    snprintf(path, sizeof(path), "%s", dir);
    for (char *p = path + 1; *p; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(path, 0755);
            *p = '/';
        }
    }
    struct stat st;
    return mkdir(path, 0755) == 0 || (stat(path, &st) == 0 && S_ISDIR(st.st_mode)) ? 0 : -1;
}

static void finger_path(char *out, size_t size, const char *kind, int type, const char *bid)
{
    snprintf(out, size, "%s/finger_%d_%s.%s", storage_dir, type, bid, kind);
}

static int write_file(const char *path, const char *mode, const jbyte *data, jsize length)
{
    FILE *f = fopen(path, mode);
    if (f == NULL) {
        return -1;
    }
    size_t written = fwrite(data, 1, (size_t) length, f);
    fclose(f);
    return written == (size_t) length ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniSetDebug(JNIEnv *env, jclass cls, jboolean on)
{
    debug_on = on ? 1 : 0;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniStart(JNIEnv *env, jclass cls, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(storage_dir, sizeof(storage_dir), "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return make_dirs(storage_dir);
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniStop(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocStart(JNIEnv *env, jclass cls, jstring scene, jint mode, jboolean second)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocSetScene(JNIEnv *env, jclass cls, jint scene)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocGetLocationResult(JNIEnv *env, jclass cls)
{
    jclass pointClass = (*env)->FindClass(env, "com/autonavi/indoor/entity/WorldPoint");
    if (pointClass == NULL) {
        return NULL;
    }
    jmethodID ctor = (*env)->GetMethodID(env, pointClass, "<init>", "()V");
    jobject point = (*env)->NewObject(env, pointClass, ctor);
    (*env)->SetIntField(env, point, (*env)->GetFieldID(env, pointClass, "layerId", "I"), -100);
    return point;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocUpdateScan(JNIEnv *env, jclass cls, jstring scan)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocUpdateStep(JNIEnv *env, jclass cls, jint step, jdouble bearing)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocUpdatePress(JNIEnv *env, jclass cls, jdouble pressure)
{
    return 0;
}

/* The version blob of a building and radio type (1 BLE, 2 Wi-Fi) replaces the stored one. */
JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniSaveFingerVersion(JNIEnv *env, jclass cls, jint type, jstring bid, jbyteArray data)
{
    char path[1400];
    const char *b = (*env)->GetStringUTFChars(env, bid, NULL);
    finger_path(path, sizeof(path), "ver", type, b);
    (*env)->ReleaseStringUTFChars(env, bid, b);
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int result = write_file(path, "wb", bytes, length);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}

/* The stored version blob, or an empty array when there is none. */
JNIEXPORT jbyteArray JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLoadFingerVersion(JNIEnv *env, jclass cls, jint type, jstring bid)
{
    char path[1400];
    const char *b = (*env)->GetStringUTFChars(env, bid, NULL);
    finger_path(path, sizeof(path), "ver", type, b);
    (*env)->ReleaseStringUTFChars(env, bid, b);
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return (*env)->NewByteArray(env, 0);
    }
    fseek(f, 0, SEEK_END);
    long length = ftell(f);
    fseek(f, 0, SEEK_SET);
    jbyte *bytes = (jbyte *) malloc(length > 0 ? (size_t) length : 1);
    size_t read = fread(bytes, 1, (size_t) length, f);
    fclose(f);
    jbyteArray array = (*env)->NewByteArray(env, (jsize) read);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) read, bytes);
    free(bytes);
    return array;
}

/* Fingerprint entries of a building and radio type are appended to its store. */
JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniSaveFinger(JNIEnv *env, jclass cls, jint type, jstring bid, jstring version, jbyteArray data)
{
    char path[1400];
    const char *b = (*env)->GetStringUTFChars(env, bid, NULL);
    finger_path(path, sizeof(path), "dat", type, b);
    (*env)->ReleaseStringUTFChars(env, bid, b);
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int result = write_file(path, "ab", bytes, length);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}
