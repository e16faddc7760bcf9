/*
 * Records debug messages three ways: to Logcat, to a numbered in-memory buffer, and appended to a
 * dated text file on external storage. writeToLogs is the single entry point that feeds both the
 * buffer and the file. getLogs and createCachedFile read the buffer back, and createCachedFile
 * dumps it whole into a new file. The counter and the buffer are static, so every caller in the
 * process shares one numbering and one growing history.
 */
package ca.miralin.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Console {
    /**
     * Zero-based entry number, incremented after each write. It numbers only the in-memory buffer
     * entries, not the file entries.
     */
    private static int line = 0;
    private static String logs ="";

    public static void writeToLogs(final String subject, String action) {
        Log.d(subject, action);
        Calendar cal = Calendar.getInstance();
        // Fields are not zero-padded, so 9:05:03 is written as 9:5:3.
        String time = String.valueOf(cal.get(Calendar.HOUR_OF_DAY) + ":" + String.valueOf(cal.get(Calendar.MINUTE) + ":" + String.valueOf(cal.get(Calendar.SECOND))));
        // A buffer entry reads like "0. [9:5:3] started"; the file entry built next carries the
        // subject in parentheses instead of the number.
        String log = String.valueOf(line) + ". [" + time + "] " + action + System.getProperty("line.separator");
        logs += log;
        appendLog("[" + time + "] (" + subject + ") " + action + System.getProperty("line.separator"));
        line++;
    }

    public static String getLogs() {
        return logs;
    }

    public static File createCachedFile(Context context, String filename) throws IOException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        Date now = new Date();

        // The buffer goes to ODOhybride/debug, a different folder from the daily file written by
        // appendLog. FileOutputStream truncates, so an existing file with this name is replaced.
        // The method returns null only when external storage reports no directory.
        if (Environment.getExternalStorageDirectory() != null) {
            File path = new File(Environment.getExternalStorageDirectory().getPath(), "ODOhybride/debug");
            try
            {
                path.mkdirs();
                path.createNewFile();

            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            File file = new File(path, filename);
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut, "UTF8");

            PrintWriter printWriter = new PrintWriter(myOutWriter);
            printWriter.println(logs);
            printWriter.flush();
            printWriter.close();

            return file;
        }

        return null;
    }

    private static void appendLog(String text) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        Date now = new Date();

        if (Environment.getExternalStorageDirectory() != null) {
            // This folder is never created here. If it is absent, createNewFile and the write both
            // throw, the exceptions are printed, and the entry remains only in Logcat and in
            // memory.
            String pathDir = Environment.getExternalStorageDirectory().toString() + "/Miralin/debug/";
            // One file per calendar day, named Odohybride_logAction_yyyy_MM_dd_j.txt. The
            // FileWriter below opens in append mode, so earlier entries from the same day are
            // kept.
            String fileName = "Odohybride" + "_logAction_" + formatter.format(now) + "_j" + ".txt";
            String fullPath = pathDir + fileName;
            File logfile = new File(fullPath);

            // create file if needed
            if (!logfile.exists()) {
                try {
                    logfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // write text to file
            try {
                BufferedWriter buf = new BufferedWriter(new FileWriter(logfile, true));
                buf.append(text);
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
