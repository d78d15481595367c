/*
 * Stand-in for androidx.appcompat's ActionBarOverlayLayout: only the two fields that
 * AnimatorCallbackAdapter resets, the running animator and its "animating" flag.
 */
package androidx.appcompat.widget;

import android.view.ViewPropertyAnimator;

public class ActionBarOverlayLayout {
    public ViewPropertyAnimator mCurrentActionBarTopAnimator;
    public boolean mAnimatingForFling;
}
