package com.zaltarel.blue.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable values kept as one file per key in the app's files dir, so they survive restarts.
 */
public class CacheManager {

    private static File sDir;

    public static void init(Context context) {
        sDir = new File(context.getFilesDir(), "cache");
        sDir.mkdirs();
    }

    /** The stored value, or null when there is none or it can't be read. */
    public static Object get(String key) {
        File file = new File(sDir, key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(sDir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(String key) {
        new File(sDir, key).delete();
    }
}
