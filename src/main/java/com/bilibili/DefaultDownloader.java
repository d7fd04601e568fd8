/*
 * Implements the Downloader interface, which declares nothing, and adds no members of its own.
 */
package com.bilibili;

public class DefaultDownloader implements Downloader {
}
