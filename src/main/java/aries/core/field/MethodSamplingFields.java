package aries.core.field;

/**
 * Columns of the method sampling statistics of the last 100 s: a sampled frame's class and method, and the sampling
 * periods (ms) summed over the samples whose stack held it (time) and over those where it was the innermost sampled
 * frame (count). names lists the TABLE columns in order.
 */
public class MethodSamplingFields {
    public static final String className = "className";
    public static final String methodName = "methodName";
    public static final String time = "time";
    public static final String count = "count";
    public static final String[] names = { className, methodName, time, count };

}
