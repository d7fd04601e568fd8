/*
 * Contract for the player component a screen hosts: it builds its view, controls playback and page
 * selection, reports screen mode and state, sends danmaku and forwards events. It also creates the
 * IPlayerPresenter that does the work, given a view and a Delegate supplying activity, preferences
 * and resolver providers.
 */
package tv.danmaku.videoplayer.basic.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.media.resolver.params.ResolveResourceParams;

public interface IPlayer extends IActivityMonitor {

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onViewCreated(View view, @Nullable Bundle savedInstanceState);

    void pausePlaying();

    void playPage(int page);

    void resumePlaying();

    boolean isSurfaceRenderer();

    boolean isPlaying();

    boolean isInVerticalThumbScreenMode();

    boolean isInVerticalFullScreenMode();

    boolean isInLandscapeScreenMode();

    boolean isInVerticalScreenMode();

    PlayerScreenMode getCurrentScreenMode();

    boolean isPrepared();

    void sendDanmaku(CharSequence text);

    int getPlayerState();

    /**
     * The delegate must be non-null; the presenter draws its activity, context, preferences and
     * resolver providers from it.
     */
    IPlayerPresenter createPlayerPresenter(View view, @NonNull IPlayerPresenter.Delegate delegate);

    /**
     * Accepts one more resolve parameter set to play.
     */
    void appendResolveResourceParam(final ResolveResourceParams params);

    void sendEvent(String event, Object... args);
}
