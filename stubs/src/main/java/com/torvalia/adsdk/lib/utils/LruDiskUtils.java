/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.utils;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A size-bounded disk cache in the app's cache folder, on DiskLruCache; keys are hashed. */
public class LruDiskUtils {
    private static final long MAX_SIZE = 50L * 1024 * 1024;
    private static LruDiskUtils sInstance;

    private final File dir;
    private DiskLruCache cache;

    private LruDiskUtils(File dir) throws IOException {
        this.dir = dir;
        cache = DiskLruCache.open(dir, 1, 1, MAX_SIZE);
    }

    public static synchronized LruDiskUtils get(Context context) {
        File dir = new File(context.getCacheDir(), "ptg_lru");
        if (sInstance == null || !sInstance.dir.equals(dir)) {
            try {
                sInstance = new LruDiskUtils(dir);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    public void put(String key, String value) {
        put(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void put(String key, byte[] value) {
        try {
            DiskLruCache.Editor editor = cache.edit(hash(key));
            if (editor == null) {
                return;
            }
            try (OutputStream out = editor.newOutputStream(0)) {
                out.write(value);
            }
            editor.commit();
            cache.flush();
        } catch (IOException e) {
            Logger.e("disk cache put failed: " + e);
        }
    }

    public String getAsString(String key) {
        byte[] value = getAsBinary(key);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public synchronized byte[] getAsBinary(String key) {
        try (DiskLruCache.Snapshot snapshot = cache.get(hash(key))) {
            if (snapshot == null) {
                return null;
            }
            try (InputStream in = snapshot.getInputStream(0)) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            Logger.e("disk cache get failed: " + e);
            return null;
        }
    }

    public synchronized void clear() {
        try {
            cache.delete();
            cache = DiskLruCache.open(dir, 1, 1, MAX_SIZE);
        } catch (IOException e) {
            Logger.e("disk cache clear failed: " + e);
        }
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
