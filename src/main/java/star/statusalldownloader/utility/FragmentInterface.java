/*
 * Callback a fragment implements to run work when it becomes visible.
 */
package star.statusalldownloader.utility;

public interface FragmentInterface {

    public void fragmentBecameVisible();

}
