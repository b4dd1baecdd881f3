/*
 * Gives tests a bean with three fixed employees, a prefix search that counts its calls, a count
 * built on that search and a method that always throws; Emp is a mutable name and salary pair.
 */
package oracle.adfmf.bindings.dbf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bean of the test descriptor's EmpDC data control. */
public class EmpBean
{
  /**
   * This is a mutable copy, so tests may add or remove employees; Arrays.asList alone would be
   * fixed-size.
   */
  public final List<Emp> emps = new ArrayList<Emp>(Arrays.asList(new Emp("Ann", 100), new Emp("Bob", 200), new Emp("Al", 300)));
  public int calls;

  public List<Emp> findEmps(String prefix)
  {
    // countEmps also increments this, since it goes through findEmps.
    calls++;
    List<Emp> found = new ArrayList<Emp>();
    for (Emp e : emps)
    {
      // The match is case-sensitive: prefix "A" finds Ann and Al, "" finds all three, and null
      // throws NullPointerException.
      if (e.getName().startsWith(prefix))
      {
        found.add(e);
      }
    }
    return found;
  }

  public int countEmps(String prefix)
  {
    return findEmps(prefix).size();
  }

  public void fail()
  {
    throw new IllegalStateException("boom");
  }

  public static class Emp
  {
    private String name;
    private int salary;

    public Emp(String name, int salary)
    {
      this.name = name;
      this.salary = salary;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSalary() { return salary; }
    public void setSalary(int salary) { this.salary = salary; }

    public void raise(int amount)
    {
      salary += amount;
    }
  }
}
