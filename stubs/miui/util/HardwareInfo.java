package miui.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the phone system's miui.util.HardwareInfo: the memory of this machine, read from
 * /proc/meminfo.
 */
public class HardwareInfo {

    /** Total RAM in bytes. */
    public static long getTotalPhysicalMemory() {
        return readMemInfo("MemTotal:");
    }

    /** RAM in bytes that can be handed out without swapping (free plus reclaimable cache). */
    public static long getFreeMemory() {
        return readMemInfo("MemAvailable:");
    }

    /** The value of one /proc/meminfo line (given in kB) in bytes, or 0 if it cannot be read. */
    private static long readMemInfo(String field) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(field)) {
                    return Long.parseLong(line.substring(field.length()).replace("kB", "").trim()) * 1024L;
                }
            }
        } catch (IOException e) {
        }
        return 0;
    }
}
