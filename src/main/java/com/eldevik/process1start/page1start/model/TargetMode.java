package com.eldevik.process1start.page1start.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The goals of the start page, in pager order (ViewPagerProxy pages, FragmentProxy fragments).
 */
public class TargetMode {

    public static List<String> generateModeList() {
        List<String> modeList = new ArrayList<>();
        modeList.add(CustomizeActionModel.DISTANCE_RUN);
        modeList.add("计划");
        modeList.add(CustomizeActionModel.HEARTRATE_RUN);
        modeList.add(CustomizeActionModel.PACE_RUN);
        modeList.add(CustomizeActionModel.STEP_FREQUENCY_RUN);
        modeList.add(CustomizeActionModel.DURATION_RUN);
        modeList.add("自由跑");
        return modeList;
    }
}
