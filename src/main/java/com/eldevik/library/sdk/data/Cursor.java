package com.eldevik.library.sdk.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Progress of one training plan (the "cursor" into its packages). One row per plan: saving a
 * Cursor whose plan id is already stored replaces that row.
 */
@Table(name = "Cursor")
public class Cursor extends ORMModel {

    /**
     * Free id of the row (the plan id when it came from the server, the creation time in epoch
     * seconds when created locally).
     */
    @Column(name = "cursorId")
    private int cursorId;

    @Column(name = "cursorPlanid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int cursorPlanid;

    /**
     * Number of finished packages of the plan.
     */
    @Column(name = "cursorPlanpackageFinishedCount")
    private int cursorPlanpackageFinishedCount;

    /**
     * 1 when the package counted last was finished on the day of cursorUpdatetime.
     */
    @Column(name = "cursorHascurrentplanpackagefinished")
    private int cursorHascurrentplanpackagefinished;

    /**
     * Last change (last run) in epoch seconds; 0 = never.
     */
    @Column(name = "cursorUpdatetime")
    private int cursorUpdatetime;

    /**
     * 1 once the plan has been started.
     */
    @Column(name = "cursorIsstart")
    private int cursorIsstart;

    /**
     * 1 when the server has the current state, 0 when it still has to be uploaded.
     */
    @Column(name = "cursorIsupload")
    private int cursorIsupload;

    public Cursor() {
        super();
    }

    /**
     * The cursor of the plan, or null when the plan has none.
     */
    public static Cursor selectByPlanId(int planId) {
        List<Cursor> result = new Select().from(Cursor.class)
                .where("cursorPlanid = ?", planId).limit(1).execute();
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * All cursors with the given upload flag (0 = not uploaded yet).
     */
    public static List<Cursor> selectByCursorIsupload(int isUpload) {
        return new Select().from(Cursor.class)
                .where("cursorIsupload = ?", isUpload).orderBy("cursorPlanid ASC").execute();
    }

    /**
     * Resets the progress of a plan so it can be run again from the first package. The reset is
     * marked for upload. Does nothing when the plan has no cursor.
     */
    public static void clearCursor(int planId) {
        Cursor cursor = selectByPlanId(planId);
        if (cursor == null) {
            return;
        }
        cursor.setCursorPlanpackageFinishedCount(0);
        cursor.setCursorHascurrentplanpackagefinished(0);
        cursor.setCursorIsstart(0);
        cursor.setCursorIsupload(0);
        cursor.setCursorUpdatetime((int) (System.currentTimeMillis() / 1000));
        cursor.update();
    }

    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    public int getCursorPlanid() {
        return cursorPlanid;
    }

    public void setCursorPlanid(int cursorPlanid) {
        this.cursorPlanid = cursorPlanid;
    }

    public int getCursorPlanpackageFinishedCount() {
        return cursorPlanpackageFinishedCount;
    }

    public void setCursorPlanpackageFinishedCount(int cursorPlanpackageFinishedCount) {
        this.cursorPlanpackageFinishedCount = cursorPlanpackageFinishedCount;
    }

    public int getCursorHascurrentplanpackagefinished() {
        return cursorHascurrentplanpackagefinished;
    }

    public void setCursorHascurrentplanpackagefinished(int cursorHascurrentplanpackagefinished) {
        this.cursorHascurrentplanpackagefinished = cursorHascurrentplanpackagefinished;
    }

    public int getCursorUpdatetime() {
        return cursorUpdatetime;
    }

    public void setCursorUpdatetime(int cursorUpdatetime) {
        this.cursorUpdatetime = cursorUpdatetime;
    }

    public int getCursorIsstart() {
        return cursorIsstart;
    }

    public void setCursorIsstart(int cursorIsstart) {
        this.cursorIsstart = cursorIsstart;
    }

    public int getCursorIsupload() {
        return cursorIsupload;
    }

    public void setCursorIsupload(int cursorIsupload) {
        this.cursorIsupload = cursorIsupload;
    }
}
