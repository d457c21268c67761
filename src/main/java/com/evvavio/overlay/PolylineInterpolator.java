/*
 * Interpolates a position at a given fraction of the way along a polyline. Distance is plain
 * Euclidean length in latitude and longitude degrees. The constructor precomputes the total
 * length, and stores in ratios the fraction of that length reached at each vertex. getPointAt uses
 * findSegmentIndex to pick the segment starting at the last fraction not above r, then moves from
 * that vertex along the segment's unit direction.
 */
package com.evvavio.overlay;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineInterpolator {
    private List<LatLng> points;
    private int lastIndex;
    /**
     * One entry per vertex holding the share of totalLength reached there, with an explicit 1.0 at
     * the end. For vertices (0,0), (0,3), (4,3), the segment lengths are 3 and 4, the total is 7
     * and ratios is [0, 3/7, 1.0].
     */
    private List<Double> ratios;
    private List<Double> cumulativeLengths;
    private double totalLength;

    public PolylineInterpolator(List<LatLng> points) {
        this.points = points;
        this.lastIndex = points.size() - 1;

        // 初始化列表
        this.ratios = new ArrayList<>();
        this.cumulativeLengths = new ArrayList<>();

        // 计算总长度并缓存累计长度
        this.totalLength = 0.0;
        List<Double> cumulativeCopy = new ArrayList<>();

        for (int i = 0; i < lastIndex; i++) {
            double segmentLength = distance(
                    this.points.get(i + 1),
                    this.points.get(i)
            );
            this.totalLength += segmentLength;
            this.cumulativeLengths.add(this.totalLength);
            cumulativeCopy.add(this.cumulativeLengths.get(i));
        }

        // 计算比例
        List<Double> ratioCopy = new ArrayList<>();
        double cumulativeRatio = 0.0;

        for (int i = 0; i < lastIndex; i++) {
            ratios.add(cumulativeRatio);
            ratioCopy.add(cumulativeRatio);
            cumulativeRatio += distance(this.points.get(i + 1), this.points.get(i)) / totalLength;
        }

        ratios.add(1.0);
    }

    private double distance(LatLng p1, LatLng p2) {
        LatLng sub = new LatLng(p1.latitude - p2.latitude,
                p1.longitude - p2.longitude);
        return Math.sqrt(sub.latitude * sub.latitude +
                sub.longitude * sub.longitude);
    }

    /**
     * Ignores its argument and always returns 100.
     */
    public static int getSampleCount(List<LatLng> points) {
        return 100;
    }

    /**
     * Gives the direction from point2 toward point1, scaled to length 1. The two points must
     * differ, or the zero norm makes both components NaN.
     */
    private LatLng unitVector(LatLng point1, LatLng point2) {
        LatLng sub = new LatLng(point1.latitude - point2.latitude,
                point1.longitude - point2.longitude);
        double norm = Math.sqrt(sub.latitude * sub.latitude +
                sub.longitude * sub.longitude);
        return new LatLng(sub.latitude / norm, sub.longitude / norm);
    }

    public double getTotalLength() {
        return totalLength;
    }

    /**
     * Clamps both fractions into [0, 1] and scales their absolute difference by totalLength, so
     * argument order does not matter.
     */
    double segmentLength(double ratio1, double ratio2) {
        ratio1 = Math.max(0.0, Math.min(ratio1, 1.0));
        ratio2 = Math.max(0.0, Math.min(ratio2, 1.0));

        double segmentRatio = Math.abs(ratio2 - ratio1);
        return totalLength * segmentRatio;
    }

    /**
     * Scans for the first ratio greater than r and then steps back one. With ratios [0, 3/7, 1.0],
     * r = 0.5 stops at index 2 and returns 1.
     */
    public int findSegmentIndex(float r) {
        int index = 0;
        while (index <= lastIndex) {
            if (ratios.get(index) > r) {
                break;
            }
            index++;
        }
        index--;
        return index;
    }

    /**
     * Continuing that example, l = 7 × (0.5 − 3/7) = 0.5 and the direction from (0,3) to (4,3) is
     * (1,0), so the result is (0.5, 3).
     */
    public LatLng getPointAt(float r) {
        int ri = findSegmentIndex(r);
        double l = segmentLength(ratios.get(ri), r);
        LatLng u = unitVector(points.get(ri + 1), points.get(ri));
        LatLng p1 = points.get(ri);
        LatLng su = new LatLng(u.latitude * l, u.longitude * l);
        return new LatLng(p1.latitude + su.latitude,
                p1.longitude + su.longitude);
    }
}
