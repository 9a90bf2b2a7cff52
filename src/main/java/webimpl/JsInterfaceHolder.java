/*
 * Holds an object that a view exposes to its page as a JavaScript interface.
 */
package webimpl;

public final class JsInterfaceHolder {

    private final Object object;

    public JsInterfaceHolder(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
