/*
 * Declares one callback, packet9Details, that passes a message string to its implementer.
 */
package syrorel.dconproject;

public interface NodeInterface {

    public void packet9Details(String msg);
}
