/*
 * Drives the framework from a plain main method, with this class acting as both app and host. It
 * installs a class loader that reads example/app before its parent, attaches the tasks feature to
 * the thread, and builds the page's binding container from tasksPageDef.xml. It then runs one
 * framework area after another and prints each result with print. The steps share the attached
 * feature's scopes, the binding context and the application scope, so later steps see earlier
 * writes. The owner view-scope value, for example, decides whose tasks the method jobs find.
 * titles and ids turn collection rows and feature arrays into printable text.
 */
package example;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import oracle.adf.model.datacontrols.application.ApplicationFeatures;
import oracle.adf.model.datacontrols.application.FeatureAvailabilityListener;
import oracle.adf.model.datacontrols.device.CameraProxy;
import oracle.adf.model.datacontrols.device.FileDisplayProxy;
import oracle.adf.model.datacontrols.device.GeolocationProxy;
import oracle.adf.model.datacontrols.device.Location;
import oracle.adfmf.bindings.dbf.AmxBindingContainer;
import oracle.adfmf.bindings.dbf.AmxCollectionModel;
import oracle.adfmf.bindings.dbf.AmxMethodActionBinding;
import oracle.adfmf.bindings.dbf.AmxMethodIteratorBinding;
import oracle.adfmf.bindings.dbf.AmxVariable;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.model.AdfELContext;
import oracle.adfmf.framework.security.AdfmfAuthConnection;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.share.security.ACSClient;
import oracle.adfmf.share.security.AccessControlServerStandIn;
import oracle.adfmf.util.BundleFactory;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The example app: plays the app and the host. It puts the app's files (example/app) on the
 * class path, attaches a feature, loads the page definition and runs each job once.
 */
