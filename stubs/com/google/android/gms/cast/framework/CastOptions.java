package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Play services' cast framework CastOptions, built with
 * {@link CastOptions.Builder}.
 */
public class CastOptions {
    private final String receiverApplicationId;

    private CastOptions(String receiverApplicationId) {
        this.receiverApplicationId = receiverApplicationId;
    }

    /**
     * Stand-in for CastOptions.Builder.
     */
    public static class Builder {
        private String receiverApplicationId;

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(receiverApplicationId);
        }
    }
}
