/*
 * Declares one callback, setData, taking no arguments and returning nothing.
 */
package syrorel.dconproject;

public interface ViewStatusInterface {
    void setData();
}
