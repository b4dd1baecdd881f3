package oracle.adfmf.bindings.dbf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.amx.event.SelectionEvent;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.JavaBeanObject;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericTypeIteratorAdapter;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Class that will hold the metadata needed to build a collection model. This
 * is needed to transport it to the client to build the collection model. This will
 * construct the collection model javascript property objects when toJSON() is called.
 */
public class AmxCollectionModel implements JSONSerializable
{
  /**
   * Name under which this model is known; the keys below name the properties written by toJSON()
   * and read from the per-row maps.
   */
  public static final String COLLECTION_MODEL_NAME = "collectionModel";

  public static final String PROVIDER_MAP_KEY = "providers";
  public static final String KEYS_KEY = "keys";
  public static final String TREE_BINDING_KEY = "bindingsDefinition";
  public static final String RANGE_SIZE_KEY = "rangeSize";
  public static final String TOTAL_SIZE_KEY = "totalSize";
  public static final String TREE_BINDINGS_KEY = "treeNodeBindings";
  public static final String COLUMN_ATTRIBUTES_KEY = "columnAttributes";
  public static final String ID_KEY = "id";

  public static final String DOT_TYPE_KEY = ".type";
  public static final String TREE_BINDINGS_TYPE = "TreeBindings";
  public static final String TREE_NODE_BINDINGS_TYPE = "TreeNodeBindings";

  public static final String SELECTEDROW_KEY = "selectedRow";
  public static final String HASMOREKEYS_KEY = "hasMoreKeys";
  
  // Constants for converting Java POJO and EO collection instances to JSON objects
  public static final String BINDINGS_KEY = "bindings";
  public static final String ROW_KEY = "row";
  public static final String INPUT_VALUE_KEY = "inputValue";
  
  /**
   * Property map for all provider properties. This is a map whose
   * keys are the provider keys and each item is also a map of
   * property names and their values.
   */
  protected Map providerMap = new HashMap();

  /** String name to identify this collection model. */
  protected String id = "";

  /** keys for all rows in this collection. */
  protected Object[] orderedKeys;

  /** Map of tree node bindings information. */
  protected Map treeBinding;

  /** Attribute bindings definition for this collection model. */
  protected AmxTreeBinding.AmxTreeNodeDefinitionAccessor columnAttributes;

  /** Current size of the range used to get this collection. */
  protected int rangeSize;

  /** Total collection size. */
  protected int totalSize;
  
  /** Do we have more keys? */
  protected boolean hasMoreKeys = true;

  /** the tree binding this is modeling. */
  protected AmxTreeBinding amxTreeBinding;


  public AmxCollectionModel()
  {
  }

  /**
   * Returns the index of the provider for the given key, or -1 if the key is not valid.
   */
  private static int getActualIndexFromKey(GenericTypeIteratorAdapter adapter, Object key)
  {
    // An unknown key reaches us as IllegalArgumentException from the adapter; it becomes -1 so
    // callers test for a negative index instead of catching. Other exceptions still propagate.
    try
    {
      return adapter.getIndexFromKey(key);
    }
    catch (IllegalArgumentException ex)
    {
      return -1;
    }
  }

  /**
   * Returns null when the iterator is not a GenericTypeIteratorAdapter or the key does not resolve
   * to a row.
   */
  private static GenericType getActualProviderFromKey(AmxTreeBinding treeBinding,
                                                      Object key)
  {
    BasicIterator iter = treeBinding.getIteratorBinding().getIterator();

    if (iter instanceof GenericTypeIteratorAdapter)
    {
      GenericTypeIteratorAdapter adapter = (GenericTypeIteratorAdapter)iter;
      int index = getActualIndexFromKey(adapter, key);

      if (index < 0)
      {
        return null;
      }

      return adapter.getChildProvider(index);
    }

    return null;
  }

