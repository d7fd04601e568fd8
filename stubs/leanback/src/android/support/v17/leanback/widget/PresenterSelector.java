/*
 * Stand-in for the old leanback-v17 PresenterSelector: picks the presenter of an item.
 */
package android.support.v17.leanback.widget;

public abstract class PresenterSelector {
    public abstract Presenter getPresenter(Object item);
}
