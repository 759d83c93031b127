/*
 * Simplifies a track of LatLng points with the Douglas-Peucker method in two passes over the same
 * list. douglasPeukers recursively finds, between two endpoints, the point furthest from the line
 * joining them. If even that point is closer than CUTOFF, every point strictly between the
 * endpoints is overwritten with a (0, 0) marker; otherwise the range is split and each part is
 * handled again. trim then removes the markers, so it must run after douglasPeukers. Distances are
 * plain Euclidean distances in degrees.
 */
package com.eldevik.library.history;

import com.amap.api.maps.model.LatLng;

import java.util.Iterator;
import java.util.List;

/***
 * 道格拉斯-普克算法，对轨迹点进行化简
 */
public class DouglasPeuckers {
    //抽稀精度，4.5E-5度约相当于5米。
    private static final double CUTOFF = 4.5e-05;
    /**
     * Marker coordinate written over dropped points; trim removes any point within 0.001 degrees
     * of (DELETE, DELETE).
     */
    private static final double DELETE = 0;

    //开始抽稀
    public static void douglasPeukers(List<LatLng> listSite, int start, int end) {
        //递归实现，A-F之间最大的点记为B，则将A,B,F划成一组，对[A-B]之间的点递归执行该方法，
        //对[B,F]之间的点递归执行该方法，直到不能再划分
        if (start >= end) return;
        // Adjacent endpoints have no points between them to drop.
        if ((start + 1) == end) return;

        int px = getFurthestPointIndex(listSite, start, end);
        //判断是否满足抽稀精度，如若满足，修改列表状态为删除
        if (pointToLine(listSite.get(start).latitude, listSite.get(start).longitude,
                listSite.get(end).latitude, listSite.get(end).longitude,
                listSite.get(px).latitude, listSite.get(px).longitude) < CUTOFF) {
            for (int k = start + 1; k < end; k++) {
                // Markers keep the list's size and indices unchanged during the recursion; the
                // actual removal happens in trim.
                listSite.set(k, new LatLng(DELETE, DELETE));
            }
        } else { //不满足精度，继续递归抽稀
            douglasPeukers(listSite, start, px);
            douglasPeukers(listSite, px + 1, end);
        }
    }

    //抽稀完成后删除所有标记点，生成（抽稀过的）轨迹点列表
    public static void trim(List<LatLng> listSite) {
        //在遍历的过程中删除被标注为无效的内容
        Iterator<LatLng> sListIterator = listSite.iterator();
        while (sListIterator.hasNext()) {
            LatLng latLng = sListIterator.next();
            // Only the (DELETE, DELETE) markers are removed. The list must support Iterator.remove.
            if (Math.abs(latLng.latitude - DELETE) < 0.001 && Math.abs(latLng.longitude - DELETE) < 0.001) {
                sListIterator.remove();
            }
        }
    }

    //返回start与end之间距离两点连线最远的点的下标
    private static int getFurthestPointIndex(List<LatLng> listSite, int start, int end) {
        double furthestDistance = 0;
        // Starts at start, so when there are no interior points or all distances are 0 the caller
        // gets start, whose distance to the line is 0 and passes the CUTOFF test.
        int p = start;
        for (int i = start + 1; i < end; i++) {
            double dis = pointToLine(listSite.get(start).latitude, listSite.get(start).longitude,
                    listSite.get(end).latitude, listSite.get(end).longitude,
                    listSite.get(i).latitude, listSite.get(i).longitude);
            if (dis > furthestDistance) {
                furthestDistance = dis;
                p = i;
            }
        }
        return p;
    }

    //计算最小距离，根据点到直线的距离和点在直线垂线的投影判断。
    private static double pointToLine(double startLatitude, double startLongitude, double endLatitude, double endLongitude,
                                      double site1Latitude, double site1longiude) {
        double space = 0;
        double line1_2 = lineSpace(startLatitude, startLongitude, endLatitude, endLongitude);
        double line1_3 = lineSpace(startLatitude, startLongitude, site1Latitude, site1longiude);
        double line2_3 = lineSpace(endLatitude, endLongitude, site1Latitude, site1longiude);
        // The point coincides with an endpoint, so its distance is 0.
        if (line1_3 <= 0.000001 || line2_3 <= 0.000001) {
            return 0;
        }
        if (line1_2 <= 0.000001) {
            return line1_3;
        }
        // The angle at the start is obtuse, so the nearest point of the segment is the start
        // itself; the next test does the same for the end.
        if (line2_3 * line2_3 >= line1_2 * line1_2 + line1_3 * line1_3) {
            return line1_3;
        }
        if (line1_3 * line1_3 >= line1_2 * line1_2 + line2_3 * line2_3) {
            return line2_3;
        }
        // Otherwise Heron's formula gives the triangle's area, and the height over the base is 2 *
        // area / base: start (0,0), end (0,4) and point (3,2) give area 6 and distance 3.
        double p = (line1_2 + line1_3 + line2_3) / 2;
        double s = Math.sqrt(p * (p - line1_2) * (p - line1_3) * (p - line2_3));
        space = 2 * s / line1_2;
        return space;
    }

    private static double lineSpace(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Straight-line distance in degrees, treating latitude and longitude as flat axes.
        return Math.sqrt((lat_a - lat_b) * (lat_a - lat_b) + (lng_a - lng_b) * (lng_a - lng_b));
    }
}
