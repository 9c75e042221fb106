/*
 * Callback that receives an action name and its parameter from JSInterface.
 */
package id.co.quasalix.so.main;

public interface JSAction {
    void go(String action, String param);
}
