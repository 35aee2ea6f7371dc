// Stand-in for the outside foundation library's farm DAO: reads farm, cluster and member of the VCC database.
package com.syratec.foundation.farm_manager.farm;

import com.syratec.foundation.db.DBContext;
import com.syratec.foundation.db.F9DBAccess;
import com.syratec.foundation.db.Query;
import com.syratec.foundation.db.data.EntityType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FarmDAO {
    private static final Query FARMS = new Query.Builder("farms")
            .sql("SELECT id, name, type, state, hosts FROM farm").entityType(EntityType.VCC_DB).build();
    private static final Query CLUSTERS_BY_ROLE = new Query.Builder("clustersByRole")
            .sql("SELECT id FROM cluster WHERE farm_id = :farmId AND role = :role").entityType(EntityType.VCC_DB).build();
    private static final Query MEMBERS_BY_CLUSTER = new Query.Builder("membersByCluster")
            .sql("SELECT name, host, port, state FROM member WHERE cluster_id = :clusterId").entityType(EntityType.VCC_DB).build();

    private final F9DBAccess f9DBAccess;

    public FarmDAO(F9DBAccess f9DBAccess) {
        this.f9DBAccess = f9DBAccess;
    }

    /**
     * Farms whose comma-separated hosts column names one of the given addresses.
     */
    public Set<Farm> findFarmsOfHosts(Set<String> addresses) {
        return f9DBAccess.execute(new DBContext(), entity -> {
            Set<Farm> farms = new HashSet<>();
            entity.simpleSelect(FARMS, row -> {
                if (Arrays.stream(row.getString("hosts").split(",")).map(String::trim).anyMatch(addresses::contains)) {
                    farms.add(new Farm(row.getLong("id"), row.getString("name"),
                            FarmType.valueOf(row.getString("type")), State.valueOf(row.getString("state"))));
                }
            });
            return farms;
        });
    }

    public Set<Cluster> findClustersByRole(long farmId, ClusterRole role) {
        Map<String, Object> params = new HashMap<>();
        params.put("farmId", farmId);
        params.put("role", role.name());
        return f9DBAccess.execute(new DBContext(), entity -> {
            Set<Cluster> clusters = new HashSet<>();
            entity.select(CLUSTERS_BY_ROLE, params, row -> clusters.add(new Cluster(row.getLong("id"))));
            return clusters;
        });
    }

    public Set<ClusterMember> findClusterMembersByClusterId(long clusterId) {
        return f9DBAccess.execute(new DBContext(), entity -> {
            Set<ClusterMember> members = new HashSet<>();
            entity.select(MEMBERS_BY_CLUSTER, "clusterId", clusterId, row -> members.add(ClusterMember.of(row.getString("name"),
                    row.getString("host"), row.getInt("port"), State.valueOf(row.getString("state")))));
            return members;
        });
    }
}
