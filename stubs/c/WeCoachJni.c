/*
 * Stand-in for the WeCoach native algorithm library libWeCoachJni.so (the JNI functions of
 * com.eldevik.algorithm.Algorithm). Plain computation from its input, no signal processing.
 *
 * Sample format of the WeCoach device (shared with the app's BlueToothController): the BLE
 * notification value is a byte array, handed over as the unsigned bytes in an int[]:
 *   [0] = 0xA5 header, [1] = heart rate (bpm), [2] = step frequency (steps/min), [3] = battery (%).
 *
 * Two independent states: heartTranslate/heartInitAlg/heartGet*Output/heartGetHrSigRawTimeDomain and
 * the same names with "2". For each state:
 *   heartInitAlg()                 clears the state.
 *   heartTranslate(samples)        stores the packet as the last one; a valid packet (length >= 4,
 *                                  header 0xA5) adds its heart rate and step frequency to the running
 *                                  sums; every int of every call is appended to the raw sample history.
 *   heartGetHeartRateOutput()      average of the heart rates of the valid packets since init (0 if none).
 *   heartGetCadanceOutput()        likewise for the step frequency.
 *   heartGetHrSigRawTimeDomain(n)  float[n]: the last n raw sample values received, oldest first, the
 *                                  most recent at the end; leading zeros where fewer were received.
 * translate(samples) stores the packet as the last one of the first state (no averaging) and returns
 * its battery percent; for an invalid packet the last valid battery percent (0 if none yet).
 * setAlg(alg) only remembers the value.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define HEADER 0xA5
#define PACKET_LEN 4
#define RAW_CAPACITY 8192
#define UNUSED(x) (void) (x)

typedef struct {
    double hr_sum;
    double cadence_sum;
    long count;
    int last_packet[PACKET_LEN];
    int has_last_packet;
    int raw[RAW_CAPACITY];  /* ring buffer */
    long raw_total;         /* samples received since init */
} heart_state;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static heart_state states[2];
static int last_battery = 0;
static int alg = 0;

static int read_samples(JNIEnv *env, jintArray array, jint **out, jsize *len) {
    if (array == NULL) {
        *out = NULL;
        *len = 0;
        return 0;
    }
    *len = (*env)->GetArrayLength(env, array);
    *out = (*env)->GetIntArrayElements(env, array, NULL);
    return *out != NULL;
}

static int is_valid(const jint *s, jsize len) {
    return s != NULL && len >= PACKET_LEN && (s[0] & 0xFF) == HEADER;
}

static void init_state(heart_state *st) {
    memset(st, 0, sizeof(*st));
}

static void store_last(heart_state *st, const jint *s, jsize len) {
    if (!is_valid(s, len)) {
        return;
    }
    for (int i = 0; i < PACKET_LEN; i++) {
        st->last_packet[i] = s[i] & 0xFF;
    }
    st->has_last_packet = 1;
}

static void translate_into(JNIEnv *env, heart_state *st, jintArray array) {
    jint *s;
    jsize len;
    if (!read_samples(env, array, &s, &len)) {
        return;
    }
    pthread_mutex_lock(&lock);
    for (jsize i = 0; i < len; i++) {
        st->raw[st->raw_total % RAW_CAPACITY] = s[i];
        st->raw_total++;
    }
    if (is_valid(s, len)) {
        store_last(st, s, len);
        st->hr_sum += s[1] & 0xFF;
        st->cadence_sum += s[2] & 0xFF;
        st->count++;
        last_battery = s[3] & 0xFF;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseIntArrayElements(env, array, s, JNI_ABORT);
}

static jfloat average(const heart_state *st, int cadence) {
    jfloat result;
    pthread_mutex_lock(&lock);
    if (st->count == 0) {
        result = 0.0f;
    } else {
        result = (jfloat) ((cadence ? st->cadence_sum : st->hr_sum) / (double) st->count);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

static jfloatArray raw_time_domain(JNIEnv *env, const heart_state *st, jint size) {
    if (size < 0) {
        size = 0;
    }
    jfloatArray result = (*env)->NewFloatArray(env, size);
    if (result == NULL || size == 0) {
        return result;
    }
    jfloat *values = (*env)->GetFloatArrayElements(env, result, NULL);
    if (values == NULL) {
        return result;
    }
    pthread_mutex_lock(&lock);
    long available = st->raw_total < RAW_CAPACITY ? st->raw_total : RAW_CAPACITY;
    long n = available < size ? available : size;
    long zeros = size - n;
    for (long i = 0; i < zeros; i++) {
        values[i] = 0.0f;
    }
    for (long i = 0; i < n; i++) {
        long index = st->raw_total - n + i;  /* oldest of the last n first */
        values[zeros + i] = (jfloat) st->raw[index % RAW_CAPACITY];
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseFloatArrayElements(env, result, values, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_setAlg(JNIEnv *env, jclass clazz, jint value) {
    UNUSED(env);
    UNUSED(clazz);
    pthread_mutex_lock(&lock);
    alg = value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartTranslate(JNIEnv *env, jclass clazz, jintArray samples) {
    UNUSED(env);
    UNUSED(clazz);
    translate_into(env, &states[0], samples);
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartInitAlg(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
    pthread_mutex_lock(&lock);
    init_state(&states[0]);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetHeartRateOutput(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
    return average(&states[0], 0);
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetCadanceOutput(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
    return average(&states[0], 1);
}

JNIEXPORT jfloatArray JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetHrSigRawTimeDomain(JNIEnv *env, jclass clazz, jint size) {
    UNUSED(env);
    UNUSED(clazz);
    return raw_time_domain(env, &states[0], size);
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartTranslate2(JNIEnv *env, jclass clazz, jintArray samples) {
    UNUSED(env);
    UNUSED(clazz);
    translate_into(env, &states[1], samples);
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartInitAlg2(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
    pthread_mutex_lock(&lock);
    init_state(&states[1]);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetHeartRateOutput2(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
    return average(&states[1], 0);
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetCadanceOutput2(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
    return average(&states[1], 1);
}

JNIEXPORT jfloatArray JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetHrSigRawTimeDomain2(JNIEnv *env, jclass clazz, jint size) {
    UNUSED(env);
    UNUSED(clazz);
    return raw_time_domain(env, &states[1], size);
}

JNIEXPORT jint JNICALL Java_com_eldevik_algorithm_Algorithm_translate(JNIEnv *env, jclass clazz, jintArray samples) {
    UNUSED(env);
    UNUSED(clazz);
    jint *s;
    jsize len;
    jint battery;
    if (!read_samples(env, samples, &s, &len)) {
        pthread_mutex_lock(&lock);
        battery = last_battery;
        pthread_mutex_unlock(&lock);
        return battery;
    }
    pthread_mutex_lock(&lock);
    if (is_valid(s, len)) {
        store_last(&states[0], s, len);
        last_battery = s[3] & 0xFF;
    }
    battery = last_battery;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseIntArrayElements(env, samples, s, JNI_ABORT);
    return battery;
}
