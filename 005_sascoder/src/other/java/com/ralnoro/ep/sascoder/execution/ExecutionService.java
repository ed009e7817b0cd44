package com.ralnoro.ep.sascoder.execution;

import com.ralnoro.ep.sascoder.execution.processors.IProcessor;
import com.ralnoro.ep.sascoder.persistence.storage.StorageManager;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.ep.sascoder.utilities.Delegate;
import com.ralnoro.ep.sascoder.utilities.Event;
import com.ralnoro.ep.sascoder.utilities.SimpleThreadFactory;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.collections.NameValueCollection;
import com.ralnoro.ep.sascoder.utilities.pool.IPoolable;
import com.ralnoro.ep.sascoder.utilities.rmp.IEventCallback;
import com.ralnoro.ep.sascoder.utilities.rmp.Mapper;
import com.ralnoro.ep.sascoder.utilities.rmp.RemoteObject;
import com.ralnoro.ep.sascoder.utilities.rmp.Remoting;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;

@Remoting (Remoting.Level.TRANSFER)
public class ExecutionService extends RemoteObject implements JobCompletedEventListener
{
	public final Event JobDispatched;
	public final Event JobCanceled;
	public final Event JobCompleted;
	public final Event ProcessFlowCompleted;
    public ExecutionService (IEventCallback callback) {
    	super (callback);
    	JobCompleted = new Event (JobCompletedEventListener.class.getName ());
    	JobCanceled = new Event (JobCanceledEventListener.class.getName ());
    	JobDispatched = new Event (JobDispatchedEventListener.class.getName ());
    	// Process flow completion reuses the job-completed listener type.
    	ProcessFlowCompleted = new Event (JobCompletedEventListener.class.getName ());
    }

    public String directRequest (String indata, String className, String methodName) {
    	//
    	// Invokes the named method synchronously and returns its string result.
    	// Exceptions are logged and an empty string is returned.
    	//
    	s_Logger.debug ("directRequest:");
		s_Logger.debug ("  className:\t" + className);
		s_Logger.debug ("  methodName:\t" + methodName);
    	String result = "";
		try {
            // The class needs a public no-argument constructor, and the method receives the input
            // string as its only argument and must return a String.
            Class<?> cls = Class.forName (className);
            Method method = Mapper.getMethod(cls, methodName);
            ArrayList<Object> args = new ArrayList<Object>();
            args.add(indata);
            Object instance = cls.newInstance ();
            result = (String)method.invoke (instance, args.toArray ());
		}
		catch (Exception ex) {
			s_Logger.error ("Exception obtaining class and invoking method: ", ex);
		}
        return result;
    }

