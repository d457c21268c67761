/*
 * Stand-in for libindoorLocation, the offline locating engine behind
 * com.velsanix.navigation.location.services.main.offline.LocationEvaluator. The engine itself is
 * not part of this project. This library keeps the engine's life cycle, takes the positions and
 * steps the app feeds it, and answers with the last position given (its floor from the altitude
 * argument, its heading from the last step); before any position it answers "no fix" (floor -1).
 * It has no route model: matching returns the point unchanged. It replays a recorded sensor log
 * (one JSON record {"type":n,"data":[...]} per line) by handing each line to the static
 * handleJsonMessage(String) of the object given to initializeSimulatorJni, paced by the records'
 * "datetime" (ms) divided by the speed.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int have_position = 0;
static double pos_x, pos_y, pos_floor, pos_accuracy, heading;
static long long pos_time;

/* ---- little-endian access to the LocalizationResult buffer (see LocalizationResultTable) ---- */

static void put_u32(jbyte *b, int32_t off, uint32_t v)
{
    for (int i = 0; i < 4; i++) b[off + i] = (jbyte) ((v >> (8 * i)) & 0xff);
}

static void put_u64(jbyte *b, int32_t off, uint64_t v)
{
    for (int i = 0; i < 8; i++) b[off + i] = (jbyte) ((v >> (8 * i)) & 0xff);
}

static int32_t get_i32(const jbyte *b, int32_t off)
{
    uint32_t v = 0;
    for (int i = 0; i < 4; i++) v |= ((uint32_t) (uint8_t) b[off + i]) << (8 * i);
    return (int32_t) v;
}

static void put_double(jbyte *b, int32_t off, double d)
{
    uint64_t v;
    memcpy(&v, &d, sizeof v);
    put_u64(b, off, v);
}

static void put_float(jbyte *b, int32_t off, float f)
{
    uint32_t v;
    memcpy(&v, &f, sizeof v);
    put_u32(b, off, v);
}

/* ---- life cycle and configuration ---- */

#define LE(name) Java_com_velsanix_navigation_location_services_main_offline_LocationEvaluator_##name

JNIEXPORT jint JNICALL LE(initializeJni)(JNIEnv *env, jclass cls, jobject obj, jstring path) { return 0; }
JNIEXPORT jint JNICALL LE(launchJni)(JNIEnv *env, jclass cls, jstring path) { return 0; }
JNIEXPORT jint JNICALL LE(startJni)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL LE(stopJni)(JNIEnv *env, jclass cls) { return 0; }

/* A relaunch (shutdown, then launch and start) keeps the last position; finalizing drops it. */
JNIEXPORT jint JNICALL LE(shutdownJni)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jint JNICALL LE(finalizeJni)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    have_position = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}
JNIEXPORT void JNICALL LE(setAssetManagerJni)(JNIEnv *env, jclass cls, jobject assets) { }
JNIEXPORT jint JNICALL LE(createConfigOptionsJni)(JNIEnv *env, jclass cls, jstring key, jstring value) { return 0; }
JNIEXPORT jint JNICALL LE(setConfigOptionsTextJni)(JNIEnv *env, jclass cls, jstring key, jstring sub, jstring value) { return 0; }

/* ---- inputs ---- */

/* latitude, longitude, altitude (the floor), heading, speed, time. */
JNIEXPORT void JNICALL LE(putPositionDataJni)(JNIEnv *env, jclass cls, jdouble latitude, jdouble longitude,
                                              jdouble altitude, jdouble direction, jint speed, jlong time)
{
    pthread_mutex_lock(&lock);
    pos_x = longitude;
    pos_y = latitude;
    pos_floor = altitude;
    pos_accuracy = 0;
    pos_time = time;
    have_position = 1;
    pthread_mutex_unlock(&lock);
}

/* step length, heading (whole degrees), time. */
JNIEXPORT void JNICALL LE(putPedDataJni)(JNIEnv *env, jclass cls, jdouble length, jint direction, jlong time)
{
    pthread_mutex_lock(&lock);
    heading = direction;
    pthread_mutex_unlock(&lock);
}

/* ---- results ---- */

