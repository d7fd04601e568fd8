/*
 * Transition listener base whose start and end hooks do nothing until overridden.
 */
package android.support.v17.leanback.app;

class TransitionListener {
    public void onTransitionStart(Object transition) {
    }

    public void onTransitionEnd(Object transition) {
    }
}
