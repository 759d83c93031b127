package com.eldevik.library.finish.model;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.sdk.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything a finished run leaves behind, and its run file.
 * <p>
 * The run file is named by the start time in epoch seconds (= RecordPackage id) and lives in
 * FileUtils.getRunFileDirectory() (getFilesDir()/run/, where FileUtils.readRunFile reads). It is one JSON object:
 * <pre>
 * { "user_run_model": int (1 treadmill, 2 outdoor),
 *   "start_time": int epoch s, "total_time": int s, "total_distance": double m,
 *   "total_calorie": int cal, "plan_name": String, "plan_package_order": int,
 *   "start_location": {"latitude": double, "longitude": double} | absent,
 *   "locations": [{"latitude": double, "longitude": double}, ...],
 *   "heart_rate": [double...], "altitude": [double...], "step_frequency": [double...], "pace": [double...],
 *   "kilometers": [{"index": int, "duration": int s, "average_pace": double, "average_heart_rate": int}, ...] }
 * </pre>
 * Figures that are not finite (NaN, Infinity) are written as 0, since JSON cannot hold them.
 */
public class FinishActivityModel {

    static final String KEY_MODE = "user_run_model";
    static final String KEY_START_TIME = "start_time";
    static final String KEY_TOTAL_TIME = "total_time";
    static final String KEY_TOTAL_DISTANCE = "total_distance";
    static final String KEY_TOTAL_CALORIE = "total_calorie";
    static final String KEY_PLAN_NAME = "plan_name";
    static final String KEY_PLAN_PACKAGE_ORDER = "plan_package_order";
    static final String KEY_START_LOCATION = "start_location";
    static final String KEY_LOCATIONS = "locations";
    static final String KEY_HEART_RATE = "heart_rate";
    static final String KEY_ALTITUDE = "altitude";
    static final String KEY_STEP_FREQUENCY = "step_frequency";
    static final String KEY_PACE = "pace";
    static final String KEY_KILOMETERS = "kilometers";
    static final String KEY_LATITUDE = "latitude";
    static final String KEY_LONGITUDE = "longitude";
    static final String KEY_INDEX = "index";
    static final String KEY_DURATION = "duration";
    static final String KEY_AVERAGE_PACE = "average_pace";
    static final String KEY_AVERAGE_HEART_RATE = "average_heart_rate";

    private final List<LatLng> locations;
    private final List<Double> heartRate;
    private final List<Double> altitude;
    private final List<Double> stepFrequency;
    private final List<Double> pace;
    private final List<KilometerListItem> kilometers;
    private final double totalDistance;
    private final int totalCalorie;
    private final int totalTime;
    private final String planName;
    private final int planPackageOrder;
    private final int startTime;
    private final LatLng startLatLng;
    private final int mode;

    /**
     * The lists are copied (the running screen keeps appending to its live lists); null lists are
     * taken as empty.
     *
     * @param totalDistance metres
     * @param totalCalorie  cal (shown divided by 1000 as kcal)
     * @param totalTime     seconds
     * @param startTime     epoch seconds of the start
     * @param startLatLng   start position, may be null
     * @param mode          1 treadmill, 2 outdoor
     */
    public FinishActivityModel(List<LatLng> locations, List<Double> heartRate, List<Double> altitude,
                               List<Double> stepFrequency, List<Double> pace, List<KilometerListItem> kilometers,
                               double totalDistance, int totalCalorie, int totalTime, String planName,
                               int planPackageOrder, int startTime, LatLng startLatLng, int mode) {
        this.locations = copy(locations);
        this.heartRate = copy(heartRate);
        this.altitude = copy(altitude);
        this.stepFrequency = copy(stepFrequency);
        this.pace = copy(pace);
        this.kilometers = copy(kilometers);
        this.totalDistance = totalDistance;
        this.totalCalorie = totalCalorie;
        this.totalTime = totalTime;
        this.planName = planName == null ? "" : planName;
        this.planPackageOrder = planPackageOrder;
        this.startTime = startTime;
        this.startLatLng = startLatLng;
        this.mode = mode;
    }

