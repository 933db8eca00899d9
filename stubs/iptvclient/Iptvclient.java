// Stand-in for the iptvclient library (not served): makes the ApiClient the app talks to its
// panel with.
package iptvclient;

public class Iptvclient {
    public static ApiClient newApiClient() {
        return new ApiClient();
    }
}