public class ExampleApp
{
  public static void main(String[] args) throws Exception
  {
    // Setting both loggers to WARNING keeps framework info output from mixing with the printed job
    // lines.
    Utility.FrameworkLogger.setLevel(Level.WARNING);
    Utility.PerformanceMonitorCaptured.setLevel(Level.WARNING);
    // The relative path is resolved against the working directory, so the program finds the app's
    // files only when started from the directory holding example/app.
    URL appFiles = new File("example/app").toURI().toURL();
    // the app's own files come first, so its descriptor is the one read
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { appFiles }, ExampleApp.class.getClassLoader())
    {
      @Override
      public URL getResource(String name)
      {
        // findResource searches only example/app; only when it returns null does the lookup fall
        // back to the ordinary parent-first search.
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
      }
    });
    EmbeddedFeatureContextManager manager = EmbeddedFeatureContextManager.getInstance();
    manager.getFeatureContext("tasks").threadAttach();
    EmbeddedFeatureContext feature = EmbeddedFeatureContext.getInstance();
    // This value is in place before the page definition loads; the method action and iterator jobs
    // below switch it to another owner and back.
    feature.getViewScope().put("owner", "ann");
    // Loading the page definition enters each methodAction, methodIterator, variableIterator and
    // tree element under its id. The container also becomes the binding context's current
    // container, which the later #{bindings...} expressions read.
    AmxBindingContainer bindings = new AmxBindingContainer("tasksPageDef", feature.getBindingContext(),
      XmlAnyDefinition.parse(Thread.currentThread().getContextClassLoader().getResourceAsStream("example/tasksPageDef.xml")));

    ApplicationFeatures app = ApplicationFeatures.getInstance();
    app.gotoFeature("tasks");
    app.gotoDefaultFeature();
    app.toggleSpringboard();
    // The state is captured between the two toggles so the printout can compare it with the state
    // after the second toggle.
    int shown = manager.getFeatureContext("springboard").getCurrentStateId();
    app.toggleSpringboard();
    app.showNavigationbar();
    app.hideNavigationbar();
    app.gotoPreferences();
    app.resetFeature("tasks");
    print("navigation", "springboard state after toggles " + shown + ", " +
          manager.getFeatureContext("springboard").getCurrentStateId() + "; attached feature " + AdfmfJavaUtilities.getFeatureId());

    print("features", ids(app.getFeatures()) + ", valid 'tasks' " + app.isValidFeatureId("tasks") + ", valid 'reports' " +
          app.isValidFeatureId("reports"));
    app.setApplicationIconBadgeNumber(3);
    print("badge", app.getApplicationIconBadgeNumber());
    app.fireAnalyticsEvents("opened", "tasks");
    print("analytics", "event 'opened' / 'tasks' fired");

    FeatureInformation reports = null;
    // Every pass reassigns reports, so it ends as the last feature with id reports, or null when
    // there is none.
    for (FeatureInformation info : app.getApplicationInformation().getFeatures())
    {
      reports = "reports".equals(info.getId()) ? info : reports;
    }
    // The final builder lets the anonymous listener record each event's operation and key; several
    // events are concatenated with no separator.
    final StringBuilder told = new StringBuilder();
    ProviderChangeListener listener = new ProviderChangeListener()
    {
      public void providerChange(ProviderChangeEvent event)
      {
        told.append(event.getOperation()).append(' ').append(event.getKey());
      }
    };
    // The listener is registered only around the availability change, so told holds just the
    // events that change caused.
    app.addProviderChangeListener(listener);
    // The scope value is written first, and then the change event is fired by hand with FALSE as
    // the old value and TRUE as the new one.
    manager.getApplicationScope().put("reportsEnabled", Boolean.TRUE);
    new FeatureAvailabilityListener(reports, "reportsEnabled").propertyChange(
      new PropertyChangeEvent(manager.getApplicationScope(), "reportsEnabled", Boolean.FALSE, Boolean.TRUE));
    app.removeProviderChangeListener(listener);
    print("feature availability", "listener told '" + told + "', now " + ids(app.getFeatures()) + ", " +
          manager.getDataChangeManager().drainEvents().size() + " events queued for the views");

    String picture = new CameraProxy().getPicture(80, CameraProxy.DESTINATIONTYPE_DATA_URL, CameraProxy.SOURCETYPE_CAMERA, false,
                                                  CameraProxy.ENCODINGTYPE_PNG, 32, 24);
    // substring(0, 20) needs at least 20 characters in the result; a shorter string throws
    // StringIndexOutOfBoundsException.
    print("picture", picture.length() + " characters of base64 data: " + picture.substring(0, 20) + "...");

    File file = File.createTempFile("example", ".txt");
    // deleteOnExit removes the temporary file when the JVM exits, so repeated runs leave nothing
    // behind.
    file.deleteOnExit();
    new FileDisplayProxy().displayFile(file.getPath(), "text/plain");
    print("display file", "displayed " + file.getName());
    try
    {
      // A sibling of the temporary file that is not created here, so the call is expected to throw
      // and only its class and message are printed.
      new FileDisplayProxy().displayFile(new File(file.getParentFile(), "no-such-file.txt").getPath(), "text/plain");
    }
    catch (Exception e)
    {
      print("display a missing file (an error by design)", e.getClass().getSimpleName() + ": " + e.getMessage());
    }

    GeolocationProxy geo = new GeolocationProxy();
    Location here = geo.getCurrentPosition(60000, 5000, true);
    print("current position", here.getLatitude() + ", " + here.getLongitude() + "; cached " + (geo.getCachedPosition() != null));
    // The latch of one and the one-element array carry the first update back from the callback.
    // countDown happens-before await returns, so updated[0] is visible when received is true and
    // is read only then. A timeout after 10 seconds gives false.
    final CountDownLatch update = new CountDownLatch(1);
    final Location[] updated = new Location[1];
    String watchId = geo.watchPosition(60000, 5000, true, "example-watch", l -> { updated[0] = l; update.countDown(); });
    boolean received = update.await(10, TimeUnit.SECONDS);
    // The watch is cleared by the id passed in, not by the container id returned in watchId.
    geo.clearWatch("example-watch");
    print("watch position", "container id " + watchId + ", update received " + received +
          (received ? " at " + updated[0].getLatitude() + ", " + updated[0].getLongitude() : ""));

    // Writes the done attribute of the row keyed '1' through its provider. The printout of
    // findTasks below shows whether the bean's Task changed, since Task.toString appends "
    // (done)".
    AdfmfJavaUtilities.setELValue("#{bindings.tasks.collectionModel.providers['1'].bindings.done.inputValue}", Boolean.TRUE);
    AmxCollectionModel model = (AmxCollectionModel) AdfmfJavaUtilities.getELValue("#{bindings.tasks.collectionModel}");
    model.makeCurrent(new String[] { "1" });
    // #{data.TaskDC} is created on its first lookup from the descriptor's dataControl entry;
    // getWrappedDataProvider yields the bean, which is cast to TaskService.
    TaskService service = (TaskService) ((GenericJavaBeanDataControlAdapter) AdfmfJavaUtilities.getELValue("#{data.TaskDC}"))
      .getWrappedDataProvider();
    print("collection model", "keys " + Arrays.toString(model.getKeys()) + ", ann's tasks after the write " +
          service.findTasks("ann") + ", JSON " + model.toJSON());

    feature.getViewScope().put("owner", "bob");
    // Evaluating execute runs the method action. The identity test against viewScope.tasks checks
    // that the return name stored the very object returned.
    Object found = AdfmfJavaUtilities.getELValue("#{bindings.findTasks.execute}");
    print("method action", "findTasks(bob) gave rows " + titles() + ", return name viewScope.tasks holds it " +
          (feature.getViewScope().get("tasks") == found) + ", countTasks gave " + ((AmxMethodActionBinding) bindings.get("countTasks")).execute() +
          ", params " + ((AmxMethodActionBinding) bindings.get("findTasks")).getParamsMap());

    feature.getViewScope().put("owner", "ann");
    ((AmxMethodIteratorBinding) bindings.get("tasksIter")).refresh();
    print("method iterator", "refreshed for ann to rows " + titles());

    manager.getApplicationScope().put("count", "5");
    // The application scope holds the String "5" while the variable is declared Integer. The
    // printed class name shows what type getValue hands back.
    AmxVariable count = new AmxVariable("count", "java.lang.Integer", "#{applicationScope.count}");
    print("variable", count.getValue() + " of type " + count.getValue().getClass().getName());

    print("EL", "title " + AdfmfJavaUtilities.getELValue("#{adfBundle['example.ExampleStrings'].TITLE}") + ", feature " +
          AdfmfJavaUtilities.getELValue("#{feature.name}"));
    try
    {
      // The label marks this write as expected to fail; only the exception's class is printed.
      AdfmfJavaUtilities.setELValue("#{deviceScope.model}", "phone");
    }
    catch (Exception e)
    {
      print("write to deviceScope (refused by design)", e.getClass().getSimpleName());
    }

    AdfELContext legacy = new AdfELContext();
    legacy.setVariable("greeting", "hello", String.class);
    print("legacy EL context", legacy.evaluateVariable("greeting") + ", the top-level object " +
          legacy.evaluateVariable("applicationScope"));

    AdfmfAuthConnection auth = new AdfmfAuthConnection("AppAuth");
    print("auth connection", auth.getAuthServerType() + ", idle " + auth.getIdleTimeout() + ", session " +
          auth.getSessionTimeout() + ", cookies " + auth.getCookieNames() + ", roles " + auth.getRolesFilterList() +
          ", headers " + auth.getCustomAuthHeaders());

    // getLock runs twice before the printout and releaseLock twice after it, so each acquisition
    // is matched by one release.
    GlobalLocks.registerLock("exampleLock", 5, "lock data");
    Object data = GlobalLocks.getLock("exampleLock");
    GlobalLocks.getLock("exampleLock");
    print("global locks", "got '" + data + "', held " + Arrays.toString(GlobalLocks.getLocksCurrentlyHeld()) +
          ", references " + GlobalLocks.getLockReferenceCount("exampleLock"));
    GlobalLocks.dumpLockStatusByThread();
    GlobalLocks.releaseLock("exampleLock");
    GlobalLocks.releaseLock("exampleLock");

    // start runs before the try, so the finally block stops the server even when getUserObject
    // throws.
    AccessControlServerStandIn acs = AccessControlServerStandIn.start();
    try
    {
      ACSClient client = new ACSClient(auth.getCredentialStoreKey(), "alice", "wonderland", "");
      print("user object", client.getUserObject(acs.getUrl(), "{\"userId\":\"alice\",\"filters\":[\"roles\",\"privileges\"]}"));
    }
    finally
    {
      acs.stop();
    }

    print("bundle", BundleFactory.getBundle("example.ExampleStrings").getString("TITLE"));
  }

  /**
   * The collection model is fetched through EL on each call, so the titles reflect the iterator's
   * rows at that moment. Each provider is read as a Map for its title entry.
   */
  private static List<Object> titles()
  {
    AmxCollectionModel model = (AmxCollectionModel) AdfmfJavaUtilities.getELValue("#{bindings.tasks.collectionModel}");
    List<Object> titles = new ArrayList<Object>();
    for (Object key : model.getKeys())
    {
      titles.add(((Map) model.getProviders().get(key)).get("title"));
    }
    return titles;
  }

  /**
   * Joins ids with bare commas inside brackets: features tasks and reports give "[tasks,reports]",
   * and an empty array gives "[]".
   */
  private static String ids(FeatureInformation[] features)
  {
    StringBuilder sb = new StringBuilder();
    for (FeatureInformation info : features)
    {
      sb.append(sb.length() > 0 ? "," : "").append(info.getId());
    }
    return "[" + sb + "]";
  }

  /**
   * Prints one line of the form "job: result"; string concatenation turns a null result into
   * "null".
   */
  private static void print(String job, Object result)
  {
    System.out.println(job + ": " + result);
  }
}
