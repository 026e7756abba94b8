// Stand-in for Siren's alert types (Siren is not served by a registry here).
package com.eggheadgames.siren;

/**
 * Only FORCE exists here; the real Siren also offers OPTION, SKIP and NONE.
 */
public enum SirenAlertType {
    /** An alert that cannot be dismissed; its only button opens the store page. */
    FORCE
}
