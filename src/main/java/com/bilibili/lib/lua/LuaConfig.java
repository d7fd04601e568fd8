/*
 * Immutable settings for Lua updates, created through Builder, which checks required values, or
 * rebuilt from a Parcel so they can pass between Android components. Caller-supplied base
 * directories are joined with fixed names to give the upgrade, update-cache and local locations.
 * Three implementation classes are stored by name and instantiated by reflection on demand; each
 * factory catches any exception, logs it and returns null. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.bilibili.lib.lua;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.Assertions;
import com.bilibili.ClassUtils;
import com.bilibili.DeviceInfo;
import com.bilibili.Logger;
import com.bilibili.Update;
import com.bilibili.lua.BLReportWrapper;

import java.io.File;

/**
 * Config for Lua updates.
 * 配置项.
 */
public class LuaConfig implements Parcelable {

    // cache
    public final static long ONE_HOUR_MS = 1000l * 3600;
    /**
     * 2 * 3,600,000 = 7,200,000 ms. This is Builder's default for cacheExpires.
     */
    public final static long TWO_HOURS_MS = 2 * ONE_HOUR_MS;

    // 禁止改动以下配置
    private static final String VERSION_FILE_SUFFIX = ".v27D0650A";
    private static final String UPDATE_SUFFIX = ".upd";
    private static final String DELETE_SUFFIX = ".del";
    private static final String UPGRADE_DIR_NAME = "upgradeNew";
    private static final String UPDATE_CACHE_UPGRADE_DIR_NAME = ".B943A6C8";
    private static final String UPDATE_CACHE_TARGET_NAME = ".EA8B8A3D";
    private static final String LOCAL_DIR_NAME = "localNew";
    private static final String LOCAL_VERSION_FILE_NAME = ".upk";

    public final boolean debug;
    public final String httpUserAgent;

    public final String upgradeDir;
    /**
     * The fixed names are instance fields set from constants and are not written to the Parcel. A
     * copy rebuilt from a Parcel therefore takes them from this class's constants, not from the
     * sender.
     */
    public final String upgradeDirName = UPGRADE_DIR_NAME;
    public final String upgradeVersionFileName = VERSION_FILE_SUFFIX;
    public final String updateSuffix = UPDATE_SUFFIX;
    public final String deleteSuffix = DELETE_SUFFIX;

    public final String updateCacheDir;
    public final String updateCacheUpgradeDirName = UPDATE_CACHE_UPGRADE_DIR_NAME;
    public final String updateCacheTargetFileName = UPDATE_CACHE_TARGET_NAME;

    public final String localDir;
    public final String localDirName = LOCAL_DIR_NAME;
    public final String localVersionFileName = LOCAL_VERSION_FILE_NAME;

    public final String updateReportImplClassName;
    public final String blReportImplClassName;
    public final String deviceInfoImplClassName;


    public final long cacheExpires;

    /**
     * Reads in exactly the order writeToParcel writes: the flag byte, seven strings, then the
     * long. Changing one side without the other shifts every later field.
     */
    protected LuaConfig(Parcel in) {
        debug = in.readByte() != 0;
        httpUserAgent = in.readString();
        upgradeDir = in.readString();
        updateCacheDir = in.readString();
        localDir = in.readString();
        updateReportImplClassName = in.readString();
        blReportImplClassName = in.readString();
        deviceInfoImplClassName = in.readString();
        cacheExpires = in.readLong();
    }

    public LuaConfig(boolean debug, String upgradeDir, String updateCacheDir, String localDir, long cacheExpires,String httpUserAgent,
                      String updateReportImplClassName, String blReportImplClassName, String deviceInfoImplClassName) {
        this.debug = debug;
        this.httpUserAgent = httpUserAgent;
        this.upgradeDir = upgradeDir;
        this.updateCacheDir = updateCacheDir;
        this.localDir = localDir;

        this.cacheExpires = cacheExpires;

        this.updateReportImplClassName = updateReportImplClassName;
        this.blReportImplClassName = blReportImplClassName;
        this.deviceInfoImplClassName = deviceInfoImplClassName;
    }

    @Override
    public String toString() {
        return "Config{" +
                "debug=" + debug +
                ", httpUserAgent='" + httpUserAgent + '\'' +
                ", upgradeDir='" + upgradeDir + '\'' +
                ", upgradeDirName='" + upgradeDirName + '\'' +
                ", upgradeVersionFileName='" + upgradeVersionFileName + '\'' +
                ", updateCacheDir='" + updateCacheDir + '\'' +
                ", updateCacheUpgradeDirName='" + updateCacheUpgradeDirName + '\'' +
                ", updateCacheTargetFileName='" + updateCacheTargetFileName + '\'' +
                ", localDir='" + localDir + '\'' +
                ", localDirName='" + localDirName + '\'' +
                ", localVersionFileName='" + localVersionFileName + '\'' +
                ", updateReportImplClassName='" + updateReportImplClassName + '\'' +
                ", blReportImplClassName='" + blReportImplClassName + '\'' +
                ", deviceInfoImplClassName='" + deviceInfoImplClassName + '\'' +
                ", cacheExpires=" + cacheExpires +
                '}';
    }

