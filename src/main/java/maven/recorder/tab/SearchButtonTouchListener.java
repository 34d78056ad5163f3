/*
 * Handles press-and-hold on the previous and next search buttons of the play control screen. On
 * touch down it marks the button pressed, asks the bound player service to skip once, raises the
 * host's matching searching flag and posts a delayed message to the host's handler, with what 1
 * for backward and 0 for forward. On touch up it clears the pressed look and the flag, so the
 * flags are true only while a finger is down.
 */
package maven.recorder.tab;

import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;

import maven.recorder.paid.R;

class SearchButtonTouchListener implements View.OnTouchListener {

	final PlayControlFragment host;

	SearchButtonTouchListener(final PlayControlFragment host) {
		this.host = host;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		final int id = view.getId();
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			switch (id) {
			case R.id.prevSearch_bt:
				host.prevButton.setPressed(true);
				try {
					// A failed remote call only prints the stack trace; the flag and the delayed
					// message are still set.
					PlayControlFragment.playerService.skipToPrevious();
				} catch (final RemoteException e) {
					e.printStackTrace();
				}
				host.searchingBackward = true;
				// keep searching while the button is held
				host.searchHandler
						.sendEmptyMessageDelayed(1, 500L);
				break;
			case R.id.nextSearch_bt:
				host.nextButton.setPressed(true);
				try {
					PlayControlFragment.playerService.skipToNext();
				} catch (final RemoteException e) {
					e.printStackTrace();
				}
				host.searchingForward = true;
				// keep searching while the button is held
				host.searchHandler
						.sendEmptyMessageDelayed(0, 500L);
				break;
			}
		} else if (action == MotionEvent.ACTION_UP) {
			switch (id) {
			case R.id.prevSearch_bt:
				host.prevButton.setPressed(false);
				host.searchingBackward = false;
				break;
			case R.id.nextSearch_bt:
				host.nextButton.setPressed(false);
				host.searchingForward = false;
				break;
			}
		}
		// Consuming every event keeps the gesture coming to this listener, so the ACTION_UP that
		// clears the flags is delivered.
		return true;
	}
}
