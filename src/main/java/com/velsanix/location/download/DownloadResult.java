package com.velsanix.location.download;

/**
 * Outcome of a download step. The ordinal is sent to handlers as arg1, so the order is fixed.
 */
public enum DownloadResult {
    OK,
    ERROR,
    CANCEL,
    EXIST,
    PROGRESS,
    NOTHING,
    PARTIAL
}
