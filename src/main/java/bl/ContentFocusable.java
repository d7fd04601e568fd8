package bl;

/** A page that says whether it has a view to take the focus. */
public interface ContentFocusable {
    boolean hasItemView();
}
