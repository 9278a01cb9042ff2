/*
 * A single callback, onActioned, with no arguments and no result.
 */
package in.selriren.base.interfaces;

public interface AlertActionListener {
    void onActioned();
}
