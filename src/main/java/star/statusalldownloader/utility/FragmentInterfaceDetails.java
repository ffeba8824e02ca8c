/*
 * Callbacks telling a fragment when it becomes visible and when hidden.
 */
package star.statusalldownloader.utility;

public interface FragmentInterfaceDetails {

    public void fragmentBecameVisible();

    public void fragmentBecameHide();

}
