package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Play services' cast framework CastOptions (obfuscated name c), built with
 * {@link c.a_2}.
 */
public class c {
    private final String receiverApplicationId;

    private c(String receiverApplicationId) {
        this.receiverApplicationId = receiverApplicationId;
    }

    /**
     * Stand-in for CastOptions.Builder.
     */
    public static class a_2 {
        private String receiverApplicationId;

        /**
         * setReceiverApplicationId.
         */
        public a_2 a(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        /**
         * build.
         */
        public c a() {
            return new c(receiverApplicationId);
        }
    }
}
