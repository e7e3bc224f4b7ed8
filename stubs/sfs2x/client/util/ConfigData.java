/*
 * Stand-in for the SmartFox 2X client's connection settings.
 */
package sfs2x.client.util;

/**
 * Debug and zone are stored but never read, unlike the real client's.
 */
public class ConfigData {
    private String host;
    private int port;
    private boolean debug;
    private String zone;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
