/*
 * Holds the result of registering a device for push notifications: success and status values plus
 * a Device record with id, user, platform, token, an enabled flag and timestamps. toString nests
 * the Device's own summary.
 */
package com.obdevan.android.library.model.alerts;

public class RegisterDeviceForPushNotificationsResponse {
    public boolean success;
    public String status;
    public Device device;

    @Override
    public String toString() {
        return "[RegisterDeviceForPushNotificationsResponse:" + "success=" +
                success + ", status=" +
                status + ", device=" + device + "]";
    }

    /**
     * Device is an inner, non-static class, so in Java each instance needs an enclosing
     * RegisterDeviceForPushNotificationsResponse to be created.
     */
    public class Device {
        public int id;
        public int user_id;
        public boolean enabled;
        public String platform;
        public String token;
        public String created_at;
        public String updated_at;

        @Override
        public String toString() {
            return "[Device:" + "id=" + id +
                    ", user_id=" + user_id +
                    ", enabled=" + enabled +
                    ", platform=" + platform +
                    ", token=" + token +
                    ", created_at=" + created_at +
                    ", updated_at=" + updated_at +
                    "]";
        }
    }
}
