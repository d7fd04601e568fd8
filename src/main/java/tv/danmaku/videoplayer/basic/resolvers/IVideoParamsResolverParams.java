package tv.danmaku.videoplayer.basic.resolvers;

import com.bilibili.lib.media.resolver.params.ResolveResourceParams;

/**
 * Params used to resolve video params
 */
public interface IVideoParamsResolverParams {
	/**
	 * Obtain params used to resolve IVideoParams
	 * 
	 * @return params with resolve ResolveResourceParams
	 */
	ResolveResourceParams obtainResolveParams();
}
