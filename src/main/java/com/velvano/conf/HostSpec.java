/*
 * Holds one host and port parsed from "host:port" text; two specs are equal when the ports match
 * and the hosts differ at most in case.
 */
package com.velvano.conf;

/**
 * One server address, written "host:port".
 */
public class HostSpec {
    private final String host;
    private final int port;

    public HostSpec(String hostAndPort) {
        String spec = hostAndPort.trim();
        // The last colon is the split point, so db1:1688 gives host db1 and port 1688; a port that
        // is not an integer throws NumberFormatException.
        int colon = spec.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Invalid host, expected host:port: " + hostAndPort);
        }
        this.host = spec.substring(0, colon);
        this.port = Integer.parseInt(spec.substring(colon + 1));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof HostSpec)) {
            return false;
        }
        HostSpec that = (HostSpec) other;
        return port == that.port && host.equalsIgnoreCase(that.host);
    }

    @Override
    public int hashCode() {
        // Lowercasing here matches the case-insensitive equals, so DB1:1688 and db1:1688 hash
        // alike.
        return host.toLowerCase().hashCode() * 31 + port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
