/*
 * A VolleyError for cancellation; returning itself from fillInStackTrace skips recording a stack
 * trace.
 */
package com.android.volley;

public class CancellationError extends VolleyError {

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
