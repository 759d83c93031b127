/*
 * Stand-in for the WeCoach native library libWeCoachHeartrate2.so. Algorithm's static initializer loads it
 * (System.loadLibrary("WeCoachHeartrate2")); all the JNI functions the app calls live in WeCoachJni.c, so this
 * unit only has to exist as a library. It exports one harmless version symbol.
 */
int WeCoachHeartrate2_stub_version(void) {
    return 1;
}
