/*
 * Assigns an AdvertViewHolder's two annotated fields by looking up their views by id in the
 * source. It returns an Unbinder that clears those fields again. bind gets its unbinder through
 * createUnbinder, so a subclass can supply its own unbinder type.
 */
package com.valrevex.android.utilities.activityfeed;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.valrevex.android.R;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdvertViewHolder$$ViewBinder<T extends AdvertViewHolder> implements ViewBinder<T> {

  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from the source; the quoted field name is the
    // label used in that failure message.
    view = finder.findRequiredView(source, R.id.publisherAdView, "field 'adView'");
    target.adView = finder.castView(view, R.id.publisherAdView, "field 'adView'");
    view = finder.findRequiredView(source, R.id.advert_default_view, "field 'defaultBanner'");
    target.defaultBanner = finder.castView(view, R.id.advert_default_view, "field 'defaultBanner'");
    return unbinder;
  }

  /**
   * A subclass binder can override this to return its own InnerUnbinder, which bind then returns
   * unchanged.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AdvertViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Single use: target is nulled after clearing, so a second call reaches the null check and
     * throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Drops the holder's references to the ad view and the default banner.
     */
    protected void unbind(T target) {
      target.adView = null;
      target.defaultBanner = null;
    }
  }
}
