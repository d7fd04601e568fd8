package com.bilibili;

/**
 * Page and click events of the account screens, reported as the other events are.
 */
public class AcAnalytics {
    public static void trackEvent(String event) {
        Analytics.report(event);
    }
}
