/*
 * An event that logs its creation and carries no data.
 */
package sg.vallavio.service;

import android.util.Log;

public class ResumeEvent implements MusicServiceEvent {

	public ResumeEvent() {
		Log.i(RadioactiveMusicService.SERVICE_LOGTAG, "ResumeEvent");
	}

}
