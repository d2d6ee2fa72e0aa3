/*
 * Wraps one epoch millisecond timestamp, valid when it is zero or more, with value equality and a
 * hash that folds the long into an int.
 */
package sg.vallavio.config;

import java.io.Serializable;

public class LastModifiedEpochData implements Serializable, Validatable {
    private long last_modified_epoch_millis;

    public LastModifiedEpochData(long last_modified_epoch_millis) {
        this.last_modified_epoch_millis = last_modified_epoch_millis;
    }

    @Override
    public boolean isValid() {
        // Zero is valid and -1 is not.
        return last_modified_epoch_millis >= 0;
    }

    public long getLast_modified_epoch_millis() {
        return last_modified_epoch_millis;
    }

    @Override
    public boolean equals(Object o) {
        // Starts true for the identity case and is cleared on a different class or a different
        // timestamp.
        boolean result = true;
        if (this != o) {
            if (o != null && getClass() == o.getClass()) {
                LastModifiedEpochData data = (LastModifiedEpochData) o;
                if (last_modified_epoch_millis != data.last_modified_epoch_millis) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // XORs the high and low 32-bit halves: 1L shifted left by 32 gives 1 xor 0, a hash of 1.
        return (int) (last_modified_epoch_millis ^ (last_modified_epoch_millis >>> 32));
    }
}
