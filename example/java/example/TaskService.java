/*
 * Keeps an in-memory list of tasks and answers queries by owner. countTasks counts findTasks'
 * result, so both methods always agree on which tasks match.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The example app's bean, behind the TaskDC data control. */
public class TaskService
{
  /**
   * findTasks returns new lists that hold these same Task objects, so setDone on a returned task
   * changes the stored one.
   */
  private final List<Task> _tasks = new ArrayList<Task>(Arrays.asList(
    new Task("Write report", "ann"), new Task("Review code", "bob"), new Task("Plan sprint", "ann")));

  public List<Task> findTasks(String owner)
  {
    List<Task> found = new ArrayList<Task>();
    for (Task task : _tasks)
    {
      // The comparison is exact and case-sensitive, so a null owner argument matches nothing.
      if (task.getOwner().equals(owner))
      {
        found.add(task);
      }
    }
    return found;
  }

  public int countTasks(String owner)
  {
    return findTasks(owner).size();
  }

  public static class Task
  {
    private String _title;
    private final String _owner;
    private boolean _done;

    public Task(String title, String owner)
    {
      _title = title;
      _owner = owner;
    }

    public String getTitle() { return _title; }
    public void setTitle(String title) { _title = title; }
    public String getOwner() { return _owner; }
    public boolean isDone() { return _done; }
    public void setDone(boolean done) { _done = done; }

    /**
     * The printouts rely on this form, for example "Write report (done)".
     */
    public String toString() { return _title + (_done ? " (done)" : ""); }
  }
}
