package com.velvano.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers of a URL as groups of hosts, tried in order. A URL names one group, its hosts
 * separated by commas: jdbc:yasdb://h1:p1,h2:p2/.
 */
public class HostSpecsInfo {
    private final List hostGroups;

    public HostSpecsInfo(List hostGroups) {
        this.hostGroups = hostGroups;
    }

    public List getHostGroups() {
        return hostGroups;
    }

    /**
     * Every host of every group, in order.
     */
    public List getAllHosts() {
        List all = new ArrayList();
        for (Object group : hostGroups) {
            all.addAll((List) group);
        }
        return all;
    }

    /**
     * Parses the host part of a URL, the text between "//" and the next "/".
     */
    public static HostSpecsInfo parse(String hosts) {
        List specs = new ArrayList();
        for (String host : hosts.split(",")) {
            if (!host.trim().isEmpty()) {
                specs.add(new HostSpec(host));
            }
        }
        List groups = new ArrayList();
        groups.add(specs);
        return new HostSpecsInfo(groups);
    }
}
