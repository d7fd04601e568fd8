/*
 * An interface that declares no methods, so implementing it adds only the type.
 */
package com.bilibili;

public interface DownloadListener {
}
