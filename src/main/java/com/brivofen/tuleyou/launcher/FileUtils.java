/*
 * Stores one string, a channel and room value, in a single text file under a fixed folder on
 * external storage. saveChannle replaces the file with the given text, readChannle returns its
 * contents or an empty string, and deleteChannle removes it. MainActivity reads the file at start
 * and splits it on "&" into channel and room, and treats an empty result as no record. All three
 * methods build the path from FILE_SAVE_PATH and FILE_NAME, so they address the same file.
 */
package com.brivofen.tuleyou.launcher;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Evaluated once when the class loads, from the external storage root, so every method shares
     * this folder.
     */
    private static String FILE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kuka/";
    private static String FILE_NAME = "user_channle_room.txt";

    /*
     **保存渠道和房间
     */
    public static void saveChannle(String  channel) {
        // TextUtils.isEmpty covers both null and "", so an empty value never overwrites or clears
        // an existing record.
        if (TextUtils.isEmpty(channel)) return;
        File baseDir;
        baseDir = new File(FILE_SAVE_PATH);
        if (!baseDir.exists()) baseDir.mkdirs();

        File file_dir = new File(baseDir.getPath());
        if (!file_dir.exists()) file_dir.mkdirs();

        File thisFile = new File(file_dir, FILE_NAME);

        // The old file is deleted before it is created again, so the new value fully replaces the
        // previous one.
        if (thisFile.exists()) {
            Log.i("swyLog", "删除原有文件");
            thisFile.delete();
        }
        if (!thisFile.exists()) {
            Log.i("swyLog", "文件删除成功");
            try {
                thisFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(thisFile);
            // getBytes uses the platform default charset, and readChannle decodes with the same
            // default through InputStreamReader.
            fos.write(channel.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 读取渠道和房间
     */
    public static String readChannle() {

        File baseDir;

        baseDir = new File(FILE_SAVE_PATH);
        if (!baseDir.exists()) return "";

        File thisFile = new File(baseDir, FILE_NAME);
        if (!thisFile.exists()) return "";

        InputStream in = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            in = new FileInputStream(thisFile);
            reader = new InputStreamReader(in);
            bufferedReader = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are appended without separators, so a file holding "a" and "b" on two lines
            // reads back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when reading throws, so callers get "" both for a missing file and for a
        // failed read.
        return "";
    }

    /**
     * 删除渠道和房间
     */
    public static void deleteChannle() {
        File baseDir;
        baseDir = new File(FILE_SAVE_PATH);
        // Unlike readChannle, this creates the folder when it is missing, even though the method
        // only deletes the file.
        if (!baseDir.exists()) baseDir.mkdirs();

        File file_dir = new File(baseDir.getPath());
        if (!file_dir.exists()) file_dir.mkdirs();

        File thisFile = new File(file_dir, FILE_NAME);

        if (thisFile.exists()) {
            try {
                Log.i("swyLog", "删除原有文件");
                thisFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logs whenever the file is absent after the delete attempt, including when it never
        // existed.
        if (!thisFile.exists()) {
            Log.i("swyLog", "文件删除成功");
        }
    }

}
