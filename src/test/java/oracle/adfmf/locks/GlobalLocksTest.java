/*
 * Exercises GlobalLocks, a registry of named locks, each with an order number and a payload. The
 * first test covers registration, reentrant acquisition with reference counts, and refusal of a
 * lower-ordered lock once a higher one is held. It also covers release in reverse order. The
 * second test covers blocking of a second thread. The registry is reached through static methods,
 * so each test unregisters its locks at the end.
 */
package oracle.adfmf.locks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class GlobalLocksTest
{
  @Test
  void reentrantLocksAreReleasedInReverseOrderAndCheckedForDeadlock()
  {
    GlobalLocks.registerLock("low", 3, "payload");
    GlobalLocks.registerLock("high", 5, null);
    // Registering an existing name throws, even with a different order.
    assertThrows(IllegalStateException.class, () -> GlobalLocks.registerLock("low", 1, null));
    assertThrows(IllegalStateException.class, () -> GlobalLocks.getLock("unknown"));

    // getLock answers with the payload given at registration.
    assertEquals("payload", GlobalLocks.getLock("low"));
    GlobalLocks.getLock("high");
    GlobalLocks.getLock("high");
    assertEquals(2, GlobalLocks.getLockReferenceCount("high"));
    assertTrue(GlobalLocks.isLockHeld("low"));
    assertEquals(new HashSet<String>(Arrays.asList("low", "high")),
                 new HashSet<String>(Arrays.asList(GlobalLocks.getLocksCurrentlyHeld())));

    // a lower-ordered lock after a higher one is a possible deadlock
    assertTrue(GlobalLocks.quickCheckForPossibleDeadLock("low"));
    // low (order 3) was taken before high (order 5), so taking low again now, or releasing it
    // before high, throws. A held lock also cannot be unregistered.
    assertThrows(IllegalStateException.class, () -> GlobalLocks.getLock("low"));
    assertThrows(IllegalStateException.class, () -> GlobalLocks.releaseLock("low"));
    assertThrows(IllegalStateException.class, () -> GlobalLocks.unregisterLock("high"));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GlobalLocks.dumpLockStatusByThread(new PrintStream(out));
    assertTrue(out.toString().contains(Thread.currentThread().toString()));
    assertTrue(out.toString().contains("high"));

    GlobalLocks.releaseLock("high");
    GlobalLocks.releaseLock("high");
    // The second argument replaces the payload, as the next getLock shows; that getLock holds low
    // again until releaseAllLocks.
    GlobalLocks.releaseLock("low", "changed");
    assertEquals(0, GlobalLocks.getLocksCurrentlyHeld().length);
    assertEquals(0, GlobalLocks.getLockReferenceCount("low"));
    assertEquals("changed", GlobalLocks.getLock("low"));
    GlobalLocks.releaseAllLocks();
    GlobalLocks.unregisterLock("low");
    GlobalLocks.unregisterLock("high");
    // -1 marks a name no longer registered, unlike 0 for a registered lock that is not held.
    assertEquals(-1, GlobalLocks.getLockReferenceCount("low"));
  }

  @Test
  void anotherThreadWaitsUntilTheLockIsReleased() throws Exception
  {
    GlobalLocks.registerLock("shared", 2, null);
    GlobalLocks.getLock("shared");
    // A one-element array lets the lambda store a result, and the join makes that write visible
    // here.
    final boolean[] held = new boolean[1];
    Thread other = new Thread(() -> {
      GlobalLocks.getLock("shared");
      held[0] = GlobalLocks.isLockHeld("shared");
      GlobalLocks.releaseLock("shared");
    });
    other.start();
    other.join(300);
    // Still alive after 300 ms shows the other thread is blocked in getLock while this thread
    // holds shared.
    assertTrue(other.isAlive());
    GlobalLocks.releaseLock("shared");
    other.join(5000);
    assertFalse(other.isAlive());
    assertTrue(held[0]);
    GlobalLocks.unregisterLock("shared");
  }
}
