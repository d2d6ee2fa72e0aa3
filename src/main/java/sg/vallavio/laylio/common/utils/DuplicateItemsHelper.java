package sg.vallavio.laylio.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.utils.UnmodifiableList;

/**
 * Holds the strings for the "already in queue" dialog so callers only supply the button listeners.
 */
public class DuplicateItemsHelper {

    private Context context;

    private String dialogTitle;

    private String dialogMsg;

    private String dialogPositiveButtonLabel;

    private String dialogNegativeButtonLabel;

    public DuplicateItemsHelper(Context context,
                            String dialogTitle,
                            String dialogMsg,
                            String dialogPositiveButtonLabel,
                            String dialogNegativeButtonLabel) {
        this.context = context;
        this.dialogTitle = dialogTitle;
        this.dialogMsg = dialogMsg;
        this.dialogPositiveButtonLabel = dialogPositiveButtonLabel;
        this.dialogNegativeButtonLabel = dialogNegativeButtonLabel;
    }

    /**
     * Checks whether the specified item exists in the queue.
     * @param queue the queue to examine
     * @param playlistItem the item to look for
     * @return true if the item exists in the queue; false otherwise
     */
    public boolean itemExistsInQueue(UnmodifiableList<PlayQueueItem> queue, PlaylistItem playlistItem) {
        // Matches by PlaylistItem equality, so the result depends on how PlaylistItem defines
        // equals; an empty queue gives false.
        for (PlayQueueItem queueItem : queue)
            if (queueItem.getPlaylistItem().equals(playlistItem))
                return true;

        return false;
    }

    /**
     * Checks whether any of the specified items exists in the queue.
     * @param queue the queue to examine
     * @param playlistItems the items to look for
     * @return whether any of the items exists in the queue
     */
    public boolean itemExistsInQueue(UnmodifiableList<PlayQueueItem> queue, List<PlaylistItem> playlistItems) {
        // Nested scan costs queue size times item count; it returns on the first match, and an
        // empty list of items gives false.
        for (PlayQueueItem queueItem : queue)
            for(PlaylistItem item: playlistItems)
                if (queueItem.getPlaylistItem().equals(item))
                    return true;

        return false;
    }

    /**
     * General purpose method that shows a dialog saying that the specified item has already been added in the queue.
     * The dialog comprises 2 buttons: a positive and a negative one.
     *
     * @param yesListener the listener to be fired when the positive button is clicked
     * @param noListener the listener to be fired when the negative button is clicked
     */
    public void showDuplicateItemDialog(DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        // The context must be able to show a dialog; labels and texts are the ones given to the
        // constructor.
        new AlertDialog.Builder(this.context)
                .setTitle(this.dialogTitle)
                .setMessage(this.dialogMsg)
                .setPositiveButton(this.dialogPositiveButtonLabel, yesListener)
                .setNegativeButton(this.dialogNegativeButtonLabel, noListener)
                .show();
    }

    /**
     * General purpose method that shows a dialog saying that the specified item has already been added in the queue.
     * The negative button simply closes the dialog.
     *
     * @param yesListener the listener to be fired when the positive button is clicked
     */
    public void showDuplicateItemDialog(DialogInterface.OnClickListener yesListener) {
        // Default negative action only closes the dialog; cancel after dismiss also fires any
        // cancel listener set on it.
        this.showDuplicateItemDialog(yesListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

}
