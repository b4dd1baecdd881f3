package oracle.adfmf.locks;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.Utility;

/**
 * This class facilitates handling global locks between different engines.
 * 
 * Locks can be acquired re-entrantly (within the same thread scope).
 * 
 * A lock has to be registered before it can be acquired.
 * 
 * A support method exists to "quick check" for a potential dead lock, so that code that currently
 * is interested in acquiring a lock can fail fast. The dead lock check is simplistic as it does not
 * take into consideration the status of any lock (ie free, in use by another thread).
 * 
 * Locks with a higher order number have to be acquired before those with a lower one.
 * 
 * Locks have to be released in the reverse order of their acquisition.
 */
public class GlobalLocks
{
  public static final boolean ENABLE_GLOBAL_LOCK_LOGGING = false;

  private static final boolean monitorLocks;
  /**
   * Upper bound on one wait: 1000 * 2 * 60 = 120000 ms. A blocked getLock therefore rechecks the
   * owner at least every two minutes, even without a notify.
   */
  private static final long LOCK_CHECKPOINT_DURATION = 1000 * 2 * 60;

  public static String EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK = "ELandDCEGlobalLock";

  private static boolean SAVE_OFF_CALL_STACK = false;

  /**
   * Registered locks by name. Both maps also serve as monitors, and getLock holds neither of them
   * while waiting on a lock.
   */
  protected static Map locks = new HashMap();
  /**
   * Maps each Thread to its ThreadLock. releaseLock drops the entry once that thread's acquisition
   * list is empty.
   */
  protected static Map thread2locks = new HashMap();

  static
  {
    // The property value must be a Boolean object; any other type fails this cast during class
    // initialization.
    monitorLocks = Utility.getJvmProperties().containsKey("monitor.globallocks.enabled") ? 
    (Boolean) Utility.getJvmProperties().get("monitor.globallocks.enabled") : false;

    // Registered at class load with order 1. Registering the same name again throws.
    registerLock(EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK, 1, null);

  }
  
  public static void dumpLockStatusByThread()
  {
    dumpLockStatusByThread(System.out);
  }
  
  /**
   * Holds thread2locks for the whole dump, so lock bookkeeping in other threads waits until it
   * ends. Call stacks are printed only when SAVE_OFF_CALL_STACK is set.
   */
  public static void dumpLockStatusByThread(PrintStream stream)
  {
    StringBuffer sb = new StringBuffer();
    synchronized (thread2locks)
    { 
      // loop of the thread2lock hash to get the thread
      // call to get the locks held by the thread

      Set threads = thread2locks.keySet();
      for (Iterator<Thread> threadIter = threads.iterator(); threadIter.hasNext();)
      {
        Thread currThread = threadIter.next();
        ThreadLock onThread = (ThreadLock) thread2locks.get(currThread);
        sb.append("Thread: [");
        sb.append(currThread);
        sb.append("] is holding ");
        if( onThread.locks == null || onThread.locks.size() == 0 )
          sb.append("no locks.\n");
        else
        {
          // has some locks so need to get them and dump them
          Iterator namesIter = onThread.locks.keySet().iterator();
          while ( namesIter.hasNext() )
          {
            String currLockName = (String) namesIter.next();
            Lock currLock = (Lock) onThread.locks.get(currLockName);
            synchronized(currLock)
            {
              sb.append(currLock.name);
              if ( SAVE_OFF_CALL_STACK )
              {
                sb.append(" called from: \n");
                sb.append(currLock.getCallStack());
              }
              sb.append("\n");
            }
          }
        }
      }
    }
    stream.println(sb.toString());
  }

  /**
   * Looks only at locks held by the calling thread.
   */
  public static boolean isLockHeld(String lockName)
  {
    String []heldLocks = getLocksCurrentlyHeld();
    if ( Utility.isNotEmpty(heldLocks) )
    {
      for (String heldLock : heldLocks)
      {
        if ( lockName.equals(heldLock) )
        {
          return true;
        }
      }
    }
    return false;
  }

