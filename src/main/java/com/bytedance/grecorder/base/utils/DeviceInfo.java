/*
 * Static device queries: brand and model from Build, a hardware name from /proc/cpuinfo, a core
 * count from /sys, and total memory. The core count tries the possible range file, then the
 * present range file, then counts cpuN directories, keeping the first value that is not -1. Total
 * memory comes from ActivityManager on API 16 and up, otherwise from MemTotal in /proc/meminfo.
 * I/O failures end in -1 or "unknown".
 */
package com.bytedance.grecorder.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceInfo {

    public static final int DEVICEINFO_UNKNOWN = -1;

    /**
     * Accepts "cpu" followed only by digits, such as cpu0 or cpu12, and rejects cpufreq; a bare
     * "cpu" also passes, since there is nothing left to check.
     */
    private static final FileFilter cpuCoreFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); ++i) {
                    if (!Character.isDigit(path.charAt(i))) return false;
                }
                return true;
            }
            return false;
        }
    };

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getCPUModel() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = "";
            String newLine;
            // Keeps only the final line; a name is returned only if that line contains Hardware.
            while ((newLine = br.readLine()) != null) {
                text = newLine;
            }
            if (text.contains("Hardware")) {
                // Splits once at the first colon and the whitespace after it: "Hardware\t: ABC 1"
                // yields "ABC 1".
                return text.split(":\\s+", 2)[1];
            } else {
                return "unknown";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "unknown";
    }

    public static int getNumberOfCPUCores() {
        int cores = DEVICEINFO_UNKNOWN;
        try {
            cores = readCpuCoreRange("/sys/devices/system/cpu/possible");
            // -1 means the file was unreadable or not in 0-N form, so the next source is tried.
            if(cores == -1){
                cores = readCpuCoreRange("/sys/devices/system/cpu/present");
            }
            // A null from listFiles throws NullPointerException here, which, like
            // SecurityException, leaves cores at -1.
            if(cores == -1){
                // count the cpuN directories
                cores = new File("/sys/devices/system/cpu/").listFiles(cpuCoreFilter).length;
            }
        } catch(SecurityException e) {
        } catch(NullPointerException e) { }

        return cores;
    }
    /** Pulls CPU core range from a file */
    private static int readCpuCoreRange(String fileLocation) {
        int core_flag = -1;
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            // These files hold one line, a range such as 0-7.
            String range = buf.readLine();
            buf.close();
            core_flag = parseCpuCoreRange(range);
        } catch(IOException ex) {
        } finally {
            if(is != null) {
                try { is.close(); } catch(IOException ex) { }
            }
        }
        return core_flag;
    }

    private static int parseCpuCoreRange(String full_range){
        int core_flag = -1;
        // 确保满足某种格式
        if (full_range != null && full_range.matches("0-[\\d]+$")) {
            // The whole string must be "0-" plus digits: "0-7" gives 7+1 = 8, while "0", "1-7" or
            // "0-3,5-7" give -1.
            String digits = full_range.substring(2); // skip the "0-" and parse the int
            core_flag = Integer.valueOf(digits) + 1;
        }
        return core_flag;
    }

    public static long getTotalMemory(Context mContext) {
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem;
        } else {
            long size = -1;
            try {
                FileInputStream localFileInputStream = new FileInputStream("/proc/meminfo");
                try {
                    int meminfo = readMemInfoValue("MemTotal", localFileInputStream);
                    // MemTotal is given in kB, hence the multiply by 1024 to match totalMem in
                    // bytes.
                    size = meminfo * 1024L;
                } finally {
                    localFileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return size;
        }
    }

    private static int readMemInfoValue(String paramString, FileInputStream fis) {
        try {
            // Only one read of up to 1024 bytes is scanned, so the key must lie within it.
            byte[] localObject = new byte[1024];
            int readLen = fis.read((byte[])localObject);
            int end;
            for (int i = 0; i < readLen; i++) {
                // Matching starts only at line starts: index 0 or the byte after a newline (10).
                if ((localObject[i] != 10) && (i != 0)) {
                    continue;
                }
                if (localObject[i] == 10) {
                    i++;
                }
                for (end = i; end < readLen; end++) {
                    int offset = end - i;
                    if ((localObject[end] != paramString.charAt(offset))) {
                        break;
                    }
                    // The whole key matched: "MemTotal:   3809256 kB" yields 3809256 from the same
                    // line.
                    if (offset == paramString.length() - 1) {
                        return parseFirstInt((byte[])localObject, end);
                    }
                }
            }
        }catch (IOException ignored) {
        }catch (NumberFormatException ignored) {
        }
        return DEVICEINFO_UNKNOWN;
    }

    private static int parseFirstInt(byte[] paramArrayOfByte, int offset) {
        int end;
        for (int i = offset; i < paramArrayOfByte.length; i++) {
            // A newline before any digit means the line has no number.
            if (paramArrayOfByte[i] == 10) {
                return DEVICEINFO_UNKNOWN;
            }
            if (Character.isDigit(paramArrayOfByte[i])) {
                for (end = i + 1; end < paramArrayOfByte.length; end++) {
                    if (!(Character.isDigit(paramArrayOfByte[end]))) {
                        break;
                    }
                }
                // The deprecated hibyte constructor with 0 maps each ASCII digit byte to its char.
                return Integer.parseInt(new String(paramArrayOfByte, 0, i, end - i));
            }
        }
        return DEVICEINFO_UNKNOWN;
    }

}
