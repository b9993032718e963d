/*
 * Reports average CPU and GPU temperatures read from the kernel's thermal zone files. The first
 * call to GetTemperatureStatus runs InitThermalInfo, which scans the thermal_zoneN directories and
 * fills two maps from each zone's temp file path to the divisor that turns its raw reading into
 * degrees. On boards whose zone types contain tsens_tz_sensor, the scan hands off to
 * InitThermalInfoFromQualComm, which takes sensor names and divisors from the sensor_info file
 * instead. Later calls only reread the files already in the maps, so zones that appear after the
 * first call are never picked up.
 */
package com.jn.temperaturestatusplugin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 利用thermal_zone部分节点的值访问CPU、GPU的温度信息
 */
public class TemperatureStatus {

    /**
     * Set after the first scan even when that scan found nothing, so an empty scan is never
     * retried.
     */
    private boolean m_HasInited = false;
    /**
     * Keys are full paths to a zone's temp file. Values are the divisor applied to the raw
     * reading: 1000, 1, or the scale parsed from sensor_info.
     */
    private HashMap<String, Integer> m_CpuPath2Scale = new HashMap<String, Integer>();
    private HashMap<String, Integer> m_GpuPath2Scale = new HashMap<String, Integer>();
    /**
     * Index 0 holds the CPU average and index 1 the GPU average; the same array is returned from
     * every call and overwritten by the next one.
     */
    private float[] m_Ret = new float[2];
    private BufferedReader m_Br = null;
    float m_CpuTemp = 0.0f;
    int m_CpuTempCount = 0;
    float m_GpuTemp = 0.0f;
    int m_GpuTempCount = 0;
    String m_Line = null;
    // Where the kernel lists thermal zones, and Qualcomm's sensor map.
    static String m_ThermalDir = "/sys/devices/virtual/thermal/";
    static String m_SensorInfo = "/sys/module/msm_thermal/sensor_info";

    public float[] GetTemperatureStatus() {
        if (!m_HasInited) {
            InitThermalInfo();
            m_HasInited = true;
        }

        // Clear the previous call's sums and counts so the averages reflect only this read.
        m_Br = null;
        m_Line = null;
        m_CpuTemp = 0.0f;
        m_CpuTempCount = 0;
        m_GpuTemp = 0.0f;
        m_GpuTempCount = 0;

        // Both loops share one try, so a failed read or a non-numeric line in a CPU file ends the
        // scan there and the GPU loop is skipped; the averages below still use whatever was summed
        // before the failure.
        try {
            for (Map.Entry<String, Integer> entry : m_CpuPath2Scale.entrySet()) {
                m_Br = new BufferedReader(new FileReader(entry.getKey()));
                m_Line = m_Br.readLine();
                m_Br.close();
                if (m_Line != null) {
                    long tempLong = Long.parseLong(m_Line);

                    m_CpuTempCount++;
                    // Example with scale 1000: readings 45000 and 47000 add 45.0 and 47.0, and the
                    // average below comes out as 46.0.
                    m_CpuTemp = m_CpuTemp + (float) tempLong / entry.getValue();
                }

                // At most two readings are averaged, and the maps iterate in HashMap order, so
                // which two zones are used is not fixed.
                if (m_CpuTempCount >= 2)//找到2个中央处理器
                {
                    break;
                }
            }

            for (Map.Entry<String, Integer> entry2 : m_GpuPath2Scale.entrySet()) {
                m_Br = new BufferedReader(new FileReader(entry2.getKey()));
                m_Line = m_Br.readLine();
                m_Br.close();
                if (m_Line != null) {
                    long tempLong2 = Long.parseLong(m_Line);

                    m_GpuTempCount++;
                    m_GpuTemp = m_GpuTemp + (float) tempLong2 / entry2.getValue();
                }

                if (m_GpuTempCount >= 2)//找到2个图形处理器
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("pimei", "GetTemperatureStatus:read file exception: " + e);
        }
        finally {
            try
            {
                if (m_Br != null) {
                    m_Br.close();
                }
            }
            catch (Exception e2)
            {
                Log.e("pimei", "GetTemperatureStatus:close BufferedReader exception: " + e2);
            }
        }

        // With no readings the result is 0 instead of a division by zero.
        if (m_CpuTempCount > 0) {
            m_Ret[0] = m_CpuTemp / m_CpuTempCount;
        }
        else {
            m_Ret[0] = 0;
        }
        if (m_GpuTempCount > 0) {
            m_Ret[1] = m_GpuTemp / m_GpuTempCount;
        }
        else {
            m_Ret[1] = 0;
        }

        return m_Ret;
    }

    /**
     * Runs once, from the first GetTemperatureStatus call; it only adds entries to the maps and
     * never clears them.
     */
    public void InitThermalInfo() {
        int i=0;
        BufferedReader br = null;
        try {
            File dir = new File(m_ThermalDir);
            // Only entries named thermal_zone followed by digits are kept; listFiles returns null
            // if the directory cannot be read, which is handled just below.
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if(Pattern.matches("thermal_zone[0-9]+", pathname.getName())){
                        return true;
                    }
                    return false;
                }
            });

            if(files == null) {
                return;
            }

