/*
 * Exercises ApplicationFeatures against the feature contexts of EmbeddedFeatureContextManager.
 * Navigation and container calls are checked through AdfmfContainerUtilitiesHandler, and listing
 * and id checks through the descriptor's features. Availability changes are driven through
 * FeatureAvailabilityListener and observed through the data change manager queue and provider
 * change listeners. The tests share these singletons, so each test that adds a handler, listener
 * or scope value removes it in a finally block.
 */
package oracle.adf.model.datacontrols.application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.api.AdfmfContainerUtilitiesHandler;
import oracle.adfmf.framework.internal.AnalyticsUtilitiesInternal;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;

import org.junit.jupiter.api.Test;

class ApplicationFeaturesTest
{
  private final ApplicationFeatures _features = ApplicationFeatures.getInstance();
  private final EmbeddedFeatureContextManager _manager = EmbeddedFeatureContextManager.getInstance();

  @Test
  void navigatesTogglesTheSpringboardAndResetsKeepingTheCallersContext()
  {
    EmbeddedFeatureContext home = _manager.getFeatureContext("home");
    // Makes home this thread's context; the last assertion checks that resetFeature leaves it that
    // way.
    home.threadAttach();
    _features.gotoFeature("sales");
    assertEquals("sales", AdfmfContainerUtilitiesHandler.getCurrentFeature());
    // The test expects home to be the default feature.
    _features.gotoDefaultFeature();
    assertEquals("home", AdfmfContainerUtilitiesHandler.getCurrentFeature());

    EmbeddedFeatureContext springboard = _manager.getFeatureContext("springboard");
    // The two toggles check that the springboard context's state moves to shown and then away from
    // it.
    _features.toggleSpringboard();
    assertEquals(AdfmfContainerUtilitiesHandler.SPRINGBOARD_SHOWN, springboard.getCurrentStateId());
    _features.toggleSpringboard();
    assertNotEquals(AdfmfContainerUtilitiesHandler.SPRINGBOARD_SHOWN, springboard.getCurrentStateId());

    _features.hideNavigationbar();
    assertFalse(AdfmfContainerUtilitiesHandler.isNavigationBarShown());
    _features.showNavigationbar();
    assertTrue(AdfmfContainerUtilitiesHandler.isNavigationBarShown());
    _features.gotoPreferences();
    assertTrue(AdfmfContainerUtilitiesHandler.isPreferencesShown());

    _features.resetFeature("sales");
    assertEquals("sales", AdfmfContainerUtilitiesHandler.getCurrentFeature());
    assertSame(home, EmbeddedFeatureContext.getInstance());
  }

  @Test
  void listsVisibleFeaturesAndChecksIds()
  {
    List<String> ids = ids(_features.getFeatures());
    assertTrue(ids.containsAll(Arrays.asList("home", "sales")));
    assertFalse(ids.contains("hidden"));
    assertTrue(_features.isValidFeatureId("sales"));
    // Unknown, hidden, empty and null ids are all refused; the id doubles as the assertion
    // message.
    for (String id : new String[] { "nosuch", "hidden", "", null })
    {
      assertFalse(_features.isValidFeatureId(id), id);
    }
  }

  @Test
  void badgeNumberReachesTheHost()
  {
    _features.setApplicationIconBadgeNumber(7);
    assertEquals(7, _features.getApplicationIconBadgeNumber());
  }

  @Test
  void analyticsEventsReachTheLog()
  {
    final List<LogRecord> records = new ArrayList<LogRecord>();
    Handler handler = new Handler()
    {
      public void publish(LogRecord r) { records.add(r); }
      public void flush() { }
      public void close() { }
    };
    // AnalyticsLogger is shared, so the handler is removed in finally even if firing the event
    // throws.
    AnalyticsUtilitiesInternal.AnalyticsLogger.addHandler(handler);
    try
    {
      _features.fireAnalyticsEvents("opened", "home");
    }
    finally
    {
      AnalyticsUtilitiesInternal.AnalyticsLogger.removeHandler(handler);
    }
    assertEquals(1, records.size());
    // The event name and feature id reach the record as its parameters, in call order.
    assertEquals(Arrays.asList("opened", "home"), Arrays.asList(records.get(0).getParameters()));
  }

