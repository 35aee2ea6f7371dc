// Stand-in for the outside foundation library's farm manager settings.
package com.syratec.foundation.farm_manager;

/**
 * Bound from f9core-lib.f9CoreFarmManagerConfig.*; the stand-in reads no setting.
 */
public class F9CoreFarmManagerConfig {
}
