/*
 * Turns bundled JSON text into data objects and hands each batch to the model class for insertion.
 * getStreamString reads a whole stream into a UTF-8 string. Each parse method expects a top-level
 * object holding one named array. For every entry it reads the fields as strings, converts the
 * numeric ones with Integer.parseInt, and fills a new object through its setters. It then passes
 * the collected list to that type's insertList. A JSON error stops the loop, but the entries
 * collected before it are still inserted.
 */
package com.eldevik.library.runDataInit;

import com.eldevik.library.data.Action;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.runData.PlanSummary;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SqliteBuilder {


    /**
     * 功能：将获取到的数据库文件转换成字符串
     * 参数：文件字节输入流
     * 返回：文件内的字符串
     */
    public static String getStreamString(InputStream in) {
        // Sizes the buffer from available() and reads once into it, then decodes as UTF-8. For
        // example, if available() reports 1200, a 1200-byte buffer is allocated and decoded. Any
        // exception is printed and an empty string is returned. The stream is closed here as well
        // as by the caller.
        String res = "";
        try {
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            res = new String(buffer, 0, length, "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**************************** 初始化运动动作 *******************************/
    /**
     * 功能：解析运动动作的json数据库文件
     * 参数：Action.json 数据库的字符串
     */
    public static void parseActionJson(String jsonString) {
        List<Action> actionList = new ArrayList<Action>();
        try {
            // new JSONObject throws JSONException on empty text, so an unreadable asset reaches
            // insertList with an empty list.
            JSONObject jsonObjects = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObjects.getJSONArray("Action");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // A non-numeric value throws NumberFormatException, which the JSONException catch
                // below does not handle, so the method exits before anything is inserted.
                int actionId = Integer.parseInt(jsonObj.getString("actionId"));
                int actionType = Integer.parseInt(jsonObj.getString("actionType"));
                int actionDistance = Integer.parseInt(jsonObj.getString("actionDistance"));
                int actionDuration = Integer.parseInt(jsonObj.getString("actionDuration"));
                int actionFrequence = Integer.parseInt(jsonObj.getString("actionFrequence"));
                int actionHeat = Integer.parseInt(jsonObj.getString("actionHeat"));

                Action aAction = new Action();
                aAction.setActionId(actionId);
                aAction.setActionType(actionType);
                aAction.setActionDistance(actionDistance);
                aAction.setActionDuration(actionDuration);
                aAction.setActionFrequence(actionFrequence);
                aAction.setActionHeat(actionHeat);
                actionList.add(aAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Action.insertList(actionList);
    }

    /**************************** 初始化运动计划总结 ****************************/

    public static void parseSummaryPlanJson(String jsonString) {
        List<PlanSummary> planSummaryList = new ArrayList<PlanSummary>();
        try {
            JSONObject jsonObjects = new JSONObject(jsonString);
            JSONArray jsonObjs = jsonObjects.getJSONArray("SummaryPlan");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                PlanSummary aPlanSummary = new PlanSummary();
                int planLevel = Integer.parseInt(jsonObj.getString("summaryPlanLevel"));
                int planIndex = Integer.parseInt(jsonObj.getString("summaryPlanIndex"));
                String planName = jsonObj.getString("summaryPlanName");
                String planText = jsonObj.getString("summaryPlanText");

                aPlanSummary.setPlanLevel(planLevel);
                aPlanSummary.setPlanIndex(planIndex);
                aPlanSummary.setPlanName(planName);
                aPlanSummary.setPlanText(planText);

                planSummaryList.add(aPlanSummary);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PlanSummary.insertList(planSummaryList);

    }

    /**************************** 初始化运动计划 ****************************/

    public static void parsePlanJson(String jsonString) {
        List<Plan> planList = new ArrayList<Plan>();
        try {
            JSONObject jsonObjects = new JSONObject(jsonString);
            JSONArray jsonObjs = jsonObjects.getJSONArray("Plan");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                Plan aPlan = new Plan();
                int planId = Integer.parseInt(jsonObj.getString("planId"));
                int planIndex = Integer.parseInt(jsonObj.getString("planIndex"));
                String planName = jsonObj.getString("planName");
                String planText = jsonObj.getString("planText");
                String introduction = jsonObj.getString("planIntroduction");

                aPlan.setPlanId(planId);
                aPlan.setPlanIndex(planIndex);
                aPlan.setPlanName(planName);
                aPlan.setPlanText(planText);
                aPlan.setPlanIntroduction(introduction);
                planList.add(aPlan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Plan.insertList(planList);
    }

    /****************************初始化每次的计划 *****************************/

    public static void parsePlanPackageJson(String jsonString) {
        List<PlanPackage> planPackageList = new ArrayList<PlanPackage>();
        try {
            JSONObject jsonObjects = new JSONObject(jsonString);
            JSONArray jsonObjs = jsonObjects.getJSONArray("PlanPackage");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                PlanPackage aPlanPackage = new PlanPackage();
                int planPackageId = Integer.parseInt(jsonObj.getString("planPackageId"));
                int planPackageOrder = Integer.parseInt(jsonObj.getString("planPackageOrder"));
                int planPackageTargetfrequence = Integer.parseInt(jsonObj.getString("planPackageTargetfrequence"));
                int planPackageTargetdistance = Integer.parseInt(jsonObj.getString("planPackageTargetdistance"));
                int planPackageDuration = Integer.parseInt(jsonObj.getString("planPackageDuration"));
                int planPackageHeat = Integer.parseInt(jsonObj.getString("planPackageHeat"));
                int shipPlan = Integer.parseInt(jsonObj.getString("shipPlan"));
                String planPackageText = jsonObj.getString("planPackageText");
                int planPackageWeekorder = Integer.parseInt(jsonObj.getString("planPackageWeekorder"));
                String planPackageWeektext = jsonObj.getString("planPackageWeektext");

                aPlanPackage.setPlanPackageId(planPackageId);
                aPlanPackage.setPlanPackageOrder(planPackageOrder);
                aPlanPackage.setPlanPackageTargetfrequence(planPackageTargetfrequence);
                aPlanPackage.setPlanPackageTargetdistance(planPackageTargetdistance);
                aPlanPackage.setPlanPackageDuration(planPackageDuration);
                aPlanPackage.setPlanPackageHeat(planPackageHeat);
                aPlanPackage.setShipPlan(shipPlan);
                aPlanPackage.setPlanPackageText(planPackageText);
                aPlanPackage.setPlanPackageWeekorder(planPackageWeekorder);
                aPlanPackage.setPlanPackageWeektext(planPackageWeektext);
                planPackageList.add(aPlanPackage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //插入数据库
        PlanPackage.insertList(planPackageList);
    }

    /****************************初始化每次计划的包含的动作*****************************/
    public static void parsePlanPackageActionJson(String jsonString) {
        List<PlanPackageAction> planPackageActionList = new ArrayList<PlanPackageAction>();
        try {
            JSONObject jsonObjects = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObjects.getJSONArray("PlanPackageAction");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                PlanPackageAction aPlanPackageAction = new PlanPackageAction();
                int planPackageActionId = Integer.parseInt(jsonObj.getString("planPackageActionId"));
                int planPackageActionOrder = Integer.parseInt(jsonObj.getString("planPackageActionOrder"));
                int shipAction = Integer.parseInt(jsonObj.getString("shipAction"));
                int shipPlanPackage = Integer.parseInt(jsonObj.getString("shipPlanPackage"));
                aPlanPackageAction.setPlanPackageActionId(planPackageActionId);
                aPlanPackageAction.setPlanPackageActionOrder(planPackageActionOrder);
                aPlanPackageAction.setShipAction(shipAction);
                aPlanPackageAction.setShipPlanPackage(shipPlanPackage);
                planPackageActionList.add(aPlanPackageAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the list is empty, for example when the input was an empty string.
        PlanPackageAction.insertList(planPackageActionList);
    }

}
