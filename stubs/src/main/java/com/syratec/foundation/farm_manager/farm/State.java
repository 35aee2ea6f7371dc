// Stand-in for the outside foundation library's farm / member state.
package com.syratec.foundation.farm_manager.farm;

public enum State {
    ENABLED,
    DISABLED
}
