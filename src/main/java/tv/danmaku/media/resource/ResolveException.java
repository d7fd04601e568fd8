package tv.danmaku.media.resource;

/**
 * A {@code ResolveException} is thrown when a {@link PlayIndex.Resolver} cannot
 * resolve the play index
 */
public class ResolveException extends Exception
{
    /**
     * Fixed so serialized instances stay compatible with the Serializable contract.
     */
    private static final long serialVersionUID = -4032549134925259473L;

    public ResolveException()
    {
        super();
    }

    public ResolveException(String msg)
    {
        super(msg);
    }

    public ResolveException(Throwable t)
    {
        super(t);
    }
}
