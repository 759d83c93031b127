/*
 * Estimates calorie use as the current user's weight times the given distance times 1.036,
 * truncated to an int.
 */
package com.eldevik.library.util;

import com.eldevik.library.sdk.data.UserInfo;

public class HeatUtils {
    /**
     * 通过公式计算出热量消耗值
     *
     * @param totalDistance 总里程
     * @return 热量消耗
     */
    public static int calculateCalorie(double totalDistance){
        UserInfo userInfo = UserInfo.getUserInfo();
        double weight = userInfo.getWeight();
        return (int) (weight * totalDistance * 1.036);
    }
}
