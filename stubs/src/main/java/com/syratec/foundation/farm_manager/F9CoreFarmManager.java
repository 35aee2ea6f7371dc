// Stand-in for the outside foundation library's farm manager: reads the farm tables of the VCC database.
package com.syratec.foundation.farm_manager;

import com.syratec.foundation.db.F9DBAccess;
import com.syratec.foundation.farm_manager.domain.DomainDAO;
import com.syratec.foundation.farm_manager.farm.Cluster;
import com.syratec.foundation.farm_manager.farm.ClusterRole;
import com.syratec.foundation.farm_manager.farm.Farm;
import com.syratec.foundation.farm_manager.farm.FarmDAO;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Set;
import java.util.stream.Collectors;

public class F9CoreFarmManager {
    private final FarmDAO farmDAO;
    private final DomainDAO domainDAO;

    public F9CoreFarmManager(F9DBAccess f9DBAccess, F9CoreFarmManagerConfig config) {
        this.farmDAO = new FarmDAO(f9DBAccess);
        this.domainDAO = new DomainDAO(f9DBAccess);
    }

    /**
     * The farms whose host list holds an address of one of this machine's network interfaces.
     */
    public Set<Farm> getCurrentHostFarms() throws SocketException {
        Set<String> addresses = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
                .map(InetAddress::getHostAddress).collect(Collectors.toSet());
        return farmDAO.findFarmsOfHosts(addresses);
    }

    public Set<Cluster> findClustersByRole(long farmId, ClusterRole role) {
        return farmDAO.findClustersByRole(farmId, role);
    }

    public FarmDAO getFarmDAO() {
        return farmDAO;
    }

    public DomainDAO getDomainDAO() {
        return domainDAO;
    }
}
