/*
 * Appends lines to text files in the app's private files directory and reads back a file's last
 * line. Both methods log I/O errors and swallow them instead of throwing. writeToFile opens the
 * file in append mode, so records pile up in order. lastLine reads through the whole file to
 * return the newest one.
 */
package com.velleno.vantech.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 应用私有目录(getFilesDir)下的文本文件, 一行一条记录
 */
public class FileOperation {

    /** 报警记录文件名前缀, 后接账号与 ".txt" */
    public static final String AlarmFile = "alarm_";
    /** 订阅记录文件名前缀, 后接账号与 ".txt" */
    public static final String SubFile = "sub_";

    public static void writeToFile(Context context, String fileName, String line) {
        // Append mode creates the file if it is missing and writes at its end; try-with-resources
        // closes the writer even when the write fails.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), fileName), true)) {
            writer.write(line + "\n");
        } catch (Exception e) {
            LogManager.e("FileOperation", e.toString());
        }
    }

    /** the file's last line, or null when it does not exist or is empty */
    public static String lastLine(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        String last = null;
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // Every line is read and only the latest is kept; an empty file leaves last null,
                // and an error partway through returns the last line read before it.
                for (String line; (line = reader.readLine()) != null; ) {
                    last = line;
                }
            } catch (Exception e) {
                LogManager.e("FileOperation", e.toString());
            }
        }
        return last;
    }
}
