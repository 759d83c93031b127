package com.eldevik.library.sdk.data;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

/**
 * Base of the app's ActiveAndroid models. Adds insert/update (both a save) and batch saves that
 * run in one transaction, so Action.insertList(list) and RecordPackage.insertList(list) store the
 * whole list or nothing.
 */
public abstract class ORMModel extends Model {

    public ORMModel() {
        super();
    }

    public void insert() {
        save();
    }

    public void update() {
        save();
    }

    /**
     * Saves every model of the list in one transaction. A null or empty list does nothing.
     */
    public static void insertList(List<? extends ORMModel> modelList) {
        saveAll(modelList);
    }

    /**
     * Same as insertList: loaded rows keep their Id, so save() updates them in place.
     */
    public static void updateList(List<? extends ORMModel> modelList) {
        saveAll(modelList);
    }

    private static void saveAll(List<? extends ORMModel> modelList) {
        if (modelList == null || modelList.isEmpty()) {
            return;
        }
        ActiveAndroid.beginTransaction();
        try {
            for (ORMModel model : modelList) {
                model.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
