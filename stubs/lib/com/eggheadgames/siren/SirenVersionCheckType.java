// Stand-in for Siren's check schedules (Siren is not served by a registry here).
package com.eggheadgames.siren;

public enum SirenVersionCheckType {
    /**
     * Only IMMEDIATELY exists here; the real Siren also has DAILY and WEEKLY.
     */
    IMMEDIATELY
}
