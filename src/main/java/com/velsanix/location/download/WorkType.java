package com.velsanix.location.download;

/**
 * The step a DownloadTask runs next.
 */
public enum WorkType {
    CHECKVERSION,
    DOWNLOADFINGER,
    ISDOWNLOADED,
    DECODEVERSION,
    DECODEFINGER,
    UPLOADRECORD,
    DECODEUPLOAD,
    CLEARCACHE
}
