// Stand-in for the Play APK Expansion downloader library's client interface
// (com.google.android.vending.expansion.downloader), which no registry serves: only the download
// state that the DownloaderService stand-in reports.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_FAILED_UNLICENSED = 15;
}
