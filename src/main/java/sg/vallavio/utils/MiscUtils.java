/*
 * Static helpers for four unrelated jobs. Two methods convert an object to bytes with Java
 * serialization and back, printing any failure and returning an empty array or null instead. One
 * looks up an enum constant and returns null instead of throwing. One builds a device identifier
 * by hashing the Android ID together with telephony or Wi-Fi values into a UUID string. The
 * methods share no state and can be called in any order.
 */
package sg.vallavio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

public class MiscUtils {
    /**
     * Null input and an IOException both give an empty array, so a caller cannot tell them apart;
     * bytesToObject turns that empty array back into null.
     */
    public static byte[] objectToBytes(Object objectToConvert) {
        byte[] bytes;

        if(objectToConvert == null) bytes = new byte[0];
        else {
            try {
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);
                objectOutputStream.writeObject(objectToConvert);
                objectOutputStream.flush();
                // Closing the object stream flushes the remaining data into byteOutputStream.
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // full serialized data after it.
                objectOutputStream.close();
                byteOutputStream.close();
                bytes = byteOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                bytes = new byte[0];
            }
        }

        return bytes;
    }

    /**
     * Reverses objectToBytes. Null, empty or unreadable input returns null; the cause is only
     * printed as a stack trace.
     */
    public static Object bytesToObject(byte[] bytes) {
        Object object = null;
        if(bytes != null && bytes.length != 0) {
            ByteArrayInputStream byteInputStream = null;

            try {
                byteInputStream = new ByteArrayInputStream(bytes);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream);
                object = objectInputStream.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e2) {
                e2.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Any Throwable yields null, including the IllegalArgumentException for an unknown name and
     * the NullPointerException for a null value.
     */
    public static <T extends Enum<T>> T valueOf(Class<T> clazz, String  value) {
        T enumVal;
        try {
            enumVal = Enum.valueOf(clazz, value);
        } catch (Throwable e) {
            enumVal = null;
        }
        return enumVal;
    }

    public static String getDeviceId(Context context) {

        // Concatenating with "" turns a null ID into the text "null", so the hashCode call below
        // is never made on null.
        String androidId = "" + android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        long rawDeviceIdLong;
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            //use the device id in the upper bits and the SIM serial in the lower bits
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = "" + tm.getDeviceId();
            String serialNumber = "" + tm.getSimSerialNumber();
            // The device-id hash fills the high 32 bits and the SIM hash the low 32. The mask
            // stops sign extension: a SIM hash of -1 without it would become all ones and wipe out
            // the high half.
            rawDeviceIdLong = ((long) deviceId.hashCode() << 32) | (serialNumber.hashCode() & 0xffffffffL);
        } else {
            //without the phone permission, fall back to the Wi-Fi MAC address
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            String macAddress = wInfo.getMacAddress();
            // With no MAC address the value is 0; otherwise the int hash is sign-extended into the
            // long.
            rawDeviceIdLong = !StringUtils.IsNullOrEmpty(macAddress) ? macAddress.hashCode() : 0L;
        }
        // The Android ID hash becomes the most significant 64 bits, so the same inputs always give
        // the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), rawDeviceIdLong);
        return deviceUuid.toString();
    }
}
