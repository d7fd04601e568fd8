package tv.danmaku.videoplayer.basic.resolvers;

/**
 * The media resource resolve param.
 */
public interface IMediaResourceResolverParams {

	/** Video on demand */
	int TYPE_DEMAND = 0;

	/** Live broadcast */
	int TYPE_LIVE = 1;

	/** Fragment broadcast */
	int TYPE_CLIP = 2;

	/** The type with TYPE_DEMAND,TYPE_LIVE and TYPE_CLIP */
	int getType();

}
