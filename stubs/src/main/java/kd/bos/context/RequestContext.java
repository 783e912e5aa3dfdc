// Stand-in for the host platform: the context (user, tenant) a request runs in; one for the whole process here.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }
}
