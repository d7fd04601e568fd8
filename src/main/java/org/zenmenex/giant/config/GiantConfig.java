/*
 * Holds the processor count, read once when the class is loaded.
 */
package org.zenmenex.giant.config;

public class GiantConfig {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
}
