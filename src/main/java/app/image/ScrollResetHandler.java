package app.image;

import android.os.Handler;
import android.os.Message;

/**
* Ends the scroll state of a {@link FlexLayoutView} and notifies the scroll end. 
*
*/
final class ScrollResetHandler extends Handler {

	private FlexLayoutView container;
	
	ScrollResetHandler(FlexLayoutView container) {
		super();
		this.container = container ;
	}
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Handles MSG_UPDATE_STATE; clearing both flags lets the next scroll dispatch
		// onScrollStart again.
		case 1:
			container.scrollPending = false;
			container.container.scrolling = false;
			if (container.container.viewStateListener != null)
				container.container.viewStateListener.dispatchEvent(
						FlexContainerWidget.onScrollEndKey);
			break;

		default:
			break;
		}

	}

};
