/*
 * Prepares on-device data, keyed on a preferences flag. On the first run it clears that flag and
 * makes sure the directory holding Run.db exists. It then copies Run.db and two other named asset
 * files there if they are absent. Finally it replaces all Plan rows with those parsed from
 * Plan10003.json and stores 10003 as the app version. On later runs it repeats only the plan
 * reload, and only while the stored version equals 10000.
 */
package com.eldevik.library.runDataInit;

import android.content.Context;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.utils.FileUtils;

import java.io.File;

public class SqliteInitiator {
    private static final String DB_NAME = "Run.db";


    public static void initWecoachData(Context context) {
        // The flag is cleared before any copying, so if a later step throws, the next launch skips
        // this branch.
        if (PreferencesManager.isFirstIn()) {
            PreferencesManager.setIsFirstIn(false);

            //得到数据库的路径
            String databaseDirectory = context.getDatabasePath(DB_NAME).getParent();
            File databaseDirectoryFile = new File(databaseDirectory);
            if (!databaseDirectoryFile.exists() && !databaseDirectoryFile.isDirectory()) {
                //创建路径
                databaseDirectoryFile.mkdir();
            }
            //如果不存在数据库文件，则从资源里导入数据库文件
            String databaseFile = databaseDirectory + "/" + DB_NAME;
            if (!(new File(databaseFile)).exists()) {
                FileUtils.copyFile(context, DB_NAME, databaseFile);
            }
            //如果不存在音频文件，则从资源里导入音频文件
            //先创建对应存放音频文件的路径
            String ttsFemaleFileName = "libbd_etts_speech_female.dat.so";
            String ttsFileDir = databaseDirectory;
            if (!(new File(ttsFileDir).exists())) {
                new File(ttsFileDir).mkdir();
            }
            String ttsFemaleFile = ttsFileDir + "/" + ttsFemaleFileName;
            if (!(new File(ttsFemaleFile).exists())) {
                FileUtils.copyFile(context, ttsFemaleFileName, ttsFemaleFile);
            }


            String ttsTextFileName = "libbd_etts_text.dat.so";
            String ttsTextFile = ttsFileDir + "/" + ttsTextFileName;
            if (!(new File(ttsTextFile).exists())) {
                FileUtils.copyFile(context, ttsTextFileName, ttsTextFile);
            }


            // Deleting first means the plans from Plan10003.json replace the existing rows rather
            // than adding to them.
            Plan.deleteAll();
            String fileNamePlan = "Plan10003.json";
            String jsonStringPlan = SqliteActivity.getFileString(fileNamePlan);
            SqliteBuilder.parsePlanJson(jsonStringPlan);
            PreferencesManager.setAppVersion(10003);
        } else if (PreferencesManager.getAppVersion() == 10000) {
            Plan.deleteAll();
            String fileNamePlan = "Plan10003.json";
            String jsonStringPlan = SqliteActivity.getFileString(fileNamePlan);
            SqliteBuilder.parsePlanJson(jsonStringPlan);
            PreferencesManager.setAppVersion(10003);
        }
    }


}
