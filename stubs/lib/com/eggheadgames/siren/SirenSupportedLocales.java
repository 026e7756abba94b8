// Stand-in for Siren's alert languages (Siren is not served by a registry here); English is the default.
package com.eggheadgames.siren;

public enum SirenSupportedLocales {
    /**
     * Only JA exists here; the real enum lists many languages.
     */
    JA
}
