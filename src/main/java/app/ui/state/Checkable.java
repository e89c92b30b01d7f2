/*
 * A single query for whether the implementer is currently checked.
 */
package app.ui.state;

public interface Checkable {
  boolean isChecked();
}
