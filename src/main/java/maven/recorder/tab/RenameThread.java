package maven.recorder.tab;

class RenameThread extends Thread {
    final SoundListFragment fragment;

    RenameThread(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    @Override
    public void run() {
        // The thread only posts the dialog to the UI thread.
        setPriority(Thread.MAX_PRIORITY);
        this.fragment.getActivity().runOnUiThread(new ShowRenameDialogRunnable(this));
    }
}
