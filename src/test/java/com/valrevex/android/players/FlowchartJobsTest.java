/*
 * Opens a two-node, one-connection flowchart through playIntent and checks three things: the nodes
 * were read in order, bg_colour was applied to the container, and the zoom view's drawable renders
 * onto a bitmap.
 */
package com.valrevex.android.players;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.valrevex.android.R;
import com.valrevex.android.flowcharts.FlowchartActivity;
import com.valrevex.android.utilities.ZoomView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FlowchartJobsTest extends PlayerTestBase {

    @Test
    public void viewFlowchartDrawsItsNodesAndConnections() throws Exception {
        FlowchartActivity activity = Robolectric.buildActivity(FlowchartActivity.class, playIntent("{\"author_id\":1,\"clazz\":\"Flowchart\","
                + "\"title\":\"Mitosis\",\"published\":true,"
                + "\"flowchart_config\":{\"properties\":{\"bg_colour\":\"#336699\"}},"
                + "\"nodes\":[{\"id\":41,\"properties\":{\"x\":0,\"y\":0,\"width\":120,\"height\":60,\"figure\":\"ellipse\",\"text\":\"Prophase\"}},"
                + "{\"id\":42,\"properties\":{\"x\":0,\"y\":200,\"width\":120,\"height\":60,\"figure\":\"diamond\",\"text\":\"Metaphase\"}}],"
                + "\"connections\":[{\"id\":51,\"source_node_id\":41,\"target_node_id\":42,\"arrow_shape\":\"standard\",\"path_shape\":\"straight\","
                + "\"path\":[{\"x\":2060,\"y\":2060},{\"x\":2060,\"y\":2200}]}]}")).setup().get();
        // The condition is true at once, so this returns on its first check.
        waitFor("layout", () -> true);

        List<String> texts = new ArrayList<>();
        // Collects each data object's text in the order the activity keeps them.
        for (FlowchartActivity.FlowchartDataObject node : activity.getDataObjects()) {
            texts.add(node.getText());
        }
        // The order matches the node order in the JSON.
        assertEquals(Arrays.asList("Prophase", "Metaphase"), texts);
        assertEquals(Color.parseColor("#336699"),
                ((ColorDrawable) activity.findViewById(R.id.mind_map_container).getBackground()).getColor());
        ZoomView view = viewsOf(activity.getWindow().getDecorView(), ZoomView.class).get(0);
        // There is no assertion on the pixels, so this part fails only if drawing throws.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.getDrawable().draw(new Canvas(bitmap));
    }
}
