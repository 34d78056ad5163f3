/*
 * A stateless class whose only member is a no-argument constructor.
 */
package maven.recorder.util;

public class EmptyHolder {

	public EmptyHolder() {
	}

}
