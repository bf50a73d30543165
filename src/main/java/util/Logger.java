/*
 * Writes timestamped lines to per-name daily log files under a directory chosen once at class
 * load: a folder named after the current scheduled HH:mm slot, or the manual folder otherwise. The
 * static initializer creates that folder and its bak subfolder, then moves into bak any file whose
 * name lacks today's date. getLogger caches one Logger per name in a static map. Each instance
 * appends to its own file and echoes to the console until close removes it from the map.
 */
package util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Logger {
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static String logPath = "./logs/";
    private String logName = null;
    private FileWriter loger = null;

    private static Map<String, Logger> logerList = new HashMap<String, Logger>();

    static {
        String timeStr = Common.getCurrentTimeFormatString();
        if (Common.isSymedexTime(timeStr)) {
            // For example, a load at 14:00 gives ./logs/14_00/.
            logPath += timeStr.replace(":", "_") + "/";
        } else {
            logPath += Common.MANUAL_SYMEDEX_FLAG + "/";
        }

        File dir = new File(logPath + "bak/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // move log files not from today into the bak directory
        File logDir = new File(logPath);
        String[] logs = logDir.list();
        if (logs == null) {
            logs = new String[0];
        }
        File src = null;
        File des = null;
        String logSuffix = getLogerFileSuffix();

        for (String log : logs) {
            if (!log.contains(logSuffix)) {
                src = new File(logPath, log);
                des = new File(logPath + "bak/", log);

                src.renameTo(des);
            }
        }

    }

    public static Logger getLogger(String name) {
        // This is a check-then-put on a plain HashMap; repeated calls with the same name share one
        // instance and one open file.
        if (!Logger.logerList.containsKey(name)) {
            Logger.logerList.put(name, new Logger(name));
        }
        return Logger.logerList.get(name);
    }

    private Logger() {

    }

    private static String getLogerFileSuffix() {
        // substring(0, 10) keeps the yyyy-MM-dd part of the timestamp.
        return sdf.format(new Date()).substring(0, 10);
    }

    private Logger(String name) {

        this.logName = name;
        File logFile = new File(logPath + logName + "_" + getLogerFileSuffix() + ".log");
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // Append mode keeps earlier lines from the same day, so a name reopened after close
            // continues the same file.
            this.loger = new FileWriter(logFile, true);
            this.writeLog(this.logName + "  start ==================");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * If the constructor failed, loger is null here and the message goes to the console only.
     */
    private void writeLog(String msg) {
        try {
            msg = sdf.format(new Date()) + " : " + msg;
            if (this.loger != null) {
                this.loger.append(msg + "\r\n");
                // Flushing after every line puts each message on disk before writeLog returns.
                this.loger.flush();
            }
            System.out.println(msg);
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    public void info(String msg) {
        this.writeLog(" [info] " + msg);
    }

    public void error(String msg) {
        this.writeLog(" [error] " + msg);
    }

    /**
     * A closed logger leaves the map, so the next getLogger for its name opens a new one.
     */
    public void close() {
        try {
            Logger.logerList.remove(this.logName);
            if (this.loger != null) {
                this.loger.close();
            }
            this.loger = null;
        } catch (IOException e) {

        }
    }
}
