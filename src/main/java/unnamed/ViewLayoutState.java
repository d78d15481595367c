/*
 * A mutable holder that groups a view's content and anchor views, its flags, position, saved state
 * and collaborators. It has no behavior, so callers read and set the public fields directly.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public final class ViewLayoutState {
   public View contentView;
   public boolean hasAnchor;
   public boolean isAttached;
   public boolean isAnimating;
   public boolean isDismissed;
   public boolean isVisible;
   public Bundle savedState;
   public Transition transition;
   public byte gravity;
   public Decor decor;
   public Listener listener;
   public LayoutSpec params;
   public int flags;
   public int left;
   public int top;
   public View anchorView;
}