  @Test
  void constraintChangeRepublishesTheFeatureOnlyForItsBooleanProperty()
  {
    FeatureInformation hidden = null;
    for (FeatureInformation f : _features.getApplicationInformation().getFeatures())
    {
      hidden = "hidden".equals(f.getId()) ? f : hidden;
    }
    FeatureAvailabilityListener listener = new FeatureAvailabilityListener(hidden, "hiddenEnabled");
    List<ProviderChangeEvent> told = new ArrayList<ProviderChangeEvent>();
    ProviderChangeListener pcl = told::add;
    _features.addProviderChangeListener(pcl);
    // Drops events left by earlier work, so the later size and emptiness checks count only this
    // test's events.
    _manager.getDataChangeManager().drainEvents();
    try
    {
      assertFalse(_features.isValidFeatureId("hidden"));
      _manager.getApplicationScope().put("hiddenEnabled", Boolean.TRUE);
      // Neither call has any effect: the first names another property, and the second carries the
      // String "true" rather than a Boolean, even though the scope already holds TRUE.
      listener.propertyChange(new PropertyChangeEvent(this, "other", null, Boolean.TRUE));
      listener.propertyChange(new PropertyChangeEvent(this, "hiddenEnabled", null, "true"));
      assertTrue(_manager.getDataChangeManager().drainEvents().isEmpty());
      assertTrue(told.isEmpty());
      assertFalse(_features.isValidFeatureId("hidden"));

      // A Boolean change of hiddenEnabled makes hidden valid. It queues a create event for hidden,
      // followed by a property change whose new value is the array of feature keys, which now
      // includes hidden.
      listener.propertyChange(new PropertyChangeEvent(this, "hiddenEnabled", Boolean.FALSE, Boolean.TRUE));
      assertTrue(_features.isValidFeatureId("hidden"));
      List<Object> queued = _manager.getDataChangeManager().drainEvents();
      assertEquals(2, queued.size());
      ProviderChangeEvent created = (ProviderChangeEvent) queued.get(0);
      assertEquals("create", created.getOperation());
      assertEquals("hidden", created.getKey());
      Object[] keys = (Object[]) ((PropertyChangeEvent) queued.get(1)).getNewValue();
      assertTrue(Arrays.asList(keys).contains("hidden"));
      assertEquals("create", told.get(0).getOperation());
      // Listeners receive the very FeatureInformation object found in the application information.
      assertSame(hidden, told.get(0).getProvider());

      _manager.getApplicationScope().put("hiddenEnabled", Boolean.FALSE);
      // Switching the flag back removes the feature: a remove event is queued, and listeners have
      // been told exactly twice in total.
      listener.propertyChange(new PropertyChangeEvent(this, "hiddenEnabled", Boolean.TRUE, Boolean.FALSE));
      assertFalse(_features.isValidFeatureId("hidden"));
      assertEquals("remove", ((ProviderChangeEvent) _manager.getDataChangeManager().drainEvents().get(0)).getOperation());
      assertEquals("remove", told.get(1).getOperation());
      assertEquals(2, told.size());
    }
    finally
    {
      // Clears the flag so hidden stays unavailable for the other tests.
      _manager.getApplicationScope().remove("hiddenEnabled");
      _features.removeProviderChangeListener(pcl);
    }
  }

  private static List<String> ids(FeatureInformation[] features)
  {
    List<String> ids = new ArrayList<String>();
    for (FeatureInformation f : features)
    {
      ids.add(f.getId());
    }
    return ids;
  }
}
