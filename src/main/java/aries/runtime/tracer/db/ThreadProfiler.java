package aries.runtime.tracer.db;

import aries.base.profile.IProfileThread;
import aries.lang.profile.PiThread;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ErrorReporter;
import aries.runtime.tracer.ProfileUtil;

public class ThreadProfiler implements IProfileThread 
{
	private ActiveObjectMeter activeObjectMeter;
	
	public ThreadProfiler()
	{
		this.activeObjectMeter = ActiveObjectMeter.getInstance();
	}
	
	/** Record a thread profile from the current thread or an explicit thread name. */
	public void profile(Thread invoker, String threadName) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o == null) 
			return;
		
		addThreadProfile(o, invoker, resolveThreadName(invoker, threadName));
	}

	/** Record a thread profile from explicit thread and invoker references. */
	public void profile(Thread invoker, Thread thread) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o == null) 
			return;
		
		addThreadProfile(o, invoker, resolveThreadName(thread, invoker));
	}

	private void addThreadProfile(ActiveObject o, Thread invoker, String threadName) 
	{
		PiThread thread = new PiThread();
		thread.tid = invoker != null ? invoker.getId() : -1;
		thread.name = threadName;
		thread.message = invoker != null ? invoker.toString() : null;
		thread.stime = (int) (System.currentTimeMillis() - o.startTime);
		thread.scpu = 0;
		ProfileUtil.addProfile(o, thread);
	}

	/** Resolve a printable thread name, preferring the current thread over the target. */
	private String resolveThreadName(Thread target, Thread current)
	{
		if(current != null)
			return current.getName();
		
		return target != null ? target.getName() : "";
	}
	
	/** Resolve a printable thread name from explicit name and current thread. */
	private String resolveThreadName(Thread target, String threadName)
	{
		if(threadName != null) 
			return threadName;

		return target != null ? target.getName() : "";
	}

	/** Report an exceptional thread completion. */
	public void end(Thread thread, Throwable th) 
	{
		ErrorReporter.report(thread, th);
	}
}
