/*
 * Callback that StateUpdateManager.notifyStateUpdate calls with each new state.
 */
package app.state.update;

public interface StateListener<StateT> {
  void onStateChanged(StateT state);
}
