/*
 * Holds the service base URL and the policy and ads endpoints built from it; each endpoint ends
 * with "?" so query parameters can be appended.
 */
package com.ads.mediation;

public class ServerConfig {

    public static class Endpoints {
        public static final String baseUrl = "https://api.mediation.example/";
        public static final String policyUrl = baseUrl + "policy?";
        public static final String adsUrl = baseUrl + "ads?";
    }

}
