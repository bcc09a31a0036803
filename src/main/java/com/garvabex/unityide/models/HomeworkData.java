/*
 * Mutable holder for one homework submission: name, introduction, keypad flag, the sb3 file bytes
 * and a list of snapshot images as byte arrays. The first constructor starts with an empty list
 * that addSnapShot appends to, while the second replaces it with the caller's list as given.
 */
package com.garvabex.unityide.models;

import java.util.ArrayList;

/**
 * 逻辑层作业数据对象
 */
public class HomeworkData {
    private ArrayList<byte[]> snapShots = new ArrayList<>();
    private String workName;
    private String workIntroduce;
    private boolean useKeypad;
    private byte[] sb3FileData; // 存储sb文件内容

    public HomeworkData(String workName, String workIntroduce, boolean useKeypad, byte[] sb3FileData) {
        this.workName = workName;
        this.workIntroduce = workIntroduce;
        this.useKeypad = useKeypad;
        this.sb3FileData = sb3FileData;
    }

    /**
     * The list is stored as passed, not copied, so later changes by the caller show up here; a
     * null list makes addSnapShot throw NullPointerException.
     */
    public HomeworkData(ArrayList snapShots, String workName, String workIntroduce,
            boolean useKeypad, byte[] sb3FileData) {
        this.snapShots = snapShots;
        this.workName = workName;
        this.workIntroduce = workIntroduce;
        this.useKeypad = useKeypad;
        this.sb3FileData = sb3FileData;
    }

    /**
     * Returns the live list, so changes to it change this object.
     */
    public ArrayList getSnapShots() {
        return snapShots;
    }

    public String getWorkName() {
        return workName;
    }

    public String getWorkIntroduce() {
        return workIntroduce;
    }

    public boolean isUseKeypad() {
        return useKeypad;
    }

    public byte[] getSb3FileData() {
        return sb3FileData;
    }

    public void setSnapShots(ArrayList snapShots) {
        this.snapShots = snapShots;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public void setWorkIntroduce(String workIntroduce) {
        this.workIntroduce = workIntroduce;
    }

    public void setUseKeypad(boolean useKeypad) {
        this.useKeypad = useKeypad;
    }

    public void setSb3FileData(byte[] sb3FileData) {
        this.sb3FileData = sb3FileData;
    }

    /**
     * Appends in call order and keeps duplicates.
     */
    public void addSnapShot(byte[] ss) {
        this.snapShots.add(ss);
    }
}
