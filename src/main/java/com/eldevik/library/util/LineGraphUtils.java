/*
 * Smooths values in place with a symmetric nine-point weighted moving average.
 */
package com.eldevik.library.util;

import java.util.ArrayList;
import java.util.List;

public class LineGraphUtils {

    /**
     * 用加权滑动平均原地平滑数据，两端的点保持不变
     */
    public static void smoothen(List<Double> data){
        double[] weight = {0.2, 0.4, 0.6, 0.8, 1, 0.8, 0.6, 0.4, 0.2};
        // Lists shorter than five return here; for five to eight items the loop range below is
        // empty, so nothing changes.
        if(data == null || data.size() < weight.length/2 + 1){
            return;
        }
        // The weights sum to 5.0, so each result is a normalised average.
        double sum = 0;
        for (double aWeight : weight) {
            sum += aWeight;
        }

        // Windows read the original values, not neighbours already smoothed.
        List<Double> original = new ArrayList<>(data);
        for (int i = weight.length/2; i < data.size()-weight.length/2; i++) {
            double tmp = 0;
            for (int j = 0; j < weight.length; j++) {
                tmp += weight[j] * original.get(i - weight.length / 2 + j);
            }
            data.set(i, tmp / sum);
        }
    }

}
