package tv.danmaku.videoplayer.basic.mediacontroller;

/**
 * {@link IMediaControllerSwitcher} will play a role for a root view group to
 * arrange all media controllers (by a list of{@link IMediaController}),and make them coordination.
 */
public interface IMediaControllerSwitcher {
	/**
	 * Values accepted by switchTo.
	 */
	public static final int TYPE_VERTICAL = 0;
	public static final int TYPE_LANDSCAPE = 1;
    public static final int TYPE_VERTICAL_FULL_SCREEN=2;

    /**
     * mediaControllerType is one of the TYPE_ constants above.
     */
    IMediaController switchTo(int mediaControllerType);

	/** In the first for video, loading... */
	boolean isInTheFirstMediaController();

	IMediaController currentMediaController();

}