            for (i = 0; i < files.length; i++) {
                // Each zone has its own try, so an unreadable or non-numeric zone is skipped
                // without stopping the scan.
                try{
                    //检查thermal_zone的类型
                    br = new BufferedReader(new FileReader(files[i].getPath() + "/type"));
                    String line = br.readLine();
                    if (line == null) {
                        continue;
                    }

                    //如果类型为QualComm，需要另外做处理
                    if (line.contains("tsens_tz_sensor"))
                    {
                        //利用另外一个函数搜索
                        InitThermalInfoFromQualComm();
                        // The break ends the generic scan: zones recorded before the tsens zone
                        // stay in the maps, and all later zones are looked up only through
                        // sensor_info.
                        break;
                    }
                    // Matching is by substring, so a type containing both cpu and gpu is filed as
                    // CPU by the branch below.
                    if (!line.contains("cpu") && !line.contains("gpu")) {
                        continue;
                    }

                    br = new BufferedReader(new FileReader(files[i].getPath() + "/temp"));
                    String tempLine = br.readLine();
                    if(tempLine==null){
                        continue;
                    }
                    // The temperature is read here only to choose a divisor; the value itself is
                    // not kept.
                    long temperation = Long.parseLong(tempLine);

                    if (line.contains("cpu")) {
                        // Above 1000 is read as millidegrees: 52300 with scale 1000 gives 52.3.
                        // Values of 1 or less are not recorded.
                        if (temperation > 1000) {
                            m_CpuPath2Scale.put(files[i].getPath() + "/temp", 1000);
                        } else if (temperation > 1) {
                            m_CpuPath2Scale.put(files[i].getPath() + "/temp", 1);
                        }
                    }
                    else if (line.contains("gpu")) {
                        if (temperation > 1000) {
                            m_GpuPath2Scale.put(files[i].getPath() + "/temp", 1000);
                        } else if (temperation > 1) {
                            m_GpuPath2Scale.put(files[i].getPath() + "/temp", 1);
                        }
                    }
                } catch (Exception e1) {
                    continue;
                }

            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e2) {
            }
        }

        return;
    }

    /**
     * 高通CPU、GPU的温度需要另外检查
     */
    public void InitThermalInfoFromQualComm()
    {
        int i = 0;
        BufferedReader br = null;
        List<String> cpuSensors = new ArrayList<String>();
        List<String> gpuSensors = new ArrayList<String>();
        // Only the scale from the last matching cpu token and the last matching gpu token is kept,
        // and it then applies to every sensor of that kind.
        int scaleCpu = 1;
        int scaleGpu = 1;

        try {
            // Any failure while opening, reading or parsing sensor_info ends the method in the
            // outer catch before either map is touched.
            File file = new File(m_SensorInfo);
            br = new BufferedReader(new FileReader(file));

            String line = null;
            while ((line = br.readLine()) != null) {
                String[] sensors = line.split(" ");
                for (i = 0; i < sensors.length; i++) {
                    // A token such as tsens:tsens_tz_sensor5:cpu0:10 splits on colons into four
                    // parts: part 1, tsens_tz_sensor5, is stored as the sensor name, and part 3,
                    // 10, becomes the divisor.
                    if (Pattern.matches("tsens:tsens_tz_sensor[0-9]+:.*cpu.*:[0-9]+", sensors[i])) {
                        String[] infos = sensors[i].split(":");
                        cpuSensors.add(infos[1]);
                        scaleCpu = Integer.parseInt(infos[3]);
                    } else if (Pattern.matches("tsens:tsens_tz_sensor[0-9]+:.*gpu.*:[0-9]+", sensors[i])) {
                        String[] infos = sensors[i].split(":");
                        gpuSensors.add(infos[1]);
                        scaleGpu = Integer.parseInt(infos[3]);
                    }
                }
            }

            File dir = new File(m_ThermalDir);
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if(Pattern.matches("thermal_zone[0-9]+", pathname.getName())){
                        return true;
                    }
                    return false;
                }
            });

            if(files == null) {
                br.close();
                return;
            }

            for (i = 0; i < files.length; i++) {
                try{
                    //检查thermal_zone的类型
                    br = new BufferedReader(new FileReader(files[i].getPath() + "/type"));
                    String type = br.readLine();
                    // List.contains compares whole strings, so a zone is kept only if its type
                    // equals a recorded sensor name exactly.
                    if ((type != null) && (cpuSensors.contains(type) || gpuSensors.contains(type))) {
                        br = new BufferedReader(new FileReader(files[i].getPath() + "/temp"));
                        String line2 = br.readLine();
                        // Unlike InitThermalInfo, no value threshold is applied here: any zone
                        // whose temp file has a readable first line is recorded.
                        if (line2 == null) {
                            continue;
                        }

                        //记录CPU、GPU对应的缩放大小
                        if (cpuSensors.contains(type)) {
                            m_CpuPath2Scale.put(files[i].getPath() + "/temp", scaleCpu);
                        } else if (gpuSensors.contains(type)) {
                            m_GpuPath2Scale.put(files[i].getPath() + "/temp", scaleGpu);
                        }
                    }
                } catch (Exception e1) {
                    continue;
                }

            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e2) {
            }
        }

        return;
    }
}
