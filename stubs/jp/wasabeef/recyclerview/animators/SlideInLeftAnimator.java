// Stand-in for recyclerview-animators' jp.wasabeef.recyclerview.animators.SlideInLeftAnimator (not
// served here): an item animator for the RecyclerView stand-in. That RecyclerView plays no item
// animations, so this one has nothing to do.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.RecyclerView;

public class SlideInLeftAnimator extends RecyclerView.ItemAnimator {
}
