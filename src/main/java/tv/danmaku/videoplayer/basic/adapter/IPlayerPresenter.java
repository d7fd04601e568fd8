/*
 * Contract for the presenter behind a player, mirroring most IPlayer calls (playback, page, screen
 * mode, danmaku, events) and adding setup hooks. Callers hand it a view provider, a
 * PlayerController and an IPlayerContext, each setter taking a flag that asks it to resolve
 * parameters as well. The nested Delegate supplies the host activity and context, the preference
 * accessor, one resolver provider for each resolution stage, and a way to open an activity for a
 * result.
 */
package tv.danmaku.videoplayer.basic.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.lib.media.resolver.params.ResolveResourceParams;

import tv.danmaku.videoplayer.basic.PlayerController;
import tv.danmaku.videoplayer.basic.context.BasePrefAccessor;
import tv.danmaku.videoplayer.basic.mediacontroller.IMediaControllerSwitcher;
import tv.danmaku.videoplayer.basic.resolvers.IDanmakuResolverProvider;
import tv.danmaku.videoplayer.basic.resolvers.IMediaResourceResolverProvider;
import tv.danmaku.videoplayer.basic.resolvers.IPlayIndexResolverProvider;
import tv.danmaku.videoplayer.basic.resolvers.IPlayerContextResolverProvider;
import tv.danmaku.videoplayer.basic.resolvers.IPlayerSDKResolverProvider;
import tv.danmaku.videoplayer.basic.resolvers.IVideoParamsResolverProvider;
import tv.danmaku.videoplayer.core.context.IPlayerContext;

public interface IPlayerPresenter extends IActivityMonitor {

    void onViewCreated(View view, @Nullable Bundle savedInstanceState);

    void pausePlaying();

    void resumePlaying();

    void sendDanmaku(CharSequence danmaku);

    boolean isInVerticalThumbScreenMode();

    boolean isInVerticalFullScreenMode();

    boolean isInLandscapeScreenMode();

    boolean isInVerticalScreenMode();

    PlayerScreenMode getCurrentScreenMode();

    boolean isPlaying();

    boolean isPrepared();

    void playPage(int page);

    boolean isSurfaceRenderer();

    int getPlayerState();

    /**
     * Returns a fresh switcher for media controllers each time the presenter builds one.
     */
    IMediaControllerSwitcher createMediaControllerSwitcher();

    /**
     * The provider supplies the root view and id-based child lookups, which BaseViewProvider
     * caches after the first find.
     */
    void setViewProvider(IViewProvider provider);

    void appendResolveResourceParam(final ResolveResourceParams params);

    /**
     * When toResolveParams is true the presenter is also asked to start parameter resolution with
     * the new controller.
     */
    void setPlayerController(PlayerController controller, boolean toResolveParams);

    /**
     * The flag has the same meaning as in setPlayerController, applied to the new player context.
     */
    void setPlayerContext(IPlayerContext context, boolean toResolveParams);

    void sendEvent(String event, Object... args);

    /**
     * Host-side services the presenter needs but does not own; IPlayer.createPlayerPresenter
     * requires one.
     */
    interface Delegate {
        Activity getActivity();
        Context getContext();

        BasePrefAccessor getPrefAccessor();

        /**
         * Each provider getter corresponds to one resolution stage: media resource, player SDK,
         * player context, danmaku, video parameters and play index.
         */
        IMediaResourceResolverProvider getMediaResourceResolverProvider();

        IPlayerSDKResolverProvider getPlayerSDKResolverProvider();

        IPlayerContextResolverProvider getPlayerContextResolverProvider();

        IDanmakuResolverProvider getDanmakuResolverProvider();

        IVideoParamsResolverProvider getPlayerParamsResolverProvider();

        IPlayIndexResolverProvider getPlayIndexResolverProvider();

        /**
         * Lets the presenter request a screen from the host by request code and intent flags.
         */
        void openActivityForResult(int requestCode, int flags);
    }
}
