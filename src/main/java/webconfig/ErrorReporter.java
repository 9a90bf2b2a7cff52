/*
 * Receives a failure to create a web view, with the name of the thread it happened on.
 */
package webconfig;

public interface ErrorReporter {

    void report(String threadName, Throwable throwable);
}
