/*
 * Plays a mind map step by step, revealing one node at a time in a fixed order and advancing by
 * itself every DELAY milliseconds while the state is PLAYING. initPlayer builds orderedNodes: the
 * central node, then all direct children of a node followed by each child's own subtree in turn,
 * each group ordered by a sweep around its parent's center, and last the nodes that carry media.
 * Ticks use postDelayed and removeCallbacks on the activity's view with one shared Runnable, so a
 * single removeCallbacks cancels any pending tick. The player is Parcelable, and its fields are
 * written and read in the same order.
 */
package com.valrevex.android.mindmaps;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MindMapPlayer implements Parcelable {

    /**
     * Milliseconds between automatic steps, used with postDelayed.
     */
    public static final long DELAY = 2000;

    /**
     * Values held in currentState.
     */
    public static final int PLAYING = 1;
    public static final int PAUSED = -1;
    public static final int STOPPED = 0;
    public static final Creator<MindMapPlayer> CREATOR
            = new Creator<MindMapPlayer>() {
        @Override
        public MindMapPlayer createFromParcel(Parcel in) {
            return new MindMapPlayer(in);
        }

        @Override
        public MindMapPlayer[] newArray(int size) {
            return new MindMapPlayer[size];
        }
    };
    /**
     * -1 means no node has been shown yet; stepNext increments before revealing, so the first step
     * shows index 0.
     */
    private int currentStep = -1;
    private MindMapActivity context;
    // Each tick reveals the next node; stepNext posts the next tick only while PLAYING. Set for
    // every constructor, so a player rebuilt from a parcel can auto-advance too.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            stepNext();
            Log.i("PLAY MODE", "Step " + currentStep);
        }
    };
    private int currentState;
    /**
     * Holds its own list, filled from the list the constructor receives.
     */
    private ArrayList<MMDataObject> allNodes = new ArrayList<>();
    /**
     * Null until initPlayer or stepNext builds it.
     */
    private ArrayList<MMDataObject> orderedNodes;

    /**
     * @param in {@link Parcel}
     */
    protected MindMapPlayer(Parcel in) {
        // Reads in the exact order writeToParcel writes; a 0x01 byte marks a list that was not
        // null.
        currentStep = in.readInt();
        context = (MindMapActivity) in.readValue(MindMapActivity.class.getClassLoader());
        if (in.readByte() == 0x01) {
            allNodes = new ArrayList<MMDataObject>();
            in.readList(allNodes, MMDataObject.class.getClassLoader());
        } else {
            allNodes = null;
        }
        if (in.readByte() == 0x01) {
            orderedNodes = new ArrayList<MMDataObject>();
            in.readList(orderedNodes, MMDataObject.class.getClassLoader());
        } else {
            orderedNodes = null;
        }
        currentState = in.readInt();
    }

    public MindMapPlayer(MindMapActivity context, ArrayList<MMDataObject> allNodes) {
        this.context = context;
        // Copies the caller's elements, so later additions or removals in that list do not change
        // this player.
        this.allNodes.addAll(allNodes);
    }

    public void start() {
        // Set before stepNext so that stepNext schedules the next tick.
        currentState = PLAYING;
        initPlayer();
        stepNext();

    }

    /**
     * Expects a central node in allNodes; if several are central, the last one seen is used.
     */
    private void initPlayer() {
        MMDataObject mDataObject = null;
        //all opposing and central nodes first
        ArrayList<MMDataObject> nodes = new ArrayList<>();
        ArrayList<MMDataObject> opposingNodes = new ArrayList<>();
        ArrayList<MMDataObject> mediaNodes = new ArrayList<>();

        for (MMDataObject n : allNodes) {
            if (n.getNode().getIsCentralNode()) {
                mDataObject = n;
            } else {
                //Nodes with media will get added in the second step
                if (n.getNode().media != null) {
                    mediaNodes.add(n);
                }
                // currentStep is -1 before the first step and after stop, so nodes are hidden only
                // at that point; resuming after a pause keeps the nodes already shown.
                if (currentStep == PAUSED) {
                    n.getNode().setHidden(true);
                }
            }
        }

        // The central node comes first, so step 0 always reveals it.
        nodes.add(mDataObject);
        //Order all nodes recursively
        nodes.addAll(getAllOrderedNodes(mDataObject));

        //and for nodes with media
        ArrayList<MMDataObject> orderedMediaNodes = getOrderedNodes(mediaNodes, mDataObject.getCenterPoint());
        nodes.addAll(orderedMediaNodes);
        orderedNodes = nodes;
    }


    public void stop() {
        if (orderedNodes == null) {
            // Builds the order if needed, because showAll below walks orderedNodes.
            initPlayer();
        }
        currentState = STOPPED;
        context.getView().removeCallbacks(runnable);
        // Back to -1, so the next stepNext starts again at index 0.
        currentStep = -1;
        showAll();
        context.getView().centerContents();
        context.getView().setDefaultZoom();
    }

    /**
     * Cancels the pending tick but keeps currentStep, so a later start or stepNext carries on from
     * the next node.
     */
    public void pause() {
        currentState = PAUSED;
        context.getView().removeCallbacks(runnable);

    }


    public void stepNext() {
        currentStep += 1;
        if (orderedNodes == null) {
            // Fallback order when initPlayer has not run: only the central node's descendants,
            // without the central node itself or the trailing media nodes.
            for (MMDataObject n : allNodes) {
                if (n.getNode().getIsCentralNode()) {
                    orderedNodes = getAllOrderedNodes(n);
                }
            }
        }
        // With 5 ordered nodes, reaching step 5 hands control to the activity's onStopClicked with
        // a null view.
        if (currentStep >= orderedNodes.size()) {
            context.onStopClicked(null);

        } else {
            // Clamps a step below zero, such as one set through setCurrentStep, to the first node.
            if (currentStep < 0) {
                currentStep = 0;
            }
            revealCurrent();

            if (this.currentState == PLAYING) {
                // Removing first keeps at most one pending tick, even when the user steps manually
                // while playing.
                context.getView().removeCallbacks(runnable);
                context.getView().postDelayed(runnable, DELAY);
            }
        }
    }

    public void stepPrevious() {
        // At or before the first node this only sets STOPPED and reveals nothing.
        if (currentStep <= 0) {
            setCurrentState(STOPPED);

        } else {
            if (orderedNodes == null) {
                for (MMDataObject n : allNodes) {
                    if (n.getNode().getIsCentralNode()) {
                        orderedNodes = getAllOrderedNodes(n);
                    }
                }
            }
            if (this.currentState != STOPPED) {
                //Only hide if not in stopped state
                hideCurrent();
            }
            // currentStep is above zero in this branch, so this moves back exactly one node.
            currentStep = currentStep > 0 ? (currentStep - 1) : 0;
            revealCurrent();
            // Stepping back cancels auto-advance, but currentState is left as it is.
            context.getView().removeCallbacks(runnable);
        }
    }

    /**
     * Example: for a root with children A and B, where A has child C, the result is A, B, C: first
     * every direct child, then each child's subtree.
     */
    public ArrayList<MMDataObject> getAllOrderedNodes(MMDataObject parent) {
        ArrayList<MMDataObject> result = new ArrayList<MMDataObject>();
        ArrayList<MMDataObject> children = getOrderedNodes(parent.getDirectChildrenOrig(), parent.getCenterPoint());
        result.addAll(children);
        for (MMDataObject n : children) {

            result.addAll(getAllOrderedNodes(n));
        }
        return result;
    }

    /**
     * Splits nodes into four groups around centerPoint and sorts each by the slope from the
     * center; when y grows downward this sweeps clockwise, starting on the left. A point on an
     * axis joins the first group whose test it passes; for example, with center (100,100), node
     * (100,50) lands in quadrant1.
     */
    private ArrayList<MMDataObject> getOrderedNodes(ArrayList<MMDataObject> nodes, final Point centerPoint) {
        ArrayList<MMDataObject> quadrant1 = new ArrayList<>();
        ArrayList<MMDataObject> quadrant2 = new ArrayList<>();
        ArrayList<MMDataObject> quadrant3 = new ArrayList<>();
        ArrayList<MMDataObject> quadrant4 = new ArrayList<>();
        for (MMDataObject n : nodes) {
            Point nCenterPoint = n.getCenterPoint();
            if (nCenterPoint.x <= centerPoint.x && nCenterPoint.y <= centerPoint.y) {
                quadrant1.add(n);
            } else if (nCenterPoint.x >= centerPoint.x && nCenterPoint.y <= centerPoint.y) {
                quadrant2.add(n);
            } else if (nCenterPoint.x >= centerPoint.x && nCenterPoint.y >= centerPoint.y) {
                quadrant3.add(n);
            } else {
                quadrant4.add(n);
            }
        }
        Collections.sort(quadrant1, new Comparator<MMDataObject>() {
            @Override
            public int compare(MMDataObject lhs, MMDataObject rhs) {
                float slope1;
                float slope2;
                // Example in quadrant1 with the center at (0,0): (-10,-5) has slope 0.5 and
                // (-10,-10) has slope 1, so the flatter, leftmost node comes first.
                slope1 = (float) (lhs.getCenterPoint().y - centerPoint.y) / (lhs.getCenterPoint().x - centerPoint.x);
                slope2 = (float) (rhs.getCenterPoint().y - centerPoint.y) / (rhs.getCenterPoint().x - centerPoint.x);
                return slope1 > slope2 ? 1 : -1;
            }
        });

        Collections.sort(quadrant2, new Comparator<MMDataObject>() {
            @Override
            public int compare(MMDataObject lhs, MMDataObject rhs) {
                float slope1;
                float slope2;
                slope1 = (float) (lhs.getCenterPoint().y - centerPoint.y) / (lhs.getCenterPoint().x - centerPoint.x);
                slope2 = (float) (rhs.getCenterPoint().y - centerPoint.y) / (rhs.getCenterPoint().x - centerPoint.x);
                return slope1 > slope2 ? 1 : -1;
            }
        });
        Collections.sort(quadrant3, new Comparator<MMDataObject>() {
            @Override
            public int compare(MMDataObject lhs, MMDataObject rhs) {
                float slope1;
                float slope2;
                slope1 = (float) (lhs.getCenterPoint().y - centerPoint.y) / (lhs.getCenterPoint().x - centerPoint.x);
                slope2 = (float) (rhs.getCenterPoint().y - centerPoint.y) / (rhs.getCenterPoint().x - centerPoint.x);
                return slope1 > slope2 ? 1 : -1;
            }
        });
        Collections.sort(quadrant4, new Comparator<MMDataObject>() {
            @Override
            public int compare(MMDataObject lhs, MMDataObject rhs) {
                float slope1;
                float slope2;
                slope1 = (float) (lhs.getCenterPoint().y - centerPoint.y) / (lhs.getCenterPoint().x - centerPoint.x);
                slope2 = (float) (rhs.getCenterPoint().y - centerPoint.y) / (rhs.getCenterPoint().x - centerPoint.x);
                return slope1 > slope2 ? 1 : -1;
            }
        });
        // Concatenated upper-left, upper-right, lower-right, lower-left.
        ArrayList<MMDataObject> result = new ArrayList<>();
        result.addAll(quadrant1);
        result.addAll(quadrant2);
        result.addAll(quadrant3);
        result.addAll(quadrant4);
        return result;

    }

    public void revealCurrent() {
        // currentStep must be a valid index into orderedNodes here.
        MMDataObject currentNode = orderedNodes.get(currentStep);
        Log.i("Current MindMapNode text:", currentNode.getText());

        currentNode.getNode().setHidden(false);
        // The view is asked to center on the newly shown node after it is unhidden.
        context.getView().centerForNode(currentNode);
    }

    private void hideAll() {
        for (MMDataObject object : orderedNodes) {
            object.getNode().setHidden(true);
        }

    }

    private void showAll() {
        for (MMDataObject object : orderedNodes) {
            object.getNode().setHidden(false);
        }

    }

    private void hideCurrent() {
        // Hides the node at currentStep before stepPrevious moves the index back.
        MMDataObject currentNode = orderedNodes.get(currentStep);
        currentNode.getNode().setHidden(true);
    }


    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public ArrayList<MMDataObject> getOrderedNodes() {
        return orderedNodes;
    }

    public void setOrderedNodes(ArrayList<MMDataObject> ordereredNodes) {
        this.orderedNodes = ordereredNodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@link Parcel} that contains all the data to rebuild the object
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; a null list is written as a 0x00 byte only, so
        // it reads back as null.
        dest.writeInt(currentStep);
        dest.writeValue(context);
        if (allNodes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(allNodes);
        }
        if (orderedNodes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(orderedNodes);
        }
        dest.writeInt(currentState);
    }

}
