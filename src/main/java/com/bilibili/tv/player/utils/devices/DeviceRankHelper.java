/*
 * Scores the video decoders a device can use (system hardware, three v2 hardware variants and
 * software), where a higher score marks a more preferred decoder. Scores come from SDK level, SoC
 * vendor, CPU architecture, core count and manufacturer. They are built once under a class lock
 * and cached in a static field, and each caller gets its own copy to change without touching the
 * cache. DecoderRank carries the scores and bundle-annotated mode strings; DeviceInfo carries the
 * probed hardware facts into the helpers.
 */
package com.bilibili.tv.player.utils.devices;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.DecoderRankCreator;
import com.bilibili.RankMath;

import tv.danmaku.android.annotations.blbundle.BLBundleIntField;
import tv.danmaku.android.annotations.blbundle.BLBundleObject;
import tv.danmaku.android.annotations.blbundle.BLBundleObjectField;
import tv.danmaku.android.annotations.blbundle.BLBundleStringField;
import tv.danmaku.bili.utils.device.CpuId;
import tv.danmaku.bili.utils.device.SocId;

public class DeviceRankHelper {
   private static DeviceRankHelper.DecoderRank cachedRank = null;

   /**
    * Devices that pass supportsHardwareDecode get hardware scores multiplied by core count and a
    * 50-point lead for one decoder; MediaTek and Sharp vetoes run last so nothing earlier undoes
    * them.
    */
   private static DeviceRankHelper.DecoderRank buildDecoderRank(Context context) {
      DeviceRankHelper.DecoderRank rank = new DeviceRankHelper.DecoderRank(context);
      int sdkInt = Build.VERSION.SDK_INT;
      DeviceRankHelper.DeviceInfo info = new DeviceRankHelper.DeviceInfo();
      info.socVendor = SocId.getVendor();
      info.arch = CpuId.getArch();
      info.cpuInfo = CpuId.getCpuInfo();
      info.cores = CpuId.CpuInfo.getCoreCount();
      String manufacturer = Build.MANUFACTURER;
      if(isAmlogic(info)) {
         // Amlogic boxes rely solely on the system hardware decoder
         rank.sysHW = 250;
         rank.v2HW = 0;
         rank.v2HWplus = 0;
         rank.v2HWplusplus = 0;
         rank.SW = 0;
      } else {
         // Fields start at zero, so v2HW stays 0 below SDK 9 and both plus variants stay 0 below
         // SDK 16.
         if(sdkInt >= 9) {
            rank.v2HW = 50;
         }

         if(sdkInt >= 16) {
            rank.v2HWplus = 60;
            rank.v2HWplusplus = 70;
         }

         // software decoding scales with the number of cores
         rank.SW = 25;
         if(info.arch == CpuId.ARCH.X86) {
            // With 4 cores, x86 gives 25 + 300 = 325, ARM gives 25 + 150 = 175 and ARM64 gives 25
            // + 200 = 225; single-core ARM and other architectures such as X86_64 stay at 25.
            rank.SW += info.cores * 75;
         } else if(info.arch == CpuId.ARCH.ARM) {
            if(info.cores >= 2) {
               rank.SW += (info.cores - 1) * 50;
            }
         } else if(info.arch == CpuId.ARCH.ARM64) {
            rank.SW += info.cores * 50;
         }

         rank.sysHW = 75;
         if(supportsHardwareDecode(info)) {
            // For a 4-core ARM64 device on SDK 16 or later, this yields sysHW 300, v2HWplus 240
            // and v2HWplusplus 280.
            rank.sysHW *= info.cores;
            rank.v2HW *= info.cores;
            // Replaces the scaled v2HW with a value 50 below what RankMath.maxOf yields for SW and
            // the scaled v2HW, tying v2HW to the software score.
            rank.v2HW = RankMath.maxOf(rank.SW, rank.v2HW) - 50;
            rank.v2HWplus *= info.cores;
            rank.v2HWplusplus *= info.cores;
            // these vendors get the system decoder ranked on top, others the v2 plus-plus decoder
            if(manufacturer != null && ("xiaomi".compareToIgnoreCase(manufacturer) == 0 || "samsung".compareToIgnoreCase(manufacturer) == 0 || "lge".compareToIgnoreCase(manufacturer) == 0)) {
               rank.sysHW = RankMath.maxOfAll(Integer.valueOf(rank.sysHW), Integer.valueOf(rank.v2HW), Integer.valueOf(rank.v2HWplus), Integer.valueOf(rank.v2HWplusplus), Integer.valueOf(rank.SW)) + 50;
            } else {
               // Unlike the branch above, SW is not among the candidates here.
               rank.v2HWplusplus = RankMath.maxOfAll(Integer.valueOf(rank.sysHW), Integer.valueOf(rank.v2HW), Integer.valueOf(rank.v2HWplus), Integer.valueOf(rank.v2HWplusplus)) + 50;
            }
         }

         if(info.socVendor == SocId.VENDOR.MediaTek) {
            // Runs after the boost above, so on MediaTek even a promoted v2HWplusplus ends at 0.
            rank.v2HW = 0;
            rank.v2HWplus = 0;
            rank.v2HWplusplus = 0;
         }

         if(manufacturer != null && "sharp".compareToIgnoreCase(manufacturer) == 0) {
            // Sharp devices keep v2HWplusplus but lose the other two v2 variants.
            rank.v2HW = 0;
            rank.v2HWplus = 0;
         }
      }

      return rank;
   }

