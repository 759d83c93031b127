/*
 * Maps training plans to an ActiveAndroid table named Plan and makes them Parcelable. Static
 * helpers save lists in one transaction, delete all rows, and query by planId, planIndex or
 * planName; each single-row query returns the first match or null. Further static helpers turn a
 * plan id, a run-history plan name or a bike mode name into a drawable resource. Another turns a
 * plan id into a display name, giving fixed names to free training and customized plans before any
 * database lookup.
 */
package com.eldevik.library.runData;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.eldevik.library.offlinemap.R;

import java.util.List;

@Table(name = "Plan")
public class Plan extends Model implements Parcelable {

    /**
     * getPlanName gives FREE_TRAINING and CUSTOMIZED_PLAN fixed names without a query, while
     * UNSPECIFIED has no special case there and is looked up like any other id.
     */
    public static final int UNSPECIFIED = -2;                     // 表示没有指定计划
    public static final int CUSTOMIZED_PLAN = -1;                 // 表示定制化计划
    public static final int FREE_TRAINING = 0;                    // 表示自由跑
    public static final int HEALTH_BASIC = 1001;
    public static final int HEALTH_MEDIUM = 1002;
    public static final int LOSE_WEIGHT_BASIC = 1101;
    public static final int LOSE_WEIGHT_MEDIUM = 1102;
    public static final int LOSE_WEIGHT_ADVANCED = 1103;
    public static final int BEGINNER_5KM = 1201;
    public static final int BEGINNER_10KM = 1202;
    public static final int BEGINNER_HALF_MARATHON = 1203;


    /**
     * The column is unique with REPLACE, so saving a Plan whose planId is already stored
     * overwrites that row instead of failing; this is why updateList can reuse insertList.
     */
    @Column(name = "planId",
            onUniqueConflict = Column.ConflictAction.REPLACE,
            unique = true)
    private int planId;// 1001健康基础 1002健康中级 1101减肥初级 1102减肥中级 1103减肥高级 1201初学者5公里 1202初学者10公里 1203初学者半马
    @Column(name = "planIndex")
    private int planIndex;
    @Column(name = "planName")
    private String planName;
    @Column(name = "planText")
    private String planText;
    @Column(name = "planIntroduction")
    private String planIntroduction;

    public void insert(){

        save();
    }

    /**
     * insert list of plan
     * @param aPlanList list of Plan
     */
    public static void insertList(List<Plan> aPlanList){
        // A null list is a no-op, and an empty list opens and commits an empty transaction.
        if(null == aPlanList){
            return;
        }
        // All saves share one transaction. If any save throws, setTransactionSuccessful is
        // skipped, and endTransaction in the finally block then leaves none of this batch
        // committed.
        ActiveAndroid.beginTransaction();
        try {

            for(int i= 0,len = aPlanList.size(); i < len;++i){
                Plan plan = aPlanList.get(i);
                plan.save();
            }
            ActiveAndroid.setTransactionSuccessful();

        }finally {
            ActiveAndroid.endTransaction();
        }
    }
    /**
     * Rows are matched on the unique planId, so existing plans are replaced and new ones are
     * added.
     */
    public static void updateList(List<Plan> aPlanList){
        insertList(aPlanList);
    }

    public static void deleteAll(){
        new Delete().from(Plan.class).execute();
    }

    // 计划ID是否存在计划列表中
    public static  boolean isPlan(int sportId){
        // Loads every row and scans them in order, so an empty table gives false.
        List<Plan> allPlans = selectAllPlans();
        for(Plan plan : allPlans){
            if(plan.getPlanId() == sportId){
                return true;
            }
        }
        return false;
    }

    public void update(){
        save();
    }

    /**
     * ActiveAndroid needs a public no-argument constructor to build rows from query results.
     */
    public Plan(){}

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getPlanIndex() {
        return planIndex;
    }

