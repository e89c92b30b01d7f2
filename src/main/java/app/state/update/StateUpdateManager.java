package app.state.update;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.play.core.internal.h;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps exactly one broadcast receiver registered while registration is requested or any listener
 * exists. Received broadcasts go to handleBroadcast.
 */
public abstract class StateUpdateManager<StateT> {
  public final h executor;
  private final Context context;
  private final IntentFilter intentFilter;
  private final Set<StateListener<StateT>> listeners = new HashSet<>();
  /** {@code null} while no receiver is registered. */
  private StateUpdateReceiver receiver = null;
  private volatile boolean registered = false;

  protected StateUpdateManager(h executor, IntentFilter intentFilter, Context context) {
    this.executor = executor;
    this.intentFilter = intentFilter;
    this.context = context;
  }

  /**
   * Updates broadcast registration based on {@link #listeners} and {@link #registered}.
   *<br>
   * This method should only be called within a synchronized block.
   */
  private void updateRegistration() {
    // Creating the receiver only when none exists prevents a second registration.
    if ((registered || !listeners.isEmpty()) && receiver == null) {
      receiver = new StateUpdateReceiver(this);
      context.registerReceiver(receiver, intentFilter);
    }
    // Unregisters only once nothing needs updates. Resetting to null lets a later call register
    // again.
    if (!registered && listeners.isEmpty() && receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  /**
   * Handles a received broadcast intent.
   */
  protected abstract void handleBroadcast(Context context, Intent intent);

  /**
   * Notifies all listeners of a state update.
   */
  public final synchronized void notifyStateUpdate(StateT state) {
    // Listeners run on the caller's thread while this manager's lock is held. A slow listener
    // therefore delays every other synchronized call.
    for (StateListener<StateT> listener : listeners) {
      listener.onStateChanged(state);
    }
  }

  /**
   * Marks the manager as registered and registers its broadcast receiver if needed. The flag is
   * set to {@code requested}.
   */
  public final synchronized void requestRegistration(boolean requested) {
    // Passing false clears the flag, so the receiver is unregistered once no listener remains.
    registered = requested;
    updateRegistration();
  }
}