    public ClaimCheck[] batchRequest (String indata, String className, String methodName, IPoolable.Priority priority) throws Exception
    {
        //
        // This method will take one or more requests and translate them to internal jobs.
        //
        // 1st item in request can be optionally used as a processflow requestor.  If its passed in that way then all
        // of the work items must adhere to the dependencies specified.
        //
        // All submissions must supply a collection of NVCs that define any keys you would
        // need to process the data plus the following standard values:
        // - JobName
        // - ReturnData (String)
        // - PostMethod (Optional)
        //      (If set, this will be called and passed the Manifest.Output object)
        // - QueueType (QueueType)
        //      If not set, then use Enums.QueueType.Normal type
        // - Processor (String)
        //      If not set, then the default processor is used
        // - Dependencies (String)
        //      Comma-separated indexes of the prerequisite jobs in a process flow
        //

        s_Logger.debug ("batchRequest:");
        s_Logger.debug ("  className:\t" + className);
        s_Logger.debug ("  methodName:\t" + methodName);
        s_Logger.debug ("  priority:\t" + priority.toString ());
        try {
            //
            // Use reflection to call the extended jobinput class.  This class returns an NVC collection
            //
            String request = indata;
            Class<?> cls = Class.forName (className);
            Method method = Mapper.getMethod(cls, methodName);
            Object instance = cls.newInstance ();
            Collection<NameValueCollection> workItems = (Collection<NameValueCollection>)method.invoke (instance, request);
            //
            // Get preferences that are allocated for this job.  You will need those to run the application
            //
            RemoteSession rs = Util.getCurrentSession ();
            StorageManager sm = rs.StorageManager;
            Map<String, String> prefs = new HashMap<String, String> ();
            // Results preferences are added after General ones, so on a shared key the Results
            // value wins. A missing map is skipped. One map is shared by every manifest in the
            // batch.
            Map<String, String> prefsGeneral = sm.getPreferences ("SWE.optionPreferencesGeneral.key");
            Map<String, String> prefsResults = sm.getPreferences ("SWE.optionPreferencesResults.key");
            if (prefsGeneral != null) 
            	prefs.putAll (prefsGeneral);
            if (prefsResults != null)
            	prefs.putAll (prefsResults);
            //
            // Process the request (create jobs)
            //
            boolean fProcessFlow = false;
            Enums.QueueType qType = Enums.QueueType.Normal;
            int count = workItems.size ();
            // workItems must hold at least one item. next() on an empty collection throws, and the
            // exception is logged and rethrown.
            NameValueCollection firstItem =  workItems.iterator ().next ();
            Job[] jobs = null;
            //
            // If the first item is a processflow request, then strip it off.
            //
            if (firstItem != null && firstItem.containsKey ("ProcessFlow")) {
            	fProcessFlow = true;
            	qType = Enums.QueueType.Net;
            	// The ProcessFlow entry is not a job, so the array is one shorter. firstItem is
            	// kept for createProcessFlow.
            	jobs = new Job[count - 1];
            	workItems.remove (firstItem);
            }
            else {
            	jobs = new Job[count];
            }
            //
            // Process the work item
            //
            ArrayList<ClaimCheck> claimChecks = new ArrayList<ClaimCheck> ();
            int i = 0;
            for (NameValueCollection workItem : workItems) {
        		//
            	// Create the manifest and add all of the items.
            	// You should always identify the Session and Preferences helpers
            	// for all job types.
            	//
            	String processor = (StringUtil.isNullOrEmpty (workItem.get ("Processor")))? c_DefaultProcessor : workItem.get ("Processor");
            	Manifest manifest = new Manifest (processor);
                manifest.Helpers.put ("Session", rs);
                manifest.Helpers.put ("Preferences", prefs);
            	for (String key : workItem.keySet ()) {
            		manifest.Input.add (key, workItem.get (key));
            	}
            	//
            	// If post-processing is needed, then set it up.  The delegate is invoked
            	// synchronously by the worker thread once the job has finished.
            	//
            	if (!StringUtil.isNullOrEmpty (workItem.get ("PostMethod"))) {
            		// The post method is looked up on the same class and bound to the same
            		// instance that produced the work items.
            		Method postMethod = Mapper.getMethod(cls, workItem.get ("PostMethod"));
            		Delegate delegate = new Delegate (instance, postMethod);
					manifest.Helpers.put ("PostMethod", delegate);
            	}
        		//
            	// Create the job.  QueueType is defaulted to Normal
            	//
            	Enums.QueueType jobType = qType;
            	// A per-item QueueType is honoured only outside a process flow. An unknown name
            	// makes Enum.valueOf throw, which fails the whole batch before submitJobs.
            	if (qType == Enums.QueueType.Normal && !StringUtil.isNullOrEmpty (workItem.get ("QueueType")))
            		jobType = Enum.valueOf (Enums.QueueType.class, workItem.get ("QueueType"));
            	jobs[i] = createJob (jobType, priority);
            	jobs[i].Name = workItem.get ("JobName");
            	jobs[i].Data = workItem.get ("ReturnData");
            	jobs[i].Manifest = manifest;
            	//
            	// Add to claim checks collection and increment i...
            	//
            	claimChecks.add (new ClaimCheck (jobs[i].Name, jobs[i].ID, jobs[i].getResult (), workItem.get ("ReturnData")));
            	
            	i++;
            }
            //
            // Create a processflow object if requested, then submit the jobs.
            //
            if (fProcessFlow) 
            	claimChecks.add (createProcessFlow (firstItem, workItems, jobs));
            submitJobs (jobs);
            return claimChecks.toArray (new ClaimCheck[0]);
        }
        catch (Exception ex) {
            s_Logger.error ("Exception processing request: ", ex);
            throw ex;
        }
    }

