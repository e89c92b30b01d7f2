/*
 * Subtype of Checkable that declares no members of its own.
 */
package app.ui.state;

public interface CheckableView extends Checkable {
}
