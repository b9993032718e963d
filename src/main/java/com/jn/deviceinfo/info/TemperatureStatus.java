/*
 * Estimates CPU and GPU temperature from the Linux thermal zone files under sysfs. AsyncInit runs
 * a one-time discovery that decides which zones' temp files belong to the CPU and the GPU, and
 * which divisor turns each raw reading into degrees. Zones are matched by their type name or, when
 * a zone has a generic tsens sensor type, through the Qualcomm sensor_info map. Update reads up to
 * two files per group, divides each by its scale, averages them, and stores the pair in a shared
 * two-element array that GetTemperatureStatus returns.
 */
package com.jn.deviceinfo.info;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TemperatureStatus implements DeviceInfo {
    private boolean m_HasInited = false;
    /**
     * Keys are full paths of zone temp files. Values are divisors: 1000 for milli-degree readings,
     * 1 for whole degrees, or the scale taken from sensor_info.
     */
    private HashMap<String,Integer> m_CpuPath2Scale = new HashMap<>();
    private HashMap<String,Integer> m_GpuPath2Scale = new HashMap<>();
    private float[] m_Ret = new float[2];   // cpu, gpu.
    private BufferedReader m_Br = null;
    /**
     * Scratch state for Update, reset at the start of every call.
     */
    float m_CpuTemp = 0;
    int m_CpuTempCount = 0;
    float m_GpuTemp = 0;
    int m_GpuTempCount = 0;
    String m_Line = null;
    private Object m_Lock = new Object();
    // Where the kernel lists thermal zones, and Qualcomm's sensor map.
    static String m_ThermalDir = "/sys/devices/virtual/thermal/";
    static String m_SensorInfo = "/sys/module/msm_thermal/sensor_info";

    public  TemperatureStatus() {
    }

    @Override
    public void AsyncInit() {
        // Discovery runs only once. If it registers no zones, the maps stay empty and every Update
        // reports 0 for both values.
        if(!m_HasInited) {
            InitThermalInfo();
            m_HasInited = true;
        }
    }

    public float[] GetTemperatureStatus() {
        // Returns null before discovery, so callers must check. After that it returns the shared
        // array itself, whose entries change on each later Update.
        if (!m_HasInited)
            return null;

        synchronized (m_Lock) {
            return m_Ret;
        }
    }

    void InitThermalInfo() {
        BufferedReader br = null;
        try {
            //scan each thermal_zone files' type
            File thermalFiles[] = new File(m_ThermalDir).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Keeps only entries named thermal_zone followed by digits, such as
                    // thermal_zone7.
                    if (Pattern.matches("thermal_zone[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            if (null != thermalFiles) {
                for (int i = 0; i < thermalFiles.length; i++) {
                    try {
                        br = new BufferedReader(new FileReader(thermalFiles[i].getPath() + "/type"));
                        String line = br.readLine();
                        // A zone is chosen when its type line contains "cpu" or "gpu" as a
                        // substring. Types that contain neither are ignored.
                        if (line != null && !line.contains("tsens_tz_sensor")) {
                            if (line.contains("cpu") || line.contains("gpu")) {
                                br = new BufferedReader(new FileReader(thermalFiles[i].getPath() + "/temp"));
                                String tempLine = br.readLine();
                                if (tempLine != null) {
                                    // A reading that is not a number throws here. The per-zone
                                    // catch swallows it, so that zone is skipped and the scan goes
                                    // on.
                                    long temperatureNum = Long.parseLong(tempLine);
                                    if (line.contains("cpu")) {
                                        // Readings above 1000 are taken as milli-degrees and
                                        // divided by 1000 in Update, e.g. 45300 becomes 45.3;
                                        // readings of 0 or 1 leave the zone unregistered.
                                        if (temperatureNum > 1000) {
                                            m_CpuPath2Scale.put(thermalFiles[i].getPath() + "/temp", 1000);
                                        } else if (temperatureNum > 1) {
                                            m_CpuPath2Scale.put(thermalFiles[i].getPath() + "/temp", 1);
                                        }
                                    } else if (line.contains("gpu")) {
                                        if (temperatureNum > 1000) {
                                            m_GpuPath2Scale.put(thermalFiles[i].getPath() + "/temp", 1000);
                                        } else if (temperatureNum > 1) {
                                            m_GpuPath2Scale.put(thermalFiles[i].getPath() + "/temp", 1);
                                        }
                                    }
                                }
                            }
                        } else if (line != null) {
                            // The first zone with a generic tsens sensor type hands discovery to
                            // the sensor_info path and ends this scan. Zones registered before it
                            // stay in the maps.
                            InitThermalInfoFromQualComm();
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }catch (Exception e) {
        }
        finally {
            if(br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads sensor_info to learn which tsens sensor names serve the CPU and which serve the GPU,
     * then registers every zone whose type equals one of those names.
     */
    void InitThermalInfoFromQualComm() {
        BufferedReader br = null;
        List<String> lstCPU = new ArrayList<String>();
        List<String> lstGPU = new ArrayList<String>();
        int cpuScale = 1;
        int gpuScale = 1;
        try {
            //scan sensor_info to check which sensor is used for cpu , and which is used for gpu
            File file = new File(m_SensorInfo);
            br = new BufferedReader(new FileReader(file));
            String line = br.readLine();
            while (line != null) {
                String infos[] = line.split(" ");
                for (int i = 0; i < infos.length; i++) {
                    // For example, the token "tsens:tsens_tz_sensor5:cpu1:1000" matches. Splitting
                    // it on ":" puts the sensor name "tsens_tz_sensor5" at index 1 and the scale
                    // 1000 at index 3.
                    if (Pattern.matches("tsens:tsens_tz_sensor[0-9]+:.*cpu.*:[0-9]+", infos[i])) {
                        String cpu[] = infos[i].split(":");
                        lstCPU.add(cpu[1]);
                        // Only one scale is kept per group. Each match overwrites it, so the last
                        // matching token's scale applies to every CPU zone.
                        cpuScale = Integer.parseInt(cpu[3]);

                    } else if (Pattern.matches("tsens:tsens_tz_sensor[0-9]+:.*gpu.*:[0-9]+", infos[i])) {
                        String gpu[] = infos[i].split(":");
                        lstGPU.add(gpu[1]);
                        gpuScale = Integer.parseInt(gpu[3]);

                    }
                }
                line = br.readLine();
            }

            //scan each thermal_zone files' type
            File thermalFiles[] = new File(m_ThermalDir).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("thermal_zone[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            if (null != thermalFiles) {
                for (int i = 0; i < thermalFiles.length; i++) {
                    try {
                        br = new BufferedReader(new FileReader(thermalFiles[i].getPath() + "/type"));
                        line = br.readLine();
                        if (line != null) {
                            // Compares the whole type line for an exact match against the
                            // collected names, unlike the substring checks in InitThermalInfo.
                            if (lstCPU.contains(line)) {
                                br = new BufferedReader(new FileReader(thermalFiles[i].getPath() + "/temp"));
                                line = br.readLine();
                                // The temp file only has to be readable here; its value is not
                                // checked.
                                if (line != null) {
                                    m_CpuPath2Scale.put(thermalFiles[i].getPath() + "/temp", cpuScale);
                                }
                            } else if (lstGPU.contains(line)) {
                                br = new BufferedReader(new FileReader(thermalFiles[i].getPath() + "/temp"));
                                line = br.readLine();
                                if (line != null) {
                                    m_GpuPath2Scale.put(thermalFiles[i].getPath() + "/temp", gpuScale);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }catch (Exception e) {
        }
        finally {
            if(br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void Update() {
        // Clears the previous call's sums and counts so each sample starts from zero.
        m_Br = null;
        m_Line = null;
        m_CpuTemp = 0;
        m_CpuTempCount = 0;
        m_GpuTemp = 0;
        m_GpuTempCount = 0;
        try {
            Iterator<Map.Entry<String, Integer>> iterator = m_CpuPath2Scale.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                m_Br = new BufferedReader(new FileReader(entry.getKey()));
                m_Line = m_Br.readLine();
                m_Br.close();
                if (m_Line != null)
                {
                    long temperatureNum = Long.parseLong(m_Line);
                    ++m_CpuTempCount;
                    // For example, a reading of 45300 with scale 1000 adds 45.3 to the sum.
                    m_CpuTemp += ((float) temperatureNum / entry.getValue());
                }

                // Stops after two successful readings, and HashMap iteration order decides which
                // two files those are. A file that yields no line does not count.
                if (m_CpuTempCount < 2) {
                    continue;
                } else {
                    break;
                }
            }

            iterator = m_GpuPath2Scale.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                m_Br = new BufferedReader(new FileReader(entry.getKey()));
                m_Line = m_Br.readLine();
                m_Br.close();
                if (m_Line != null)
                {
                    long temperatureNum = Long.parseLong(m_Line);
                    ++m_GpuTempCount;
                    m_GpuTemp += ((float) temperatureNum / entry.getValue());
                }

                if (m_GpuTempCount < 2) {
                    continue;
                } else {
                    break;
                }
            }

            if(m_Br!=null) {
                m_Br.close();
            }

        } catch (Exception e) {
            // An exception from any file, such as a non-numeric value or a missing zone, ends both
            // loops for this sample. The averages then use only what was summed before it, so a
            // failure among the CPU files leaves the GPU value at 0.
            Log.e("pimei", "GetTemperatureStatus:read file exception: " + e);
        } finally {
            if(m_Br!=null) {
                try {
                    m_Br.close();
                } catch (Exception e) {
                    Log.e("pimei", "GetTemperatureStatus:close BufferedReader exception: " + e);
                }
            }
        }

        // For example, CPU readings of 45.3 and 47.1 give 92.4 / 2 = 46.2. A group with no
        // readings gives 0 rather than dividing by zero.
        float cpuTemp = (m_CpuTempCount <= 0 ? 0 : (float)(m_CpuTemp / m_CpuTempCount));
        float gpuTemp = (m_GpuTempCount <= 0 ? 0 : (float)(m_GpuTemp / m_GpuTempCount));
        // Both entries are written under the same lock that GetTemperatureStatus takes.
        synchronized (m_Lock) {
            m_Ret[0] = cpuTemp;
            m_Ret[1] = gpuTemp;
        }
    }
}
