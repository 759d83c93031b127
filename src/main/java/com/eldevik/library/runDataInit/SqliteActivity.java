/*
 * An Activity that shows its layout and then loads five bundled JSON assets in a fixed order,
 * passing each file's text to the matching SqliteBuilder parser, which builds records and inserts
 * them. getFileString is the shared static helper that reads an asset through AppHolder's
 * resources; SqliteInitiator also uses it.
 */
package com.eldevik.library.runDataInit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("Registered")
public class SqliteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlite);

        initWecoachSqlite();
    }

    /**
     * The steps do not depend on each other's results here. If a file is missing or malformed, its
     * parser inserts an empty or partial list, and the following files are still loaded.
     */
    private void initWecoachSqlite() {
        String fileNameAction = "Action.json";
        String jsonStringAction = getFileString(fileNameAction);
        SqliteBuilder.parseActionJson(jsonStringAction);

        String fileNameSummaryPlan = "SummaryPlan.json";
        String jsonStringSummaryPlan = getFileString(fileNameSummaryPlan);
        SqliteBuilder.parseSummaryPlanJson(jsonStringSummaryPlan);

        String fileNamePlan = "Plan.json";
        String jsonStringPlan = getFileString(fileNamePlan);
        SqliteBuilder.parsePlanJson(jsonStringPlan);

        String fileNamePlanPackage = "PlanPackage.json";
        String jsonStringPlanPackage = getFileString(fileNamePlanPackage);
        SqliteBuilder.parsePlanPackageJson(jsonStringPlanPackage);

        String fileNamePlanPackageAction = "PlanPackageAction.json";
        String jsonStringPlanPackageAction = getFileString(fileNamePlanPackageAction);
        SqliteBuilder.parsePlanPackageActionJson(jsonStringPlanPackageAction);
    }


    /**
     * 功能：返回数据库文件的字符串
     * 参数：数据库文件名
     * 返回：数据库文件字符串
     */
    public static String getFileString(String fileName) {
        // Stays an empty string if opening or reading the asset throws IOException, so callers get
        // empty text rather than an exception.
        String res = "";
        try {
            InputStream in = AppHolder.getInstance().getResources().getAssets().open(fileName);
            res = SqliteBuilder.getStreamString(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }
}
