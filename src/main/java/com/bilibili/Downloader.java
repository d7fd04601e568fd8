/*
 * An interface without methods; DefaultDownloader in this package implements it.
 */
package com.bilibili;

public interface Downloader {
}