    public void cancelJob (String jobID)
    {
    	//
        // This function will work with any job type.
        //
        // jobID is the key of a job to be canceled
        //
        s_Logger.debug (String.format ("cancel:\t\tJob [%s]", jobID));
        System.out.println (String.format ("cancel:\t\tJob [%s]", jobID));
        //
        // Get the job from running jobs IDC.  If null then
        // we are done.
        //
        Job job = m_Jobs.remove (jobID);
        if (job == null) return;
        //
        // Cancel the job.  Job.Cancel entry point 
        // is shared for all queue types.
        //
        job.cancel ();
    }

    public static void shutdown ()
    {
        // The pool is static, so this stops work for every ExecutionService instance. shutdownNow
        // interrupts running tasks and drops queued ones.
        s_ThreadPool.shutdownNow ();
    }

    public void cancelProcessFlow (String pfID)
    {
    	//
        // Cancel each of the processflow jobs
        //
        s_Logger.debug (String.format ("cancel:\t\tProcess Flow [%s]", pfID));
        System.out.println (String.format ("cancel:\t\tProcess Flow [%s]", pfID));
        //
        // Get the job from running processflow IDC.  If null then
        // we are done.
        //
        ProcessFlow pf = m_ProcessFlows.get (pfID);
        if (pf == null) return;
        // Only jobs still waiting in the net queue are canceled. Jobs already ready or running
        // continue.
        for(String jobID : pf.getJobIDs ()) {
            Job job = m_NetQueue.remove (jobID);
            if (job != null)
                cancelJob (job);
        }
        // Passing the flow ID as JobID makes onJobCompleted remove the flow, detach its listeners
        // and fire ProcessFlowCompleted as Canceled.
        onJobCompleted (new Invoice (this, pf.Name, pf.ID, Enums.JobResult.Canceled, pf.getElapsed ()));
    }

    @Override
    public String getKey ()
    {
        return String.format ("%s%s", getClass ().getName (), IID);
    }

    void execute (Job job)
    {
        //
        // This method is called via executer pool so no need to spawn off another
        // thread...just invoke the processor and get the results.
        //
        s_Logger.debug (String.format ("execute:\t%s [%s]", job.Name, job.ID));
		try {
			//
			// Set the security context...use the passed security context
			//
			SecurityContextHolder.setContext (job.SecurityContext);
			//
	        // Validate the passed processor name
			//
	        if (StringUtil.isNullOrEmpty (job.Manifest.Processor))
	        	job.setResult (Enums.JobResult.Failure);
			else {
				try {
					//
					// First step, create the job's processor instance
					//
					String className = c_ProcessorNS + job.Manifest.Processor;
		            Class<?> cls = Class.forName (className);
		            IProcessor iP = (IProcessor)cls.newInstance ();
		            job.IProcessor = iP;
					//
					// Check there is an Input pipe request.  If
					// there is then fill in the input pipe parameters
					// with the actual content from the earlier execution.
					// Format: comma-separated pipe names
					//
					String input = job.Manifest.Input.get ("InPipe");
					// InPipe is replaced by one InPipe entry per named pipe that has a non-empty
					// value. Pipes that are missing or empty are skipped without error.
					if (!StringUtil.isNullOrEmpty (input)) {
						job.Manifest.Input.remove ("InPipe");
						String[] list1 = input.split (c_CommaSplit);
						for (String s : list1) {
							try {
								m_IOPipeLock.lock ();
								//
								// Get output pipe's value if it exists
								//
								if (!StringUtil.isNullOrEmpty (m_IOPipe.get (s)))
									job.Manifest.Input.add ("InPipe", m_IOPipe.get (s));
							}
							finally {
								m_IOPipeLock.unlock ();
							}
						}
					}
					//
	                // Add job to running Jobs IDC and execute job
					//
					m_Jobs.put (job.ID, job);
					job.Manifest.Input.add ("JobID", job.ID);
					job.Manifest.Input.add ("JobName", job.Name);
					job.Manifest.Input.add ("Priority", job.Priority.toString ());
					job.setStatus (Enums.JobState.Running);
					job.setResult (iP.execute (job.Manifest));
		        	job.setStatus (Enums.JobState.Finished);
					m_Jobs.remove (job.ID);
				}
				catch (Exception e) {
					s_Logger.error (String.format ("Exception running job %s: ", job.Name), e);
					job.setResult (Enums.JobResult.Failure);
					m_Jobs.remove (job.ID);
				}
				try {
					finished (job);
				}
				catch (Exception e) {
					s_Logger.error (String.format ("Exception finishing job %s: ", job.Name), e);
				}
			}
		}
		finally {
			SecurityContextHolder.clearContext ();
		}
    }

