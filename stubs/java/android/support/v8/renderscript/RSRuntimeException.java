/*
 * Stand-in for the support RenderScript library's RSRuntimeException, which no registry serves:
 * the error a RenderScript call raises.
 */
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {
}
