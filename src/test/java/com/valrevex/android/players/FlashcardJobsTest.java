/*
 * Plays a two-card flashcard deck passed through playIntent. The test flips each card by clicking
 * the view two levels above its question text, marks the first card correct and the second
 * incorrect, then waits for the result dialog and checks that the server stored one attempt
 * scoring 1 of 2. Dismissing that dialog has to finish the deck.
 */
package com.valrevex.android.players;

import android.view.View;

import com.valrevex.android.R;
import com.valrevex.android.flashcards.DeckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class FlashcardJobsTest extends PlayerTestBase {

    @Test
    public void studyDeckMarksCardsAndSendsAssessment() throws Exception {
        DeckActivity activity = Robolectric.buildActivity(DeckActivity.class, playIntent("{\"author_id\":1,\"clazz\":\"FlashCardDeck\","
                + "\"title\":\"Organelles\",\"published\":true,\"flash_cards\":["
                + "{\"id\":31,\"question\":\"Powerhouse of the cell?\",\"answer\":\"Mitochondrion\",\"position\":1},"
                + "{\"id\":32,\"question\":\"Makes proteins?\",\"answer\":\"Ribosome\",\"position\":2}]}")).setup().get();
        View root = activity.getWindow().getDecorView();
        // The position counter is built from the same string resource the screen uses, for example
        // "1 <of> 2".
        assertNotNull(viewWithText(root, "1 " + activity.getString(R.string.of) + " 2"));

        // Tapping the card turns it to the answer, where it is marked.
        ((View) viewWithText(root, "Powerhouse of the cell?").getParent().getParent()).performClick();
        assertNotNull(viewWithText(root, "Mitochondrion"));
        viewWithText(root, activity.getString(R.string.review_correct)).performClick();

        // Marking a card moves on to the next one.
        assertNotNull(viewWithText(root, "Makes proteins?"));
        ((View) viewWithText(root, "Makes proteins?").getParent().getParent()).performClick();
        viewWithText(root, activity.getString(R.string.review_incorrect)).performClick();

        waitFor("assessment result", () -> latestDialogText().contains("1 " + activity.getString(R.string.out_of) + " 2"));
        // aidId identifies the played deck; exactly one attempt must record a score of 1 out of 2.
        assertEquals(1, server.store().where("attempts", a -> a.get("study_aid_id").getAsInt() == aidId
                && a.get("total_score").getAsInt() == 1 && a.get("total_possible").getAsInt() == 2).size());
        ShadowDialog.getLatestDialog().dismiss();
        waitFor("deck closed", activity::isFinishing);
    }
}