    void monitor (Job finishedJob)
    {
    	//
        // This method is called after job is finished in order
        // to monitor changes to the queue(s)
        //
        if (finishedJob.getClass () == SequentialJob.class) {
            if (m_SequentialQueue.size () > 0) {
                Job job = m_SequentialQueue.remove ();
                enqueueReady (job);
            }
        }
        else if (finishedJob.getClass () == NetJob.class) {
            NetJob nj = (NetJob) finishedJob;
            if (nj != null) {
                switch (nj.getResult ()) {
                    case Success:
                    case Warning:
                        //
                        // Release the dependent jobs so they can run
                        //
                        updateJobNet (nj);
                        break;

                    case Failure:
                    case Canceled:
                        //
                        // Remove/cancel all dependencies under this node
                        //
                        cancelDependentJobs (nj);
                        break;

                    case Incomplete:
                        //
                        // a job has finished complete so this should never occur
                        //
                        s_Logger.error (String.format ("Invalid state for completed job [%s]", nj.getResult ()));
                        break;

                    default:
                        break;
                }
            }
        }
        dispatcher ();
    }

    void dispatcher ()
    {
        //
        // Dispatches ready jobs while the running count is below the limit.
        //
        try {
        	//
        	// Get RQ lock/monitor and dequeue job and dispatch it
        	//
        	m_RQLock.lock ();
            // This counter is the only bound on concurrency, because the cached thread pool grows
            // without limit. At most m_RunningLimit jobs are dispatched at once.
            while (m_ReadyQueue.size () > 0 && m_RunningCount.get () < m_RunningLimit) {
                Job job = m_ReadyQueue.remove (0);
                long count = m_RunningCount.incrementAndGet ();
                s_Logger.debug (String.format ("dispatch:\t%s[%s] count [%s]", job.Name, job.ID, count));
                System.out.println (String.format ("dispatch:\t%s [%s] count [%s]", job.Name, job.ID, count));
                s_ThreadPool.execute (new ExecuteCallback (job));
                JobDispatched.fireEvent (new Invoice (this, job.Name, job.ID, job.Data));
            }
        }
        catch (Exception e) {
            s_Logger.error ("Exception dispatching job: ", e);
        }
        finally {
        	m_RQLock.unlock ();
        }
    }

    private Job createJob (Enums.QueueType qType, IPoolable.Priority priority)
    {
        String id = newJobID ();
        Job job = null;
        switch (qType) {
            case Normal:
                job = new Job (id, priority);
                break;
            case Net:
                job = new NetJob (id, priority);
                break;
            case Sequential:
                job = new SequentialJob (id, priority);
                break;

            default:
                break;
        }
        return job;
    }

