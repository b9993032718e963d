/*
 * Reads CPU facts for reports: the core count, the highest max frequency across cores, the
 * hardware name, and this process's CPU share. getCPUUsage keeps the previous tick count and time
 * in static fields, so each call measures the span since the last one. The class lock serializes
 * those calls.
 */
package com.bytedance.frameworks.gpm.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * CPU figures from /sys and /proc. Frequencies are in kHz, as the kernel gives them.
 */
public class CPUUtil {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";
    /** Clock ticks per second of the times in /proc/self/stat (USER_HZ). */
    private static final int CLOCK_TICKS = 100;

    /**
     * -1 marks that no sample has been taken yet, which makes the first getCPUUsage call report 0.
     */
    private static long sLastCpuTicks = -1;
    private static long sLastNanos;

    public static int getCPUCores() {
        // Counts only entries named cpu followed by digits, which skips cpufreq, cpuidle and the
        // like. When the directory can't be listed or has no such entry, the JVM's processor count
        // is used.
        File[] cpus = new File(CPU_DIR).listFiles(f -> Pattern.matches("cpu[0-9]+", f.getName()));
        return cpus == null || cpus.length == 0 ? Runtime.getRuntime().availableProcessors() : cpus.length;
    }

    /** The highest cpuinfo_max_freq of all cores, or 0 when none can be read. */
    public static int getCPUMaxFreq() {
        int max = 0;
        for (int i = 0; i < getCPUCores(); i++) {
            // Cores are taken to be numbered 0 to count-1. A missing file, or an empty file whose
            // null line fails on trim, is caught and that core is skipped.
            try (BufferedReader br = new BufferedReader(new FileReader(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq"))) {
                max = Math.max(max, Integer.parseInt(br.readLine().trim()));
            } catch (Exception e) {
                // core without cpufreq
            }
        }
        return max;
    }

    /** The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE. */
    public static String getCPUModel() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // unreadable
        }
        return Build.HARDWARE;
    }

    /**
     * This process's share of all cores since the previous call, in percent with two decimals.
     * The first call has nothing to compare with and gives "0.00"; "" when /proc/self/stat
     * can't be read.
     */
    public static synchronized String getCPUUsage() {
        long ticks;
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String stat = br.readLine();
            // after "pid (comm) ": state, then utime and stime at index 11 and 12
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            return "";
        }
        long now = System.nanoTime();
        double usage = 0;
        // now > sLastNanos keeps the division below from using a zero or negative span.
        if (sLastCpuTicks >= 0 && now > sLastNanos) {
            double cpuMs = (ticks - sLastCpuTicks) * 1000.0 / CLOCK_TICKS;
            // E.g. 50 more ticks over 1000 ms on 4 cores: 50*1000/100 = 500 ms of CPU, then
            // 500*100/1000/4 = 12.5, formatted as "12.50".
            usage = cpuMs * 100 / ((now - sLastNanos) / 1e6) / getCPUCores();
        }
        sLastCpuTicks = ticks;
        sLastNanos = now;
        return String.format(Locale.US, "%.2f", usage);
    }
}
