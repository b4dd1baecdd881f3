/*
 * Builds a page's typed variables from a variableIterator element and exposes them as the one row
 * of an iterator. The constructor records one AmxVariable per variable child in document order,
 * with no expression. loadBasicIterator runs on the first getIterator and gives the iterator a
 * Variables provider that reads and writes those same AmxVariable objects.
 */
package oracle.adfmf.bindings.dbf;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.metadata.page.ExecutableDefinition;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A variableIterator element: typed page variables (its variable children, Name and Type), the one
 * row of its iterator.
 */
public class AmxVariableIteratorBinding extends AmxIteratorBinding
{
  private final Map<String, AmxVariable> m_variables = new LinkedHashMap<String, AmxVariable>();

  public AmxVariableIteratorBinding(XmlAnyDefinition xmlDef, AmxBindingContainer bindingContainer)
  {
    super(bindingContainer);
    // Set before any iterator is loaded, because loadBasicIterator reads the id and DataControl
    // attribute from metadata.
    metadata = new ExecutableDefinition(xmlDef);
    for (XmlAnyDefinition variable : xmlDef.getChildDefinitions("variable"))
    {
      String name = variable.getAttributeValue("Name");
      // A repeated Name replaces the earlier variable but keeps its first position, since
      // LinkedHashMap.put keeps the order for an existing key.
      m_variables.put(name, new AmxVariable(name, variable.getAttributeValue("Type"), null));
    }
  }

  public boolean variableExists(String name)
  {
    return m_variables.containsKey(name);
  }

  protected BasicIterator loadBasicIterator()
  {
    BasicIterator iterator = super.loadBasicIterator();
    iterator.setDataProvider(new Variables());
    return iterator;
  }

  /**
   * The variables as attributes: a read gives the value in the variable's declared type; writing an
   * unknown variable throws AdfException.
   */
  private class Variables implements GenericType
  {
    public Object getAttribute(String name)
    {
      AmxVariable variable = m_variables.get(name);
      return variable == null ? null : variable.getValue();
    }

    public Object getAttribute(String name, int index)
    {
      // The single row has only index 0; any other index reads as null.
      return index == 0 ? getAttribute(name) : null;
    }

    public int getAttributeCount(String name)
    {
      return variableExists(name) ? 1 : 0;
    }

    public void setAttribute(String name, Object value)
    {
      // Checking first turns an unknown name into an AdfException instead of a
      // NullPointerException from the get below.
      if (!variableExists(name))
      {
        throw new AdfException("No variable " + name + " in " + metadata.getId(), "ERROR");
      }
      m_variables.get(name).setValue(value);
    }
  }
}