  public static Object getLock(String name)
  {
    Lock lock = null;
    Thread thread = Thread.currentThread();
    ThreadLock threadLock = null;

    Monitor elLockMonitor = null;

    // get the lock or fail
    synchronized (locks)
    {
      lock = (Lock) locks.get(name);
      if (lock == null)
        throw new IllegalStateException("lock not found");
    }

    try
    {
      if (monitorLocks && Utility.PerformanceMonitorCaptured.isLoggable(Level.FINEST))
      {
        elLockMonitor = MonitorFactory.getInstance().getMonitor("Global lock", Level.FINEST, "GlobalLock");
        elLockMonitor.start();
      }

      // Fails when the requested order is below that of this thread's most recent acquisition, so
      // nested acquisitions need equal or rising orders. Re-entering the same lock passes. The
      // finally block still records the monitor observation.
      if (quickCheckForPossibleDeadLock(name)) {
        throw new IllegalStateException("POTENTIAL DEADLOCK");
      }

      // grab the lock
      while (true)
      {
        boolean lockGrabbed = false;

        try
        {
          synchronized (lock)
          {
            // A free lock is taken; one already owned by this thread is re-entered by bumping
            // refCount.
            if (lock.thread == null || lock.thread == thread)
            {
              lockGrabbed = true;
            }
            else
            {
              // The wait is bounded and the owner is rechecked afterwards. An InterruptedException
              // is swallowed and the loop tries again, so an interrupt never abandons the
              // acquisition.
              lock.wait(LOCK_CHECKPOINT_DURATION);
              lockGrabbed = (lock.thread == null || lock.thread == thread);
            }

            if (lockGrabbed)
            {
              if (SAVE_OFF_CALL_STACK)
              {
                lock.callStack.add(getCaller());
              }
              lock.thread = thread;
              lock.refCount++;
            }
          }
        }
        catch (InterruptedException e)
        {
        }

        if (lockGrabbed && lock.thread == thread)
        {
          // we have a lock, make a note of it
          synchronized (thread2locks)
          {
            threadLock = (ThreadLock) thread2locks.get(thread);
            if (threadLock == null)
            {
              threadLock = new ThreadLock();
              thread2locks.put(thread, threadLock);
            }

            // locks keeps one entry per name. acquireOrder gets one entry per acquisition,
            // re-entries included, with the newest at index 0, which is what releaseLock checks.
            threadLock.locks.put(lock.name, lock);
            threadLock.acquireOrder.add(0, lock);
            break;
          }
        }
      }
    }
    finally
    {
      if (monitorLocks && elLockMonitor != null)
      {
        elLockMonitor.addObservation();
      }
    }

    if (monitorLocks && Utility.PerformanceMonitorCaptured.isLoggable(Level.FINEST))
    {
      // Starts a hold-time measurement; releaseLock records an observation under the same monitor
      // name.
      MonitorFactory.getInstance().getMonitor("Global lock", Level.FINEST, "GlobalLock").start();
    }
    // Returns any data associated with the lock
    return lock.clientData;
  }

  /**
   * Returns distinct names in no particular order, and an empty array, never null, when nothing is
   * held.
   */
  public static String[] getLocksCurrentlyHeld()
  {
    String[] result = null;

    Thread thread = Thread.currentThread();
    ThreadLock threadLock = null;
    synchronized (thread2locks)
    {
      threadLock = (ThreadLock) thread2locks.get(thread);
      if (threadLock != null)
      {
        Set<String> names = threadLock.locks.keySet();
        result = names.toArray(new String[names.size()]);
      }
      else
      {
        result = new String[0];
      }
    }

    return result;
  }

  /**
   * Returns -1 for an unregistered name, 0 for a free lock, and otherwise the owner's nesting
   * depth.
   */
  public static int getLockReferenceCount(String lockName)
  {
    Lock lock = null;

    synchronized (locks)
    {
      lock = (Lock) locks.get(lockName);
      return lock != null ? lock.refCount : -1;
    }
  }

  /**
   * With nothing held the bar is -1, so only an order below -1 is flagged. An unregistered name
   * always counts as a possible deadlock.
   */
  public static boolean quickCheckForPossibleDeadLock(String name)
  {
    Lock lock = null;
    Lock acquiredLock = null;
    int desiredOrder = -1;

    synchronized (thread2locks)
    {
      Thread thread = Thread.currentThread();
      ThreadLock threadLock = (ThreadLock) thread2locks.get(thread);

      if (threadLock != null)
      {
        if (0 < threadLock.acquireOrder.size())
        {
          acquiredLock = (Lock) threadLock.acquireOrder.get(0);
          desiredOrder = acquiredLock.lockOrder;
        }
      }

    }

    synchronized (locks)
    {
      lock = (Lock) locks.get(name);
      return lock != null ? lock.lockOrder < desiredOrder : true;
    }

  }

  /**
   * A duplicate name throws even if the existing lock is free.
   */
  public static void registerLock(String name, int order, Object clientData)
  {
    synchronized (locks)
    {
      Lock lock = (Lock) locks.get(name);
      if (lock != null)
        throw new IllegalStateException("lock in use");

      // register the lock
      locks.put(name, new Lock(name, order, clientData));
    }
  }

  public static void releaseAllLocks() {
    ArrayList<Lock> locksToRelease = null;

    // thread2locks stays held for the whole loop; releaseLock re-enters it on the same thread.
    synchronized (thread2locks)
    {
      ThreadLock threadLock = (ThreadLock) thread2locks.get(Thread.currentThread());
      // Copied because each releaseLock removes index 0 from the live list.
      locksToRelease = new ArrayList<Lock>(threadLock != null ? threadLock.acquireOrder : new ArrayList());

      for (int i = 0; i < locksToRelease.size(); i++)
      {
        // The copy keeps the acquisition order (most recent first), so each lock
        // is at the top of the thread's list when it is released.
        releaseLock(locksToRelease.get(i).name);
      }
    }

  }

