// Stand-in for the connection services' set of servers of a cluster, given as comma-separated hosts and
// ports (one port for all hosts, or one port per host).
package com.ralnoro.services.connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class HostPortSet {
    private final Set<HostPortPair> pairs = new LinkedHashSet<>();

    public static HostPortSet newInstance(String hosts, String ports) {
        String[] h = hosts == null ? new String[0] : hosts.trim().split("\\s*[,; ]\\s*");
        String[] p = ports == null ? new String[0] : ports.trim().split("\\s*[,; ]\\s*");
        if (h.length == 0 || h[0].isEmpty() || (p.length != 1 && p.length != h.length)) {
            throw new IllegalArgumentException("Hosts " + hosts + " and ports " + ports + " do not match.");
        }
        HostPortSet set = new HostPortSet();
        for (int i = 0; i < h.length; i++) {
            String port = p[p.length == 1 ? 0 : i];
            int number;
            try {
                number = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                number = -1;
            }
            if (number < 1 || number > 65535) {
                throw new IllegalArgumentException("The port " + port + " is not valid.");
            }
            set.pairs.add(new HostPortPair(h[i], number));
        }
        return set;
    }

    public int size() {
        return pairs.size();
    }

    public Iterator iterator() {
        return new ArrayList<>(pairs).iterator();
    }

    public boolean contains(HostPortPair pair) {
        return pairs.contains(pair);
    }

    public boolean intersects(HostPortSet other) {
        return other.pairs.stream().anyMatch(pairs::contains);
    }

    public String getHosts() {
        return pairs.stream().map(HostPortPair::getHost).collect(Collectors.joining(","));
    }

    public String getPorts() {
        List<String> ports = pairs.stream().map(p -> String.valueOf(p.getPort())).collect(Collectors.toList());
        return ports.stream().distinct().count() == 1 ? ports.get(0) : String.join(",", ports);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HostPortSet && ((HostPortSet) other).pairs.equals(pairs);
    }

    @Override
    public int hashCode() {
        return pairs.hashCode();
    }

    @Override
    public String toString() {
        return pairs.stream().map(HostPortPair::toString).collect(Collectors.joining(","));
    }
}
