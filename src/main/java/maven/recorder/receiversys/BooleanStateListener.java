/*
 * Callback interface taking a single boolean flag.
 */
package maven.recorder.receiversys;

public interface BooleanStateListener{
	public  void onBooleanChanged(boolean createOrDestroy);
}
