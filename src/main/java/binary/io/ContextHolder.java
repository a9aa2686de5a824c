/*
 * Keeps one String per thread in a ThreadLocal; setting null removes that thread's entry, so
 * getContext then returns null on that thread.
 */
package binary.io;

public final class ContextHolder {

    private static final ThreadLocal<String> CONTEXT = new ThreadLocal<>();

    public static void setContext(String context_) {
        final String context = context_;

        if (context == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }

    public static String getContext() {
        return CONTEXT.get();
    }
}