    private void cancelJob (Job job)
    {
    	//
        // This method is called by cancelProcessFlow and cancelDependentJobs
        // to cancel a specific job.
        //
        s_Logger.debug (String.format ("cancel:\t%s [%s]", job.Name, job.ID));
        System.out.println (String.format ("cancel:\t\t%s [%s]", job.Name, job.ID));
        job.cancel ();
        JobCanceled.fireEvent (new Invoice (this, job.Name, job.ID, Enums.JobResult.Canceled, job.getElapsed ()));
    }

    private void submitJobs (Job[] jobs) throws Exception
    {
    	//
        // This function is called only from batchRequest to put
        // the job in the correct collection and then spawn a thread
        // to launch 1 or more jobs.  monitor takes over from this point.
        //
        // - Job - goes straight to the ready queue
        // - SequentialJob - added to the sequential queue, pulled one at a time
        // - NetJob - ready queue if it has no prerequisites, otherwise the net queue
        //
        for(Job job : jobs) {
            Class<?> cls = job.getClass ();
            if (cls == Job.class) {
                enqueueReady (job);
            }
            else if (cls == SequentialJob.class) {
                m_SequentialQueue.add (job);
            }
            else if (cls == NetJob.class) {
                NetJob nj = (NetJob) job;
                if (nj.getStatus () == Enums.JobState.Ready) {
                    enqueueReady (nj);
                }
                else {
                    m_NetQueue.put (job.ID, nj);
                }
            }
        }
        // Only the first sequential job is released here. monitor releases the rest.
        if (m_SequentialQueue.size () > 0) {
            Job job = m_SequentialQueue.remove ();
            enqueueReady (job);
        }
        // Dispatching runs on the pool, so batchRequest returns without waiting for jobs to start.
        s_ThreadPool.submit (new DispatcherCallback ());
    }

    private void enqueueReady (Job job)
    {
    	//
        // This method is called from submit and monitor to put the job into
        // the readyQueue.  High priority jobs go to the front.
        //
        try {
        	//
        	// Get RQ lock/monitor and enqueue job
        	//
            m_RQLock.lock ();
            // Each High job is inserted at index 0, so later High jobs run before earlier ones.
            // Normal jobs keep first-in, first-out order.
            if (job.Priority == IPoolable.Priority.High)
                m_ReadyQueue.add (0, job);
            else
                m_ReadyQueue.add (job);
        }
        finally {
        	m_RQLock.unlock ();	
        }
    }

    private void finished (Job job)
    {
    	//
    	// Job is done running the processor now and must have its output logged and counter decremented
    	//
    	long count = m_RunningCount.decrementAndGet ();
        s_Logger.debug (String.format ("finish:\t\t%s [%s] %s", job.Name, job.ID, job.getResult ()));
        System.out.println (String.format ("finish:\t\t%s [%s] count [%s] result [%s]", job.Name, job.ID, count, job.getResult ()));
        //
    	// If there was an output pipe requests, then look for them and fill them in.
    	// Format: comma-separated pipe names
    	//
    	String outpipe = job.Manifest.Input.get ("OutPipe");
    	// Pipes are written before monitor releases dependent jobs, so a dependent's InPipe lookup
    	// finds this output. The output key is the pipe name after StringUtil.trimNumericEnd,
    	// while the value is stored under the full pipe name.
    	if (!StringUtil.isNullOrEmpty (outpipe)) {
    		String[] list = outpipe.split (c_CommaSplit);
    		for (String s : list) {
        		String ext = StringUtil.trimNumericEnd (s);
    			String output = job.Manifest.Output.get (ext);
    			if (!StringUtil.isNullOrEmpty (output)) {
    				try {
    					m_IOPipeLock.lock ();
    					m_IOPipe.set (s, output);
    				}
					finally {
						m_IOPipeLock.unlock ();
					}
    			}
    		}
    	}
    	//
        // call monitor from the worker pool.
    	//
        s_ThreadPool.submit (new MonitorCallback (job));
        //
        // Invoke the post processing call-back method if one has been set.
        //
		if (job.Manifest.Helpers.containsKey ("PostMethod")) {
			try {
				Delegate delegate = (Delegate)job.Manifest.Helpers.get ("PostMethod");
				ArrayList<Object> postargs = new ArrayList<Object> ();
				postargs.add (job.Manifest.Output);
				delegate.invoke (postargs.toArray ());
			}
        	catch (Exception e) {
        		s_Logger.error ("Exception during PostMethod: ", e);
        	}
		}
        //
        // Fire job completed event.  Process flows listening for it also receive it.
        //
        try {
        	HashMap<String, String> output = new HashMap<String, String> ();
        	NameValueCollection nvc = job.Manifest.Output;
        	Set<String> keys = nvc.keySet ();
        	for (String s : keys)
        		output.put (s, nvc.get (s));
        	JobCompleted.fireEvent (new Invoice (this, job.Name, job.ID, job.getResult (), job.getElapsed (), output));
        }
        catch (Exception e) {
    		s_Logger.error ("Exception during invoice create/job complete processing: ", e);
        }
    }

