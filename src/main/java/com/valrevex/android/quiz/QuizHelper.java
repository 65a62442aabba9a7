package com.valrevex.android.quiz;

import com.obdevan.android.library.model.Answer;
import com.obdevan.android.library.model.FillBlankAnswer;
import com.obdevan.android.library.model.HotSpot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups answers by position or by hot spot and scores fill-blank and label-image questions.
 */
public class QuizHelper {

    /**
     * The TreeMap keeps positions in ascending order; every element must be an Answer or the cast
     * throws.
     */
    public static<T> Map<Integer, ArrayList<Answer>> groupPossibleAnswersByPosition(List<T> ungroupedAnswers) {
        Map<Integer, ArrayList<Answer>> positionAnswersMap = new TreeMap<Integer, ArrayList<Answer>>();

        for (T object : ungroupedAnswers) {
            Answer possibleAnswer = (Answer) object;
            ArrayList<Answer> answers;
            if (!positionAnswersMap.containsKey(possibleAnswer.getPosition())) {
                answers = new ArrayList<Answer>();
                positionAnswersMap.put(possibleAnswer.getPosition(), answers);
            } else {
                answers = positionAnswersMap.get(possibleAnswer.getPosition());
            }
            answers.add(possibleAnswer);
        }

        return positionAnswersMap;
    }

    public static Map<Integer, FillBlankAnswer> groupActualAnswersByPosition(List<Object> ungroupedAnswers) {
        Map<Integer, FillBlankAnswer> positionAnswersMap = new TreeMap<Integer, FillBlankAnswer>();

        for (Object object : ungroupedAnswers) {
            FillBlankAnswer answerObj = (FillBlankAnswer) object;
            // If two answers share a position, the later one replaces the earlier.
            positionAnswersMap.put(answerObj.getPosition(), answerObj);
        }

        return positionAnswersMap;
    }

    public static<T> Map<Integer, ArrayList<Answer>> groupPossibleAnswersByHotSpot(List<HotSpot> hotSpots, List<T> ungroupedAnswers) {
        Map<Integer, ArrayList<Answer>> hotSpotAnswersMap = new TreeMap<Integer, ArrayList<Answer>>();

        // Loop through hotspots, grouping answers into a list by hotspot id
        for (HotSpot spot : hotSpots) {
            ArrayList<Answer> answers;
            // Duplicate hot spot ids append to the same list.
            if (!hotSpotAnswersMap.containsKey(spot.getId())) {
                answers = new ArrayList<>();
                hotSpotAnswersMap.put(spot.getId(), answers);
            } else {
                answers = hotSpotAnswersMap.get(spot.getId());
            }

            // Only the first answer matching each id is added; ids with no match are skipped.
            for (int answerId : spot.getAnswerIds()) {
                for (T object : ungroupedAnswers) {
                    Answer answer = (Answer) object;
                    if (answer.getId() == answerId) {
                        answers.add(answer);
                        break;
                    }
                }
            }
        }

        return hotSpotAnswersMap;
    }

    public static Map<Integer, HotSpotAnswer> groupActualAnswersByHotSpot(List<Object> ungroupedAnswers) {
        Map<Integer, HotSpotAnswer> hotSpotAnswersMap = new TreeMap<Integer, HotSpotAnswer>();

        for (Object object : ungroupedAnswers) {
            HotSpotAnswer answerObj = (HotSpotAnswer) object;
            // If two answers share a hot spot id, the later one replaces the earlier.
            hotSpotAnswersMap.put(answerObj.getHotSpotId(), answerObj);
        }

        return hotSpotAnswersMap;
    }

