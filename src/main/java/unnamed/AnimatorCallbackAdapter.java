/*
 * An animator listener that serves two kinds of target, chosen by kind in the constructor. Kind 0
 * wraps an ActionBarOverlayLayout and resets two of its fields when the animation is cancelled or
 * ends. Kind 1 forwards start, cancel and end to an AnimatorCallback. Each handler casts target
 * according to kind, so the two must stay paired as the constructors set them.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class AnimatorCallbackAdapter extends AnimatorListenerAdapter {
   /**
    * Only the constructors set this, to 0 or 1. Cancel and end take the AnimatorCallback branch
    * for any non-zero value.
    */
   public final byte kind;
   public final Object target;

   public AnimatorCallbackAdapter(ActionBarOverlayLayout layout) {
      super();
      this.kind = 0;
      this.target = layout;
   }

   public AnimatorCallbackAdapter(AnimatorCallback callback, View view) {
      super();
      this.kind = 1;
      this.target = callback;
   }

   @Override
   public final void onAnimationCancel(Animator animation) {
      switch(this.kind) {
         case 0:
            ActionBarOverlayLayout layout = (ActionBarOverlayLayout)this.target;
            layout.mCurrentActionBarTopAnimator = null;
            layout.mAnimatingForFling = false;
            break;
         default:
            ((AnimatorCallback)this.target).cancel();
            break;
      }

   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      switch(this.kind) {
         case 0:
            ActionBarOverlayLayout layout = (ActionBarOverlayLayout)this.target;
            layout.mCurrentActionBarTopAnimator = null;
            layout.mAnimatingForFling = false;
            break;
         default:
            ((AnimatorCallback)this.target).end();
            break;
      }

   }

   @Override
   public void onAnimationStart(Animator animation) {
      // Kind 0 has nothing to do on start, so it falls through to the superclass.
      switch(this.kind) {
         case 1:
            ((AnimatorCallback)this.target).start();
            break;
         default:
            super.onAnimationStart(animation);
      }

   }
}
