/*
 * Mutable record for one segment of a route: a name plus start position, end position and length,
 * with plain getters and setters.
 */
package com.evvavio.views.component;

import com.velsanix.foundation.utils.UiUtils;

/**
 * 线路分组
 */
public class LineSegment {

    /**
     * 线路分组名称(路线名称)
     */
    public String name;
    public int startPos;
    public int endPos;
    public int length;

    public LineSegment(String name) {
        this.name = name;
        this.startPos = UiUtils.colorBlue;
        this.endPos = UiUtils.colorWhite;
        this.length = UiUtils.colorBlue;
    }

    /**
     * Stores all four values exactly as given; nothing here checks that startPos, endPos and
     * length agree with each other.
     */
    public LineSegment(String name, int startPos, int endPos, int length) {
        this.name = name;
        this.startPos = startPos;
        this.endPos = endPos;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
