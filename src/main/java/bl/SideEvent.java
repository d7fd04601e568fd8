package bl;

/** An event that a side screen is told of. */
public class SideEvent {
}
