/*
 * Stand-in for libindoorlocation_wifi, the native indoor-location engine behind
 * com.velsanix.location.locator.JNIWrapper. The engine itself is not part of this project.
 * This library keeps the fingerprint data the app downloads (as files under the folder given to
 * jniStart). Once jniLocStart has started locating, jniLocGetLocationResult answers the surveyed
 * reference point whose RSSI pattern is nearest to the last scan (nearest neighbour over the
 * fingerprints "lon,lat,layer,rssi;..." of every transmitter in the scan, a missing reading counted
 * as -100 dBm); without a scan, or when no scanned transmitter is in the fingerprints, it answers
 * "no fix" (layerId -100). Steps and pressure readings are taken but do not move the answer. The
 * pedestrian dead-reckoning part counts steps from the acceleration: a step is a rise of the
 * acceleration's magnitude above 11 m/s^2 after it fell below 9 m/s^2, at least 250 ms after the
 * previous step.
 */
#include <jni.h>
#include <dirent.h>
#include <strings.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>

static char storage_dir[1024] = ".";
static int debug_on = 0;
static int locating = 0;

#define MAX_SCAN 128
static char scan_mac[MAX_SCAN][32];
static int scan_rssi[MAX_SCAN];
static int scan_count = 0;

static int pdr_on = 0;
static int pdr_steps = 0;
static int pdr_above = 0;
static long long pdr_last = 0;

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
    locating = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocStart(JNIEnv *env, jclass cls, jstring scene, jint mode, jboolean second)
{
    locating = 1;
    scan_count = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocSetScene(JNIEnv *env, jclass cls, jint scene)
{
    return 0;
}

/* One surveyed reference point: where it is and what it heard. */
#define MAX_POINTS 512
#define MAX_HEARD 64
struct point {
    double lon, lat;
    int layer, heard;
    char mac[MAX_HEARD][32];
    int rssi[MAX_HEARD];
};

static int find_point(struct point *points, int *count, double lon, double lat, int layer)
{
    for (int i = 0; i < *count; i++) {
        if (points[i].lon == lon && points[i].lat == lat && points[i].layer == layer) {
            return i;
        }
    }
    if (*count == MAX_POINTS) {
        return -1;
    }
    memset(&points[*count], 0, sizeof(struct point));
    points[*count].lon = lon;
    points[*count].lat = lat;
    points[*count].layer = layer;
    return (*count)++;
}

/* Reads one fingerprint store: entries of (1-byte length, MAC, big-endian int length, text). */
static void read_fingers(const char *path, struct point *points, int *count)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return;
    }
    unsigned char len, head[4];
    char mac[256];
    while (fread(&len, 1, 1, f) == 1 && fread(mac, 1, len, f) == len && fread(head, 1, 4, f) == 4) {
        mac[len] = '\0';
        long n = ((long) head[0] << 24) | (head[1] << 16) | (head[2] << 8) | head[3];
        char *text = (char *) malloc((size_t) n + 1);
        if (fread(text, 1, (size_t) n, f) != (size_t) n) {
            free(text);
            break;
        }
        text[n] = '\0';
        char *save = NULL;
        for (char *e = strtok_r(text, ";", &save); e != NULL; e = strtok_r(NULL, ";", &save)) {
            double lon, lat;
            int layer, rssi;
            if (sscanf(e, "%lf,%lf,%d,%d", &lon, &lat, &layer, &rssi) != 4) {
                continue;
            }
            int i = find_point(points, count, lon, lat, layer);
            if (i >= 0 && points[i].heard < MAX_HEARD) {
                snprintf(points[i].mac[points[i].heard], 32, "%s", mac);
                points[i].rssi[points[i].heard++] = rssi;
            }
        }
        free(text);
    }
    fclose(f);
}

