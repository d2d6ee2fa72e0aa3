/*
 * An event that logs its creation and carries no data.
 */
package sg.vallavio.service;

import android.util.Log;

public class StreamConnectedEvent implements MusicServiceEvent {

	public StreamConnectedEvent() {
		Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "Stream Connected Event");
	}
}
