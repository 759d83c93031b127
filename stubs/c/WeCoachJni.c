/*
 * Stand-in for the WeCoach native algorithm library libWeCoachJni.so (the JNI functions of
 * com.eldevik.algorithm.Algorithm that the app calls). Plain computation from its input, no signal
 * processing.
 *
 * Sample format of the WeCoach device (shared with the app's BlueToothController): the BLE
 * notification value is a byte array, handed over as the unsigned bytes in an int[]:
 *   [0] = 0xA5 header, [1] = heart rate (bpm), [2] = step frequency (steps/min), [3] = battery (%).
 * A packet is valid with length >= 4 and header 0xA5; invalid packets are ignored.
 *
 *   heartInitAlg()                 clears the current reading (outputs 0 until the next valid packet).
 *   heartInitAlg2()                nothing to clear (the second state has no other function here).
 *   heartTranslate(samples)        a valid packet becomes the current reading.
 *   heartGetHeartRateOutput()      the current reading: the heart rate of the last valid packet since
 *                                  heartInitAlg (0 if none).
 *   heartGetCadanceOutput()        likewise for the step frequency.
 *   translate(samples)             returns the battery percent of the packet; for an invalid packet the
 *                                  last valid battery percent (0 if none yet).
 */
#include <jni.h>
#include <pthread.h>

#define HEADER 0xA5
#define PACKET_LEN 4
#define UNUSED(x) (void) (x)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jfloat heart_rate = 0.0f;
static jfloat cadence = 0.0f;
static int last_battery = 0;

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

static jfloat current(const jfloat *value) {
    pthread_mutex_lock(&lock);
    jfloat result = *value;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartTranslate(JNIEnv *env, jclass clazz, jintArray samples) {
    UNUSED(clazz);
    jint *s;
    jsize len;
    if (!read_samples(env, samples, &s, &len)) {
        return;
    }
    pthread_mutex_lock(&lock);
    if (is_valid(s, len)) {
        heart_rate = (jfloat) (s[1] & 0xFF);
        cadence = (jfloat) (s[2] & 0xFF);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseIntArrayElements(env, samples, s, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartInitAlg(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
    pthread_mutex_lock(&lock);
    heart_rate = 0.0f;
    cadence = 0.0f;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetHeartRateOutput(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
    return current(&heart_rate);
}

JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetCadanceOutput(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
    return current(&cadence);
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartInitAlg2(JNIEnv *env, jclass clazz) {
    UNUSED(env);
    UNUSED(clazz);
}

JNIEXPORT jint JNICALL Java_com_eldevik_algorithm_Algorithm_translate(JNIEnv *env, jclass clazz, jintArray samples) {
    UNUSED(clazz);
    jint *s;
    jsize len;
    int have = read_samples(env, samples, &s, &len);
    pthread_mutex_lock(&lock);
    if (have && is_valid(s, len)) {
        last_battery = s[3] & 0xFF;
    }
    jint battery = last_battery;
    pthread_mutex_unlock(&lock);
    if (have) {
        (*env)->ReleaseIntArrayElements(env, samples, s, JNI_ABORT);
    }
    return battery;
}
