package maven.recorder.service;

import maven.recorder.render.PositionListener;

class RecorderEventListener implements PositionListener {
    MavenService service;
    

    RecorderEventListener(MavenService mavenService) {
        this.service = mavenService;
    }
    

    @Override
    public void onPosition(int first, int second, int third) {
        service.broadcastStateChange(first, second, third);
    }
}