  /**
   * JavaBeanObject can answer directly. Any other provider falls back to counting values, so a
   * collection holding zero or one element is treated as a single value.
   */
  private static boolean isAttributeCollection(GenericType provider, String attrName)
  {
    if (provider instanceof JavaBeanObject)
    {
      return ((JavaBeanObject)provider).isAttributeCollection(attrName);
    }
    else
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger,
                  Level.FINE,
                  AmxCollectionModel.class,
                  "isAttributeCollection",
                  "Cannot determine if provider is a collection or a singleton - serialization may not be reliable");
      }
    }

    return provider.getAttributeCount(attrName) > 1;
  }

  /**
   * Collection attributes are copied into an Object[] in index order. Single values go under the
   * bindings map when the target has one, otherwise straight into the target map.
   */
  private static void extractAttributeValuesForItem(Map sparseMap, GenericType provider, String attrName, String treeBindingName)
  {
    if (isAttributeCollection(provider, attrName))
    {
      int count = provider.getAttributeCount(attrName);
      Object[] attrVal = new Object[count];

      for (int i = 0; i < count; i++)
      {
        attrVal[i] = provider.getAttribute(attrName, i);
      }

      sparseMap.put(attrName, attrVal);
    }
    else
    {
      // Every ProviderExtendedAttrMap carries a bindings map, so rows built here always take this
      // branch.
      Map inputValues = (Map)sparseMap.get(BINDINGS_KEY);

      if (inputValues != null)
      {
        // The row key comes through get(), which for a ProviderExtendedAttrMap falls back to the
        // key the map was created with. That key later lets AttributeMap find the row to write
        // inputValue into.
        AttributeMap map = new AttributeMap(attrName, sparseMap.get(ProviderExtendedAttrMap.ROWKEY_PROPERTY));
        map.put(INPUT_VALUE_KEY, provider.getAttribute(attrName));
        map.setTreeBindingWeakReference(treeBindingName);
        inputValues.put(attrName, map);

        // Tags the map as a row for the client. It is written once per single-valued attribute,
        // always with the same value.
        sparseMap.put(DOT_TYPE_KEY, ROW_KEY);
      }
      else
      {
        sparseMap.put(attrName, provider.getAttribute(attrName));
      }
    }
  }

  /**
   * Each element of a collection gets its own map, keyed by its position. GenericType elements are
   * filled recursively with the child accessor, and null elements stay null so the client shows
   * 'null'. Any other element is left as a map holding only its bindings entry. A single value is
   * stored only when it is a GenericType; otherwise the attribute is left out.
   */
  private static void extractAttributeValuesForAccessor(Map sparseMap, GenericType provider, String attrName, AmxTreeBinding.AmxTreeNodeDefinitionAccessor accessor, String treeBindingName)
  {
    Map[] children;

    if (isAttributeCollection(provider, attrName))
    {
      int count = provider.getAttributeCount(attrName);
      children = new Map[count];

      for (int i = 0; i < count; i++)
      {
        children[i] = new ProviderExtendedAttrMap(i);

        Object attrVal = provider.getAttribute(attrName, i);

        if (attrVal instanceof GenericType)
        {
          extractAttributeValues(children[i], accessor, (GenericType)attrVal, treeBindingName);
        }
        else if (attrVal == null)
        {
          //
          // missing child, return null so the client will display 'null'
          //
          children[i] = null;
        }
      }

      sparseMap.put(attrName, children);
    }
    else
    {
      Object attrVal = provider.getAttribute(attrName);

      if (attrVal instanceof GenericType)
      {
        ProviderExtendedAttrMap map = new ProviderExtendedAttrMap(null);
        extractAttributeValues(map, accessor, (GenericType)attrVal, treeBindingName);
        sparseMap.put(attrName, map);
      }
    }
  }

  /**
   * Walks the accessor definition and fills sparseMap from the provider. Definitions of any other
   * type are ignored.
   */
  private static void extractAttributeValues(Map    sparseMap,
                                             AmxTreeBinding.AmxTreeNodeDefinitionAccessor accessor,
                                             GenericType   provider,
                                             String   treeBindingName)
  {
    for (Iterator iter = accessor.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry entry = (Map.Entry)iter.next();
      String attributeName = (String)entry.getKey();
      Object attributeDefinition = entry.getValue();

      if (attributeDefinition instanceof AmxTreeAttributeBinding)
      {
        extractAttributeValuesForItem(sparseMap, provider, attributeName, treeBindingName);
      }
      else if (attributeDefinition instanceof AmxTreeBinding.AmxTreeNodeDefinitionAccessor)
      {
        extractAttributeValuesForAccessor(sparseMap, provider, attributeName, (AmxTreeBinding.AmxTreeNodeDefinitionAccessor)attributeDefinition, treeBindingName);
      }
      else if (attributeDefinition instanceof AmxTreeBinding.TreeLinkedAttributeBinding)
      {
        // Linked bindings have no state, the value is computed from the provider

        sparseMap.put(((AmxTreeBinding.TreeLinkedAttributeBinding)attributeDefinition).getAttributeId(), ((AmxTreeBinding.TreeLinkedAttributeBinding)attributeDefinition).getValue(provider));
      }
    }
  }

  /**
   * Keys come from the iterator at absolute position currIndex + i. GenericType entries are
   * replaced in the caller's array by their maps; other entries are keyed as they are. If two keys
   * are equal, the later entry wins. Rows missing from the result are built on demand by
   * SparseProviderMap.get().
   */
  public static Map getFilteredKeyedProviders(BasicIterator iterator,AmxTreeBinding treeBinding, Object[] children, AmxTreeBinding.AmxTreeNodeDefinitionAccessor accessor, int currIndex)
  {
    Map keyedChildren = new SparseProviderMap(treeBinding.getName());

    for (int i = 0; i < children.length; i++)
    {
      Object key = iterator.getProviderKey(children[i], currIndex + i);

      if (children[i] instanceof GenericType)
      {
        ProviderExtendedAttrMap map = new ProviderExtendedAttrMap(key);
        extractAttributeValues(map, accessor, (GenericType)children[i], treeBinding.getName());

        // connect the provider map to the tree binding by name so the
        // actual row index can be resolved from the key later on.
        map.setTreeBindingWeakReference(treeBinding.getName());

        children[i] = map;
      }

      keyedChildren.put(key, children[i]);
    }

    return keyedChildren;
  }

  /** Set id */
  public void setId(String id)
  {
    this.id = id;
  }

  /** Get the collection model id */
  public String getId()
  {
    return id;
  }

  /**
   * Set the providers for this collection model as Map of maps.
   * @param providerMap the map of property objects. this map is a
   * map of property objects which are maps of property names and values.
   */
  public void setProviderMap(Map providerMap)
  {
    this.providerMap = providerMap;
  }

  /*
   * Get the providers for this collection model as a Map of maps.
   * @return the map of property objects. this map is a
   * map of property objects which are maps of property names and values.
   */
  public Map getProviderMap()
  {
    return providerMap;
  }

  /*
   * Get the providers for this collection model as a Map of maps.
   * @return the map of property objects. this map is a
   * map of property objects which are maps of property names and values.
   */
  public Map getProviders()
  {
    return this.providerMap;
  }

  /**
   * Gets the keys in proper order.
   */
  public Object[] getKeys()
  {
    return orderedKeys;
  }

  /**
   * Sets the keys in proper order.
   * @param keys
   */
  public void setKeys(Object[] keys)
  {
    orderedKeys = keys;
  }
  
  /**
   * Gets the selected row key from the tree binding navigation pattern
   * 
   * @return the selected row key, or null
   */
  public Object[] getSelectedRow() {
    Object[] selectedRow = null;
    BasicIterator bIter = null;
    DataControl dc = null;
    if (amxTreeBinding != null) {
      bIter = amxTreeBinding.getIterator();
      if (bIter != null) {
        dc = bIter.getDataControl();
        if (dc != null) {
          selectedRow = dc.getSelectedRowKeyForIterator(bIter.getId());
        }
      }
    }
    return selectedRow;
  }
  
  /**
   * Sets the selected row key into the tree binding navigation pattern
   */
  public void setSelectedRow(Object[] row) {
    BasicIterator bIter = null;
    DataControl dc = null;
    if (amxTreeBinding != null) {
      bIter = amxTreeBinding.getIterator();
      if (bIter != null) {
        dc = bIter.getDataControl();
        if (dc != null) {
          dc.setSelectedRowKeyForIterator(bIter.getId(), row);
        }
      }
    }
  }

  /**
   * Gets the tree binding map for the current tree, tree node and attribute
   * @return map containing information about the type of tree binding it is.
   */
  public Map getTreeBinding()
  {
    return treeBinding;
  }

  /**
   * Set tree binding map for the current tree, tree node and attribute
   * @param binding tree binding map 
   */
  public void setTreeBinding(Map binding)
  {
    treeBinding = binding;
  }

  /**
   * Current set rangeSize of the collection.
   */
  public void setRangeSize(int rangeSize)
  {
    this.rangeSize = rangeSize;
  }

  public int getRangeSize()
  {
    return rangeSize;
  }

  /**
   * Total collection size.
   */
  public void setTotalSize(int totalSize)
  {
    this.totalSize = totalSize;
  }

  public int getTotalSize()
  {
    return totalSize;
  }

  public void setHasMoreKeys(boolean hasMoreKeys)
  {
    this.hasMoreKeys = hasMoreKeys;
  }

  public boolean getHasMoreKeys()
  {
    return hasMoreKeys;
  }

  public void setColumnAttributes(AmxTreeBinding.AmxTreeNodeDefinitionAccessor accessor)
  {
    columnAttributes = accessor;
  }

  public AmxTreeBinding.AmxTreeNodeDefinitionAccessor getColumnAttributes()
  {
    return columnAttributes;
  }

  /**
   * The model itself serves as its tree node bindings.
   */
  public Object getTreeNodeBindings()
  {
    return this;
  }

  /**
   * Mark the data control's current row as the row for the passed
   * key.
   */
  public void makeCurrent(SelectionEvent selEvent)
  {
    makeCurrent(selEvent.getSelectedRowKeys());
  }

  /**
   * Mark the data control's current row as the row for the passed
   * key.
   */
  public void makeCurrent(String[] selectedRowKeys)
  {
    if (selectedRowKeys != null)
    {
      if (selectedRowKeys.length == 1)
      {
        amxTreeBinding.getIterator().setCurrentRowWithKey(selectedRowKeys[0]);
      }
      else if (selectedRowKeys.length == 0)
      {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
        {
          Trace.logInfo(Utility.FrameworkLogger,
                        AmxCollectionModel.class,
                        "makeCurrent",
                        "Trying to call collectionModel.makeCurrent with 0 keys.");
        }
      }
      else if (selectedRowKeys.length > 1)
      {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
        {
          Trace.logInfo(Utility.FrameworkLogger,
                        AmxCollectionModel.class,
                        "makeCurrent",
                        "Trying to call collectionModel.makeCurrent with multiple keys.");
        }
      }
    }
  }

  /**
   * Any conversion failure is reported as ADF-MF-11089, carrying this model's id.
   */
  private final String[] toStringArray(Object[] arr)
  {
    String[] retVal = null;

    try
    {
      retVal = Utility.toStringArray(arr, false);
    }
    catch (Exception ex)
    {
      throw new AdfException("ERROR",
                             "oracle.adfmf.resource.CDCErrorBundle",
                             "ADF-MF-11089",
                             new Object[]{ id });
    }

    return retVal;
  }

  /**
   * Create the JSON object for the tree binding.
   * @return  treeBindings node as a JSON object
   */
  @Override
  public Object toJSON()
  {
    JSONObject json = new JSONObject();
    
    try
    {
      JSONObject treeBindings = new JSONObject();
      treeBindings.put(PROVIDER_MAP_KEY, JSONBeanSerializationHelper.toJSON(this.providerMap));
      treeBindings.put(KEYS_KEY, JSONBeanSerializationHelper.toJSON(toStringArray(this.orderedKeys)));
      treeBindings.put(DOT_TYPE_KEY, TREE_NODE_BINDINGS_TYPE);
      treeBindings.put(HASMOREKEYS_KEY, this.hasMoreKeys);
      json.put(TREE_BINDINGS_KEY, treeBindings);

      if (this.columnAttributes != null)
      {
        json.put(COLUMN_ATTRIBUTES_KEY, this.columnAttributes.toJSON());
      }

      json.put(ID_KEY, this.id);
      json.put(DOT_TYPE_KEY, TREE_BINDINGS_TYPE);
      json.put(SELECTEDROW_KEY, JSONBeanSerializationHelper.toJSON(getSelectedRow()));
    }
    catch (Exception ex)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
      {
        Trace.log(Utility.FrameworkLogger,
                  this.getClass(),
                  "toJSON", ex);
      }
    }

    return json;
  }

  public AmxTreeBinding getAmxTreeBinding()
  {
    return amxTreeBinding;
  }

  public void setAmxTreeBinding(AmxTreeBinding treeBinding)
  {
    amxTreeBinding = treeBinding;
  }

  /**
   * Map for getting and setting provider attributes on a client type object that represents the provider.
   */
  private static class AttributeMap extends HashMap
  {
    private Object outerKey;
    private String treeBindingId;
    private String attrName;

    public AttributeMap(String attrName, Object outerKey)
    {
      this.attrName = attrName;
      this.outerKey = outerKey;
    }

    /*
     * All bindings based attributes of a provider object
     * are keyed with a binding map.
     * Client will be doing put and gets directly on it without touching
     * a provider object.
     */
    public Object put(Object key, Object value)
    {
      // The local copy is updated before the write-through, so it keeps the new value even if
      // pushing it to the row fails.
      Object retVal = super.put(key, value);

      try
      {
        // When value is an input value, and the tree binding id is provided,
        // then use the tree binding to set the value.
        //
        if ((treeBindingId != null) && INPUT_VALUE_KEY.equals(key))
        {
          // Only inputValue writes reach the row, and only once a tree binding name is set. Other
          // keys live in this map alone.
          BasicIterator iter = ((AmxTreeBinding)AdfmfJavaUtilities.getBindingContainer().get(treeBindingId)).getIteratorBinding().getIterator();

          if (iter instanceof GenericTypeIteratorAdapter)
          {
            GenericTypeIteratorAdapter adapter = (GenericTypeIteratorAdapter)iter;
            int index = AmxCollectionModel.getActualIndexFromKey(adapter, outerKey);

            // A key that no longer resolves to a row (index -1) leaves the value only in this map.
            if (index > -1)
            {
              adapter.setAttributeValueAtIndex(index, this.attrName, value);
            }
          }
        }
      }
      catch (AdfException ex)
      {
        if (Utility.FrameworkLogger.isLoggable(Level.INFO))
        {
          Trace.logInfo(Utility.FrameworkLogger,
                        AmxCollectionModel.class,
                        "put",
                        "Failed to set a provider attribute - {0}, on provider keyed with - {1}", new Object[] {key, outerKey});
        }
        
        // Logged for context and rethrown, so the caller still sees the failure.
        throw ex;
      }

      return retVal;
    }

    public void setTreeBindingWeakReference(String treeBindingName)
    {
      this.treeBindingId = treeBindingName;
    }
  }
  
  /**
   * Class to bind ProviderObject and Map together. Intended to override Map object
   * and get input values through the bindings map.
   */
  private static class ProviderExtendedAttrMap extends HashMap
  {
    public static final String ROWKEY_PROPERTY = "rowKey";
    public static final String INDEX_PROPERTY = "index";
    
    private final Object outerKey;
    private Map bindings;
    private String treeBindingId = null;
    
    /**
     * The bindings map goes in through super.put so the overridden put does not redirect it.
     * Clients can then reach bindings lazily.
     */
    public ProviderExtendedAttrMap(Object key)
    {
      this.outerKey = key;
      bindings = new HashMap();
      
      // By putting the bindings map here we can support laziness on the
      // client accessing a property in that map.
      super.put(BINDINGS_KEY, bindings);
    }

    /**
     * An attribute with an entry in bindings answers with that entry's inputValue, so reads see
     * what the client wrote.
     */
    public Object get(Object key)
    {
      Object retVal = null;
      Map binding = (Map)bindings.get(key);
      
      if (binding != null)
      {
        retVal = binding.get(INPUT_VALUE_KEY);
      }
      else
      {
        retVal = super.get(key);
      }
      
      // if (retVal == null) the property is not set in a provider.
      
      if (retVal == null)
      {
        // rowKey falls back to the constructor key unless a rowKey was stored explicitly.
        if (ROWKEY_PROPERTY.equals(key) && !super.containsKey(ROWKEY_PROPERTY))
        {
          retVal = outerKey;
        }
        else if (INDEX_PROPERTY.equals(key) && !super.containsKey(INDEX_PROPERTY))
        {
          // index is computed from the live iterator on every read, and only once a tree binding
          // name is set. Otherwise it stays null.
          if (Utility.isNotEmpty(treeBindingId))
          {
            // get the tree binding from the binding container and figure out the index of the row.
            AmxTreeBinding treeBinding = (AmxTreeBinding)AdfmfJavaUtilities.getBindingContainer().get(treeBindingId);
            
            if (treeBinding != null)
            {
              BasicIterator iter = treeBinding.getIterator();
              retVal = new Integer(iter.getIndexFromKey(outerKey));
            }
          }
        }
      }
      
      return retVal;
    }
    
    /**
     * A write to an attribute that has a binding goes into that binding's inputValue, which an
     * AttributeMap pushes to the row. Unlike HashMap.put, the new value is returned rather than
     * the previous one.
     */
    public Object put(Object key, Object value)
    {
      Object retVal = null;      
      Map binding = (Map)bindings.get(key);
      
      if (binding != null)
      {
        binding.put(INPUT_VALUE_KEY, value);
        retVal = value;
      }
      else
      {
        super.put(key, value);
        retVal = value;
      }

      return retVal;
    }
    
    public void setTreeBindingWeakReference(String name)
    {
      treeBindingId = name;
    }
  }
  
  /**
   * Extends HashMap and lazily creates the provider maps on get.
   * 
   * Needed for child rows of a table to get the saved input values.
   */
  private static class SparseProviderMap extends HashMap
  {
    private String treeBindingId = null;
    
    public SparseProviderMap(String treeBindingId)
    {
      this.treeBindingId = treeBindingId;
    }
    
    /**
     * On a miss, builds the row's map from the provider at that key using the root accessor and
     * caches it, so later gets return the same map. With no binding container, or a key that
     * resolves to no row, nothing is cached and null is returned.
     */
    public Object get(Object key)
    {
      Object retval = super.get(key);
      
      if(retval == null)
      {
        ProviderExtendedAttrMap map = new ProviderExtendedAttrMap(key);
        Map dataControlFrame = AdfmfJavaUtilities.getBindingContainer();
        if(dataControlFrame != null)
        {
          AmxTreeBinding treeBinding = (AmxTreeBinding)dataControlFrame.get(this.treeBindingId);
          GenericType prov = AmxCollectionModel.getActualProviderFromKey(treeBinding, key);
          if (prov == null)
          {
            return null;
          }
          AmxCollectionModel.extractAttributeValues(map, treeBinding.m_rootAccessor, prov, this.treeBindingId);
          map.setTreeBindingWeakReference(treeBindingId);
          
          super.put(key, map);
          retval = map;
        }
      }

      return retval;
    }
  }
}
