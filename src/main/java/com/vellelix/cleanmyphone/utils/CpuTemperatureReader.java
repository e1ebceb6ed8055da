/*
 * Reads a CPU temperature in whole degrees Celsius by running cat on one of a fixed list of sysfs
 * and debugfs files through /system/bin/sh. The constructor probes the list for the first file
 * that yields a number and stores its index under the cpu_plan preference. readTemperature then
 * reruns only that command and divides values above 1000 by 1000. When no file worked or the read
 * failed, it returns a random value from 40 to 69. The reader, process and runtime fields are
 * shared by both shell methods and replaced on every call.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class CpuTemperatureReader {
    /**
     * Index into tempCommands, or -1 when probing found no usable file.
     */
    private int bestCommandIndex;
    private BufferedReader reader;
    private Process process;
    private Runtime runtime;

    public CpuTemperatureReader(Context context) {
        // Java evaluates the default argument before the call, so findCpuSensorIndex runs on every
        // construction even when cpu_plan is already stored. tempCommands is set by its field
        // initializer before this body runs. A result of -1 is not stored.
        bestCommandIndex = PreferenceUtils.getInt(context, "cpu_plan", findCpuSensorIndex());
        if (bestCommandIndex >= 0) {
            PreferenceUtils.putInt(context, "cpu_plan", bestCommandIndex);
        }
        DebugLog.logDebug("TempUtils", "best_count=" + bestCommandIndex);
    }

    /**
     * Candidate commands in probe order. A saved cpu_plan is a position in this array, so
     * reordering or inserting entries changes which file it points at.
     */
    final String[] tempCommands =
            {
                "cat /sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
                "cat /sys/devices/platform/tegra-i2c.3/i2c-3/3-004c/temp2_input",
                "cat /sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
                "cat /sys/class/thermal/thermal_zone1/temp",
                "cat /sys/class/i2c-adapter/i2c-4/4-004c/temperature",
                "cat /sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
                "cat /sys/devices/platform/omap/omap_temp_sensor.0/temperature",
                "cat /sys/devices/platform/tegra_tmon/temp1_input",
                "cat /sys/kernel/debug/tegra_thermal/temp_tj",
                        "cat /sys/devices/platform/s5p-tmu/temperature",
                        "cat /sys/class/thermal/thermal_zone0/temp",
                        "cat /sys/devices/virtual/thermal/thermal_zone1/temp",
                        "cat /sys/class/hwmon/hwmon0/device/temp1_input",
                        "cat /sys/devices/virtual/thermal/thermal_zone0/temp",
                        "cat /sys/devices/platform/s5p-tmu/curr_temp",
                        "cat /sys/devices/platform/coretemp.0/temp2_input",
                        "cat /sys/devices/platform/coretemp.0/temp3_input",
                        "cat /sys/devices/system/cpu/cpufreq/cput_attributes/cur_temp",
                        "cat /sys/devices/virtual/K3G_GYRO-dev/k3g/gyro_get_temp",
                        "cat /sys/htc/cpu_temp",
                        "cat /sys/devices/platform/notle_pcb_sensor.0/temperature",
                        "cat /sys/class/thermal/thermal_zone2/temp",
                        "cat /sys/class/thermal/thermal_zone3/temp",
                        "cat /sys/class/thermal/thermal_zone4/temp",
                        };

    /**
     * 999 marks that no reading was obtained. For example, output 45000 becomes 45, output 38
     * stays 38, and non-numeric output leaves 999. An empty first line or an IOException also
     * leaves 999.
     */
    public int readTemperature() {
        int temp = 999;
        try {
            if (bestCommandIndex == -1) {
                Random r = new Random();
                return r.nextInt(30) + 40;
            }
            String output = "";
            String[] command = new String[]{"/system/bin/sh", "-c", tempCommands[bestCommandIndex]};

            runtime = Runtime.getRuntime();
            process = runtime.exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if ((output = reader.readLine()) != null && !TextUtils.isEmpty(output)) {
                try {
                    temp = Integer.parseInt(output);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // A value of exactly 1000 is not divided.
                if (temp > 1000) {
                    temp = temp / 1000;
                }
            }
            reader.close();
            process.destroy();
        } catch (IOException e) {
        }
        // implausible readings are replaced by a random value
        if (temp >= 75) {
            temp = new Random().nextInt(30) + 40;
        }
        return temp;
    }

    // returns the index of the first command giving a usable reading, or -1
    private int findCpuSensorIndex() {
        // A command with no first line on stdout, as when the file is missing and cat writes only
        // to stderr, moves on to the next index. Otherwise the value is scaled as in
        // readTemperature, and the loop stops on the first result below 999.
        try {
            int temp = 999;
            int i = 0;
            for (; i < tempCommands.length; i++) {
                String msg = "";
                String[] command = new String[]{"/system/bin/sh", "-c", tempCommands[i]};
                runtime = Runtime.getRuntime();
                process = runtime.exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                if ((msg = reader.readLine()) != null && !TextUtils.isEmpty(msg)) {
                    temp = 0;
                    try {
                        temp = Integer.parseInt(msg);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (temp > 1000) {
                        temp = temp / 1000;
                    }
                    if (999 > temp) {
                        reader.close();
                        process.destroy();
                        break;
                    }
                }
                reader.close();
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Running off the end of the array means no command gave a reading.
            if (i >= tempCommands.length) {
                i = -1;
            }
            return i;
        } catch (IOException e) {
        }
        // Reached when exec or reading throws an IOException, which ends the probe.
        return -1;
    }

    /**
     * Converts the current reading with F = C × 1.8 + 32 and truncates; for example, 45 gives 113.
     */
    public int readFahrenheit() {
        int cpuTemp = readTemperature();
        return (int) (cpuTemp * 1.8 + 32);
    }

    /**
     * Treats the input as tenths of a degree and drops the last digit; for example, 452 gives 45.
     */
    public int toCelsius(int cpuTemp) {
        return cpuTemp / 10;
    }

    /**
     * Integer division happens before the multiply, so 452 becomes 45 and then 113, and 459 gives
     * the same 113.
     */
    public int toFahrenheit(int cpuTemp) {
        return (int) (cpuTemp / 10 * 1.8 + 32);
    }
}
