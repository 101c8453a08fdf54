package com.prinero.auvilink.utils;

import android.text.TextUtils;

import com.prinero.auvilink.jsx.R;

import java.util.regex.Pattern;

/**
 * Checks of account names and passwords.
 */
public class PasswordUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{7,15}$");

    public static boolean isEmail(String text) {
        return EMAIL.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return PHONE.matcher(text).matches();
    }

    public static boolean containsLetter(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsNumber(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsDigit(String text) {
        return containsNumber(text);
    }

    /**
     * The message of the first rule a new password breaks, in the order the screens check them:
     * shorter than 8, without a letter, without a digit, repeat empty or different; 0 if none.
     */
    public static int newPasswordError(String password, String repassword) {
        if (password.length() < 8) {
            return R.string.user_password_limit;
        } else if (!containsLetter(password)) {
            return R.string.user_password_contains_letter;
        } else if (!containsNumber(password)) {
            return R.string.user_password_contains_number;
        } else if (TextUtils.isEmpty(repassword)) {
            return R.string.edit_userpsw_again;
        } else if (!password.equals(repassword)) {
            return R.string.password_different;
        }
        return 0;
    }
}