    private void updateJobNet (NetJob finishedJob)
    {
    	//
        // used to remove references from queued jobs so
        // they can be queued when 0 references remain.
    	//
        for(String id : finishedJob.DependentJobs) {
        	if (m_NetQueue.containsKey (id)) {
                NetJob target = m_NetQueue.get (id);
                if (target != null) {
                    target.decrement ();
                    // A dependent moves to the ready queue only once it reports Ready after this
                    // decrement. Other dependents stay parked.
                    if (target.getStatus () == Enums.JobState.Ready) {
                        m_NetQueue.remove (id);
                        enqueueReady (target);
                    }
                }
        	}
        }
    }

    private void cancelDependentJobs (NetJob targetJob)
    {
    	//
        // Cancels the dependent jobs and then spreads out
        // as far down the graph as possible.
    	//
        for(String id : targetJob.DependentJobs) {
            // Removing the job from the net queue before recursing means a job reachable along two
            // paths is canceled only once.
            NetJob job = m_NetQueue.remove (id);
            if (job != null) {
                cancelJob (job);
                cancelDependentJobs (job);
            }
        }
    }

    private ClaimCheck createProcessFlow (NameValueCollection pfWorkItem, Collection<NameValueCollection> workItems, Job[] jobs)
    {
    	//
    	// Step 1 - Wire up dependent references and increment counts
    	//
   		Iterator<NameValueCollection> it = workItems.iterator ();
    	// The iterator and the jobs array both follow the iteration order of workItems, so jobs[n]
    	// is the job built from the nth remaining item. That order must not change between the two
    	// passes.
    	for (int n = 0; n < jobs.length; n++) {
    		NameValueCollection workItem = it.next ();
			String dependencies = workItem.get ("Dependencies");
			if (!StringUtil.isNullOrEmpty (dependencies)) {
    			for(String s : dependencies.split (c_CommaSplit)) {
    				// Indexes count from the first item after the ProcessFlow entry. For example,
    				// "0,2" on jobs[3] makes jobs[0] and jobs[2] prerequisites and raises
    				// jobs[3]'s count twice. An index outside jobs or a non-number throws and
    				// aborts the batch before any job is submitted.
    				int index = Integer.parseInt (s);
    				NetJob curJob = (NetJob) jobs[n];
    				// Step 1 must run before submitJobs: a NetJob whose count was incremented here
    				// is not Ready, so submitJobs parks it in the net queue instead of the ready
    				// queue. The casts hold because a process flow forces every job to the Net
    				// queue type.
    				NetJob prereq = (NetJob) jobs[index];
    	    		prereq.addDependentJob (curJob.ID);
    	    		curJob.increment ();
    			}
			}
    	}
    	//
    	// Step 2 - Create ProcessFlow object and listen to child events
    	//
    	ProcessFlow pf = new ProcessFlow (pfWorkItem.get ("Name"), newPFID (), jobs);
    	JobCanceled.addListener (pf);
        JobCompleted.addListener (pf);
        m_ProcessFlows.put (pf.ID, pf);
        pf.Finished.addListener (this);
		return new ClaimCheck (pfWorkItem.get ("Name"), pf.ID, pfWorkItem.get ("ReturnData"));
    }

