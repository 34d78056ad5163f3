package maven.recorder.tab;

class RenameThread extends Thread {
    final SoundListFragment fragment;

    RenameThread(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    @Override
    public void run() {
        // 10 is Thread.MAX_PRIORITY. The thread only posts the dialog to the UI thread.
        setPriority(10);
        this.fragment.getActivity().runOnUiThread(new ShowRenameDialogRunnable(this));
    }
}