    /**
     * These getters only build File objects from a base directory and a fixed name; nothing is
     * created or checked on disk.
     */
    public File getUpdateCacheUpgradeDir() {
        return new File(updateCacheDir, updateCacheUpgradeDirName);
    }

    public File getUpdateCacheTargetFile() {
        return new File(updateCacheDir, updateCacheTargetFileName);
    }

    public File getUpgradeDir() {
        return new File(upgradeDir, upgradeDirName);

    }

    public File getLocalDir() {
        return new File(localDir, localDirName);
    }


    public Update.Delegate createUpdateDelegate() {
        try {
            // A null name skips loading and returns null. Builder does not require an update
            // report class, so this case is expected.
            if (updateReportImplClassName != null) {
                // newInstance needs an accessible no-argument constructor. A missing class, a
                // failed constructor or an incompatible class is caught below and gives null.
                return ((Class<Update.Delegate>)ClassUtils.loadClass(updateReportImplClassName)).newInstance();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public BLReportWrapper.ReportCallback createBlReportCallback() {
        BLReportWrapper.ReportCallback reportCallback = null;
        try {
            // Any exception from loading or instantiation is logged and leaves reportCallback
            // null, which is then returned.
            reportCallback = ((Class<BLReportWrapper.ReportCallback>)ClassUtils.loadClass(blReportImplClassName)).newInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return reportCallback;
    }

    public DeviceInfo.Delegate createDeviceInfoDelegate() {
        DeviceInfo.Delegate deviceInfo = null;
        try {
            // validate requires this class name, so a config made by build() always has one.
            // Loading failures still log the exception and return null.
            deviceInfo = ((Class<DeviceInfo.Delegate>)ClassUtils.loadClass(deviceInfoImplClassName)).newInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return deviceInfo;
    }

    public static class Builder {

        private boolean debug = false;

        private String upgradeDir;

        private String updateCacheDir;

        private String localDir;

        /**
         * Defaults to two hours unless setCacheExpires is called.
         */
        private long cacheExpires = TWO_HOURS_MS;

        private String httpUserAgent;

        private String updateReportImplClassName;

        private String blReportImplClassName;

        private String deviceInfoImplClassName;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUpgradeDir(String upgradeDir) {
            this.upgradeDir = upgradeDir;
            return this;
        }

        public Builder setUpdateCacheDir(String updateCacheDir) {
            this.updateCacheDir = updateCacheDir;
            return this;
        }

        public Builder setLocalDir(String localDir) {
            this.localDir = localDir;
            return this;
        }

        /**
         * @param cacheExpires Cache time, default {@value TWO_HOURS_MS}
         */
        public Builder setCacheExpires(long cacheExpires) {
            this.cacheExpires = cacheExpires;
            return this;
        }

        public Builder setHttpUserAgent(String httpUserAgent) {
            this.httpUserAgent = httpUserAgent;
            return this;
        }

        /**
         * Only the class name is kept, so the config stays parcelable. The create methods load the
         * class again by that name.
         */
        public Builder setUpdateReportImpl(Class<? extends Update.Delegate> cls) {
            this.updateReportImplClassName = cls.getName();
            return this;
        }

        public Builder setBlReportImpl(Class<? extends BLReportWrapper.ReportCallback> cls) {
            this.blReportImplClassName = cls.getName();
            return this;
        }

        public Builder setDeviceInfoImpl(Class<? extends DeviceInfo.Delegate> cls) {
            this.deviceInfoImplClassName = cls.getName();
            return this;
        }

        /**
         * The three directories, the user agent and the device-info class are checked. The two
         * report class names may stay null.
         */
        void validate() {
            Assertions.checkNotNull(upgradeDir);
            Assertions.checkNotNull(updateCacheDir);
            Assertions.checkNotNull(localDir);
            Assertions.checkNotNull(httpUserAgent);
            Assertions.checkNotNull(deviceInfoImplClassName, "should implements DeviceInfo.Delegate");
        }

        public LuaConfig build() {
            // validate runs first, so the required values are checked before the object is
            // created.
            validate();
            return new LuaConfig(debug, upgradeDir, updateCacheDir, localDir, cacheExpires, httpUserAgent, updateReportImplClassName, blReportImplClassName, deviceInfoImplClassName);
        }

    }


    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, and the Parcel constructor reads any nonzero byte
        // back as true.
        dest.writeByte(this.debug ? (byte) 1 : (byte) 0);
        dest.writeString(this.httpUserAgent);
        dest.writeString(this.upgradeDir);
        dest.writeString(this.updateCacheDir);
        dest.writeString(this.localDir);
        dest.writeString(this.updateReportImplClassName);
        dest.writeString(this.blReportImplClassName);
        dest.writeString(this.deviceInfoImplClassName);
        dest.writeLong(this.cacheExpires);
    }

    /**
     * Android needs this CREATOR field to rebuild the object. createFromParcel calls the protected
     * Parcel constructor.
     */
    public static final Creator<LuaConfig> CREATOR = new Creator<LuaConfig>() {
        @Override
        public LuaConfig createFromParcel(Parcel source) {
            return new LuaConfig(source);
        }

        @Override
        public LuaConfig[] newArray(int size) {
            return new LuaConfig[size];
        }
    };
}
