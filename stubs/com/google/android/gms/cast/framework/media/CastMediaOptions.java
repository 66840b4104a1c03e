/*
 * Stand-in for the Cast framework's CastMediaOptions (play-services-cast-framework; not the
 * vendor's code; written for this project): the media options of CastOptions (image picker and
 * notification), kept as given. Only the members that the project calls.
 */
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final ImagePicker imagePicker;
    private final NotificationOptions notificationOptions;

    CastMediaOptions(Builder builder) {
        this.imagePicker = builder.imagePicker;
        this.notificationOptions = builder.notificationOptions;
    }

    public static final class Builder {
        private ImagePicker imagePicker;
        private NotificationOptions notificationOptions;

        public Builder setImagePicker(ImagePicker imagePicker) {
            this.imagePicker = imagePicker;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
