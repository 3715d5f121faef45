/*
 * A method seen on a sampled stack, identified only by class and method name, with its accumulated
 * elapsed milliseconds. The "class method" form from toString is the signature matched against
 * ignore rules and stored in the chosen-method config. Because identity ignores parameters,
 * recursion and overloads share one frame, and contains can find the same frame across samples.
 */
package aries.runtime.recorder.profiling;

public class StackFrame
{
    public String className;
    public String methodName;
    public long elapsed;
    public boolean flag;

    public StackFrame(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public StackFrame(String className, String methodName, boolean flag) {
        this(className, methodName);
        this.flag = flag;
    }

    /**
     * Elapsed time only grows; each sighting adds one sampling interval.
     */
    public void addElapsed(long elapsedPerSample) {
        elapsed += elapsedPerSample;
    }

    public boolean equals(Object o) {
        StackFrame other = (StackFrame)o;
        return other.className.equals(this.className) && other.methodName.equals(methodName);
    }

    public int hashCode() {
        int h = 17;
        h = 31 * h + className.hashCode();
        h = 31 * h + methodName.hashCode();
        return h;
    }
    
    public String toString() {
        return new StringBuilder().append(className).append(" ").append(methodName).toString(); 
    }

    public String describe(boolean withElapsed) {
        if (withElapsed) {
            return new StringBuilder().append(toString()).append(" ").append(elapsed).append(" ms").toString();
        }
        
        return toString();  
    }
}