    public void setPlanIndex(int planIndex) {
        this.planIndex = planIndex;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanText() {
        return planText;
    }

    public void setPlanText(String planText) {
        this.planText = planText;
    }

    public String getPlanIntroduction() {
        return planIntroduction;
    }

    public void setPlanIntroduction(String planIntroduction) {
        this.planIntroduction = planIntroduction;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Plan(Parcel): planId, planIndex, planName,
        // planText. planIntroduction is not written, so a Plan rebuilt from a parcel has it null.
        dest.writeInt(planId);
        dest.writeInt(planIndex);
        dest.writeString(planName);
        dest.writeString(planText);
    }

    @SuppressLint("unused")
    public static final Creator<Plan> CREATOR = new Creator<Plan>() {

        @Override
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    public Plan(Parcel in) {
        planId = in.readInt();
        planIndex = in.readInt();
        planName = in.readString();
        planText = in.readString();
    }
    public static List<Plan> selectAllPlans(){
        return new Select().from(Plan.class)
                .execute();
    }

    /**
     * 获取 plan list,id,name
     */
    public static List<Plan> selectByPlanIndex(int planIndex){
        // Several plans can share a planIndex, so this returns a list, which may be empty.
        return new Select().from(Plan.class)
                .where("planIndex = ?",planIndex).execute();
    }

    /**
     * limit(1) keeps only the first match; a null result or no match returns null.
     */
    public static Plan selectByPlanName(String planName){
        List<Plan> queryResult = new Select().from(Plan.class)
                .where("planName = ?", planName).limit(1).execute();
        if(null == queryResult || queryResult.size() == 0) {
            return null;
        }else {
            return queryResult.get(0);
        }

    }

    public static Plan selectByPlanId(int planId){
        // planId is unique, so at most one row matches; when none is stored the result is null.
        List<Plan> queryResult = new Select().from(Plan.class)
                .where("planId = " + planId).limit(1).execute();
        if(null == queryResult || queryResult.size() == 0) {
            return null;
        }else {
            return queryResult.get(0);
        }

    }

    public static int getImageIdentifier(int planId){
        int resIdentifier;
        // An id without a case below, including UNSPECIFIED, CUSTOMIZED_PLAN and FREE_TRAINING,
        // gets the free-training image.
        switch (planId){
            case HEALTH_BASIC:
                resIdentifier = R.drawable.plan_health_basic;
                break;
            case HEALTH_MEDIUM:
                resIdentifier = R.drawable.plan_health_medium;
                break;
            case LOSE_WEIGHT_BASIC:
                resIdentifier = R.drawable.plan_lose_weight_basic;
                break;
            case LOSE_WEIGHT_MEDIUM:
                resIdentifier = R.drawable.plan_lose_weight_medium;
                break;
            case LOSE_WEIGHT_ADVANCED:
                resIdentifier = R.drawable.plan_lose_weight_advanced;
                break;
            case BEGINNER_5KM:
                resIdentifier = R.drawable.plan_beginner_5km;
                break;
            case BEGINNER_10KM:
                resIdentifier = R.drawable.plan_beginner_10km;
                break;
            case BEGINNER_HALF_MARATHON:
                resIdentifier = R.drawable.plan_beginner_half_marathon;
                break;
            default:    // 自由跑
                resIdentifier = R.drawable.plan_free_training;
                break;
        }
        return resIdentifier;
    }

    /**
     * Names must match exactly. Null, the two names getPlanName returns for FREE_TRAINING and
     * CUSTOMIZED_PLAN, the empty string and any unknown name all give plan_free_training. Example:
     * getRunHistoryImageIdentifier(getPlanName(FREE_TRAINING)) returns plan_free_training.
     */
    public static int getRunHistoryImageIdentifier(String planName){
        int resIdentifier;
        if(null == planName){
            return R.drawable.plan_free_training;
        }else if(planName.equals("自由跑")){
            resIdentifier = R.drawable.plan_free_training;
        }else if(planName.equals("自定义训练")){
            resIdentifier = R.drawable.plan_free_training;
        }else if(planName.equals("减脂初级")){
            resIdentifier = R.drawable.history_lose_weight_basic;
        }else if(planName.equals("减脂中级")){
            resIdentifier = R.drawable.history_lose_weight_medium;
        }else if(planName.equals("减脂高级")){
            resIdentifier = R.drawable.history_lose_weight_advanced;
        }else if(planName.equals("初学者5公里")){
            resIdentifier = R.drawable.history_beginner_5km;
        }else if(planName.equals("初学者10公里")){
            resIdentifier = R.drawable.history_beginner_10km;
        }else if(planName.equals("初学者半马")){
            resIdentifier = R.drawable.history_beginner_half_marathon;
        }else if(planName.equals("健康初级")){
            resIdentifier = R.drawable.history_health_basic;
        }else if(planName.equals("健康中级")){
            resIdentifier = R.drawable.history_health_medium;
        }else{
            resIdentifier = R.drawable.plan_free_training;
        }
        return resIdentifier;
    }

    /**
     * Null, the free-riding name and any unknown name all resolve to mode_free_training; only the
     * two named training modes get their own drawable.
     */
    public static int getBikeImageIdentifier(String modeName){
        int resIdentifier;
        if(null == modeName){
            resIdentifier = R.drawable.mode_free_training;
        }else if(modeName.equals("踏频训练")){
            resIdentifier = R.drawable.mode_cadence_training;
        }else if(modeName.equals("速度训练")){
            resIdentifier = R.drawable.mode_speed_training;
        }else if(modeName.equals("自由骑行")){
            resIdentifier = R.drawable.mode_free_training;
        }else{
            resIdentifier = R.drawable.mode_free_training;
        }
        return resIdentifier;
    }

    /**
     * Example: getPlanName(0) returns the free-run name without a query. getPlanName(1001) returns
     * the planName of the stored row with planId 1001, or an empty string when no such row exists.
     * UNSPECIFIED (-2) also takes the lookup path.
     */
    public static String getPlanName(int planId){
        String planName = "";
        if(planId == FREE_TRAINING){
            planName = "自由跑";
        }else if(planId == CUSTOMIZED_PLAN){
            planName = "自定义训练";
        }else{
            Plan plan = selectByPlanId(planId);
            if(null == plan){
                planName = "";
            }else{
                planName = plan.getPlanName();
            }
        }

        return planName;
    }
}
