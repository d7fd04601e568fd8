/*
 * Lets a caller request a stop and lets a worker poll for it.
 */
package org.zenmenex.giant.core.task;

public interface Stoppable {
    void stop();

    boolean isStop();
}
