/*
 * Represents one node of a keypoint tree: it keeps its parent's id, its level and an array of
 * child Keypoints, so a whole tree can be walked from its root through getChildren. Next to the
 * tree links it carries counts, a request number and type, several flags and progress reports. The
 * generic base is parameterised with Keypoint itself, so the overridden getChildren returns this
 * concrete type.
 */
package com.vallenix.android.uni.data;

import com.vallenix.android.uni.data.sikao.ProgressReport;

public class Keypoint extends BaseKeypoint<Keypoint> {
    /**
     * The three allowed values for requestType; setRequestType does not check that a value is one
     * of them.
     */
    public static final int REQUEST_TYPE_QUESTION = 0;
    public static final int REQUEST_TYPE_GIANT = 1;
    public static final int REQUEST_TYPE_MATERIAL = 2;

    private int parentId;
    private int level;
    private String desc;

    private int count;
    private int answerCount;
    private int requestNum;
    private int requestType;
    /**
     * Protected so subclasses can reach it directly; it may be null, which the count and
     * first-child helpers treat as having no children.
     */
    protected Keypoint[] children;

    private boolean isSmart;
    private boolean additional;
    private boolean giantOnly;
    private boolean choiceOnly;

    private ProgressReport[] progresses;

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getRequestNum() {
        return requestNum;
    }

    public void setRequestNum(int requestNum) {
        this.requestNum = requestNum;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public Keypoint[] getChildren() {
        return children;
    }

    public void setChildren(Keypoint[] children) {
        this.children = children;
    }

    /**
     * Treats a null array as empty: null gives 0, and an array of three children gives 3.
     */
    public int getChildrenCount() {
        return children != null ? children.length : 0;
    }

    /**
     * Returns null both when children is null and when it is empty, so callers need only one null
     * check.
     */
    public Keypoint getFirstChild() {
        return getChildrenCount() > 0 ? children[0] : null;
    }

    public boolean isSmart() {
        return isSmart;
    }

    public void setSmart(boolean smart) {
        isSmart = smart;
    }

    public boolean isGiantOnly() {
        return giantOnly;
    }

    public void setGiantOnly(boolean giantOnly) {
        this.giantOnly = giantOnly;
    }

    public boolean isChoiceOnly() {
        return choiceOnly;
    }

    public void setChoiceOnly(boolean choiceOnly) {
        this.choiceOnly = choiceOnly;
    }

    public boolean isAdditional() {
        return additional;
    }

    public ProgressReport[] getProgresses() {
        return progresses;
    }

    public void setProgresses(ProgressReport[] progresses) {
        this.progresses = progresses;
    }
}
