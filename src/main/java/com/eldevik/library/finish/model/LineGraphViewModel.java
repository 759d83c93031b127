/*
 * Turns a series of samples recorded over a training session into pixel coordinates and axis
 * labels for LineGraphView, in one of five modes: heart rate, pace, altitude, step frequency or
 * speed. All the work happens in the constructor. It clamps pace data, finds the displayed bounds
 * and builds the time labels. It then picks a linear mapping y = slope * (value - intercept), and
 * uses that same slope and intercept both to place every point and to turn the five grid lines
 * back into value labels. Because the vertical labels and the coordinates both read slope and
 * intercept, setConversionFormula must run before either of them, and the results are afterwards
 * only read through the three getters.
 */
package com.eldevik.library.finish.model;

import android.annotation.SuppressLint;

import com.eldevik.library.entity.Coordinate;
import com.eldevik.library.ui.LineGraphView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 将原始数据包装为{@link LineGraphView LineGraphView}所需要的原始坐标点
 */
public class LineGraphViewModel {
    // 心跳数据，配速，海拔，步频，速度类型
    public static final int HEART_RATE = 1;
    public static final int PACE = 2;
    public static final int ALTITUDE = 3;
    public static final int STEP_FREQUENCY = 4;
    public static final int SPEED = 5;

    /**
     * Value shown at the top of the graph; in pace mode this is the smallest pace, since a smaller
     * pace is faster. Both bounds are rounded to one decimal place by the min/max helpers.
     */
    private final double displayedMaxValue;
    private final double displayedMinValue;
    /**
     * slope and intercept are written by setConversionFormula and read by setYAxisMarkers and
     * convertToCoordinate, so they must be set before either runs.
     */
    private double slope;
    private double intercept;
    /**
     * Fraction of the graph width the data spans; it is fixed at 1.0, so the last point lands on
     * the right edge.
     */
    private final double XAxisCoefficient;

    private final List<Coordinate> coordinateList;
    private final String[] XAxisMarkers;
    private final String[] YAxisMarkers;
    private final int mode;

    public LineGraphViewModel(List<Double> dataList, int trainingTime,
                              int mode) {
        // mode must be assigned first, because the displayed min/max helpers read this.mode to
        // decide whether to swap the bounds.
        this.mode = mode;
        // Pace data is clamped inside the caller's own list, so the bounds and coordinates see the
        // clamped values and the caller's list is changed as well.
        if (mode == PACE) {
            trimPaceData(dataList);
        }
        displayedMaxValue = getDisplayedMaxDouble(dataList);
        displayedMinValue = getDisplayedMinDouble(dataList);
        // x轴数据不压缩
        XAxisCoefficient = 1.0;

        // 设置横轴刻度，将trainingTime均分为四份作为刻度点
        XAxisMarkers = setXAxisMarkers((int) Math.round(trainingTime / XAxisCoefficient));
        // 设置比例转化公式
        setConversionFormula(mode);
        // 设置纵轴刻度，将displayedMaxValue均分为四份作为刻度点
        YAxisMarkers = setYAxisMarkers(displayedMinValue, displayedMaxValue);

        // 计算每个点的像素坐标
        coordinateList = convertToCoordinateList(dataList);

    }

    /**
     *
     * @param trainingTime 原始数据的时间跨度
     */
    @SuppressLint("unused")
    private double setXAxisCoefficient(int trainingTime) {
        // 按照5/25/300的间隔对trainingTime向上取整，如trainingTime=838，取整后的intervalTime=900
        int intervalTime;
        if (trainingTime < 100) {
            if(trainingTime % 5 == 0) {
                intervalTime = trainingTime;
            } else {
                intervalTime = trainingTime + 5 - (trainingTime +5) % 5;
            }
        } else if (trainingTime < 300) {
            if (trainingTime % 25 == 0) {
                intervalTime = trainingTime;
            } else {
                intervalTime = trainingTime + 25 - (trainingTime +25) % 25;
            }
        } else {
            if(trainingTime % 300 == 0) {
                intervalTime = trainingTime;
            } else {
                intervalTime = trainingTime + 300 - (trainingTime + 300) % 300;
            }
        }

        return ((double) trainingTime) / intervalTime;
    }


