/*
 * Builds, but does not start, the intent that opens a study aid in the activity matching its
 * runtime type. It also parks the aid in the global temporary holder for that activity to read.
 * Callers start the returned intent themselves, and building another intent first replaces the
 * held aid.
 */
package com.valrevex.android.utilities;

import android.content.Context;
import android.content.Intent;

import com.valrevex.android.flashcards.DeckActivity;
import com.valrevex.android.flowcharts.FlowchartActivity;
import com.valrevex.android.mindmaps.MindMapActivity;
import com.valrevex.android.notes.ResponsiveNotesActivity;
import com.valrevex.android.quiz.QuizActivity;
import com.valrevex.android.slides.SlideSetActivity;
import com.obdevan.android.library.common.UnsupportedResourceActivity;
import com.obdevan.android.library.model.FlashCardDeck;
import com.obdevan.android.library.model.Flowchart;
import com.obdevan.android.library.model.MindMap;
import com.obdevan.android.library.model.Note;
import com.obdevan.android.library.model.Quiz;
import com.obdevan.android.library.model.SlideSet;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.utilities.Globals;

public class PlayStudyAidHelper {

    /**
     * Checks the concrete type in a fixed order; a null aid matches none of the branches and falls
     * through to the unsupported screen with a null extra.
     */
    public static Intent getPlayStudyAidIntent(Context context, StudyAid studyAid) {

        Intent intent;

        if (studyAid instanceof FlashCardDeck) {
            FlashCardDeck item = (FlashCardDeck) studyAid;
            intent = new Intent(context, DeckActivity.class);
            Globals.setTempStudyAidHolder(item);
        }
        else if (studyAid instanceof MindMap) {
            MindMap item = (MindMap) studyAid;
            intent = new Intent(context, MindMapActivity.class);
            Globals.setTempStudyAidHolder(item);
        }
        else if (studyAid instanceof Flowchart) {
            Flowchart item = (Flowchart) studyAid;
            intent = new Intent(context, FlowchartActivity.class);
            Globals.setTempStudyAidHolder(item);
        }
        else if (studyAid instanceof Note) {
            Note item = (Note) studyAid;
            intent = new Intent(context, ResponsiveNotesActivity.class);
            Globals.setTempStudyAidHolder(item);
        }
        else if (studyAid instanceof Quiz) {
            Quiz item = (Quiz) studyAid;
            intent = new Intent(context, QuizActivity.class);
            Globals.setTempStudyAidHolder(item);
        }
        else if (studyAid instanceof SlideSet) {
            SlideSet item = (SlideSet) studyAid;
            intent = new Intent(context, SlideSetActivity.class);
            // Slide sets are the only supported type that also travels as the STUDY_AID_OBJECT
            // extra, in addition to the global holder.
            intent.putExtra("STUDY_AID_OBJECT", item);
            Globals.setTempStudyAidHolder(item);
        }
        else {
            // Unknown types leave the global holder untouched, so it may still hold whichever aid
            // was set before; the unsupported screen gets the aid only through the extra.
            intent = new Intent(context, UnsupportedResourceActivity.class);
            intent.putExtra("STUDY_AID_OBJECT", studyAid);
        }

        return intent;
    }
}
