/*
 * Wraps a serializable value with the wall-clock time it was created, so the value can be written
 * to a file with Java serialization, read back later and checked for age.
 */
package com.bilibili.lib.lua.update.client;

import com.bilibili.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Persistence<T extends Serializable> implements Serializable {
    public T data;
    public long timeStamp;

    public Persistence(T data) {
        this.data = data;
        this.timeStamp = System.currentTimeMillis();
    }

    public Persistence() {
    }

    /**
     * Expired when there is no data or the age exceeds expiredTime ms: timeStamp 1000, expiredTime
     * 500 and now 1600 give 1500 < 1600, so true; at now 1500 it is false.
     */
    public boolean isExpired(long expiredTime) {
        return data == null || timeStamp + expiredTime < System.currentTimeMillis();
    }

    /**
     * Any failure, such as a missing file or an unreadable stream, returns null, and the cast to
     * the caller's type is unchecked.
     */
    public static <T extends Serializable> Persistence<T> load(File file) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            return (Persistence<T>) ois.readObject();
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(ois);
            StreamUtils.closeQuietly(fis);
        }
        return null;
    }

    public static boolean save(Persistence<? extends Serializable> persistence, File file) {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(persistence);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(oos);
        }
        return false;
    }
}