    /**
     * 由于最大配速可能客观上不存在（站着跑步，配速为无穷大没法画配速降序线……），这里我们把配速大于20的
     * levelDataList元素实际配速视为20，配速接近0或为负数的元素实际配速也视为20
     */
    private void trimPaceData(List<Double> levelDataList) {
        // Builds the clamped values separately, then refills the same list object, so the list
        // must support clear and add. Example: [0, 5.5, 30] becomes [20.0, 5.5, 20.0].
        List<Double> newList = new ArrayList<>();
        for(double data : levelDataList) {
            if (data < 0.00001 || data > 20) {
                newList.add(20.0D);
            } else {
                newList.add(data);
            }
        }
        levelDataList.clear();
        for(double data : newList) {
            levelDataList.add(data);
        }
    }

    /**
     * 将原始练习数据{@code levelDataList}转换为像素坐标
     */
    private List<Coordinate> convertToCoordinateList(List<Double> levelDataList) {
        //生成坐标点
        List<Coordinate> coordinateList = new ArrayList<>();
        for (int i = 0; i < levelDataList.size(); i++) {
            double levelData = levelDataList.get(i);
            // Positions are counted from 1, so n points are spread evenly with the last at the
            // right edge: for 4 points on a 400-pixel-wide graph x is 100, 200, 300 and 400.
            Coordinate coordinate = convertToCoordinate(i + 1, levelDataList.size(), levelData);
            coordinateList.add(coordinate);
        }

        return coordinateList;
    }

    /**
     * 将一个原始数据{@code levelData}转换为像素坐标
     *
     * @param pos 数据在原始数据列表中的位置（从1开始）
     * @param totalLength  原始数据列表的总长度
     * @param levelData    原始数据
     */
    private Coordinate convertToCoordinate(int pos, int totalLength,
                                           double levelData) {
        Coordinate coordinate = new Coordinate();
        coordinate.x = (int) (XAxisCoefficient * LineGraphView.graphWidth * pos / totalLength);
        // y is a pixel offset that is 0 at the intercept value and changes by slope pixels per
        // unit; with the negative pace slope, larger values give smaller offsets.
        coordinate.y = (int) (slope * (levelData - intercept));
        return coordinate;
    }

    /**
     * 配速越小越快，因此配速模式下显示的最小值取数据的最大值
     */
    private double getDisplayedMinDouble(List<Double> levelDataList) {
        if(mode == PACE)
            return getMaxDouble(levelDataList);
        else
            return getMinDouble(levelDataList);
    }

    /**
     * Mirror of getDisplayedMinDouble: in pace mode the smallest, fastest pace becomes the
     * displayed maximum.
     */
    private double getDisplayedMaxDouble(List<Double> levelDataList) {
        if(mode == PACE) {
            return getMinDouble(levelDataList);
        } else
            return getMaxDouble(levelDataList);

    }

    /**
     * Returns 0 for a null or empty list; otherwise returns the smallest element rounded to at
     * most one decimal place, by formatting it and parsing it back, e.g. 3.14 becomes 3.1. The US
     * locale keeps the decimal separator a '.', which Double.parseDouble needs.
     */
    private double getMinDouble(List<Double> levelDataList) {
        double min;
        if (levelDataList == null || levelDataList.size() == 0) {
            min = 0;
        } else {
            min = levelDataList.get(0);
            for (double d : levelDataList) {
                if (d < min) {
                    min = d;
                }
            }

            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setGroupingUsed(false);
            min = Double.parseDouble(numberFormat.format(min));
        }

        return min;
    }

    /**
     * Same as getMinDouble, but for the largest element; null or empty lists also give 0.
     */
    private double getMaxDouble(List<Double> levelDataList) {
        double max;
        if (levelDataList == null || levelDataList.size() == 0) {
            max = 0;
        } else {
            max = levelDataList.get(0);
            for (double d : levelDataList) {
                if (d > max) {
                    max = d;
                }
            }
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setGroupingUsed(false);
            max = Double.parseDouble(numberFormat.format(max));
        }

        return max;
    }

