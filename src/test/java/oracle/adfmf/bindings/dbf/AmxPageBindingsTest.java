/*
 * Runs the page definition empPageDef.xml through AmxBindingContainer and checks its bindings
 * against the EmpDC bean. Covered are method actions called directly or through EL, the method
 * iterator's lazy load and conditional refresh, the collection model's rows, input values and
 * selection, and the log messages for failing or unknown methods. Before each test the home
 * context is attached, its binding context and pending change events are cleared, and viewScope
 * gets prefix A and skip false, which the tests later change to steer which rows are found and
 * whether refresh runs. The bean is taken from the binding context after the container is built,
 * so bean.calls counts only this test's calls.
 */
package oracle.adfmf.bindings.dbf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.adfmf.amx.event.SelectionEvent;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.Scope;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.util.GenericTypeIteratorAdapter;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The page definition empPageDef.xml over the descriptor's EmpDC bean. */
class AmxPageBindingsTest
{
  private AmxBindingContainer bindings;
  private Scope view;
  private EmpBean bean;

  @BeforeEach
  void loadPage() throws Exception
  {
    EmbeddedFeatureContextManager.getInstance().getFeatureContext("home").threadAttach();
    EmbeddedFeatureContext feature = EmbeddedFeatureContext.getInstance();
    feature.getBindingContext().clear(); // a new bean and no cached return expressions
    feature.getDataChangeManager().drainEvents();
    view = feature.getViewScope();
    view.put("prefix", "A");
    view.put("skip", false);
    bindings = new AmxBindingContainer("empPageDef", feature.getBindingContext(),
                                       XmlAnyDefinition.parse(getClass().getResourceAsStream("empPageDef.xml")));
    bean = (EmpBean) ((GenericJavaBeanDataControlAdapter) feature.getBindingContext().get("EmpDC")).getWrappedDataProvider();
  }

  private GenericTypeIteratorAdapter rows()
  {
    return (GenericTypeIteratorAdapter) ((AmxIteratorBinding) bindings.get("empsIter")).getIterator();
  }

  private AmxMethodActionBinding action(String id)
  {
    return (AmxMethodActionBinding) bindings.get(id);
  }

  /**
   * Collects the FrameworkLogger messages raised while r runs; the handler is removed in finally
   * so it cannot leak into later tests.
   */
  private static List<String> logDuring(Runnable r)
  {
    final List<String> messages = new ArrayList<String>();
    Handler handler = new Handler()
    {
      public void publish(LogRecord record) { messages.add(record.getMessage()); }
      public void flush() { }
      public void close() { }
    };
    Utility.FrameworkLogger.addHandler(handler);
    try
    {
      r.run();
    }
    finally
    {
      Utility.FrameworkLogger.removeHandler(handler);
    }
    return messages;
  }

  @Test
  void executeCallsTheBeanWithElParametersAndSpreadsTheResult()
  {
    assertEquals(2, rows().getRowCount()); // Ann, Al: loaded through the action
    view.put("prefix", "B");
    String expr = "#{bindings.findEmps.execute}";
    // Executing through EL marks the expression as volatile, stores the result in viewScope emps
    // and reloads the iterator with prefix B's single row.
    Object result = AdfmfJavaUtilities.getELValue(expr);
    assertTrue(EmbeddedFeatureContext.getInstance().getVolatileExpressions().contains(expr));
    assertSame(result, view.get("emps"));
    assertEquals(1, rows().getRowCount());
    assertEquals("Bob", rows().getChildProvider(0).getAttribute("name"));
    assertEquals(2, bean.calls);
    // getResult returns the last result without calling the bean again, so calls stays at 2: one
    // load and one execute.
    assertSame(result, action("findEmps").getResult());
    assertEquals(2, bean.calls);

    assertEquals(Integer.valueOf(1), action("countEmps").execute());
    GenericTypeIteratorAdapter variables = (GenericTypeIteratorAdapter) ((AmxVariableIteratorBinding) bindings.get("variables")).getIterator();
    // The action's return value is also exposed as countEmps_Return on the first row of the
    // variables iterator.
    assertEquals(1, variables.getChildProvider(0).getAttribute("countEmps_Return"));
  }

  @Test
  void failingAndUnknownMethodsAreReported()
  {
    List<String> log = logDuring(() -> {
      AdfException e = assertThrows(AdfException.class, () -> action("fail").execute());
      // A failing bean method is wrapped in AdfException with the original exception as cause, and
      // a message with the expected key is logged.
      assertTrue(e.getCause() instanceof IllegalStateException);
    });
    assertTrue(log.stream().anyMatch(m -> m.startsWith("ADF-MF-11078")), log.toString());
    // An unknown method returns null instead of throwing, and logs its own key.
    log = logDuring(() -> assertNull(action("missing").execute()));
    assertTrue(log.stream().anyMatch(m -> m.startsWith("ADF-MF-40068")), log.toString());
  }

