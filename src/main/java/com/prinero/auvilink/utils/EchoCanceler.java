/*
 * Wraps at most one Android AcousticEchoCanceler per instance: enable creates it for an audio
 * session and switches it on, setEnabled toggles it afterwards, and release turns it off, frees it
 * and clears the field so enable can run again. The two static checks need no instance.
 */
package com.prinero.auvilink.utils;

import android.annotation.SuppressLint;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;

@SuppressLint("NewApi")
public class EchoCanceler {
    private AcousticEchoCanceler echoCanceler;

    /**
     * Check whether device can support echo cancellation
     */
    public static boolean isSupported() {
        // Only the platform version is checked (the effect exists from API 16); the device itself
        // is not asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check whether function of AcousticEchoCanceler is available now
     */
    public static boolean isAvailable() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * Enable echo cancellation
     */
    public boolean enable(int audioSession) {
        boolean enabled = false;
        // A second enable without release returns false and keeps the existing effect instead of
        // creating another one.
        if (echoCanceler != null) {
            return enabled;
        }

        echoCanceler = AcousticEchoCanceler.create(audioSession);
        // create returns null when the effect cannot be built for this session, so false is
        // returned.
        if (echoCanceler == null) {
            return enabled;
        }
        echoCanceler.setEnabled(true);
        // Report the state the effect actually reached rather than assuming the request succeeded.
        enabled = echoCanceler.getEnabled();
        return enabled;
    }

    /**
     * switch echo cancellation
     */
    public boolean setEnabled(boolean enabled) {
        // Before a successful enable, or after release, there is nothing to switch and the result
        // is false.
        if (echoCanceler == null) {
            return false;
        }
        echoCanceler.setEnabled(enabled);
        return echoCanceler.getEnabled();
    }

    public boolean release() {
        boolean released = false;
        if (echoCanceler != null) {
            echoCanceler.setEnabled(false);
            echoCanceler.release();
            echoCanceler = null;
            released = true;
        }
        return released;
    }
}