    /**
     * Calculates if the actual answers given by the user are correct both in content and position.
     * If any of them fail, will be false.
     *
     * @param possibleAnswers - The possible answers.
     * @param actualAnswers - The actual answers entered by the user.
     * @return true if the answers are correct and false otherwise.
     */
    public static boolean calculateFillBlanksQuestionResult(List<Object> possibleAnswers, List<Object> actualAnswers) {
        // A null or empty list of actual answers always scores false.
        boolean isCorrect = false;

        if (actualAnswers != null && actualAnswers.size() > 0) {
            Map<Integer, ArrayList<Answer>> possibleAnswersMap = groupPossibleAnswersByPosition(possibleAnswers);
            Map<Integer, FillBlankAnswer> actualAnswersMap = groupActualAnswersByPosition(actualAnswers);

            isCorrect = true;
            for (Map.Entry<Integer, ArrayList<Answer>> possibleAnswerSet : possibleAnswersMap.entrySet()) {
                // A position without an actual answer makes the result false
                if (actualAnswersMap.containsKey(possibleAnswerSet.getKey())) {
                    ArrayList<Answer> possibleAnswersForPosition = possibleAnswerSet.getValue();
                    FillBlankAnswer answerObj = actualAnswersMap.get(possibleAnswerSet.getKey());

                    // The loop mutates the actual answer: a match takes that possible answer's
                    // correctness and id, and no match leaves it incorrect with id -1. A position
                    // with an empty possible list keeps whatever flags the answer already had.
                    for (Answer possibleAnswer : possibleAnswersForPosition) {
                        // Based on the string case matching rules, the actual answer needs to be compared to all the possible answers
                        // And the result needs to be calculated accordingly
                        if ((possibleAnswer.isCaseSensitive() && answerObj.getAnswer().equals(possibleAnswer.getAnswer())) || (!possibleAnswer.isCaseSensitive() && answerObj.getAnswer().equalsIgnoreCase(possibleAnswer.getAnswer()))) {
                            answerObj.setCorrect(possibleAnswer.isCorrect());
                            answerObj.setId(possibleAnswer.getId());
                            break;
                        } else {
                            answerObj.setCorrect(false);
                            answerObj.setId(-1);
                        }
                    }

                    // All positions are still visited after a failure, so every actual answer gets
                    // its flags updated.
                    isCorrect = isCorrect && answerObj.isCorrect();
                } else {
                    isCorrect = false;
                }

            }
        }

        return isCorrect;
    }

    /**
     * Calculates if the actual answers given by the user are correct both in content and hot spot.
     * If any of them fail, will be false.
     *
     * @param hotSpots - The hotspots on the label image
     * @param possibleAnswers - The possible answers.
     * @param actualAnswers - The actual answers entered by the user.
     * @return true if the answers are correct and false otherwise.
     */
    public static boolean calculateLabelImageQuestionResult(ArrayList<HotSpot> hotSpots, List<Object> possibleAnswers, List<Object> actualAnswers) {
        // A null or empty list of actual answers always scores false.
        boolean isCorrect = false;

        if (actualAnswers != null && actualAnswers.size() > 0) {
            Map<Integer, ArrayList<Answer>> possibleAnswersMap = groupPossibleAnswersByHotSpot(hotSpots, possibleAnswers);
            Map<Integer, HotSpotAnswer> actualAnswersMap = groupActualAnswersByHotSpot(actualAnswers);

            isCorrect = true;
            // A hot spot with no possible answers still needs an actual answer, or the result is
            // false.
            for (Map.Entry<Integer, ArrayList<Answer>> possibleAnswerSet : possibleAnswersMap.entrySet()) {
                // A hot spot without an actual answer makes the result false
                if (actualAnswersMap.containsKey(possibleAnswerSet.getKey())) {
                    ArrayList<Answer> possibleAnswersForHotSpot = possibleAnswerSet.getValue();
                    HotSpotAnswer answerObj = actualAnswersMap.get(possibleAnswerSet.getKey());

                    // On a match, the answer takes that option's correctness and id; with no match
                    // it stays incorrect with id -1.
                    for (Answer possibleAnswer : possibleAnswersForHotSpot) {
                        // Based on the string case matching rules, the actual answer needs to be compared to all the possible answers
                        // And the result needs to be calculated accordingly
                        if ((possibleAnswer.isCaseSensitive() && answerObj.getAnswer().equals(possibleAnswer.getAnswer())) || (!possibleAnswer.isCaseSensitive() && answerObj.getAnswer().equalsIgnoreCase(possibleAnswer.getAnswer()))) {
                            answerObj.setCorrect(possibleAnswer.isCorrect());
                            answerObj.setId(possibleAnswer.getId());
                            break;
                        } else {
                            answerObj.setCorrect(false);
                            answerObj.setId(-1);
                        }
                    }

                    // The loop keeps going after a failure so every placed answer gets marked.
                    isCorrect = isCorrect && answerObj.isCorrect();
                } else {
                    isCorrect = false;
                }

            }
        }

        return isCorrect;
    }
}
