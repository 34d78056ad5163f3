/*
 * Forwards each render position update unchanged to MavenService.broadcastRenderState and keeps no
 * state besides the service reference.
 */
package maven.recorder.service;

import maven.recorder.render.PositionListener;

class RenderStateListener implements PositionListener {
    MavenService service;
    

    RenderStateListener(MavenService mavenService) {
        this.service = mavenService;
    }
    

    @Override
    public void onPosition(int state, int position, int duration) {
        service.broadcastRenderState(state, position, duration);
    }
}