  /**
   * One registered lock. thread is null while free, and refCount counts the owner's nested
   * acquisitions.
   */
  private static class Lock
  {
    Lock(String name, int order, Object clientData)
    {
      this.name = name;
      this.thread = null;
      this.lockOrder = order;
      this.clientData = clientData;
      this.callStack = new ArrayList();
      this.refCount = 0;
    }

    public String getCallStack()
    {
      StringBuffer sb = new StringBuffer();
      synchronized (this)
      {
        for (int i = 0; i < this.callStack.size(); i++)
        {
          sb.append("\t");
          sb.append(i);
          sb.append(": ");
          sb.append(this.callStack.get(i));
          sb.append("\n");
        }
      }
      return sb.toString();
    }

    public String toString()
    {
      StringBuffer result = null;
      synchronized (this)
      {
        result = new StringBuffer("[Lock name=").append(name).append(", thread=").append(thread).append("refCount=")
                                 .append(refCount).append("]");
      }
      return result.toString();
    }

    String name;
    Thread thread;
    int lockOrder;
    Object clientData;
    ArrayList callStack;
    int refCount;
  }

  /**
   * Per-thread bookkeeping: locks holds one entry per distinct name, acquireOrder one per
   * acquisition, newest first.
   */
  private static class ThreadLock
  {
    ThreadLock()
    {
      locks = new HashMap();
      acquireOrder = new ArrayList<Lock>();
    }

    Map locks;
    ArrayList<Lock> acquireOrder;
  }

  public static void releaseLock(String name)
  {
    releaseLock(name, null, false);
  }

  public static void releaseLock(String name, Object clientData)
  {
    releaseLock(name, clientData, true);
  }

  /**
   * Returns silently when the thread holds nothing, whatever the name. Otherwise the name must
   * match the most recent acquisition, or this throws before any state changes.
   */
  protected static void releaseLock(String name, Object clientData, boolean setClientData)
  {
    Lock lock = null;
    Thread thread = Thread.currentThread();
    ThreadLock threadLock = null;
    ArrayList acquired = null;

    synchronized (thread2locks)
    {
      threadLock = (ThreadLock) thread2locks.get(thread);

      acquired = threadLock == null ? null : threadLock.acquireOrder;
      if (acquired == null || acquired.isEmpty())
      {
        return;
      }

      // Always try to release the locking process always in the order it was gotten
      if (((Lock) acquired.get(0)).name.compareTo(name) != 0)
      {
        throw new IllegalStateException("releasing locks in the incorrect order");
      }
    }

    synchronized (locks)
    {
      lock = (Lock) locks.get(name);
    }

    if (lock != null)
    {
      if (lock.thread == thread)
      {
        // thread2locks before the lock, in the dump's order, so this thread's maps never change
        // while a dump reads them
        synchronized (thread2locks)
        {
          synchronized (lock)
          {

            // release lock reentrantly
            --lock.refCount;
            // Only the last nested release frees the lock, clears its call stack and its entry by
            // name, and may replace clientData. Asking to set data on an inner release throws and
            // leaves the hold as it was.
            if (lock.refCount == 0)
            {
              lock.refCount = 0;
              lock.thread = null;
              // Destroy the callstack
              lock.callStack = new ArrayList();
              threadLock.locks.remove(name);
              // Only the final reentrant lock can set client data and only when requested
              if (setClientData)
              {
                lock.clientData = clientData;
              }
            }
            else if (setClientData)
            {
              ++lock.refCount;
              throw new IllegalStateException("unable to modify client data on a reentrant lock");
            }

            // ordering specific
            threadLock.acquireOrder.remove(0);

            if (lock.refCount == 0) {
              // Wakes one waiter; any others still wake at the two-minute timeout.
              lock.notify();
            }

            if (monitorLocks && Utility.PerformanceMonitorCaptured.isLoggable(Level.FINEST))
            {
              MonitorFactory.getInstance().getMonitor("Global lock", Level.FINEST, "GlobalLock").addObservation();
            }
          }
        }
        if (threadLock.acquireOrder.size() == 0)
        {
          // Drop the per-thread record once the thread holds no more locks
          synchronized (thread2locks)
          {
            thread2locks.remove(thread);
          }
        }
      }
      else
      {
        // A lock this thread does not own is ignored, unless client data was to be set.
        if (setClientData)
        {
          throw new IllegalStateException("thread does not hold this lock");
        }
      }

    }
  }

  public static void unregisterLock(String name)
  {
    synchronized (locks)
    {
      Lock lock = (Lock) locks.get(name);
      if (lock == null)
      {
        throw new IllegalStateException("lock not found");
      }

      // A lock held by any thread cannot be unregistered.
      if (lock.thread != null)
        throw new IllegalStateException("lock is in use - " + lock);

      locks.remove(name);
    }
  }

  private static String getCaller()
  {
    Throwable throwable = new Throwable();
    StackTraceElement[] trace = throwable.getStackTrace();
    // Frame 0 is getCaller and frame 1 is getLock, so frame 2 is getLock's caller. Shorter traces
    // give "unknown location".
    return trace != null && trace.length >= 3 ? trace[2].toString() : "unknown location";
  }

}