    private synchronized String newJobID ()
    {
        // IDs run ES1001 to ES9999. At 9999 the counter is reset to 1000, so the next ID is ES1001
        // again and numbers are reused after 8999 jobs.
        if (m_JobNumber.get () == 9999) m_JobNumber.set (1000);
        return "ES" + Integer.toString (m_JobNumber.incrementAndGet ());
    }

    private synchronized String newPFID ()
    {
        // Same scheme as job IDs: PF2001 to PF9999, then back to PF2001.
        if (m_PFNumber.get () == 9999) m_PFNumber.set (2000);
        return "PF" + Integer.toString (m_PFNumber.incrementAndGet ());
    }

    @Override
    public void onJobCompleted (Invoice invoice)
    {
    	//
        // This function is fired when a process flow completes or is 
    	// cancelled...remove both handlers otherwise we are vulnerable to 
    	// memory leaks or cross-fire situations.
    	//
        ProcessFlow pf = m_ProcessFlows.remove (invoice.JobID);
        if (pf != null) {
            JobCompleted.removeListener (pf);
            JobCanceled.removeListener (pf);
            pf.Finished.removeListener (this);
            ProcessFlowCompleted.fireEvent (new Invoice (this, pf.Name, pf.ID, invoice.JobResult, invoice.Elapsed));
        }
    }

    class ExecuteCallback implements Runnable 
    {
    	Job m_Job;
    	public ExecuteCallback (Job job) { m_Job = job; }
    	public void run () { execute (m_Job); }
    }

    class MonitorCallback implements Runnable 
    {
    	Job m_FinishedJob;
    	public MonitorCallback (Job finishedJob) { m_FinishedJob = finishedJob; }
    	public void run () {
    		try {
    			monitor (m_FinishedJob);
    		}
        	catch (Exception e) {
        		s_Logger.error ("Exception during monitor: ", e);
        	}
    	}
    }

    class DispatcherCallback implements Runnable 
    {
    	public void run () {
    		try {
    			dispatcher ();
    		}
        	catch (Exception e) {
        		s_Logger.error ("Exception during dispatcher: ", e);
        	}
    	}
    }

    int m_RunningLimit = c_RunningLimit;
    AtomicInteger m_JobNumber = new AtomicInteger (1000);
    AtomicInteger m_PFNumber = new AtomicInteger (2000);
    AtomicInteger m_RunningCount = new AtomicInteger ();
    // ArrayList is not thread-safe, so every access goes through m_RQLock.
    ArrayList<Job> m_ReadyQueue = new ArrayList<Job> (c_RunningLimit);
    ConcurrentLinkedQueue<Job> m_SequentialQueue = new ConcurrentLinkedQueue<Job> ();
    ConcurrentHashMap<String, NetJob> m_NetQueue = new ConcurrentHashMap<String, NetJob> ();
    ConcurrentHashMap<String, Job> m_Jobs = new ConcurrentHashMap<String, Job> ();
    ConcurrentHashMap<String, ProcessFlow> m_ProcessFlows = new ConcurrentHashMap<String, ProcessFlow> ();
    // Pipe values are shared by all jobs of this service. A later job writing the same pipe name
    // overwrites the earlier value.
    NameValueCollection m_IOPipe = new NameValueCollection ();
	Lock m_RQLock = new ReentrantLock ();
	Lock m_IOPipeLock = new ReentrantLock ();
    private static ExecutorService s_ThreadPool = Executors.newCachedThreadPool (new SimpleThreadFactory ("ExecutionService"));
	private static final Logger s_Logger = Logger.getLogger (ExecutionService.class.getName ());
	static final String c_CommaSplit = ",";
    static final int c_RunningLimit = 10;
    static final String c_ProcessorNS = "com.ralnoro.ep.sascoder.execution.processors.";
    //
    // Default processor used when a work item names none
    //
    static final String c_DefaultProcessor = "SASCode";
}
