/*
 * Turns auto profiling on and off to follow the enable_auto_profile setting. A watcher task first
 * runs after 3000 ms and then every 1000 ms. It starts the chooser and sampler when the flag turns
 * on and stops both when it turns off. started records which state was last applied, so each
 * change is acted on once, and every start builds new single-thread executors because stop shuts
 * down the previous ones.
 */
package aries.runtime.recorder.profiling;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.ExecutorServices;
import aries.runtime.NamedThreadFactory;
import aries.runtime.RuntimeScheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProfilingStarter implements Runnable
{
    public static final ProfilingStarter INSTANCE = new ProfilingStarter();
    
    final AtomicBoolean started = new AtomicBoolean(false);
    
    public void run() {
        Logger.info("I031", new StringBuilder().append(Thread.currentThread().getName()).append(" start").toString());

        RuntimeScheduler.scheduleRepeating(
                3000L, 
                1000L,
                ExecutorServices.autoMethodProfilerExecutor, 
                new Runnable() {
                    public void run() {
                        if (!ConfigCache.getBoolean("enable_auto_profile")){
                            
                            if(!started.get())
                                return;
                            
                            // Stopping the chooser also clears its candidates, targets and
                            // history.
                            MethodSamplingTargetChooser.INSTANCE.stop();
                            MethodProfilingSampler.INSTANCE.stop();
                            started.set(false);
                            
                            return;
                        }
                        
                        if(started.get())
                            return;
                        
                        // The executors must be assigned before run, which passes them to the
                        // scheduler.
                        MethodSamplingTargetChooser.INSTANCE.executor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(new StringBuilder().append(Product.NAME).append("-MethodSamplingTargetChooser").toString(), 5));
                        MethodProfilingSampler.INSTANCE.executor = Executors.newSingleThreadExecutor(NamedThreadFactory.newThreadFactory(new StringBuilder().append(Product.NAME).append("-ProfilingMethodSampler").toString(), 5));
                        MethodSamplingTargetChooser.INSTANCE.run();
                        MethodProfilingSampler.INSTANCE.run();
                        // The selector's run only rereads the flag; the chooser and sampler drive
                        // selection.
                        MethodProfilingSelector.INSTANCE.run();
                        
                        started.set(true);
                    }
                });
    }
}