  @Test
  void localActionRunsOnTheInstanceItsElNames()
  {
    EmpBean.Emp emp = new EmpBean.Emp("Cy", 10);
    view.put("emp", emp);
    view.put("amount", "5");
    // raise works on the Emp named by viewScope emp and converts the String amount, so 10 + 5 =
    // 15, with no call to the bean.
    action("raise").execute();
    assertEquals(15, emp.getSalary());
    assertEquals(0, bean.calls);
  }

  @Test
  void methodIteratorLoadsOnFirstReadAndRefreshesUnderItsCondition()
  {
    AmxMethodIteratorBinding iterator = (AmxMethodIteratorBinding) bindings.get("empsIter");
    iterator.refresh(); // deferred and never read: nothing runs
    assertEquals(0, bean.calls);
    // The first read loads the rows and calls the bean once.
    assertEquals("Ann", rows().getChildProvider(0).getAttribute("name"));
    assertEquals(1, bean.calls);

    view.put("prefix", "B");
    view.put("skip", true);
    iterator.refresh();
    // With skip true the refresh does nothing: no call, and the two rows from prefix A remain.
    assertEquals(1, bean.calls);
    assertEquals(2, rows().getRowCount());

    view.put("skip", false);
    iterator.refresh();
    // With skip false the refresh calls the bean again and switches to Bob's row. Its last queued
    // event is an update with path findEmps.result.
    assertEquals(2, bean.calls);
    assertEquals("Bob", rows().getChildProvider(0).getAttribute("name"));
    List<Object> events = EmbeddedFeatureContext.getInstance().getDataChangeManager().drainEvents();
    ProviderChangeEvent event = (ProviderChangeEvent) events.get(events.size() - 1);
    assertEquals("update", event.getOperation());
    assertEquals("findEmps.result", event.getPath());
  }

  @Test
  void collectionModelServesRowsTakesInputValuesAndFollowsTheSelection()
  {
    AmxCollectionModel model = (AmxCollectionModel) AdfmfJavaUtilities.getELValue("#{bindings.emps.collectionModel}");
    // Row keys are the rows' indexes as strings, so key "7" resolves to nothing.
    assertArrayEquals(new Object[] { "0", "1" }, model.getKeys());
    assertEquals("Al", ((Map) model.getProviders().get("1")).get("name"));
    assertNull(model.getProviders().get("7")); // no such row
    JSONObject json = (JSONObject) model.toJSON();
    JSONObject treeNodes = json.getJSONObject("treeNodeBindings");
    assertEquals("[\"0\",\"1\"]", treeNodes.getJSONArray("keys").toString());
    // toJSON holds the keys, each row's attribute bindings with their input values, the column
    // attributes, and a selectedRow that stays null until a row is chosen.
    assertEquals(300, treeNodes.getJSONObject("providers").getJSONObject("1").getJSONObject("bindings").getJSONObject("salary").get("inputValue"));
    assertTrue(json.getJSONObject("columnAttributes").has("salary"));
    assertTrue(json.isNull("selectedRow"));

    AdfmfJavaUtilities.setELValue("#{bindings.emps.collectionModel.providers['1'].bindings.name.inputValue}", "Alan");
    // Row "1" is bean.emps index 2, so a name set through EL reaches that Emp; a non-numeric
    // salary throws instead.
    assertEquals("Alan", bean.emps.get(2).getName());
    assertThrows(AdfException.class, () -> AdfmfJavaUtilities.setELValue("#{bindings.emps.collectionModel.providers['0'].bindings.salary.inputValue}", "lots"));

    model.makeCurrent(new SelectionEvent(new String[] { "1" }));
    model.makeCurrent(new String[0]);
    model.makeCurrent(new String[] { "0", "1" });
    // After a selection event for "1", an empty array and a two-key array, the selected row is key
    // "1".
    assertEquals("[\"1\"]", ((JSONObject) model.toJSON()).get("selectedRow").toString());
    rows().setAttributeValue("salary", 1); // the current row is Al's
    assertEquals(1, bean.emps.get(2).getSalary());

    view.put("model", model);
    view.put("prefix", "B");
    action("findEmps").execute(); // one row left: key "1" no longer resolves
    AdfmfJavaUtilities.setELValue("#{viewScope.model.providers['1'].bindings.name.inputValue}", "Zed");
    // Writing through the stale model after the row set shrank changes neither Al's name nor
    // Bob's.
    assertEquals("Alan", bean.emps.get(2).getName());
    assertEquals("Bob", bean.emps.get(1).getName());
  }
}
