/*
 * Gives one random UUID, fixed while the class is loaded, for any text with both PEM markers, else
 * null.
 */
package com.zenrotor.stubs.oaid;

import java.util.UUID;

/**
 * Stand-in for the device's OAID service (a device service, not rebuilt; its native library
 * msaoaidsec is stubs/native/msaoaidsec.c). It gives this device's OAID to an app that holds a
 * PEM certificate, and nothing without one.
 */
public class DeviceOaid {
    private static final String DEVICE_OAID = UUID.randomUUID().toString();

    public static String read(String cert) {
        if (cert == null || !cert.contains("-----BEGIN CERTIFICATE-----") || !cert.contains("-----END CERTIFICATE-----")) {
            return null;
        }
        return DEVICE_OAID;
    }
}