   public static DeviceRankHelper.DecoderRank getDecoderRank(Context context) {
      // The lock makes concurrent first calls build only once; the Context from that first call is
      // kept in the cache and in every copy.
      synchronized(DeviceRankHelper.class) {
         if(cachedRank == null) {
            cachedRank = buildDecoderRank(context);
         }
      }

      return cachedRank.copy();
   }

   private static boolean isAmlogic(DeviceRankHelper.DeviceInfo info) {
      boolean result = false;
      if(info.socVendor == SocId.VENDOR.Amlogic) {
         result = true;
      }

      return result;
   }

   private static boolean supportsHardwareDecode(DeviceRankHelper.DeviceInfo info) {
      boolean result;
      // x86, x86_64 and ARM64 always qualify. 32-bit ARM qualifies with a Samsung SoC outside the
      // Exynos_3110 class, an nVidia SoC with at least four cores, or any SoC with more than four
      // cores. Any other architecture does not qualify.
      if(info.arch != CpuId.ARCH.X86 && info.arch != CpuId.ARCH.X86_64 && info.arch != CpuId.ARCH.ARM64) {
         if(info.arch == CpuId.ARCH.ARM) {
            CpuId.ArmCpuInfo armInfo = (CpuId.ArmCpuInfo) info.cpuInfo;
            if(info.socVendor == SocId.VENDOR.Samsung && info.socClass != SocId.CLASS.Exynos_3110) {
               return true;
            }

            if(info.socVendor == SocId.VENDOR.nVidia && info.cores >= 4) {
               return true;
            }

            if(info.cores > 4) {
               return true;
            }
         }

         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static class DecoderRank extends BLBundleObject {
      private static final Parcelable.Creator<DeviceRankHelper.DecoderRank> CREATOR = new DecoderRankCreator();
      @BLBundleStringField(
         name = "codec_mode"
      )
      public String codecMode;
      private Context context;
      @BLBundleStringField(
         name = "live_codec_mode"
      )
      public String liveCodecMode;
      @BLBundleIntField(
         name = "sw"
      )
      public int SW;
      @BLBundleIntField(
         name = "syshw"
      )
      @BLBundleObjectField(
         name = "device_quirks"
      )
      public int sysHW;
      @BLBundleIntField(
         name = "v2hw"
      )
      public int v2HW;
      @BLBundleIntField(
         name = "v2hwplus"
      )
      public int v2HWplus;
      @BLBundleIntField(
         name = "v2hwplusplus"
      )
      public int v2HWplusplus;

      public DecoderRank(Context context) {
         this.context = context;
      }

      /**
       * Fields are restored by the base class's readFromParcel, and no Context is attached on this
       * path.
       */
      public DecoderRank(Parcel parcel) {
         this.readFromParcel(parcel);
      }

      @Override
      public Object clone() throws CloneNotSupportedException {
         return this.copy();
      }

      /**
       * Carries over only the five scores and the Context; codecMode and liveCodecMode start null
       * in the copy.
       */
      public DeviceRankHelper.DecoderRank copy() {
         DeviceRankHelper.DecoderRank rank = new DeviceRankHelper.DecoderRank(this.context);
         rank.sysHW = this.sysHW;
         rank.v2HW = this.v2HW;
         rank.v2HWplus = this.v2HWplus;
         rank.v2HWplusplus = this.v2HWplusplus;
         rank.SW = this.SW;
         rank.context = this.context;
         return rank;
      }

      /**
       * Mode 0 is "auto", 3 is "sysHW", and any other value, including 1 and 2, is "custom".
       */
      public static String modeName(int mode) {
         String name;
         switch(mode) {
         case 0:
            name = "auto";
            break;
         case 3:
            name = "sysHW";
            break;
         default:
            name = "custom";
            break;
         }

         return name;
      }
   }

   static class DeviceInfo {
      int cores;
      CpuId.ARCH arch;
      CpuId.CpuInfo cpuInfo;
      SocId.CLASS socClass;
      SocId.VENDOR socVendor;

      private DeviceInfo() {
      }
   }
}