JNIEXPORT jint JNICALL LE(updateLocalizationResultJni)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jint JNICALL LE(getLocalizationResultFlatBufferJni)(JNIEnv *env, jclass cls, jint track, jbyteArray data)
{
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    int32_t t = get_i32(b, 0);
    if (t <= 0 || t + 184 > length) {
        (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
        return -1;
    }
    pthread_mutex_lock(&lock);
    put_u64(b, t, (uint64_t) pos_time);
    put_double(b, t + 8, have_position ? pos_x : 0.0);
    put_double(b, t + 16, have_position ? pos_y : 0.0);
    put_float(b, t + 24, 0.0f);
    put_u32(b, t + 32, (uint32_t) (int32_t) pos_accuracy);
    put_u32(b, t + 40, 0);
    put_u32(b, t + 48, have_position ? 3 : 0);
    put_float(b, t + 56, (float) heading);
    put_float(b, t + 64, (float) pos_accuracy);
    put_u32(b, t + 72, (uint32_t) (have_position ? (int32_t) pos_floor : -1));
    put_u32(b, t + 80, (uint32_t) have_position);
    put_u32(b, t + 88, 0);
    put_u32(b, t + 96, 0);
    put_double(b, t + 104, pos_x);
    put_double(b, t + 112, pos_y);
    put_double(b, t + 120, pos_x);
    put_double(b, t + 128, pos_y);
    pthread_mutex_unlock(&lock);
    /* No route coordinates and no geofence name. */
    int32_t coords = get_i32(b, t + 160);
    if (coords > 0 && coords + 4 <= length) put_u32(b, coords, 0);
    int32_t name = get_i32(b, t + 176);
    if (name > 0 && name + 4 <= length) put_u32(b, name, 0);
    (*env)->ReleaseByteArrayElements(env, data, b, 0);
    return 0;
}

JNIEXPORT jstring JNICALL LE(getCheckPointResultJni)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

/* ---- route matching ---- */

JNIEXPORT jint JNICALL LE(startRouteMatchExJni)(JNIEnv *env, jclass cls, jstring route, jint mode) { return 0; }
JNIEXPORT jint JNICALL LE(stopRouteMatchExJni)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jobject JNICALL LE(matchLocationPointExJni)(JNIEnv *env, jclass cls, jdouble x, jdouble y, jdouble floor,
                                                     jdouble angle, jdouble confidence, jlong time)
{
    jclass pointClass = (*env)->FindClass(env, "com/velsanix/location/entity/JniWorldPoint");
    if (pointClass == NULL) {
        return NULL;
    }
    jobject point = (*env)->NewObject(env, pointClass, (*env)->GetMethodID(env, pointClass, "<init>", "()V"));
    (*env)->SetDoubleField(env, point, (*env)->GetFieldID(env, pointClass, "x", "D"), x);
    (*env)->SetDoubleField(env, point, (*env)->GetFieldID(env, pointClass, "y", "D"), y);
    (*env)->SetDoubleField(env, point, (*env)->GetFieldID(env, pointClass, "angle", "D"), angle);
    return point;
}

/* ---- sensor-log replay ---- */

static JavaVM *vm = NULL;
static jclass sim_class = NULL;
static jmethodID sim_method = NULL;
static char **sim_lines = NULL;
static int sim_count = 0;
static double sim_speed = 1.0;
static volatile int sim_running = 0;

JNIEXPORT jint JNICALL LE(initializeSimulatorJni)(JNIEnv *env, jclass cls, jobject target)
{
    (*env)->GetJavaVM(env, &vm);
    jclass c = (*env)->GetObjectClass(env, target);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "handleJsonMessage", "(Ljava/lang/String;)V");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    if (sim_class != NULL) {
        (*env)->DeleteGlobalRef(env, sim_class);
    }
    sim_class = (jclass) (*env)->NewGlobalRef(env, c);
    sim_method = m;
    return 0;
}

JNIEXPORT jint JNICALL LE(loadSimulateDataJni)(JNIEnv *env, jclass cls, jstring path, jint rid)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return -1;
    }
    /* a new log replaces the one loaded before */
    for (int i = 0; i < sim_count; i++) free(sim_lines[i]);
    sim_count = 0;
    char *line = NULL;
    size_t cap = 0;
    ssize_t n;
    while ((n = getline(&line, &cap, f)) > 0) {
        while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r')) line[--n] = '\0';
        if (n == 0) continue;
        sim_lines = (char **) realloc(sim_lines, sizeof(char *) * (sim_count + 1));
        sim_lines[sim_count++] = strdup(line);
    }
    free(line);
    fclose(f);
    return sim_count;
}

static long long record_time(const char *line)
{
    const char *p = strstr(line, "\"datetime\"");
    if (p == NULL) return -1;
    p = strchr(p, ':');
    return p == NULL ? -1 : atoll(p + 1);
}

static void *replay(void *arg)
{
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != 0) {
        return NULL;
    }
    long long last = -1;
    for (int i = 0; i < sim_count && sim_running; i++) {
        long long t = record_time(sim_lines[i]);
        if (last >= 0 && t > last) {
            long long wait = (long long) ((t - last) / sim_speed);
            if (wait > 2000) wait = 2000;
            usleep((useconds_t) (wait * 1000));
        }
        if (t >= 0) last = t;
        jstring s = (*env)->NewStringUTF(env, sim_lines[i]);
        (*env)->CallStaticVoidMethod(env, sim_class, sim_method, s);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, s);
    }
    sim_running = 0;
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNICALL LE(startSimulatorJni)(JNIEnv *env, jclass cls, jdouble speed)
{
    if (sim_class == NULL || sim_running) {
        return -1;
    }
    sim_speed = speed > 0 ? speed : 1.0;
    sim_running = 1;
    pthread_t thread;
    if (pthread_create(&thread, NULL, replay, NULL) != 0) {
        sim_running = 0;
        return -1;
    }
    pthread_detach(thread);
    return 0;
}
