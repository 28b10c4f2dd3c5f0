/*
 * Classifies an exercise by the type code and id of its Sheet, and every check is false when the
 * sheet is missing. isPaperType instead works on a raw type code, and it also accepts 51.
 */
package com.vallenix.android.uni.util;

import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.Sheet;

/**
 * 练习工具类
 *
 */
public class ExerciseUtils {
    /**
     * Unlike the other checks, this reads the sheet directly instead of through getSheet, so a
     * null exercise throws instead of returning false.
     */
    public static boolean isQuickExercise(Exercise exercise) {
        Sheet sheet = exercise.getSheet();
        // Type 3 is split by id: id 0 counts as a quick exercise here, and any other id counts as
        // a key point exercise in isKeyPointExercise.
        return sheet != null && sheet.getType() == 3 && sheet.getId() == 0;
    }

    public static boolean isKeyPointExercise(Exercise exercise) {
        Sheet sheet = getSheet(exercise);
        return sheet != null && sheet.getType() == 3
                && sheet.getId() != 0;
    }

    public static boolean isTemplateExercise(Exercise exercise) {
        Sheet sheet = getSheet(exercise);
        return sheet != null && sheet.getType() == 2;
    }

    public static boolean isPaperExercise(Exercise exercise) {
        Sheet sheet = getSheet(exercise);
        return sheet != null && sheet.getType() == 1;
    }

    public static boolean isErrorExercise(Exercise exercise) {
        Sheet sheet = getSheet(exercise);
        return sheet != null && sheet.getType() == 4;
    }

    private static Sheet getSheet(Exercise exercise) {
        return exercise == null ? null : exercise.getSheet();
    }

    public static boolean isPaperType(int sheetType) {
        return sheetType == 1 || sheetType == 2
                || sheetType == 51;
    }
}
