package com.bilibili;

import android.content.Intent;

import com.bilibili.plugins.infoeyes.InfoEyeService;
import com.bilibili.plugins.infoeyes.InfoEyesEvent;

import java.util.ArrayList;

/**
 * One start command of the telemetry service, run on its worker thread: the event or the list
 * that the intent carries is dispatched, then the stored events are flushed.
 */
public class CommandRunnable implements Runnable {
    private final InfoEyeService mService;
    private final Intent mIntent;

    public CommandRunnable(InfoEyeService service, Intent intent) {
        mService = service;
        mIntent = intent;
    }

    @Override
    public void run() {
        mIntent.setExtrasClassLoader(InfoEyesEvent.class.getClassLoader());
        InfoEyesEvent event = mIntent.getParcelableExtra(InfoEyeService.EXTRA_DATA);
        ArrayList<InfoEyesEvent> events = mIntent.getParcelableArrayListExtra(InfoEyeService.EXTRA_ARRAY_DATA);
        if (event != null) {
            InfoEyeService.runDispatchEvent(mService, event);
        } else if (events != null && !events.isEmpty()) {
            InfoEyeService.runDispatchEvents(mService, events);
        }
        InfoEyeService.runFlush(mService);
    }
}
