package com.vallenix.android.uni.data.question.solution;

import com.vallenix.android.uni.data.question.Accessory;
import com.vallenix.android.uni.data.question.Answer;
import com.vallenix.android.uni.data.question.Question;
import com.vallenix.android.uni.data.question.note.Note;

/**
 * A question together with its solution: the correct answer, the solution text (UBB), its
 * accessories, the keypoints and flag tags, the source, and the user's note (null if none).
 */
public class QuestionWithSolution extends Question {
    private Answer correctAnswer;
    private String solution;
    private Accessory[] solutionAccessories;
    private IdName[] keypoints;
    private IdName[] flags;
    private String source;
    private Note note;

    public Answer getCorrectAnswer() {
        return correctAnswer;
    }

    public String getSolution() {
        return solution;
    }

    public Accessory[] getSolutionAccessories() {
        return solutionAccessories;
    }

    public IdName[] getKeypoints() {
        return keypoints;
    }

    public IdName[] getFlags() {
        return flags;
    }

    public String getSource() {
        return source;
    }

    public Note getNote() {
        return note;
    }
}