    private void setConversionFormula(int mode) {
        double maxValue = this.displayedMaxValue;
        double minValue = this.displayedMinValue;

        // The maximum-is-zero case uses fixed scales, and so does a flat speed series, which keeps
        // the speed divisor below non-zero. Other flat series are scaled from their value below.
        if (Math.abs(maxValue) < 0.000001 || (mode == SPEED && Math.abs(maxValue - minValue) < 0.000001)) {
            // 最大值为0，或者速度的最大值和最小值相等（数据全都是一样的值）
            // 显示的序列是一根水平线
            switch (mode) {
                // 心跳，步频等序列从零开始
                case HEART_RATE:
                case STEP_FREQUENCY:
                    // Heart rate and step frequency: four grid lines span 0 to 100.
                    this.slope = 1.00 * LineGraphView.horizontalLinePixelInterval / 25;
                    this.intercept = 0;
                    break;
                case PACE:
                    //这里intercept必须和trimPaceData函数中的上限20一致
                    this.slope = -1.00 * LineGraphView.horizontalLinePixelInterval / 5;
                    // Pace: value 20 maps to offset 0 and value 0 maps to four grid lines up, so
                    // markers 0 to 4 read 20, 15, 10, 5 and 0.
                    this.intercept = 20;
                    break;
                case ALTITUDE:
                    // Altitude: four lines span -10 to 10, so a flat line at 0 sits at the middle
                    // line.
                    this.slope = 1.00 * LineGraphView.horizontalLinePixelInterval / 5;
                    this.intercept = -10;
                    break;
                case SPEED:
                    // Speed: four lines span 0 to 40.
                    this.slope = 1.00 * LineGraphView.horizontalLinePixelInterval / 10;
                    this.intercept = 0;
                    break;
            }

        } else {
            switch (mode) {
                case HEART_RATE:
                case STEP_FREQUENCY:
                    // 这里要绘制的最大值情况众多，根据最大值设置最大幅度会导致折线图的幅度参差不齐，这里采用函数处理
                    double xMaxValue;
                    // The top is always strictly above the maximum: 163 gives (3 + 1) * 50 = 200,
                    // and 150 gives 200 as well; a flat 140 gives 150.
                    xMaxValue = ((int) (maxValue / 50) + 1) * 50;
                    //这样一来，纵轴的最大值均为50的整数倍。
                    this.slope = 1.00 * LineGraphView.horizontalLinePixelInterval * 4 / xMaxValue;
                    this.intercept = 0;
                    break;
                case PACE:
                    // 配速越大越慢，斜率取负，以20为基准
                    this.slope = -1.00 * LineGraphView.horizontalLinePixelInterval / 5;
                    this.intercept = 20;
                    break;
                case ALTITUDE:
                    // The helpers pad the altitude range below and above, and the padded range
                    // fills four grid lines. Example: min 100 and max 120 give 80 to 130, so the
                    // grid lines are 12.5 apart.
                    intercept= getAltitudeMinY(maxValue, minValue);
                    slope= 1.00 * LineGraphView.horizontalLinePixelInterval * 4/
                            (getAltitudeMaxY(maxValue, minValue) - getAltitudeMinY(maxValue,minValue));
                    break;
                case SPEED:
                    // 最小值到最大值铺满四格
                    this.intercept = minValue;
                    // Example: min 2 and max 10 give slope = interval / 2 and labels 2, 4, 6, 8
                    // and 10.
                    this.slope = 1.00 * LineGraphView.horizontalLinePixelInterval * 4/ (maxValue - minValue);
            }
        }
    }
    /**
     * @param maxValue 记录的最大值
     * @param minValue 记录的最小值
     * @return 海拔绘图时的最大值
     */
    private double getAltitudeMaxY(double maxValue, double minValue) {
        // Adds a margin that grows with the range (15, 20, 30 or 60) and subtracts a remainder mod
        // 10. Example: max 120 with range 20 gives 15 + 120 - 125 % 10 = 130.
        if(maxValue - minValue < 50) {//第一列要线段在第二列的正中间，因此第一列顶点为第二列顶点加5
            return 15 + maxValue - (int) (5 + maxValue) % 10;
        } else if(maxValue - minValue < 100) {
            return 20 + maxValue - (int) (10 + maxValue) % 10;
        } else if(maxValue - minValue <500) {
            return 30 + maxValue - (int) (20+ maxValue) % 10;
        } else {
            return 60 + maxValue - (int) (50+ maxValue) % 10;
        }
    }

