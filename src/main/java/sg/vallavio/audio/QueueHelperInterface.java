/*
 * Declares a single operation that takes a media id and a PlayQueue.
 */
package sg.vallavio.audio;

public interface QueueHelperInterface {
    void writeQueueToDB(String mediaId, PlayQueue queue);
}
