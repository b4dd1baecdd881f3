package oracle.adfmf.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Data change events queued for the host, which drains them in order.
 */
public class DataChangeManager
{
    private final List<Object> _events = new ArrayList<Object>();

    public synchronized void enqueue(String contextId, Object event)
    {
        _events.add(event);
    }

    public synchronized List<Object> drainEvents()
    {
        List<Object> events = new ArrayList<Object>(_events);
        _events.clear();
        return events;
    }
}
