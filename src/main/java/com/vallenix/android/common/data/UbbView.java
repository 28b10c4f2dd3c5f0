package com.vallenix.android.common.data;

import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a UBB view: the areas of its text the user has highlighted.
 */
public class UbbView {

    /**
     * Highlighted text from the up position (inclusive) to the down position (exclusive), in one
     * of the UbbSelectorPair.HighlightColor values.
     */
    public static class HighlightArea {

        private UbbPosition upUbbPosition;
        private UbbPosition downUbbPosition;
        private int color;

        public HighlightArea(UbbPosition upUbbPosition, UbbPosition downUbbPosition, int color) {
            this.upUbbPosition = upUbbPosition;
            this.downUbbPosition = downUbbPosition;
            this.color = color;
        }

        public UbbPosition getUpUbbPosition() {
            return upUbbPosition;
        }

        public void setUpUbbPosition(UbbPosition upUbbPosition) {
            this.upUbbPosition = upUbbPosition;
        }

        public UbbPosition getDownUbbPosition() {
            return downUbbPosition;
        }

        public void setDownUbbPosition(UbbPosition downUbbPosition) {
            this.downUbbPosition = downUbbPosition;
        }

        /**
         * The HighlightColor value.
         */
        public int getHighlightColorIntValue() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * Number of characters (blocks) covered.
         */
        public int getLength() {
            return downUbbPosition.getBlockIndex() - upUbbPosition.getBlockIndex();
        }

        /**
         * Whether the position lies in the area, both ends included, so a selection that only
         * touches the area still joins it.
         */
        public boolean contain(UbbPosition ubbPosition) {
            return !upUbbPosition.isAfter(ubbPosition) && !ubbPosition.isAfter(downUbbPosition);
        }

        /**
         * This area without the selection of the selector pair, which lies inside it: the parts
         * before and after the selection that are not empty, in this area's colour.
         */
        public List<HighlightArea> minus(UbbSelectorPair ubbSelectorPair) {
            UbbPosition selectionUp = ubbSelectorPair.getUpUbbSelectorPosition();
            UbbPosition selectionDown = ubbSelectorPair.getDownUbbSelectorPosition();
            List<HighlightArea> rest = new ArrayList<HighlightArea>();
            if (selectionUp.isAfter(upUbbPosition)) {
                rest.add(new HighlightArea(upUbbPosition.getCopy(), selectionUp.getCopy(), color));
            }
            if (downUbbPosition.isAfter(selectionDown)) {
                rest.add(new HighlightArea(selectionDown.getCopy(), downUbbPosition.getCopy(), color));
            }
            return rest;
        }
    }

    /**
     * The highlight areas of a view.
     */
    public static class HighlightAreas {

        /**
         * Where the areas are: the exercise, the question, and which of the question's UBB views.
         */
        private int exerciseId;
        private int questionId;
        private int ubbIndex;

        private List<HighlightArea> highlightAreaList = new ArrayList<HighlightArea>();

        public HighlightAreas(int exerciseId, int questionId, int ubbIndex) {
            this.exerciseId = exerciseId;
            this.questionId = questionId;
            this.ubbIndex = ubbIndex;
        }

        public int getExerciseId() {
            return exerciseId;
        }

        public int getQuestionId() {
            return questionId;
        }

        public int getUbbIndex() {
            return ubbIndex;
        }

        public List<HighlightArea> getHighlightAreaList() {
            return highlightAreaList;
        }

        public void add(HighlightArea highlightArea) {
            highlightAreaList.add(highlightArea);
        }

        public void add(List<HighlightArea> highlightAreas) {
            highlightAreaList.addAll(highlightAreas);
        }

        public void delete(HighlightArea highlightArea) {
            highlightAreaList.remove(highlightArea);
        }

        public void delete(List<HighlightArea> highlightAreas) {
            highlightAreaList.removeAll(highlightAreas);
        }
    }
}