JNIEXPORT jobject JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocGetLocationResult(JNIEnv *env, jclass cls)
{
    jclass pointClass = (*env)->FindClass(env, "com/autonavi/indoor/entity/WorldPoint");
    if (pointClass == NULL) {
        return NULL;
    }
    jmethodID ctor = (*env)->GetMethodID(env, pointClass, "<init>", "()V");
    jobject result = (*env)->NewObject(env, pointClass, ctor);
    int layer = -100;
    double lon = 0, lat = 0;
    struct point *points = (struct point *) malloc(sizeof(struct point) * MAX_POINTS);
    int count = 0;
    DIR *dir = locating && scan_count > 0 ? opendir(storage_dir) : NULL;
    if (dir != NULL) {
        struct dirent *d;
        while ((d = readdir(dir)) != NULL) {
            size_t n = strlen(d->d_name);
            if (strncmp(d->d_name, "finger_", 7) == 0 && n > 4 && strcmp(d->d_name + n - 4, ".dat") == 0) {
                char path[1400];
                snprintf(path, sizeof(path), "%s/%s", storage_dir, d->d_name);
                read_fingers(path, points, &count);
            }
        }
        closedir(dir);
    }
    double best = -1;
    for (int i = 0; i < count; i++) {
        double sum = 0;
        int common = 0;
        for (int s = 0; s < scan_count; s++) {
            int r = -100;
            for (int h = 0; h < points[i].heard; h++) {
                if (strcasecmp(points[i].mac[h], scan_mac[s]) == 0) {
                    r = points[i].rssi[h];
                    common++;
                    break;
                }
            }
            sum += (double) (scan_rssi[s] - r) * (scan_rssi[s] - r);
        }
        if (common > 0 && (best < 0 || sum < best)) {
            best = sum;
            lon = points[i].lon;
            lat = points[i].lat;
            layer = points[i].layer;
        }
    }
    free(points);
    (*env)->SetDoubleField(env, result, (*env)->GetFieldID(env, pointClass, "x", "D"), lon);
    (*env)->SetDoubleField(env, result, (*env)->GetFieldID(env, pointClass, "y", "D"), lat);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, pointClass, "layerId", "I"), layer);
    return result;
}

/* The scan as "mac#rssi$mac#rssi..."; it replaces the previous one. */
JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniLocUpdateScan(JNIEnv *env, jclass cls, jstring scan)
{
    const char *text = (*env)->GetStringUTFChars(env, scan, NULL);
    char *copy = strdup(text);
    (*env)->ReleaseStringUTFChars(env, scan, text);
    scan_count = 0;
    char *save = NULL;
    for (char *e = strtok_r(copy, "$", &save); e != NULL && scan_count < MAX_SCAN; e = strtok_r(NULL, "$", &save)) {
        char *hash = strchr(e, '#');
        if (hash == NULL) {
            continue;
        }
        *hash = '\0';
        snprintf(scan_mac[scan_count], 32, "%s", e);
        scan_rssi[scan_count++] = atoi(hash + 1);
    }
    free(copy);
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

/* ---- pedestrian dead reckoning ---- */

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniStartPDR(JNIEnv *env, jclass cls)
{
    pdr_on = 1;
    pdr_steps = 0;
    pdr_above = 0;
    pdr_last = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniStopPDR(JNIEnv *env, jclass cls)
{
    pdr_on = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniDestroy(JNIEnv *env, jclass cls)
{
    pdr_on = 0;
    locating = 0;
    scan_count = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniUpdateAcceleration(JNIEnv *env, jclass cls, jlong time,
        jfloat x, jfloat y, jfloat z, jfloat gx, jfloat gy, jfloat gz)
{
    if (!pdr_on) {
        return -1;
    }
    /* squared magnitude against 11^2 and 9^2 */
    double magnitude = (double) x * x + (double) y * y + (double) z * z;
    if (!pdr_above && magnitude > 121.0 && (pdr_steps == 0 || time - pdr_last >= 250000000LL)) {
        pdr_steps++;
        pdr_last = time;
        pdr_above = 1;
    } else if (pdr_above && magnitude < 81.0) {
        pdr_above = 0;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniGetStepNum(JNIEnv *env, jclass cls)
{
    return pdr_steps;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniUpdateMagnetic(JNIEnv *env, jclass cls, jlong time, jfloat x, jfloat y, jfloat z)
{
    return pdr_on ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniUpdateGravity(JNIEnv *env, jclass cls, jlong time, jfloat x, jfloat y, jfloat z)
{
    return pdr_on ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_velsanix_location_locator_JNIWrapper_jniUpdateGyro(JNIEnv *env, jclass cls, jlong time, jfloat x, jfloat y, jfloat z)
{
    return pdr_on ? 0 : -1;
}
