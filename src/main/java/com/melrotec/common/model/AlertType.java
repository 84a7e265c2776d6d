package com.melrotec.common.model;

import com.melrotec.fitness.R;

/**
 * The three alerts, each named by its switch's preference key.
 */
public enum AlertType {
    DAILY("notification_daily", R.string.alert_daily),
    BREAK("notification_break", R.string.alert_break),
    CHALLENGE("notification_challenge", R.string.alert_challenge);

    public final String key;
    public final int labelRes;

    AlertType(String key, int labelRes) {
        this.key = key;
        this.labelRes = labelRes;
    }

    /**
     * The type whose key this is, or null for a null or unknown key.
     */
    public static AlertType fromKey(String key) {
        for (AlertType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
