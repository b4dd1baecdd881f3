/*
 * Reads an XML document into a tree of plain objects, each holding one element's local name, its
 * attributes other than namespace declarations, its element children and its full text content.
 * parse runs a namespace-aware DOM parse, and the private constructor copies the root and then,
 * recursively, every child element, so the whole tree is built at once and the DOM is not kept.
 * Lookups then work on that tree: by direct child name, first direct child, or all descendants
 * depth-first. The protected constructor gives a subclass a second object over the same attribute
 * map and child list.
 */
package oracle.adfmf.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One XML element of a metadata file: its name, attributes, child elements and text.
 */
public class XmlAnyDefinition
{
  private final String _name;
  private final Map<String, String> _attributes;
  private final List<XmlAnyDefinition> _children;
  private final String _text;

  /**
   * A view of another definition, sharing its element.
   */
  protected XmlAnyDefinition(XmlAnyDefinition other)
  {
    // Shares the map and list rather than copying them, so a change made through either object
    // shows in both.
    _name = other._name;
    _attributes = other._attributes;
    _children = other._children;
    _text = other._text;
  }

  private XmlAnyDefinition(Element element)
  {
    // The parse is namespace-aware, so a prefix is dropped: <m:page> is stored as "page".
    // getTagName is used only when the DOM gives no local name.
    _name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
    _attributes = new LinkedHashMap<String, String>();
    NamedNodeMap attrs = element.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Node attr = attrs.item(i);
      // Namespace declarations, both xmlns and xmlns:x, are not kept as attributes.
      if (!attr.getNodeName().startsWith("xmlns"))
      {
        // Keyed by local name, so a:id and b:id share the key "id" and whichever comes later in
        // the NamedNodeMap wins.
        _attributes.put(attr.getLocalName() != null ? attr.getLocalName() : attr.getNodeName(), attr.getNodeValue());
      }
    }
    _children = new ArrayList<XmlAnyDefinition>();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element)
      {
        _children.add(new XmlAnyDefinition((Element) n));
      }
    }
    // Holds the text of all descendants joined together: <a>x<b>y</b></a> gives "xy" here and "y"
    // for the child.
    _text = element.getTextContent();
  }

  /**
   * Parses a whole document and returns its root element.
   */
  public static XmlAnyDefinition parse(InputStream in) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    // Any document with a DOCTYPE declaration makes parse throw.
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return new XmlAnyDefinition(factory.newDocumentBuilder().parse(in).getDocumentElement());
  }

  public String getElementName()
  {
    return _name;
  }

  public String getAttributeValue(String name)
  {
    return _attributes.get(name);
  }

  public Map<String, String> getAttributes()
  {
    // Returns the live map, not a copy, so a caller that changes it changes this definition.
    return _attributes;
  }

  public String getText()
  {
    return _text;
  }

  public List<XmlAnyDefinition> getChildDefinitions()
  {
    return _children;
  }

  public List<XmlAnyDefinition> getChildDefinitions(String elementName)
  {
    List<XmlAnyDefinition> result = new ArrayList<XmlAnyDefinition>();
    for (XmlAnyDefinition child : _children)
    {
      if (child._name.equals(elementName))
      {
        result.add(child);
      }
    }
    return result;
  }

  public XmlAnyDefinition getChildDefinition(String elementName)
  {
    List<XmlAnyDefinition> found = getChildDefinitions(elementName);
    return found.isEmpty() ? null : found.get(0);
  }

  /**
   * Every element below this one with the given name, in document order.
   */
  public List<XmlAnyDefinition> getDescendants(String elementName)
  {
    // Pre-order: each match comes before its own matching descendants, and this element itself is
    // never included.
    List<XmlAnyDefinition> result = new ArrayList<XmlAnyDefinition>();
    for (XmlAnyDefinition child : _children)
    {
      if (child._name.equals(elementName))
      {
        result.add(child);
      }
      result.addAll(child.getDescendants(elementName));
    }
    return result;
  }
}
