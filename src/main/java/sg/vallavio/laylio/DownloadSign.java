/*
 * Download states of an item: not downloaded, in progress, downloaded.
 */
package sg.vallavio.laylio;

public enum DownloadSign {
    NOT_DOWNLOAD,IN_PROGRESS,DOWNLOADED

}
