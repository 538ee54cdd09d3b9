// Stand-in for TakePhoto's InvokeParam (not served by any registry here).
package org.devio.takephoto.model;

import java.lang.reflect.Method;

/**
 * One call made on the TakePhoto proxy: the method, its arguments and the implementation it runs
 * on. A call kept while a permission request is pending is run later from these.
 */
public class InvokeParam {

    private final Object target;
    private final Method method;
    private final Object[] args;

    /**
     * @param target the implementation behind the proxy, which the call runs on
     */
    public InvokeParam(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    public Object getTarget() {
        return target;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
