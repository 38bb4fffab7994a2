package app.image;

import android.os.MessageQueue;

import com.solvavo.android.KonyMain;

/**
* Runs once when the UI thread gets idle. 
*
*/
final class IdleFlushHandler implements MessageQueue.IdleHandler {
	
	/**
	 * The argument is not kept.
	 */
	IdleFlushHandler(FlexContainerWidget container) {
	}

	@Override
	public final boolean queueIdle() {
		KonyMain.getResourceManager().flushCaches(null);
		// Returning false removes the handler after this single run.
		return false;
	}

}