    /**
     * Loads a run back from the content of its run file (FileUtils.readRunFile). Missing keys give
     * empty lists / 0 / "", so older or partial files still load.
     *
     * @throws JSONException when the content is not a JSON object
     */
    public static FinishActivityModel fromJson(String content) throws JSONException {
        JSONObject json = new JSONObject(content);

        List<LatLng> locations = new ArrayList<>();
        JSONArray locationArray = json.optJSONArray(KEY_LOCATIONS);
        if (locationArray != null) {
            for (int i = 0; i < locationArray.length(); i++) {
                LatLng latLng = readLatLng(locationArray.optJSONObject(i));
                if (latLng != null) {
                    locations.add(latLng);
                }
            }
        }

        List<KilometerListItem> kilometers = new ArrayList<>();
        JSONArray kilometerArray = json.optJSONArray(KEY_KILOMETERS);
        if (kilometerArray != null) {
            for (int i = 0; i < kilometerArray.length(); i++) {
                JSONObject object = kilometerArray.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                KilometerListItem item = new KilometerListItem();
                item.index = object.optInt(KEY_INDEX, i + 1);
                item.duration = object.optInt(KEY_DURATION);
                item.averagePace = object.optDouble(KEY_AVERAGE_PACE, 0);
                item.averageHeartRate = object.optInt(KEY_AVERAGE_HEART_RATE);
                kilometers.add(item);
            }
        }

        return new FinishActivityModel(locations, readDoubles(json, KEY_HEART_RATE), readDoubles(json, KEY_ALTITUDE),
                readDoubles(json, KEY_STEP_FREQUENCY), readDoubles(json, KEY_PACE), kilometers,
                json.optDouble(KEY_TOTAL_DISTANCE, 0), json.optInt(KEY_TOTAL_CALORIE), json.optInt(KEY_TOTAL_TIME),
                json.optString(KEY_PLAN_NAME, ""), json.optInt(KEY_PLAN_PACKAGE_ORDER),
                json.optInt(KEY_START_TIME), readLatLng(json.optJSONObject(KEY_START_LOCATION)),
                json.optInt(KEY_MODE, 2));
    }

    /**
     * Writes the run file (replacing one of the same name) where FileUtils.readRunFile reads.
     */
    public void saveToFile(String fileName) throws IOException {
        String content;
        try {
            content = toJson().toString();
        } catch (JSONException e) {
            throw new IOException("run data not serializable: " + e.getMessage(), e);
        }

        FileUtils.writeRunFile(fileName, content);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_MODE, mode);
        json.put(KEY_START_TIME, startTime);
        json.put(KEY_TOTAL_TIME, totalTime);
        json.put(KEY_TOTAL_DISTANCE, finite(totalDistance));
        json.put(KEY_TOTAL_CALORIE, totalCalorie);
        json.put(KEY_PLAN_NAME, planName);
        json.put(KEY_PLAN_PACKAGE_ORDER, planPackageOrder);
        if (startLatLng != null) {
            json.put(KEY_START_LOCATION, writeLatLng(startLatLng));
        }

        JSONArray locationArray = new JSONArray();
        for (LatLng latLng : locations) {
            if (latLng != null) {
                locationArray.put(writeLatLng(latLng));
            }
        }
        json.put(KEY_LOCATIONS, locationArray);

        json.put(KEY_HEART_RATE, writeDoubles(heartRate));
        json.put(KEY_ALTITUDE, writeDoubles(altitude));
        json.put(KEY_STEP_FREQUENCY, writeDoubles(stepFrequency));
        json.put(KEY_PACE, writeDoubles(pace));

        JSONArray kilometerArray = new JSONArray();
        for (KilometerListItem item : kilometers) {
            if (item == null) {
                continue;
            }
            JSONObject object = new JSONObject();
            object.put(KEY_INDEX, item.index);
            object.put(KEY_DURATION, item.duration);
            object.put(KEY_AVERAGE_PACE, finite(item.averagePace));
            object.put(KEY_AVERAGE_HEART_RATE, item.averageHeartRate);
            kilometerArray.put(object);
        }
        json.put(KEY_KILOMETERS, kilometerArray);
        return json;
    }

    public List<LatLng> getLocations() {
        return locations;
    }

    public List<Double> getHeartRate() {
        return heartRate;
    }

    public List<Double> getAltitude() {
        return altitude;
    }

    public List<Double> getStepFrequency() {
        return stepFrequency;
    }

    public List<Double> getPace() {
        return pace;
    }

    public List<KilometerListItem> getKilometers() {
        return kilometers;
    }

    /** Metres. */
    public double getTotalDistance() {
        return totalDistance;
    }

    /** cal (divide by 1000 for kcal). */
    public int getTotalCalorie() {
        return totalCalorie;
    }

    /** Seconds. */
    public int getTotalTime() {
        return totalTime;
    }

    public String getPlanName() {
        return planName;
    }

    /** Epoch seconds. */
    public int getStartTime() {
        return startTime;
    }

    /** May be null. */
    public LatLng getStartLatLng() {
        return startLatLng;
    }

    private static <T> List<T> copy(List<T> list) {
        // ArrayList(Collection) copies through toArray(), which does not fail while another thread
        // appends to the live list.
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    private static double finite(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? 0 : value;
    }

    private static JSONArray writeDoubles(List<Double> values) throws JSONException {
        JSONArray array = new JSONArray();
        for (Double value : values) {
            array.put(value == null ? 0 : finite(value));
        }
        return array;
    }

    private static List<Double> readDoubles(JSONObject json, String key) {
        List<Double> values = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(array.optDouble(i, 0));
            }
        }
        return values;
    }

    private static JSONObject writeLatLng(LatLng latLng) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_LATITUDE, finite(latLng.latitude));
        object.put(KEY_LONGITUDE, finite(latLng.longitude));
        return object;
    }

    private static LatLng readLatLng(JSONObject object) {
        if (object == null || !object.has(KEY_LATITUDE) || !object.has(KEY_LONGITUDE)) {
            return null;
        }
        return new LatLng(object.optDouble(KEY_LATITUDE, 0), object.optDouble(KEY_LONGITUDE, 0));
    }
}
