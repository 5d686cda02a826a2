package com;

import java.util.ArrayList;

/**
 * The merge screen's clips as parallel lists: index i of each list is clip i (its path, range in
 * whole seconds and frame size), and segmentPaths the temp files the clips are re-encoded into.
 */
public class MergeData {
    public final ArrayList<String> videoPaths = new ArrayList<>();
    public final ArrayList<Integer> startTimes = new ArrayList<>();
    public final ArrayList<Integer> endTimes = new ArrayList<>();
    public final ArrayList<Integer> widths = new ArrayList<>();
    public final ArrayList<Integer> heights = new ArrayList<>();
    public final ArrayList<String> segmentPaths = new ArrayList<>();

    public void addVideoPath(String path) {
        videoPaths.add(path);
    }

    public void addStartTime(int seconds) {
        startTimes.add(seconds);
    }

    public void addEndTime(int seconds) {
        endTimes.add(seconds);
    }

    public void addWidth(int width) {
        widths.add(width);
    }

    public void addHeight(int height) {
        heights.add(height);
    }

    public void insertStartTime(int index, int seconds) {
        startTimes.add(index, seconds);
    }

    public void removeStartTime(int index) {
        startTimes.remove(index);
    }

    public void insertEndTime(int index, int seconds) {
        endTimes.add(index, seconds);
    }

    public void removeEndTime(int index) {
        endTimes.remove(index);
    }
}
