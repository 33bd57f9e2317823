// Stand-in for the IronSource mediation SDK's AdInfo: no registry serves the SDK. Only what this app calls.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adNetwork;

    public AdInfo(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public String getAdNetwork() {
        return adNetwork;
    }
}
