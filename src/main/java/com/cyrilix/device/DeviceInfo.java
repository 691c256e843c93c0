/*
 * Reads the device id and scores signs that the app runs on an emulator. isEmulator adds points
 * for system properties that are absent or hold listed markers, for a missing camera flash and for
 * few sensors. While the score is still 3 or less, it also adds points for few user-installed
 * packages and for a failed shell read of the cgroup file. Properties are read by reflection on
 * android.os.SystemProperties, and shell commands are run through an sh process. The verdict is
 * cached in a static field, so later calls only read it.
 */
package com.cyrilix.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

final public class DeviceInfo {

    /**
     * isEmulator stores -1 here when the score ends at 3 or less. While the value is 0, a call
     * reruns every check.
     */
    private static int emulatorState; // 0 未知 1是

    /**
     * 描述：获取 imei.
     *
     * @param context the context
     * @return the string
     */
    @SuppressWarnings("MissingPermission")
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns an empty string and never calls
            // getDeviceId. Any exception thrown in this block is printed, and the empty default is
            // returned.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            String text = tm.getDeviceId();
            if (text != null) imei = text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static boolean isEmulator(Context context) {
        if (emulatorState == 0) {
            boolean result = false;
            int resultSum = 0;
            // Each property check adds one point when the property is absent or empty (getProperty
            // maps both to null) or contains one of the listed markers.
            String baseband = getProperty("gsm.version.baseband");
            if (baseband == null) {
                resultSum++;
            } else if (baseband.contains("1.0.0.0")) {
                resultSum++;
            }

            String flavor = getProperty("ro.build.flavor");
            if (flavor == null) {
                resultSum++;
            } else if (flavor.contains("vbox")) {
                resultSum++;
            } else if (flavor.contains("sdk_gphone")) {
                resultSum++;
            }

            String productBoard = getProperty("ro.product.board");
            if (productBoard == null) {
                resultSum++;
            } else if (productBoard.contains("android")) {
                resultSum++;
            } else if (productBoard.contains("goldfish")) {
                resultSum++;
            }

            String boardPlatform = getProperty("ro.board.platform");
            if (boardPlatform == null) {
                resultSum++;
            } else if (boardPlatform.contains("android")) {
                resultSum++;
            }

            // ro.hardware is matched case-insensitively and weighs more than the others. A ttvm,
            // nox or intel match adds 10, which alone passes the threshold of 3, while x86 adds
            // only 2.
            String hardware = getProperty("ro.hardware");
            if (hardware == null) {
                resultSum++;
            } else if (hardware.toLowerCase().contains("ttvm")) {
                resultSum = resultSum + 10;
            } else if (hardware.toLowerCase().contains("nox")) {
                resultSum = resultSum + 10;
            } else if (hardware.toLowerCase().contains("intel")) {
                resultSum = resultSum + 10;
            } else if (hardware.toLowerCase().contains("x86")) {
                resultSum = resultSum + 2;
            }

            // 传感器相关
            PackageManager packageManager = context.getPackageManager();
            boolean hasFlashFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!hasFlashFeature) {
                resultSum++;
            }

            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
            int sensorNum = sensorList.size();
            // Fewer than 7 sensors of all types adds one point.
            if (sensorNum < 7) {
                resultSum++;
            }

            // 用户已安装的第三方应用数量
            if (resultSum <= 3) {
                String userAppNumStr = execShell("pm list package -3");
                int userAppNum = 0;
                if (TextUtils.isEmpty(userAppNumStr)) {
                    userAppNum = 0;
                } else {
                    // pm prints one "package:<name>" line per package. Splitting on that marker
                    // also yields a leading empty piece, so the count is packages + 1: nine
                    // packages give 10 pieces and add no point.
                    userAppNum = userAppNumStr.split("package:").length;
                }
                if (userAppNum < 10) {
                    resultSum++;
                }

                String cpuStr = execShell("cat /proc/self/cgroup");
                // Only a shell failure that ends in an exception gives null here; empty output
                // yields an empty string and adds nothing.
                if (cpuStr == null) {
                    resultSum++;
                }
            }

            // a score above 3 marks the device as an emulator
            if (resultSum > 3) {
                result = true;
            }
            emulatorState = result ? 1 : -1;
        }
        return emulatorState == 1;
    }

    /**
     * Runs the command by writing it, plus a newline, to the stdin of a new sh process. It then
     * waits for the process and reads its stdout; stderr is never read.
     */
    private static String execShell(String p) {
        Process process = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream inputStream = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            bufferedOutputStream = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            bufferedOutputStream.write(p.getBytes());
            bufferedOutputStream.write('\n');
            bufferedOutputStream.flush();
            // Closing stdin ends the shell's input, so it exits after the one command and waitFor
            // can return.
            bufferedOutputStream.close();
            process.waitFor();
            return readStream(inputStream);
        } catch (Exception e) {
            // failures are reported as null
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                // This runs on every path, including after the normal return above.
                process.destroy();

            }
        }
        return null;

    }

    /**
     * Reads 512-byte chunks until end of stream or the first read that returns fewer than 512
     * bytes, decoding each chunk with the platform charset. Every full chunk also writes an error
     * log line.
     */
    private static String readStream(BufferedInputStream is) {
        byte[] buf = new byte[512];
        StringBuilder sb = new StringBuilder();
        try {

            int num = 0;
            while ((num = is.read(buf)) > 0) {
                sb.append(new String(buf, 0, num));
                if (num < 512) {
                    break;
                }
                Logger.e("--------------------------方法--getStrFromBufferInputSteam------->" + num);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection. An empty value and any
     * reflection failure both come back as null, which isEmulator counts as a point.
     */
    private static String getProperty(String key) {
        String value = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) get.invoke(null, key);
            if (TextUtils.isEmpty(value)) {
                return null;
            }
        } catch (Exception e) {
        }
        return value;
    }

}
