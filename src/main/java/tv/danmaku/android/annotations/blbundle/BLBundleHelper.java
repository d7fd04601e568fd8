/*
 * Reads and writes BLBundle objects to and from fastjson JSONObjects and Android Bundles by
 * handing each call to a BundleSerializer for the object's class. The serializers are kept in a
 * shared static cache, so each class's serializer is built once and reused.
 */
package tv.danmaku.android.annotations.blbundle;

import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.BundleSerializer;
import com.bilibili.LruCache;

public class BLBundleHelper {
    private static LruCache<BundleSerializer> sSerializers;
    public static final int DEFAULT_TABLE_SIZE = 1024;

    static {
        sSerializers = new LruCache<BundleSerializer>(DEFAULT_TABLE_SIZE);
    }
    
    /**
     * The cache key is the runtime class, not the declared type, so each subclass gets its own
     * serializer. On a miss a new serializer is built and stored, and later calls for that class
     * reuse it.
     */
    private static BundleSerializer getSerializer(BLBundle target) {
        Class<?> clazz = target.getClass();
        BundleSerializer serializer = sSerializers.get(clazz);
        if (serializer == null) {
            serializer = new BundleSerializer(clazz);
            sSerializers.put(clazz, serializer);
        }
        
        return serializer;
    }
    
    public static void readFrom(BLBundle target, JSONObject json) throws JSONException {
        getSerializer(target).readFrom(target, json);
    }
    
    public static void writeTo(BLBundle target, JSONObject json) throws JSONException {
        getSerializer(target).writeTo(target, json);
    }
    
    public static void readFrom(BLBundle target, Bundle bundle) {
        getSerializer(target).readFrom(target, bundle);
    }
    
    public static void writeTo(BLBundle target, Bundle bundle) {
        getSerializer(target).writeTo(target, bundle);
    }
}
