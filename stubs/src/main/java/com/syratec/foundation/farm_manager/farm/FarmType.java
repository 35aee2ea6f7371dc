// Stand-in for the outside foundation library's farm type.
package com.syratec.foundation.farm_manager.farm;

public enum FarmType {
    TEXT,
    VOICE
}
