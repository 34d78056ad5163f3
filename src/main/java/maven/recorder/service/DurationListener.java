/*
 * Forwards recorder timer and level callbacks to registered clients as recorder events 100 and
 * 101. The real value is sent only while the record state is 2 or 3, and zero otherwise.
 */
package maven.recorder.service;

import maven.recorder.audio.RecordCallback;

class DurationListener implements RecordCallback {
	MavenService service;
	
	DurationListener(MavenService mavenService) {
		this.service = mavenService;
    }
	
    @Override
    public void onTime(long time) {
        int localState = service.getRecordStateAndNotify(false);
        if (localState == 2 || localState == 3) {
        	// The value goes in a one-element long array, the same payload shape used for event
        	// 102 in ServiceHandler.
        	service.broadcastRecorderEvent(100, new long[]{time});
        } else {
        	service.broadcastRecorderEvent(100, new long[]{0});
        }
    }

    @Override
    public void onLevel(int level) {
        int localState = service.getRecordStateAndNotify(false);
        if (localState == 2 || localState == 3) {
        	service.broadcastRecorderEvent(101, new long[]{level});
        } else {
        	service.broadcastRecorderEvent(101, new long[]{0});
        }
    }
}
