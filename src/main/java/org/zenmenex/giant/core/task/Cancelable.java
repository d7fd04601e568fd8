/*
 * Declares one operation for abandoning work that is in progress.
 */
package org.zenmenex.giant.core.task;

public interface Cancelable {
    void cancel();
}
