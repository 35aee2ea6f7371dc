// Stand-in for the outside foundation library's cluster role.
package com.syratec.foundation.farm_manager.farm;

public enum ClusterRole {
    TEXT_MESSAGING
}
