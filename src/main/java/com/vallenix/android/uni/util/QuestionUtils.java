/*
 * Interprets integer question type codes, finds solution accessories by label or by exact class,
 * and checks whether user answers are present. Type checks compare codes directly, and
 * getTypeString gives a display name for each code it knows. showQuestionType also depends on
 * AppConfig.
 */
package com.vallenix.android.uni.util;

import com.vallenix.android.common.util.ArrayUtils;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.data.question.Accessory;
import com.vallenix.android.uni.data.question.Question;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.solution.IdName;
import com.vallenix.android.uni.data.question.solution.LabelContentAccessory;

/**
 * 试题工具类
 *
 */
public class QuestionUtils {
    /**
     * 判断是否为单选题
     */
    public static boolean isSingleChoiceType(int type) {
        // Codes 4 and 6 count as single choice alongside 1.
        return type == 1 || type == 4 || type == 6;
    }

    /**
     * 判断是否为多选题
     */
    public static boolean isMultiChoiceType(int type) {
        return type == 2;
    }

    /**
     * 判断是否为不定项选择题
     */
    public static boolean isUncertainChoiceType(int type) {
        return type == 3;
    }

    /**
     * 判断所有选择题
     */
    public static boolean isChoiceType(int type) {
        // The single-choice codes plus 2 and 3; code 5 is excluded.
        return type == 1 || type == 2
                || type == 3 || type == 4
                || type == 6;
    }

    /**
     * 判断是否为判断题
     */
    public static boolean isTrueOrFalseType(int type) {
        return type == 5;
    }

    public static boolean isBlankFillingType(int type) {
        // getTypeString has no entry for 61, so this type shows the fallback label.
        return type == 61;
    }

    /**
     * 判断题目的类型是否需要被显示，对粉笔，则所有类型都需要显示；对其他配置，则只显示部分
     */
    public static boolean showQuestionType(int type) {
        // With isVallenix every code is shown; otherwise only multi-choice (2) and uncertain-choice
        // (3).
        return AppConfig.getInstance().isVallenix()
                || type == 2
                || type == 3;
    }

    /**
     * 返回题型字符串
     */
    public static String getTypeString(int type) {
        // Codes 7 to 10, code 61 and anything above 16 fall through to the fallback label.
        if (type == 1)
            return "单选题";
        if (type == 2)
            return "多选题";
        if (type == 3)
            return "不定项";
        if (type == 4)
            return "完形填空";
        if (type == 5)
            return "判断题";
        if (type == 6)
            return "阅读理解7选5";
        if (type == 11)
            return "证明题";
        if (type == 12)
            return "论述题";
        if (type == 13)
            return "计算题";
        if (type == 14)
            return "阅读理解";
        if (type == 15)
            return "分析题";
        if (type == 16)
            return "改错题";
        return "其他";
    }

    /**
     * 判断是否是可以出答案的题型
     */
    public static boolean isAnswerable(int type) {
        // Codes 1 to 6 and 61 qualify, while 11 to 16 do not.
        return isChoiceType(type) || isTrueOrFalseType(type) || isBlankFillingType(type);
    }

    public static LabelContentAccessory getTrickAccessory(Accessory[] accessories) {
        return getLabelContentAccessory(accessories, LABEL_TRICK);
    }

    public static LabelContentAccessory getTranslateAccessory(Accessory[] accessories) {
        return getLabelContentAccessory(accessories, LABEL_TRANSLATE);
    }

    public static LabelContentAccessory getExpandAccessory(Accessory[] accessories) {
        return getLabelContentAccessory(accessories, LABEL_EXPAND);
    }

    public static LabelContentAccessory getExplainAccessory(Accessory[] accessories) {
        return getLabelContentAccessory(accessories, LABEL_EXPLAIN);
    }

    public static LabelContentAccessory getQuickSolutionAccessory(Accessory[] accessories) {
        return getLabelContentAccessory(accessories, LABEL_QUICK_SOLUTION);
    }

    /**
     * Returns the first LabelContentAccessory whose label exactly equals the given one
     * (case-sensitive) and skips other accessory types. A null array gives null, and a null label
     * throws.
     */
    public static LabelContentAccessory getLabelContentAccessory(Accessory[] accessories, String label) {
        if (accessories == null) {
            return null;
        }
        for (Accessory each : accessories) {
            if (each instanceof LabelContentAccessory) {
                LabelContentAccessory lca = (LabelContentAccessory) each;
                if (label.equals(lca.getLabel())) {
                    return lca;
                }
            }
        }
        return null;
    }

    public static <T extends Accessory> T getAccessory(Accessory[] accessories, Class<T> clazz) {
        if (accessories != null) {
            for (Accessory accessory : accessories) {
                // Uses an exact class comparison, so a subclass of clazz does not match, which
                // also makes the cast below hold; a null element throws.
                if (accessory.getClass() == clazz) {
                    return (T) accessory;
                }
            }
        }
        return null;
    }

    public static String getFlagString(IdName[] flagTags) {
        if (ArrayUtils.isEmpty(flagTags)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Joins names with a full-width semicolon, so A, B, C become "A；B；C", and a single tag
        // gives just its name.
        sb.append(flagTags[0].getName());
        for (int i = 1; i < flagTags.length; i++) {
            sb.append("；");
            sb.append(flagTags[i].getName());
        }
        return sb.toString();
    }

    public static boolean isExerciseIndependent(Question question) {
        // Needs both an answerable type code and a non-null material.
        return QuestionUtils.isAnswerable(question.getType()) && question.getMaterial() != null;
    }

    public static boolean isUserAnswerAvailable(UserAnswer userAnswer) {
        return userAnswer != null && userAnswer.getAnswer() != null;
    }

    public static boolean isUserAnswered(UserAnswer userAnswer) {
        // isUserAnswerAvailable rules out a null answer first, so isAnswered is only called on a
        // present one.
        return isUserAnswerAvailable(userAnswer) && userAnswer.getAnswer().isAnswered();
    }

    public static boolean isAnswered(String[] answers) {
        // True if at least one entry is non-empty; null arrays, empty arrays and arrays holding
        // only null or empty strings give false.
        if (!CollectionUtils.isEmpty(answers)) {
            for (String answer : answers) {
                if (StringUtils.isNotEmpty(answer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Labels compared with LabelContentAccessory.getLabel by the getters above.
     */
    private static final String LABEL_TRICK = "trick";
    private static final String LABEL_TRANSLATE = "translate";
    private static final String LABEL_EXPAND = "expand";
    private static final String LABEL_EXPLAIN = "explain";
    private static final String LABEL_QUICK_SOLUTION = "quickSolution";

}
