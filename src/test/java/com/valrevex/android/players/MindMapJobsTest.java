/*
 * Robolectric tests for the mind map player: one test steps through the reveal animation, and one
 * toggles progress tracking against the fake server. Both open the same three-node map with
 * open(). Node visibility is read from the activity's static data list through hiddenNodes(). Play
 * progress is driven by idling the main looper for one player delay.
 */
package com.valrevex.android.players;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdevan.android.library.views.SwitchView;
import com.valrevex.android.R;
import com.valrevex.android.mindmaps.MMDataObject;
import com.valrevex.android.mindmaps.MindMapActivity;
import com.valrevex.android.mindmaps.MindMapPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MindMapJobsTest extends PlayerTestBase {

    /**
     * One central node (61) and two children whose parent_id is 61, so a full reveal goes from
     * three hidden nodes to none.
     */
    private static final String MIND_MAP = "{\"author_id\":1,\"clazz\":\"MindMap\",\"title\":\"Cell parts\",\"published\":true,"
            + "\"nodes\":[{\"id\":61,\"text\":\"Cell\",\"text_font\":\"sans_one\",\"shape\":\"ellipse\",\"is_central_node\":true,\"x_pos\":0,\"y_pos\":0,\"width\":160,\"height\":80},"
            + "{\"id\":62,\"text\":\"Nucleus\",\"text_font\":\"sans_two\",\"parent_id\":61,\"x_pos\":300,\"y_pos\":0,\"width\":140,\"height\":60},"
            + "{\"id\":63,\"text\":\"Membrane\",\"text_font\":\"serif_one\",\"parent_id\":61,\"x_pos\":-300,\"y_pos\":0,\"width\":140,\"height\":60}]}";

    /**
     * setup() drives the activity through create, start and resume. The condition handed to
     * waitFor is true at once, so the call returns on its first check.
     */
    private MindMapActivity open() throws Exception {
        MindMapActivity activity = Robolectric.buildActivity(MindMapActivity.class, playIntent(MIND_MAP)).setup().get();
        waitFor("mind map laid out", () -> true);
        return activity;
    }

    /**
     * Reads the static list behind MindMapActivity.getMmDataObject, so it counts nodes of
     * whichever activity filled that list last. For this map it returns 0 to 3.
     */
    private static int hiddenNodes() {
        int hidden = 0;
        for (MMDataObject node : MindMapActivity.getMmDataObject()) {
            hidden += node.getNode().isHidden() ? 1 : 0;
        }
        return hidden;
    }

    @Test
    public void playRevealsNodesStepByStepAndStopShowsAll() throws Exception {
        MindMapActivity activity = open();
        assertEquals(3, MindMapActivity.getMmDataObject().size());

        // Play shows the central node first: 3 nodes minus 1 shown gives 2 hidden. Idling the
        // looper for exactly one MindMapPlayer.DELAY reveals one more node, leaving 1.
        activity.onPlayPauseClicked(activity.findViewById(R.id.btn_play_pause));
        waitFor("central node shown", () -> hiddenNodes() == 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(MindMapPlayer.DELAY));
        assertEquals(1, hiddenNodes());

        // Stop is called with a null view, so onStopClicked must not read its argument. It is
        // expected to show every node at once, not step by step.
        activity.onStopClicked(null);
        assertEquals(0, hiddenNodes());
    }

    @Test
    public void trackingMarksNodesOnServerAndUnmarksThem() throws Exception {
        MindMapActivity activity = open();
        // Takes the first SwitchView in depth-first order of the window's views as the tracking
        // switch.
        SwitchView tracking = viewsOf(activity.getWindow().getDecorView(), SwitchView.class).get(0);

        tracking.performClick();
        assertTrue(activity.isTracking());
        waitFor("tracking bar", () -> activity.findViewById(R.id.layout_tracking).getVisibility() == View.VISIBLE);

        ((CheckBox) activity.findViewById(R.id.cb_check_all)).performClick();
        // Checking all three nodes gives 3 of 3, shown as 100%.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tv_percentage)).getText().toString());
        // Counts only markers whose study_aid_id is this aid's id, one per node, so 3.
        waitFor("markers stored", () -> server.store().where("node_markers", m -> m.get("study_aid_id").getAsInt() == aidId).size() == 3);

        ((CheckBox) activity.findViewById(R.id.cb_check_all)).performClick();
        assertEquals("0%", ((TextView) activity.findViewById(R.id.tv_percentage)).getText().toString());
        // This filter accepts every row, so the check needs the store to hold no markers for any
        // aid.
        waitFor("markers removed", () -> server.store().where("node_markers", m -> true).isEmpty());
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_check_all)).isChecked());
    }
}
