/*
 * Stand-in for the WeCoach native library libWeCoachHeartrate.so. Algorithm's static initializer loads it
 * (System.loadLibrary("WeCoachHeartrate")); all the JNI functions the app calls live in WeCoachJni.c, so this
 * unit only has to exist as a library. It exports one harmless version symbol.
 */
int WeCoachHeartrate_stub_version(void) {
    return 1;
}
