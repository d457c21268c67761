package com.velsanix.location.download;

/**
 * State of a building's fingerprint version or of one MAC's fingerprint.
 */
public enum DownloadStatus {
    NotDownload,
    Downloading,
    Downloaded,
    DownloadError
}
