/*
 * Logging facade with e/w/d/i/v methods, each with and without a Throwable, that forward to a
 * private Log overload along with a level constant. Both Log bodies are empty, so every call
 * produces no output.
 */
package com.tf1.conso.global;

public class TCDebugLog
{

    private static void Log(final int logType, final String TAG, final String message)
    {
    }

    private static void Log(final int logType, final String TAG, final String message, final Throwable tr)
    {
    }

    /**
     * Level codes handed to Log, one per public method family, from e at 0 to v at 4.
     */
    private static final int E = 0;
    private static final int W = 1;
    private static final int D = 2;
    private static final int I = 3;
    private static final int V = 4;


    /**
     * The two overloads at each level differ only in forwarding the Throwable, so callers such as
     * TCDMP.isTabletDevice can pass a caught exception.
     */
    public static void e(final String TAG, final String message)
    {
        Log(E, TAG, message);
    }

    public static void e(final String TAG, final String message, final Throwable tr)
    {
        Log(E, TAG, message, tr);
    }

    public static void w(final String TAG, final String message)
    {
        Log(W, TAG, message);
    }

    public static void w(final String TAG, final String message, final Throwable tr)
    {
        Log(W, TAG, message, tr);
    }

    public static void d(final String TAG, final String message)
    {
        Log(D, TAG, message);
    }

    public static void d(final String TAG, final String message, final Throwable tr)
    {
        Log(D, TAG, message, tr);
    }

    public static void i(final String TAG, final String message)
    {
        Log(I, TAG, message);
    }

    public static void i(final String TAG, final String message, final Throwable tr)
    {
        Log(I, TAG, message, tr);
    }

    public static void v(final String TAG, final String message)
    {
        Log(V, TAG, message);
    }

    public static void v(final String TAG, final String message, final Throwable tr)
    {
        Log(V, TAG, message, tr);
    }
}
