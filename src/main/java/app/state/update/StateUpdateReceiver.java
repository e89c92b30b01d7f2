/*
 * StateUpdateManager creates and registers an instance while it has listeners or a registration
 * request, and unregisters it once both are gone. Each broadcast then reaches that manager's
 * abstract handleBroadcast.
 */
package app.state.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards received broadcasts to its {@link StateUpdateManager}.
 */
final class StateUpdateReceiver extends BroadcastReceiver {
  private final StateUpdateManager owner;

  StateUpdateReceiver(StateUpdateManager owner) {
    this.owner = owner;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    owner.handleBroadcast(context, intent);
  }
}