    /**
     *
     * @param maxValue 记录的最大值
     * @param minValue 记录的最小值
     * @return 海拔绘图的最小值
     */
    private double getAltitudeMinY(double maxValue, double minValue) {
        if(maxValue - minValue < 50) {//第一列要线段在第二列的正中间，因此第一列顶点为第二列顶点减5
            // Mirrors getAltitudeMaxY below the minimum: min 100 with range 20 gives 100 - 15 - 95
            // % 10 = 80.
            return minValue - 15 - (int) (minValue - 5) % 10;
        }else if(maxValue - minValue < 100) {
            return minValue - 20 - (int) (minValue - 10) % 10;
        }else if(maxValue - minValue <500) {
            return minValue - 30 - (int) (minValue - 20) % 10;
        } else {
            return minValue - 60 - (int) (minValue - 50) % 10;
        }
    }

    /**
     * @param trainingTime 训练时间，单位s
     * @return 横轴的坐标点文字
     */
    private String[] setXAxisMarkers(int trainingTime) {
        // Five labels, for the 0, 1/4, 2/4, 3/4 and 4/4 points of the session; in both non-zero
        // branches index 0 is never assigned and stays null.
        String xAxisMarkers[] = new String[5];
        if (trainingTime == 0) {
            //如果只有0点，全设为0
            for (int i = 0; i < xAxisMarkers.length; i++) {
                xAxisMarkers[i] = "0";
            }
        } else if (trainingTime >= 3600) {
            //总训练时长大于1小时
            for (int i = 1; i < xAxisMarkers.length - 1; i++) {
                // From one hour up, the labels are minutes with one decimal and only the last
                // carries the unit: 5400 s gives 22.5, 45.0, 67.5 and 90.0分.
                xAxisMarkers[i] = String.format("%.1f", ((trainingTime / 60f) / 4) * i);
            }
            xAxisMarkers[xAxisMarkers.length - 1] = String.format("%.1f分", trainingTime / 60f);
        } else {
            //不到1小时（即3600秒）：
            for (int i = 1; i < xAxisMarkers.length; i++) {
                //四舍五入取整秒
                int time = (int) Math.round((trainingTime / 4.0) * i);
                xAxisMarkers[i] = String.format("%02d:%02d", time / 60, time % 60);
            }
        }
        return xAxisMarkers;
    }

    /**
     * 计算纵坐标的刻度
     */
    private String[] setYAxisMarkers(double minValue, double maxValue) {
        //按每条水平线的像素间隔反推出5个刻度值
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setGroupingUsed(false);

        String[] yAxisMarkers = new String[5];
        yAxisMarkers[0] = "0";
        for (int i = 0; i <= 4; i++) {
            // Inverts the coordinate mapping: the value at grid line i is i * interval / slope +
            // intercept, formatted with no decimals in the default locale.
            double yMark = (LineGraphView.horizontalLinePixelInterval * i / slope) + intercept;
            yAxisMarkers[i] = "" + numberFormat.format(yMark);
        }

        return yAxisMarkers;
    }

    /**
     * @return 经过转换/平移后的新数据坐标
     */
    public List<Coordinate> getCoordinateList() {
        // Returns the internal list itself, not a copy.
        return coordinateList;
    }

    /**
     * @return 横坐标的坐标点文字
     */
    public String[] getXAxisMarkers() {
        return XAxisMarkers;
    }

    /**
     * @return 纵坐标的坐标点文字
     */
    public String[] getYAxisMarkers() {
        return YAxisMarkers;
    }

}
