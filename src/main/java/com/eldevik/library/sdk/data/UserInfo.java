package com.eldevik.library.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.sdk.app.AppHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's personal data, kept in the SharedPreferences file "UserInfo". Setters
 * change only the in-memory object; commit() stores it and marks it as to be uploaded.
 */
public class UserInfo {

    private static final String PREFERENCES_NAME = "UserInfo";

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_AGE = "age";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_BIND_MAC = "bind_mac";
    private static final String KEY_UPLOAD_NEEDED = "upload_needed";

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    public static final int DEFAULT_AGE = 25;
    public static final int DEFAULT_HEIGHT = 170;
    public static final int DEFAULT_WEIGHT = 60;

    private static UserInfo instance;

    private String account = "";
    private String nickname = "";
    private int gender = GENDER_MALE;
    private int age = DEFAULT_AGE;
    private int height = DEFAULT_HEIGHT;
    private int weight = DEFAULT_WEIGHT;
    private String bindMac = "";
    private boolean uploadNeeded = false;
    /** The application whose preferences this instance was loaded from. */
    private final AppHolder application = AppHolder.getInstance();
    /** The profile (all but the account) as last loaded or stored. */
    private String storedProfile;

    private UserInfo() {
    }

    /**
     * The single instance, loaded from the preferences on first use. Never null.
     */
    public static synchronized UserInfo getUserInfo() {
        // Loaded again for a new application object (a new process), as its preferences are.
        if (instance == null || instance.application != AppHolder.getInstance()) {
            UserInfo userInfo = new UserInfo();
            userInfo.load();
            instance = userInfo;
        }
        return instance;
    }

    /**
     * Logout: wipes the stored data and the in-memory instance.
     */
    public static synchronized void clear() {
        getPreferences().edit().clear().commit();
        instance = null;
    }

    private static SharedPreferences getPreferences() {
        return AppHolder.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        SharedPreferences preferences = getPreferences();
        account = notNull(preferences.getString(KEY_ACCOUNT, ""));
        nickname = notNull(preferences.getString(KEY_NICKNAME, ""));
        gender = preferences.getInt(KEY_GENDER, GENDER_MALE);
        age = preferences.getInt(KEY_AGE, DEFAULT_AGE);
        height = preferences.getInt(KEY_HEIGHT, DEFAULT_HEIGHT);
        weight = preferences.getInt(KEY_WEIGHT, DEFAULT_WEIGHT);
        bindMac = notNull(preferences.getString(KEY_BIND_MAC, ""));
        uploadNeeded = preferences.getBoolean(KEY_UPLOAD_NEEDED, false);
        storedProfile = profile();
    }

    private void save() {
        getPreferences().edit()
                .putString(KEY_ACCOUNT, account)
                .putString(KEY_NICKNAME, nickname)
                .putInt(KEY_GENDER, gender)
                .putInt(KEY_AGE, age)
                .putInt(KEY_HEIGHT, height)
                .putInt(KEY_WEIGHT, weight)
                .putString(KEY_BIND_MAC, bindMac)
                .putBoolean(KEY_UPLOAD_NEEDED, uploadNeeded)
                .commit();
    }

    /**
     * Stores the current values; a changed profile is marked as changed since the last upload.
     * The account alone is who is logged in, which the server knows: it leaves nothing to upload.
     */
    public synchronized void commit() {
        String profile = profile();
        if (!profile.equals(storedProfile)) {
            uploadNeeded = true;
            storedProfile = profile;
        }
        save();
    }

    private String profile() {
        JSONObject json = toJson();
        json.remove(KEY_ACCOUNT);
        return json.toString();
    }

    public synchronized boolean isUploadNeeded() {
        return uploadNeeded;
    }

    /**
     * Sets and stores the "changed since last upload" flag.
     */
    public synchronized void setUploadNeeded(boolean uploadNeeded) {
        this.uploadNeeded = uploadNeeded;
        getPreferences().edit().putBoolean(KEY_UPLOAD_NEEDED, uploadNeeded).commit();
    }

    /**
     * The server's form: keys account, nickname, gender, age, height, weight, bind_mac.
     */
    public synchronized JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ACCOUNT, account);
            json.put(KEY_NICKNAME, nickname);
            json.put(KEY_GENDER, gender);
            json.put(KEY_AGE, age);
            json.put(KEY_HEIGHT, height);
            json.put(KEY_WEIGHT, weight);
            json.put(KEY_BIND_MAC, bindMac);
        } catch (JSONException e) {
            // put only fails for non-finite doubles; none are written here
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Takes the values present in json (the form of toJson); absent keys keep their current
     * value. Only the in-memory object changes: call commit() or setUploadNeeded() to store.
     */
    public synchronized void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.has(KEY_ACCOUNT) && !json.isNull(KEY_ACCOUNT)) {
            account = json.optString(KEY_ACCOUNT, account);
        }
        if (json.has(KEY_NICKNAME) && !json.isNull(KEY_NICKNAME)) {
            nickname = json.optString(KEY_NICKNAME, nickname);
        }
        gender = json.optInt(KEY_GENDER, gender);
        age = json.optInt(KEY_AGE, age);
        height = json.optInt(KEY_HEIGHT, height);
        weight = json.optInt(KEY_WEIGHT, weight);
        if (json.has(KEY_BIND_MAC)) {
            bindMac = json.isNull(KEY_BIND_MAC) ? "" : json.optString(KEY_BIND_MAC, "");
        }
    }

    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized void setAccount(String account) {
        this.account = notNull(account);
    }

    public synchronized String getNickname() {
        return nickname;
    }

    public synchronized void setNickname(String nickname) {
        this.nickname = notNull(nickname);
    }

    /** 0 male, 1 female */
    public synchronized int getGender() {
        return gender;
    }

    public synchronized void setGender(int gender) {
        this.gender = gender;
    }

    public synchronized int getAge() {
        return age;
    }

    public synchronized void setAge(int age) {
        this.age = age;
    }

    /** cm */
    public synchronized int getHeight() {
        return height;
    }

    public synchronized void setHeight(int height) {
        this.height = height;
    }

    /** kg */
    public synchronized int getWeight() {
        return weight;
    }

    public synchronized void setWeight(int weight) {
        this.weight = weight;
    }

    /** MAC of the bound device; "" when none (never null). */
    public synchronized String getBindMac() {
        return bindMac;
    }

    public synchronized void setBindMac(String bindMac) {
        this.bindMac = notNull(bindMac);
    }
}
