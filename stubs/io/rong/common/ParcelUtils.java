// Stand-in for the IM client SDK (not served by any registry here): null-safe Parcel writing and
// reading. Each value is written behind an int marker, 1 for present and 0 for null.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelUtils {
    private static final int NULL = 0;
    private static final int PRESENT = 1;

    public static void writeToParcel(Parcel out, String value) {
        out.writeInt(value == null ? NULL : PRESENT);
        if (value != null) out.writeString(value);
    }

    public static void writeToParcel(Parcel out, Map<String, String> map) {
        out.writeInt(map == null ? NULL : PRESENT);
        if (map == null) return;
        out.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            writeToParcel(out, entry.getKey());
            writeToParcel(out, entry.getValue());
        }
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, T model) {
        out.writeInt(model == null ? NULL : PRESENT);
        if (model != null) model.writeToParcel(out, 0);
    }

    public static void writeToParcel(Parcel out, int value) {
        out.writeInt(value);
    }

    public static void writeToParcel(Parcel out, long value) {
        out.writeLong(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == PRESENT ? in.readString() : null;
    }

    public static Map<String, String> readMapFromParcel(Parcel in) {
        if (in.readInt() != PRESENT) return null;
        int size = in.readInt();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = readFromParcel(in);
            map.put(key, readFromParcel(in));
        }
        return map;
    }

    /** Reads a model through the CREATOR of its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() != PRESENT) return null;
        try {
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) cls.getField("CREATOR").get(null);
            return creator.createFromParcel(in);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls + " has no CREATOR", e);
        }
    }

    public static int readIntFromParcel(Parcel in) {
        return in.readInt();
    }

    public static long readLongFromParcel(Parcel in) {
        return in.readLong();
    }
}
