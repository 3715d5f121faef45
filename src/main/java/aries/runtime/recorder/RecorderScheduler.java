/*
 * Runs a fixed set of performance recorders once per second on whatever thread executes run,
 * merging their output into one record and sending it when non-empty. The singleton builds its
 * recorder table during class initialization: each recorder class is instantiated, must pass
 * prepare, and is wrapped in a ThrottledRecorder that applies that recorder's own interval. Each
 * tick first checks the global enable switch, then lets every wrapper add to one shared
 * PerformanceData. A failure in one recorder is reported and stops neither the others nor the
 * loop.
 */
package aries.runtime.recorder;

import aries.base.AgentSendPriority;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.record.RealtimeObjectRecord;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.runtime.RecordSender;
import aries.runtime.recorder.bucket.OldBucketRecorder;
import aries.runtime.recorder.leak.LeakCheckRecorder;
import aries.runtime.recorder.db.JdbcConnectionRecorder;
import aries.runtime.recorder.dump.ActiveObjectCountRecorder;
import aries.runtime.recorder.resource.ResourceExhaustionRecorder;
import aries.runtime.tracer.ErrorReporter;
import aries.util.HashedVector;

import java.security.AccessControlException;

public class RecorderScheduler implements Runnable
{
    private static final RecorderScheduler INSTANCE = new RecorderScheduler();

    private static final int INTERVAL_MILLIS = 1000;

    private HashedVector recorders = new HashedVector();

    private RecorderScheduler()
    {
        rebuildRecorders();
    }

    public static RecorderScheduler getInstance()
    {
        return INSTANCE;
    }

    /**
     * Entries already present under a class name are carried over, so their wrappers keep their
     * throttle timing; new classes are created through the no-arg constructor and dropped, with a
     * log line, if prepare returns false or construction fails. The finished table replaces the
     * field in one assignment.
     */
    private void rebuildRecorders()
    {
        HashedVector tempVector = new HashedVector();

        Class[] clazzes = getRecorderClasses();
        for (int i = 0; i < clazzes.length; i++)
        {
            Class clazz = clazzes[i];
            String className = clazz.getName();
            if (this.recorders.get(className) != null)
            {
                tempVector.put(className, this.recorders.get(className));
            }
            else
                try
                {
                    Object obj = clazz.newInstance();
                    IPerformanceRecorder recorder = (IPerformanceRecorder)obj;
                    if (recorder.prepare())
                    {
                        tempVector.put(className, new ThrottledRecorder(recorder));
                    }
                    else
                    {
                        Logger.info("I001", "fail to PerformanceRecorder : " + recorder);
                    }
                }
                catch (Exception e)
                {
                    Logger.info("I001", e);
                }
        }
        this.recorders = tempVector;
    }

    private static Class[] getRecorderClasses()
    {
        return new Class[]{
                ActiveObjectCountRecorder.class,
                LeakCheckRecorder.class,
                OldBucketRecorder.class,
                JdbcConnectionRecorder.class,
                ResourceExhaustionRecorder.class
        };
    }

    @Override
    public void run()
    {
        Logger.info("I010", Thread.currentThread().getName() + " start");

        // The loop ends only on interrupt; the interrupted status is restored before leaving so
        // the thread's owner can still see it.
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                if (StrictAssociateBaseConfigValueValidation.enable())
                {
                    processRecorders();
                }
                Thread.sleep(INTERVAL_MILLIS);
            }
            catch (InterruptedException e)
            {
                Logger.trace("I010", Thread.currentThread().getName() + " " + e.getMessage());
                Thread.currentThread().interrupt();
                break;
            }
            catch (Throwable e)
            {
                // Any other failure is reported and the loop sleeps and continues.
                ErrorReporter.report(Thread.currentThread(), e, true);
            }
        }
        Logger.info("I010", Thread.currentThread().getName() + " stop");
    }

    private void processRecorders()
    {
        // Local copy so a table swapped in mid-tick does not change the set being iterated.
        HashedVector recs = this.recorders;

        PerformanceData data = new PerformanceData(new RealtimeObjectRecord((byte) 1, ConfigCache.getInt("agent_id")));
        for (int i = 0; i < recs.size(); i++)
        {
            try
            {
                ((ThrottledRecorder) recs.get(i)).process(data);
            } catch (AccessControlException ex)
            {
                //ignored
            } catch (Throwable t)
            {
                ErrorReporter.report(Thread.currentThread(), t, true);
            }
        }
        // Nothing is sent on ticks where every recorder was throttled or added nothing; otherwise
        // the record is stamped with the send time.
        if (data.getData().size() > 0)
        {
            data.getData().setTime(System.currentTimeMillis());
            RecordSender.send(AgentSendPriority.ESSENTIAL_HIGH, data.getData());
        }
    }
}
