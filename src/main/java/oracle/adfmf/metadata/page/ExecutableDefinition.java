package oracle.adfmf.metadata.page;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An executable of a page definition (an iterator): its id and refresh condition.
 */
public class ExecutableDefinition extends XmlAnyDefinition
{
  public ExecutableDefinition(XmlAnyDefinition definition)
  {
    super(definition);
  }

  public String getId()
  {
    return getAttributeValue("id");
  }

  /**
   * The RefreshCondition EL, or null when none is given.
   */
  public String getRefreshCondition()
  {
    return getAttributeValue("RefreshCondition");
  }
}
