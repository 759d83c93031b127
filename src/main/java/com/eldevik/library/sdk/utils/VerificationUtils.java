/*
 * Three static regex checks on user input (mobile number, e-mail address, password), each
 * answering false for null rather than passing it to the matcher.
 */
package com.eldevik.library.sdk.utils;

import java.util.regex.Pattern;

/**
 * Checks of account and password input.
 */
public class VerificationUtils {

    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern CELL_PHONE = Pattern.compile("^1\\d{10}$");

    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** 6 to 16 characters, no white space. */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

    public static boolean isCellPhoneNumber(String text) {
        return text != null && CELL_PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isPasswordValid(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
