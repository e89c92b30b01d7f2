/*
 * A final holder that exposes Bundle save and restore, an int position getter and setter, and an
 * expanded-state query.
 */
package app.ui.state;

import android.os.Bundle;

public final class SavedStateHolder {
    public Bundle saveState() {
        throw null;
    }

    public void restoreState(Bundle state) {
        throw null;
    }

    public int getPosition() {
        throw null;
    }

    public void setPosition(int i) {
        throw null;
    }

    public boolean isExpanded() {
        throw null;
    }
}
