/*
 * Encoder thread loop: writes each queued page through FFmpegEncoder until stopped and drained.
 * Each negative result goes to the owner's handler as the message what, and the codec is released
 * at the end.
 */
package maven.recorder.audio;

import maven.recorder.jnis.FFmpegEncoder;

class EncodeRunnable
implements Runnable
{
  final EncodeQueue queue;

  EncodeRunnable(EncodeQueue queue)
  {
    this.queue = queue;
  }

  @Override
  public void run()
  {
    while (this.queue.running || (this.queue.pendingCount() != 0))
    {
      short[] page = this.queue.takePage();

      if (page == null) continue;
      int retWrite = FFmpegEncoder.audioFrameWriteToFile(page); 

      if (retWrite >= 0) continue;
      // Report the encoder error code on the handler's thread
      this.queue.owner.handler.sendEmptyMessage(retWrite);
    }
    
    FFmpegEncoder.codecReleaser();
  }
}
