/*
 * Holds external-storage paths for several app log files and appends single lines to the
 * application log.
 */
package cn.galridor.common.log;

import android.os.Environment;

import java.io.FileWriter;

/**
 * Log文件帮助类
 */

public class LogPaths {

    public static String adLogPath = Environment.getExternalStorageDirectory() + "/feederADClog.txt";
    public static String logPath = Environment.getExternalStorageDirectory() + "/mediboxfeederlog.txt"; // 应用日志路径
    public static String errorLogPath = Environment.getExternalStorageDirectory() + "/feedererror.txt"; // 应用错误日志路径
    public static String feederLogPath = Environment.getExternalStorageDirectory() + "/feeder.txt";

    /** 追加一行到应用日志 */
    public static void log(String logInfo){
        // The file is opened in append mode and closed again for each line. Any failure is printed
        // and that line is dropped.
        try {
            FileWriter writer = new FileWriter(logPath, true);
            writer.write(logInfo + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
