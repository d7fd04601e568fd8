package com.bilibili;

/** Which features this build has. */
public class FeatureConfig {
    /** No bangumi page stands in this build: the home has no 番剧 title. */
    public static boolean isBangumiEnabled() {
        return false;
    }
}
