/*
 * Holds a name and an id; its text form is the name alone.
 */
package mx.com.tortazo.dialer;

public class ConfigItem {
  String name;
  String id;

  @Override
  public String toString() {
    return name;
  }
}
