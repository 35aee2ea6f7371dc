// Stand-in for the outside foundation library's cluster member (a row of the member table).
package com.syratec.foundation.farm_manager.farm;

import java.util.Objects;

/**
 * Equal when name, host, port and state are equal, so members read by two polls compare equal.
 */
public class ClusterMember {
    private String name;
    private String host;
    private int port;
    private State state;

    public String getName() {
        return name;
    }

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

    public State getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClusterMember)) {
            return false;
        }
        ClusterMember other = (ClusterMember) o;
        return port == other.port && Objects.equals(name, other.name) && Objects.equals(host, other.host) && state == other.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, host, port, state);
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }

    static ClusterMember of(String name, String host, int port, State state) {
        ClusterMember member = new ClusterMember();
        member.name = name;
        member.host = host;
        member.port = port;
        member.state = state;
        return member;
    }
}
