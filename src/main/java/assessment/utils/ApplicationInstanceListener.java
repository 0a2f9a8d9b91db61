/*
 * Callback contract with one no-argument method, newInstanceCreated, returning nothing.
 */
package assessment.utils;

public interface ApplicationInstanceListener {

    public void newInstanceCreated();
}
